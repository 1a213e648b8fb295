/*
 * Shows a fixed title and message from string resources with one OK button; the button has no
 * listener, so a press only closes the dialog.
 */
package com.sytetor.snapcheats.scrabblego.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.sytetor.snapcheats.scrabblego.R;

/**
 * Tells an existing user what changed in this version.
 */
public class WhatsNewDialog extends DialogFragment {

    /**
     * Takes no arguments, so a recreated fragment shows the same text.
     */
    public static WhatsNewDialog newInstance() {
        return new WhatsNewDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.whats_new_title)
                .setMessage(R.string.whats_new_msg)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
