/*
 * Keeps at most one progress dialog through a single shared instance. showProgress dismisses any
 * current dialog before creating a new one for the given context. hideProgress dismisses the
 * dialog and drops the reference.
 */
package com.callavia.android.utilities;

import android.app.ProgressDialog;
import android.content.Context;

/** The one progress dialog on screen. */
public class CustomProgress {
    private static final CustomProgress instance = new CustomProgress();
    private ProgressDialog dialog;

    public static CustomProgress getInstance() {
        return instance;
    }

    public void showProgress(Context context, String message, boolean cancelable) {
        // Closing the previous dialog first keeps two dialogs from stacking.
        hideProgress();
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public void hideProgress() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The reference is cleared even when the dialog is not showing, so the dialog and its
        // context are no longer held here.
        dialog = null;
    }
}
