/*
 * Lets the user type a word, checks it against the application's word solver, lists candidate
 * words that start with it, and offers to add it when the solver rejects it. With an empty entry,
 * it instead lists the store's added and excluded words, and tapping one asks whether to re-enable
 * or disable it. Each dialog is shown under a tag, and onDialogButtonClick routes the answer by
 * that tag. currentWord carries the word from showing a confirmation to handling its answer, and
 * it is saved and restored so that the answer still acts on the right word after recreation. Store
 * changes go through WordStore, while validity and candidates come from the solver held by the
 * application.
 */
package com.sytetor.snapcheats.scrabblego;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.sytetor.snapcheats.common.definition.DefinitionDialog;
import com.sytetor.snapcheats.common.definition.WordActionListener;
import com.sytetor.snapcheats.common.solver.WordStore;
import com.sytetor.snapcheats.scrabblego.scoring.ScrabbleScorer;
import com.sytetor.snapcheats.scrabblego.ui.ManagedWordsAdapter;
import com.sytetor.snapcheats.scrabblego.ui.SearchAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lib.shared.common.core.analytics.AnalyticsHelper;
import lib.shared.common.core.ui.AppDialog;

/**
 * Wires up an Android Activity to manage the dictionary of words.
 * <p>
 * The user may search for individual words, add words, or modify (remove/re-add) additional words.
 * All words validated will be pulled from any custom dictionaries as well.
 * </p>
 */
public class DictionaryManagementActivity extends BaseActivity implements WordActionListener, AppDialog.OnButtonClickListener {
    /**
     * Visible only while the typed word has at least two letters and the solver does not accept
     * it.
     */
    private Group addWordGroup;
    /**
     * Made visible as soon as a search starts, and hidden again when the candidate list comes back
     * empty or the entry is cleared.
     */
    private Group searchGroup;

    /**
     * The text watcher keeps this entry to upper-case letters, and its content drives
     * updateSearch.
     */
    private EditText wordEntry;
    /**
     * Part of the modifications section, which setResultsVisibility hides during a search and
     * shows again when the entry is empty.
     */
    private TextView modificationsText;

    // Modifications section
    private TextView noModificationsText;
    /**
     * Shows managedWords, and its item positions index straight into that list.
     */
    private ListView managedWordsList;
    private ManagedWordsAdapter managedWordsAdapter;

    // Add Word button
    private Button addWordButton;
    /**
     * Echoes the word currently being searched.
     */
    private TextView wordText;

    // List of search results to use in the adapter
    private List<String> searchResults = new ArrayList<>();
    /**
     * Shows searchResults, and its click handler reads the word at the tapped position from that
     * field.
     */
    private ListView searchResultsList;
    private SearchAdapter searchAdapter;

    /**
     * The word a pending confirmation refers to. It is set before each such dialog is shown and
     * read in onDialogButtonClick when the answer arrives.
     */
    private String currentWord;

    /**
     * The same list instance is handed to the adapter, and refreshManagedWords refills it in place
     * rather than replacing it.
     */
    private List<String> managedWords = new ArrayList<String>();

