package com.sytetor.snapcheats.common.solver;

import android.content.Context;
import android.content.SharedPreferences;

import com.sytetor.snapcheats.scrabblego.SnapAssistScrabbleGoApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The user's word lists, kept in SharedPreferences: added, excluded, custom and disabled words,
 * all lower-case. One store per application. addWord and removeWord change the lists the way
 * WordSolver changes its own, and pass the change on to the application's WordSolver at once.
 */
public class WordStore {

    private static final String PREFS_NAME = "word_store";

    private static WordStore instance;

    private Context appContext;

    private List<String> addedWords = new ArrayList<>();
    private List<String> excludedWords = new ArrayList<>();
    private List<String> customWords = new ArrayList<>();
    private List<String> disabledWords = new ArrayList<>();

    private WordStore(Context appContext) {
        this.appContext = appContext;
        load(appContext);
    }

    public static synchronized WordStore getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new WordStore(appContext);
        }
        return instance;
    }

    /**
     * Reads every list again from the stored preferences.
     */
    public synchronized void load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        addedWords = new ArrayList<>(prefs.getStringSet("added_words", new HashSet<String>()));
        excludedWords = new ArrayList<>(prefs.getStringSet("excluded_words", new HashSet<String>()));
        customWords = new ArrayList<>(prefs.getStringSet("custom_words", new HashSet<String>()));
        disabledWords = new ArrayList<>(prefs.getStringSet("disabled_words", new HashSet<String>()));
    }

    public List<String> getAddedWords() {
        return addedWords;
    }

    public List<String> getExcludedWords() {
        return excludedWords;
    }

    public List<String> getCustomWords() {
        return customWords;
    }

    public List<String> getDisabledWords() {
        return disabledWords;
    }

    public boolean isExcluded(String word) {
        return excludedWords.contains(word.toLowerCase());
    }

    /**
     * An excluded word is only let back in; any other word is kept as added when the solver adds
     * it, that is when no list holds it yet.
     */
    public synchronized void addWord(String word, Context context) {
        WordSolver solver = ((SnapAssistScrabbleGoApplication) context.getApplicationContext()).getWordSolver();
        String wordLower = word.toLowerCase();
        solver.addWord(wordLower);
        if (!excludedWords.remove(wordLower) && !addedWords.contains(wordLower) && solver.addedTrie.containsWord(wordLower)) {
            addedWords.add(wordLower);
        }
        save(context);
    }

    /**
     * An added word is taken out of the added words; any other word becomes excluded.
     */
    public synchronized void removeWord(String word, Context context) {
        String wordLower = word.toLowerCase();
        if (!addedWords.remove(wordLower) && !excludedWords.contains(wordLower)) {
            excludedWords.add(wordLower);
        }
        save(context);
        ((SnapAssistScrabbleGoApplication) context.getApplicationContext()).getWordSolver().removeWord(wordLower);
    }

    private void save(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putStringSet("added_words", new HashSet<>(addedWords))
                .putStringSet("excluded_words", new HashSet<>(excludedWords))
                .putStringSet("custom_words", new HashSet<>(customWords))
                .putStringSet("disabled_words", new HashSet<>(disabledWords))
                .apply();
    }
}
