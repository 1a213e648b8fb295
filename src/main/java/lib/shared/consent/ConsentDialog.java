/*
 * Permissions are kept flat in the arguments list as three strings each, in the order key, title,
 * description, so they survive recreation. addPermission appends to this list, and onCreateDialog
 * walks it in steps of three. Each checkbox starts from the stored value, or checked when nothing
 * is stored for that key. On accept, checkbox i is written back under the key at index i*3, and
 * then consent is completed.
 */
package lib.shared.consent;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytetor.snapcheats.scrabblego.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Asks the user for the data permissions added with addPermission, one checkbox each. Accept stores
 * every choice through ConsentManager and completes consent; the dialog can't be cancelled.
 */
public class ConsentDialog extends DialogFragment {
    private static final String PERMISSIONS = "permissions";

    /**
     * Arguments exist from construction, so addPermission can read and extend them before the
     * dialog is shown.
     */
    public ConsentDialog() {
        setArguments(new Bundle());
    }

    /**
     * Add a permission to ask for.
     *
     * @param permission    Its key (the preference it is stored under), title and description, as in
     *                      R.array.app_analytics
     */
    public void addPermission(String[] permission) {
        ArrayList<String> entries = getArguments().getStringArrayList(PERMISSIONS);
        if (entries == null) {
            entries = new ArrayList<>();
        }
        // Only the first three entries of permission are used; an array with fewer than three
        // entries throws.
        Collections.addAll(entries, permission[0], permission[1], permission[2]);
        getArguments().putStringArrayList(PERMISSIONS, entries);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<String> entries = getArguments().getStringArrayList(PERMISSIONS);
        final List<CheckBox> boxes = new ArrayList<>();
        Map<String, Boolean> stored = ConsentManager.getPermissions();

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 20 dp to pixels for the side padding.
        int padding = (int) (20 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, 0, padding, 0);
        for (int i = 0; i < entries.size(); i += 3) {
            CheckBox box = new CheckBox(getActivity());
            box.setText(entries.get(i + 1));
            Boolean granted = stored.get(entries.get(i));
            // A null value means nothing is stored under the key yet, so the box starts checked.
            box.setChecked(granted == null || granted);
            layout.addView(box);
            boxes.add(box);

            TextView description = new TextView(getActivity());
            description.setText(entries.get(i + 2));
            layout.addView(description);
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.consent_title)
                .setMessage(R.string.consent_message)
                .setView(layout)
                .setPositiveButton(R.string.consent_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index i*3 is the key of the i-th checkbox, because the boxes were added
                        // in the same order as the triples.
                        for (int i = 0; i < boxes.size(); i++) {
                            ConsentManager.setPermission(entries.get(i * 3), boxes.get(i).isChecked());
                        }
                        // This runs after every setPermission call, so each permission is stored
                        // before completeConsent applies it through its listeners.
                        ConsentManager.completeConsent();
                    }
                })
                .create();
    }
}
