/*
 * Tests DictionaryManagementActivity against the app's shared word solver. Typing into the entry
 * field searches for candidates and offers Add for words the solver lacks, and an empty field
 * shows the managed list of added and disabled words. Each step drives the UI and idles the main
 * looper so posted work and dialogs appear, then checks both the views and the solver, which sees
 * each change at once. Dialogs are reached through ShadowDialog's latest dialog, so every click
 * assumes the dialog opened last is the one wanted. Further tests check that the definition dialog
 * survives recreation and that a stale search answer is dropped.
 */
package com.sytetor.snapcheats.scrabblego;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sytetor.snapcheats.common.solver.WordSolver;
import com.sytetor.snapcheats.common.solver.WordStore;
import com.sytetor.snapcheats.scrabblego.scoring.ScrabbleScorer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DictionaryManagementActivityTest {
    private WordSolver solver;
    private ActivityController<DictionaryManagementActivity> controller;
    private DictionaryManagementActivity activity;

    @Before
    public void setUp() {
        solver = ((SnapAssistScrabbleGoApplication) RuntimeEnvironment.getApplication()).getWordSolver();
        // Waits for the solver's lists to load before building the activity, so searches have
        // data.
        waitFor(() -> solver.isValidWord("dog"));
        controller = Robolectric.buildActivity(DictionaryManagementActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void typedLettersAreCleanedAndSearchedAndALackingWordIsAddedAndListedAfterRestart() {
        // At the start there are no added or disabled words.
        assertShown(R.id.no_modifications_tv, true);
        assertEquals(0, list(R.id.managed_words_lv).getCount());

        // The field drops the digit and puts the letters in capitals, so c4a reads CA.
        type("c4a");
        assertEquals("CA", ((EditText) activity.findViewById(R.id.word_entry_et)).getText().toString());
        ListView results = list(R.id.search_results_lv);
        // Candidates arrive later from the search, so the test waits for the list to fill.
        waitFor(() -> results.getCount() > 0);
        assertShown(R.id.search_results_lv, true);
        assertShown(R.id.managed_words_lv, false);
        for (int i = 0; i < results.getCount(); i++) {
            assertTrue(((String) results.getItemAtPosition(i)).startsWith("ca"));
        }
        assertTrue(solver.findCandidates("ca", new ScrabbleScorer()).contains("cat"));
        // The list shows exactly the solver's candidates for ca, no more and no fewer.
        assertEquals(solver.findCandidates("ca", new ScrabbleScorer()).size(), results.getCount());

        assertTrue(solver.isValidWord("ca"));
        // ca is already a word, so Add stays hidden.
        assertShown(R.id.add_word_btn, false);

        // A word the dictionary lacks offers Add, and counts at once.
        type("zzx");
        assertFalse(solver.isValidWord("zzx"));
        assertShown(R.id.add_word_btn, true);
        assertEquals("ZZX", ((TextView) activity.findViewById(R.id.word_tv)).getText().toString());
        // Add stores the word and opens a dialog titled word_added; from then on the solver
        // accepts the word and Add is hidden.
        activity.findViewById(R.id.add_word_btn).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(activity.getString(R.string.word_added), shadowOf(latestDialog()).getTitle());
        assertTrue(solver.isValidWord("zzx"));
        assertShown(R.id.add_word_btn, false);
        // The neutral button closes that dialog.
        clickLatestDialog(AlertDialog.BUTTON_NEUTRAL);

        // An empty field swaps the search results for the managed list, which now holds zzx in
        // lower case.
        type("");
        assertShown(R.id.managed_words_lv, true);
        assertShown(R.id.no_modifications_tv, false);
        assertEquals("zzx", list(R.id.managed_words_lv).getItemAtPosition(0));

        // A restart reads the stored lists again.
        WordStore.getInstance(activity).load(activity);
        // Reloading the stored lists and building a new activity checks that the added word
        // survives a restart.
        activity = Robolectric.buildActivity(DictionaryManagementActivity.class).setup().get();

        // Tapping the added word asks to disable it, and does so.
        confirmOnlyManagedWord(R.string.word_added_by_user, R.string.disable_word_confirm);
        // Disabling an added word takes it out of the solver and leaves the managed list empty
        // again.
        assertFalse(solver.isValidWord("zzx"));
        assertShown(R.id.no_modifications_tv, true);
    }

    @Test
    public void aSearchResultIsDisabledFromItsDefinitionAndReEnabledFromTheManagedList() {
        // The results for cat include cat itself, so Add is hidden.
        type("cat");
        ListView results = list(R.id.search_results_lv);
        waitFor(() -> results.getCount() > 0);
        assertShown(R.id.add_word_btn, false);
        // The row to tap is found from cat's position in the solver's candidate list, which only
        // works if the list view shows them in the same order.
        int position = solver.findCandidates("cat", new ScrabbleScorer()).indexOf("cat");
        results.performItemClick(results.getAdapter().getView(position, null, results), position, position);
        shadowOf(getMainLooper()).idle();
        // The definition dialog comes back after recreation, still answered by the activity.
        controller.recreate();
        // recreate() replaces the activity, so the field must be fetched again.
        activity = controller.get();
        shadowOf(getMainLooper()).idle();
        AlertDialog definition = latestDialog();
        assertEquals("cat", shadowOf(definition).getTitle());

        // Disable asks first; No leaves the word and the definition as they were.
        definition.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The definition's positive button disables the word, and it asks for confirmation first.
        assertEquals(activity.getString(R.string.disable_word_confirm), shadowOf(latestDialog()).getTitle());
        clickLatestDialog(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(solver.isValidWord("cat"));
        // Answering No leaves the definition dialog open.
        assertTrue(definition.isShowing());

        definition.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Yes disables the word and shows a message that names it.
        clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.disable_word_confirmed_msg, "cat"), shadowOf(latestDialog()).getMessage().toString());
        clickLatestDialog(AlertDialog.BUTTON_NEUTRAL);
        // Closing the message also closes the definition and removes its fragment.
        assertFalse(definition.isShowing());
        assertNull(activity.getFragmentManager().findFragmentByTag("definition_dialog_key"));
        assertFalse(solver.isValidWord("cat"));

        // The disabled word is listed; tapping it asks to re-enable it, and does so.
        type("");
        // A disabled word is listed with the disabled status, and confirming makes it valid in the
        // solver again.
        confirmOnlyManagedWord(R.string.word_disabled, R.string.enable_word_confirm);
        assertTrue(solver.isValidWord("cat"));
    }

    @Test
    public void anAnswerForOlderTextIsNotShown() throws Exception {
        EditText entry = (EditText) activity.findViewById(R.id.word_entry_et);
        // CA starts a search whose answer arrives during the pause.
        entry.setText("CA");
        // Its candidates are posted while the field is cleared
        Thread.sleep(300);
        entry.setText("");
        shadowOf(getMainLooper()).idle();
        // After the field is cleared the old candidates must not appear, and the managed list
        // stays shown.
        assertShown(R.id.search_results_lv, false);
        assertShown(R.id.managed_words_lv, true);
    }

    /**
     * Taps the one managed word, which shows its status, and answers yes to the question titled
     * titleRes; the list is empty then.
     */
    private void confirmOnlyManagedWord(int statusRes, int titleRes) {
        // Exactly one row is expected, and the list must be empty once the question is answered
        // with yes.
        ListView managed = list(R.id.managed_words_lv);
        assertEquals(1, managed.getCount());
        // Builds the row view directly so its second text line can be read and the same view
        // passed to performItemClick.
        View row = managed.getAdapter().getView(0, null, managed);
        assertEquals(activity.getString(statusRes), ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
        managed.performItemClick(row, 0, 0);
        shadowOf(getMainLooper()).idle();
        assertEquals(activity.getString(titleRes), shadowOf(latestDialog()).getTitle());
        clickLatestDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, managed.getCount());
    }

    private void type(String text) {
        ((EditText) activity.findViewById(R.id.word_entry_et)).setText(text);
        // Idles so the work posted after the text changes runs before anything is checked.
        shadowOf(getMainLooper()).idle();
    }

    private ListView list(int id) {
        return (ListView) activity.findViewById(id);
    }

    private void assertShown(int id, boolean shown) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both count as hidden.
        assertEquals(shown, activity.findViewById(id).getVisibility() == View.VISIBLE);
    }

    /**
     * The dialog shown last, which may belong to a dialog fragment.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void clickLatestDialog(int button) {
        latestDialog().getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) {
        // Gives up after 10 s; each pass runs main-thread tasks and yields so background work can
        // post its result.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idle();
            Thread.yield();
        }
    }
}
