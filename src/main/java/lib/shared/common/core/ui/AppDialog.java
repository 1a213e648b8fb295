/*
 * The Builder fills a Bundle under the keys below, and build attaches it as the fragment's
 * arguments. onCreate and onCreateDialog read the arguments back each time the fragment is
 * created. The icon, the progress bar and each button appear only when their key holds a value. A
 * button press looks up the activity at that moment rather than keeping a reference, so a
 * recreated activity still receives the call if it implements OnButtonClickListener.
 */
package lib.shared.common.core.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ProgressBar;

/**
 * The app's message dialog, made by its Builder. A button press reaches the hosting activity's
 * OnButtonClickListener with the tag the dialog was shown with, and closes the dialog. Everything
 * it shows is kept in its arguments, so it survives recreation.
 */
public class AppDialog extends DialogFragment {
    /**
     * Argument keys shared by Builder, which writes them, and the fragment, which reads them; if a
     * key differs between the two sides, that part reads back as null, false or 0 and is left out.
     */
    private static final String ICON = "icon";
    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String POSITIVE = "positive";
    private static final String NEGATIVE = "negative";
    private static final String NEUTRAL = "neutral";
    private static final String CANCELABLE = "cancelable";
    private static final String PROGRESS = "progress";
    private static final String INDETERMINATE = "indeterminate";

    /**
     * Passed to the listener so one handler can tell which of the three buttons was pressed.
     */
    public enum ButtonType {
        POSITIVE_BUTTON,
        NEGATIVE_BUTTON,
        NEUTRAL_BUTTON
    }

    /**
     * Implemented by the activity that shows the dialogs; it tells them apart by their tags.
     */
    public interface OnButtonClickListener {
        void onDialogButtonClick(String tag, ButtonType button);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before onCreateDialog; when the builder never set cancelable, the default of
        // true lets back and outside taps close the dialog.
        setCancelable(getArguments().getBoolean(CANCELABLE, true));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // getInt returns 0 for a missing key, and 0 is never a valid resource id, so 0 means no
        // icon.
        if (args.getInt(ICON) != 0) {
            builder.setIcon(args.getInt(ICON));
        }
        builder.setTitle(args.getString(TITLE));
        builder.setMessage(args.getString(MESSAGE));
        // getBoolean returns false for a missing key, so there is no progress bar unless
        // showProgress was called with true; the indeterminate flag is read only inside this
        // branch.
        if (args.getBoolean(PROGRESS)) {
            ProgressBar progressBar = new ProgressBar(getActivity());
            progressBar.setIndeterminate(args.getBoolean(INDETERMINATE));
            builder.setView(progressBar);
        }
        addButton(builder, args.getString(POSITIVE), ButtonType.POSITIVE_BUTTON);
        addButton(builder, args.getString(NEGATIVE), ButtonType.NEGATIVE_BUTTON);
        addButton(builder, args.getString(NEUTRAL), ButtonType.NEUTRAL_BUTTON);
        return builder.create();
    }

    /**
     * A null text means the builder never set this button, so the button is left out.
     */
    private void addButton(AlertDialog.Builder builder, String text, final ButtonType type) {
        if (text == null) {
            return;
        }
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // When the host activity does not implement the interface, the press only closes
                // the dialog.
                if (getActivity() instanceof OnButtonClickListener) {
                    ((OnButtonClickListener) getActivity()).onDialogButtonClick(getTag(), type);
                }
                // Dismissing through the fragment also removes the fragment, so the dialog is not
                // restored after recreation.
                dismiss();
            }
        };
        switch (type) {
            case POSITIVE_BUTTON:
                builder.setPositiveButton(text, listener);
                break;
            case NEGATIVE_BUTTON:
                builder.setNegativeButton(text, listener);
                break;
            // Only NEUTRAL_BUTTON reaches this branch, because the two other values have their own
            // cases.
            default:
                builder.setNeutralButton(text, listener);
                break;
        }
    }

    /**
     * Collects what the dialog shows; any part left unset is left out.
     */
    public static class Builder {
        private final Context context;
        /**
         * Every setter writes into this bundle; a later call under the same key replaces the
         * earlier value.
         */
        private final Bundle args = new Bundle();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setIcon(int iconRes) {
            args.putInt(ICON, iconRes);
            return this;
        }

        /**
         * The string is resolved now with the builder's context and stored as plain text, which is
         * what the dialog shows after recreation.
         */
        public Builder setTitle(int titleRes) {
            return setTitle(context.getString(titleRes));
        }

        public Builder setTitle(String title) {
            args.putString(TITLE, title);
            return this;
        }

        public Builder setMessage(int messageRes) {
            return setMessage(context.getString(messageRes));
        }

        public Builder setMessage(String message) {
            args.putString(MESSAGE, message);
            return this;
        }

        public Builder setPositiveButton(String text) {
            args.putString(POSITIVE, text);
            return this;
        }

        public Builder setNegativeButton(String text) {
            args.putString(NEGATIVE, text);
            return this;
        }

        public Builder setNeutralButton(String text) {
            args.putString(NEUTRAL, text);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            args.putBoolean(CANCELABLE, cancelable);
            return this;
        }

        /**
         * Show a progress bar below the message, for a dialog that waits for something.
         *
         * @param show          True to show it
         * @param indeterminate True for a bar that shows activity rather than an amount
         */
        public Builder showProgress(boolean show, boolean indeterminate) {
            // Both flags are written together, so a call with show set to false still records
            // indeterminate, and onCreateDialog then ignores it.
            args.putBoolean(PROGRESS, show);
            args.putBoolean(INDETERMINATE, indeterminate);
            return this;
        }

        /**
         * Show the result with a tag; that tag is what onDialogButtonClick receives.
         */
        public AppDialog build() {
            AppDialog dialog = new AppDialog();
            dialog.setArguments(args);
            return dialog;
        }
    }
}
