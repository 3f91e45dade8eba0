/*
 * Builds an AlertDialog inside a DialogFragment whose texts and callback are set by Builder before
 * show. create covers the plain case of a message with only an OK button. onCreateDialog reads the
 * fields when the dialog is built, so every Builder setter must run before show.
 */
package com.callavia.android.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/** A message with a yes button (OK unless named) and, when named, a no button. */
public class DialogSimpleMessage extends DialogFragment {
    /**
     * Set straight on the instance by Builder, not through arguments. A null value means that part
     * is left out or given its default.
     */
    private String message, yesMessage, noMessage;
    private Runnable yesListener;

    public static void create(String message, FragmentManager manager) {
        new Builder().setMessage(message).show(manager);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext()).setMessage(message)
                .setPositiveButton(yesMessage != null ? yesMessage : getString(android.R.string.ok), (d, which) -> {
                    // Runs only if a listener was set. Either way, the AlertDialog closes itself
                    // after the button is pressed.
                    if (yesListener != null) {
                        yesListener.run();
                    }
                });
        if (noMessage != null) {
            // A null listener makes the no button simply close the dialog.
            builder.setNegativeButton(noMessage, null);
        }
        return builder.create();
    }

    public static class Builder {
        /**
         * Each Builder wraps exactly one new dialog, so one Builder serves one show.
         */
        private final DialogSimpleMessage dialog = new DialogSimpleMessage();

        public Builder setMessage(String message) {
            dialog.message = message;
            return this;
        }

        public Builder setYesMessage(String yesMessage) {
            dialog.yesMessage = yesMessage;
            return this;
        }

        public Builder setNoMessage(String noMessage) {
            dialog.noMessage = noMessage;
            return this;
        }

        public Builder setYesListener(Runnable yesListener) {
            dialog.yesListener = yesListener;
            return this;
        }

        public void show(FragmentManager manager) {
            dialog.show(manager, "DialogSimpleMessage");
        }
    }
}
