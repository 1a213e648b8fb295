package com.sytetor.snapcheats.scrabblego.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.sytetor.snapcheats.scrabblego.R;

/**
 * Explains how to take a screenshot of the game and share it to the app.
 */
public class ScreenshotHelpDialog extends DialogFragment {

    public static ScreenshotHelpDialog newInstance() {
        return new ScreenshotHelpDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.screenshot_help_title)
                .setMessage(R.string.screenshot_help_msg)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
