package one.widebox.cloudinventory.internal;

import android.util.Log;

/**
 * Thin wrappers over android.util.Log with the app's fixed tag.
 */
public class LogUtils {
    private static final String TAG = "cloudinventory";

    /**
     * logcat cuts a line at about 4 KB, so d4k logs a long message in 4000-character pieces.
     */
    private static final int CHUNK = 4000;

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d4k(String msg) {
        for (int i = 0; i < msg.length(); i += CHUNK) {
            Log.d(TAG, msg.substring(i, Math.min(msg.length(), i + CHUNK)));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static String getStackMsg(Throwable e) {
        return Log.getStackTraceString(e);
    }
}
