/*
 * Creates two-button AlertDialogs that the back key cannot dismiss, and recolours their buttons
 * once the dialog is shown.
 */
package one.widebox.cloudinventory.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import one.widebox.cloudinventory.R;

/**
 * Builds the app's two-button confirm dialogs.
 */
public class DialogUtil {

    public static AlertDialog simpleDialog(Context context, String title, String message, View view,
                                           String positive, String negative,
                                           DialogInterface.OnClickListener posListener,
                                           DialogInterface.OnClickListener negListener) {
        // setCancelable(false) blocks the back key and outside touches, so only the two buttons
        // close the dialog; a button with a null listener still dismisses it.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(positive, posListener)
                .setNegativeButton(negative, negListener)
                .create();
    }

    /** Colours the buttons of a shown dialog with the theme colour. */
    public static void settingDialogStyle(AlertDialog dialog, Context context) {
        // getButton returns null until the dialog has been shown, so this must be called after
        // show().
        int color = context.getResources().getColor(R.color.colorTheme);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
    }
}
