/*
 * Builds confirm dialogs hosted in a DialogFragment. showConfirmDialog copies the title, message
 * and callbacks onto a new fragment and shows it under one tag, and the fragment builds its
 * AlertDialog from those fields in onCreateDialog. Only the confirm button reaches the result
 * listener; the cancel button just dismisses, and a cancel by the back key or an outside touch
 * goes to the optional cancel listener.
 */
package one.widebox.cloudinventory.internal;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import one.widebox.cloudinventory.R;
import one.widebox.cloudinventory.components.IDialogResultListener;

/**
 * Shows confirm dialogs as DialogFragments; the listener gets the button that was pressed.
 */
public class DialogFragmentHelper {

    private static final String TAG = "confirm_dialog";

    /**
     * Short form: cancelable, closed by an outside touch, and with no cancel listener.
     */
    public static void showConfirmDialog(FragmentManager fragmentManager, String title, String message,
                                         IDialogResultListener<Integer> listener) {
        showConfirmDialog(title, fragmentManager, message, listener, true, true, null);
    }

    /**
     * Takes the title before the fragment manager, the reverse of the short form, so the overloads
     * differ in argument order.
     */
    public static void showConfirmDialog(String title, FragmentManager fragmentManager, String message,
                                         IDialogResultListener<Integer> listener, boolean cancelable,
                                         boolean cancelOnTouchOutside,
                                         DialogInterface.OnCancelListener cancelListener) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        fragment.title = title;
        fragment.message = message;
        fragment.listener = listener;
        fragment.cancelOnTouchOutside = cancelOnTouchOutside;
        fragment.cancelListener = cancelListener;
        fragment.setCancelable(cancelable);
        fragment.show(fragmentManager, TAG);
    }

    public static class ConfirmDialogFragment extends DialogFragment {
        String title;
        String message;
        IDialogResultListener<Integer> listener;
        boolean cancelOnTouchOutside;
        DialogInterface.OnCancelListener cancelListener;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.general_confirm, (d, which) -> {
                        if (listener != null) {
                            listener.onDataResult(which);
                        }
                    })
                    .setNegativeButton(R.string.general_cancel, null)
                    .create();
            dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
            return dialog;
        }

        /**
         * Runs after the fragment's own cancel handling; a button press dismisses without
         * cancelling, so this runs only for back-key or outside-touch cancels.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            if (cancelListener != null) {
                cancelListener.onCancel(dialog);
            }
        }
    }
}