    /**
     * Binds views and listeners, then fills the managed words list. No search runs here; the first
     * search runs only when the text changes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dictionary_management);

        addWordGroup = findViewById(R.id.add_word_group);
        searchGroup = findViewById(R.id.search_group);

        wordEntry = findViewById(R.id.word_entry_et);
        wordEntry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // do nothing
            }

            // Upper-cases each letter and deletes each non-letter. Every edit to the Editable
            // fires this watcher again from inside the edit, so the search runs in the nested call
            // that sees clean text. Example: typing c after CA gives CAc; the replace fires a
            // nested call on CAC, which finds nothing to change and searches, while this outer
            // call skips the search.
            @Override
            public void afterTextChanged(Editable s) {
                // Process the added word to ensure that it's all upper case, etc.
                boolean cleaned = false;
                for (int i = 0; i < s.length(); i++) {
                    char ch = s.charAt(i);
                    if (Character.isLetter(ch)) {
                        if (!Character.isUpperCase(ch)) {
                            // Replacing one character with one keeps the length, so the loop index
                            // stays aligned with the text.
                            s.replace(i, i + 1, String.valueOf(Character.toUpperCase(ch)));
                            cleaned = true;
                        }
                    } else {
                        // Shortens the text by one, and the nested call fired by this delete
                        // rechecks the whole text.
                        s = s.delete(i, i + 1);
                        cleaned = true;
                    }
                }

                // Searching only on a pass that changed nothing avoids a search on half-cleaned
                // text and a duplicate search for the same text.
                if (!cleaned) {
                    updateSearch();
                }
            }
        });

        modificationsText = findViewById(R.id.modifications_tv);
        noModificationsText = findViewById(R.id.no_modifications_tv);

        // The adapter and the click handler below share managedWords, so a tapped position maps to
        // the word shown there.
        managedWordsAdapter = new ManagedWordsAdapter(this, managedWords);
        managedWordsList = findViewById(R.id.managed_words_lv);
        managedWordsList.setAdapter(managedWordsAdapter);
        // Tapping a managed word asks to re-enable it if it is excluded, otherwise to disable it.
        // The answer arrives in onDialogButtonClick under "modify_word_confirmation_dialog".
        managedWordsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The word must outlive this handler, because the answer comes back later in
                // onDialogButtonClick.
                currentWord = managedWords.get(position);
                AnalyticsHelper.logEvent(DictionaryManagementActivity.this, "user_interaction", "modified_word_pressed", currentWord);
                // The current exclusion state picks whether to offer enabling or disabling, for
                // both the title and the message.
                boolean isDisabled = WordStore.getInstance(DictionaryManagementActivity.this).isExcluded(currentWord);

                String title = getString(isDisabled ? R.string.enable_word_confirm : R.string.disable_word_confirm);
                String message = String.format(getString(isDisabled ? R.string.enable_word_confirm_msg : R.string.disable_word_confirm_msg), currentWord.toUpperCase());
                AppDialog.Builder dialogBuilder = new AppDialog.Builder(DictionaryManagementActivity.this);

                dialogBuilder.setTitle(title);
                dialogBuilder.setMessage(message);
                dialogBuilder.setPositiveButton(getString(R.string.yes));
                dialogBuilder.setNegativeButton(getString(R.string.no));
                DialogFragment dialog = dialogBuilder.build();
                // This tag routes the yes or no answer to the modify branch of
                // onDialogButtonClick.
                dialog.show(getFragmentManager(), "modify_word_confirmation_dialog");
            }
        });

        wordText = findViewById(R.id.word_tv);

        addWordButton = findViewById(R.id.add_word_btn);
        addWordButton.setOnClickListener(new View.OnClickListener() {
            // Adds the typed word to the store, reruns the search, and confirms with a dialog.
            // onDialogButtonClick has no branch for that dialog's tag, so its button does nothing
            // further.
            @Override
            public void onClick(View v) {
                // The watcher has already reduced this text to upper-case letters.
                String word = wordEntry.getText().toString();
                WordStore.getInstance(DictionaryManagementActivity.this).addWord(word, DictionaryManagementActivity.this);
                updateSearch();

                AppDialog.Builder dialogBuilder = new AppDialog.Builder(DictionaryManagementActivity.this);
                dialogBuilder.setTitle(getString(R.string.word_added));
                dialogBuilder.setMessage(String.format(getString(R.string.word_added_msg), word.toUpperCase()));
                dialogBuilder.setNeutralButton(getString(R.string.ok));
                DialogFragment dialog = dialogBuilder.build();
                dialog.show(getFragmentManager(), "word_added_dialog");
            }
        });

        // Starts over the initial empty list. Later searches replace searchResults and pass the
        // new list through setItems.
        searchAdapter = new SearchAdapter(this, searchResults);
        searchResultsList = findViewById(R.id.search_results_lv);
        searchResultsList.setAdapter(searchAdapter);
        searchResultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // searchResults is replaced only on the UI thread together with setItems, so this
                // position matches the list the adapter shows.
                DefinitionDialog dialog = DefinitionDialog.newInstance(searchResults.get(position));
                // The definition dialog reports actions back through WordActionListener, such as
                // onDisableWordRequested.
                dialog.setWordActionListener(DictionaryManagementActivity.this);
                dialog.show(getFragmentManager(), "definition_dialog_key");
            }
        });

        // The entry starts empty, so the managed words section is what is shown first.
        refreshManagedWords();

        // After recreation, give a definition dialog the fragment manager restored this activity
        // as its listener again.
        if (savedInstanceState != null) {
            // A dialog the fragment manager recreated would otherwise keep no listener, and its
            // disable action would be lost.
            DefinitionDialog definitionDialog = (DefinitionDialog) getFragmentManager().findFragmentByTag("definition_dialog_key");
            if (definitionDialog != null) {
                definitionDialog.setWordActionListener(this);
            }
        }
    }

    /**
     * Runs after onCreate on recreation, so currentWord is back before a restored dialog can
     * deliver its answer.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restore current word being modified in case the dialog is showing on screen.
        currentWord = savedInstanceState.getString("current_word_to_be_modified");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save the current activity's state into the bundle
        savedInstanceState.putString("current_word_to_be_modified", currentWord);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Non-empty text swaps the modifications section for the search views, decides whether to
     * offer adding, and fetches candidates on a background thread. Empty text restores the
     * modifications section and refreshes it.
     */
    private void updateSearch() {
        String word = wordEntry.getText().toString();
        if (word.length() > 0) {
            // hide the entire modifications
            setResultsVisibility(View.GONE);
            searchGroup.setVisibility(View.VISIBLE);

            wordText.setText(word);

            SnapAssistScrabbleGoApplication app = (SnapAssistScrabbleGoApplication) getApplicationContext();

            // Words shorter than two letters are never offered for adding, even when the solver
            // rejects them.
            if (app.getWordSolver().isValidWord(word) || (word.length() < 2)) {
                // It's already good, or too short to add
                addWordGroup.setVisibility(View.GONE);
            } else {
                // Not a valid word yet, so offer to add it
                addWordGroup.setVisibility(View.VISIBLE);
            }

            // findCandidates walks the tries here off the UI thread. The results and views are
            // touched only inside runOnUiThread, and only while the text is still the one searched.
            new Thread() {
                public void run() {
                    SnapAssistScrabbleGoApplication app = (SnapAssistScrabbleGoApplication) getApplicationContext();
                    // The word is effectively final and captured from the enclosing call, so each
                    // thread searches exactly the text it was started for.
                    final List<String> results = app.getWordSolver().findCandidates(word, new ScrabbleScorer());

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Drops results for a text the user has since changed, because a later
                            // call has started its own search. Example: results for CA that arrive
                            // after CAT was typed are discarded.
                            if (!word.equals(wordEntry.getText().toString())) {
                                return;
                            }
                            // Replaces the field, so the item click handler reads from the same
                            // list the adapter is about to show.
                            searchResults = results;
                            if (searchResults.size() == 0) {
                                searchGroup.setVisibility(View.GONE);
                            } else {
                                searchGroup.setVisibility(View.VISIBLE);
                                searchAdapter.setItems(searchResults);
                                searchAdapter.notifyDataSetChanged();
                                // Jumps back to the top so that a new result list is not shown
                                // part-way scrolled.
                                searchResultsList.setSelectionAfterHeaderView();
                            }
                        }
                    });
                }
            }.start();
        } else {
            // Show the modifications
            setResultsVisibility(View.VISIBLE);
            // Hide the add new button
            addWordGroup.setVisibility(View.GONE);
            // Hide the search results
            searchGroup.setVisibility(View.GONE);
            // Display any managed (modified) words
            refreshManagedWords();
        }
    }

    /**
     * Toggles the three views of the modifications section together. refreshManagedWords later
     * overrides the visibility of the no-modifications text.
     */
    private void setResultsVisibility(int visibility) {
        modificationsText.setVisibility(visibility);
        noModificationsText.setVisibility(visibility);
        managedWordsList.setVisibility(visibility);
    }

    /**
     * Rebuilds the list from the store as the added words plus the excluded words, sorted
     * alphabetically. The no-modifications text shows only when the list is empty.
     */
    private void refreshManagedWords() {
        managedWords.clear();
        managedWords.addAll(WordStore.getInstance(this).getAddedWords());
        managedWords.addAll(WordStore.getInstance(this).getExcludedWords());

        Collections.sort(managedWords);
        // This runs after setResultsVisibility in updateSearch, so with words present it hides the
        // text that setResultsVisibility just made visible.
        noModificationsText.setVisibility(managedWords.size() == 0 ? View.VISIBLE : View.GONE);

        managedWordsAdapter.setItems(managedWords);
        managedWordsAdapter.notifyDataSetChanged();
        managedWordsList.setSelectionAfterHeaderView();
    }

    /**
     * Called by the definition dialog. The word is kept in currentWord, because the answer arrives
     * later under "disable_word_confirmation_dialog".
     */
    @Override
    public void onDisableWordRequested(final String word) {
        currentWord = word;
        AppDialog.Builder dialogBuilder = new AppDialog.Builder(this);
        dialogBuilder.setTitle(getString(R.string.disable_word_confirm));
        dialogBuilder.setMessage(String.format(getString(R.string.disable_word_confirm_msg), word));
        dialogBuilder.setPositiveButton(getString(R.string.yes));
        dialogBuilder.setNegativeButton(getString(R.string.no));
        DialogFragment dialog = dialogBuilder.build();
        dialog.show(getFragmentManager(), "disable_word_confirmation_dialog");
    }

    @Override
    public void onDialogButtonClick(String dialogTag, AppDialog.ButtonType button) {
        if (dialogTag.equals("disable_word_confirmation_dialog")) {
            if (button == AppDialog.ButtonType.POSITIVE_BUTTON) {
                AnalyticsHelper.logEvent(this, "user_interaction", "disable_button_confirmed", currentWord);
                WordStore.getInstance(DictionaryManagementActivity.this).removeWord(currentWord, DictionaryManagementActivity.this);
                AppDialog.Builder dialogBuilder = new AppDialog.Builder(this);
                dialogBuilder.setTitle(getString(R.string.disable_word_confirm));
                dialogBuilder.setMessage(String.format(getString(R.string.disable_word_confirmed_msg), currentWord));
                dialogBuilder.setNeutralButton(getString(R.string.ok));
                DialogFragment disabledWordDialog = dialogBuilder.build();
                disabledWordDialog.show(getFragmentManager(), "word_disabled_dialog");
            }
        } else if (dialogTag.equals("word_disabled_dialog")) {
            // Closes the definition dialog that asked to disable the word, since that word has
            // just been removed.
            DefinitionDialog definitionDialog = (DefinitionDialog) getFragmentManager().findFragmentByTag("definition_dialog_key");
            if (definitionDialog != null) {
                definitionDialog.dismiss();
            }

            // Refresh the search now that we've disabled the word
            updateSearch();
        } else if (dialogTag.equals("modify_word_confirmation_dialog")) {
            if (button == AppDialog.ButtonType.POSITIVE_BUTTON) {
                // If this was a word that was excluded (disabled), then re-enable it
                AnalyticsHelper.logEvent(this, "user_interaction", "modified_word_confirmed", currentWord);
                // Reads the exclusion state again when the answer arrives, because currentWord is
                // the only state that survives recreation between asking and answering.
                boolean isDisabled = WordStore.getInstance(DictionaryManagementActivity.this).isExcluded(currentWord);

                // The managed list holds only added and excluded words, so a word that is not
                // excluded here is an added one, and removing it is the disable path.
                if (isDisabled) {
                    WordStore.getInstance(DictionaryManagementActivity.this).addWord(currentWord, DictionaryManagementActivity.this);
                } else {
                    WordStore.getInstance(DictionaryManagementActivity.this).removeWord(currentWord, DictionaryManagementActivity.this);
                }

                // Refreshes the list so that it shows the store's state after the change.
                refreshManagedWords();

                String title = isDisabled ? getString(R.string.enable_word_confirm) : getString(R.string.disable_word_confirm);
                String message = String.format(isDisabled ? getString(R.string.enable_word_confirmed_msg) : getString(R.string.disable_word_confirmed_msg), currentWord.toUpperCase());

                AppDialog.Builder dialogBuilder = new AppDialog.Builder(this);

                dialogBuilder.setTitle(title);
                dialogBuilder.setMessage(message);
                dialogBuilder.setNeutralButton(getString(R.string.ok));
                DialogFragment dialog = dialogBuilder.build();

                dialog.show(getFragmentManager(), "word_modified_dialog");

            }
        }
    }
}
