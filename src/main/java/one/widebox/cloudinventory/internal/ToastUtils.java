/*
 * Shows a short toast; like any Toast, it must be called on a Looper thread.
 */
package one.widebox.cloudinventory.internal;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void makeShortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
