package com.sytetor.snapcheats.scrabblego.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.sytetor.snapcheats.common.solver.WordLength;
import com.sytetor.snapcheats.scrabblego.AppPreferences;
import com.sytetor.snapcheats.scrabblego.GalleryWidthListener;
import com.sytetor.snapcheats.scrabblego.R;

/**
 * Lets the user pick how many screenshots the gallery shows per row, one choice per WordLength.
 * The choice goes to the listener, which stores it and closes the dialog.
 */
public class GalleryWidthDialog extends DialogFragment {
    private GalleryWidthListener listener;

    public static GalleryWidthDialog newInstance() {
        return new GalleryWidthDialog();
    }

    /**
     * The listener is not kept over recreation; the settings panel sets it again.
     */
    public void setListener(GalleryWidthListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.gallery_width)
                .setSingleChoiceItems(R.array.gallery_widths, AppPreferences.getGalleryWidth(getActivity()).ordinal(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (listener != null) {
                                    listener.onGalleryWidthChanged(WordLength.values()[which]);
                                }
                            }
                        })
                .create();
    }
}
