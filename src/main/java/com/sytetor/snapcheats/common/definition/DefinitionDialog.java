package com.sytetor.snapcheats.common.definition;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.sytetor.snapcheats.scrabblego.R;

/**
 * Shows a word of the dictionary, with a button to disable it and one to close. The app has no
 * source of definitions, so it tells only that the word is in the dictionary. The word is kept in
 * the arguments; the listener is not, so the host gives it again after recreation.
 */
public class DefinitionDialog extends DialogFragment {
    private static final String WORD = "word";

    private WordActionListener wordActionListener;

    public static DefinitionDialog newInstance(String word) {
        DefinitionDialog dialog = new DefinitionDialog();
        Bundle args = new Bundle();
        args.putString(WORD, word);
        dialog.setArguments(args);
        return dialog;
    }

    public void setWordActionListener(WordActionListener listener) {
        wordActionListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(WORD))
                .setMessage(R.string.word_in_dictionary)
                .setPositiveButton(R.string.disable, null)
                .setNegativeButton(R.string.close, null)
                .create();
    }

    /**
     * Disable only reports to the listener and leaves this dialog open: the host closes it once
     * the word is disabled.
     */
    @Override
    public void onStart() {
        super.onStart();
        ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wordActionListener.onDisableWordRequested(getArguments().getString(WORD));
            }
        });
    }
}
