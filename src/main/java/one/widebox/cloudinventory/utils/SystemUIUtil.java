package one.widebox.cloudinventory.utils;

import android.view.View;

public class SystemUIUtil {

    public static void setStickFullScreen(View layout) {
        // ORs the new flags into the current ones, so flags already set stay set. In sticky
        // immersive mode, swiped-in bars hide again by themselves.
        int uiFlags = layout.getSystemUiVisibility();
        uiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        layout.setSystemUiVisibility(uiFlags);
    }

}
