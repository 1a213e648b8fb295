package com.sytetor.snapcheats.common.solver;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lib.common.shared.core.board.Board;

/**
 * Combines base, custom and user-added tries with the excluded and disabled sets. All lookups are
 * lowercase.
 */
public abstract class WordSolver {

    // Stores all base word list words
    protected WordTrie baseTrie;

    // Stores user added words
    protected WordTrie addedTrie;

    // Stores user excluded (deleted) words
    protected Set<String> excludedWords;

    // Stores additional custom words
    protected WordTrie customTrie;

    // Stores disabled words
    protected Set<String> disabledWords;

    protected Context context;

    protected ArrayList<Word> results;

    private volatile boolean loaded = false;

    public WordSolver(Context context) {
        this.context = context;
        baseTrie = new WordTrie();
        addedTrie = new WordTrie();
        excludedWords = new HashSet<String>();
        customTrie = new WordTrie();
        disabledWords = new HashSet<String>();
        results = new ArrayList<>();
    }

    protected abstract void loadSource();

    /**
     * The base source loads first, then the stored lists. loaded is set only after every list is
     * in, so callers keep starting loads until then.
     */
    private void loadWordLists() {
        // Load base words
        loadSource();

        // Load the stored word lists
        WordStore.getInstance(context).load(context);

        // Load user added words
        for (String word : WordStore.getInstance(context).getAddedWords()) {
            addedTrie.addWord(word);
        }

        // Load excluded words
        excludedWords.addAll(WordStore.getInstance(context).getExcludedWords());

        // Load custom words
        for (String word : WordStore.getInstance(context).getCustomWords()) {
            customTrie.addWord(word);
        }

        // Load disabled words
        disabledWords.addAll(WordStore.getInstance(context).getDisabledWords());

        loaded = true;
    }

    /**
     * Answers at once from whatever is loaded so far, so early calls can return false. An excluded
     * word is never valid. A disabled word is valid only when the user added it.
     */
    public boolean isValidWord(String word) {
        // Load the word lists if we haven't already
        if (!loaded) {
            startLoading();
        }

        String wordLower = word.toLowerCase();
        return !excludedWords.contains(wordLower) &&
                (!disabledWords.contains(wordLower) || addedTrie.containsWord(wordLower)) &&
                (baseTrie.containsWord(wordLower) || addedTrie.containsWord(wordLower) || customTrie.containsWord(wordLower));
    }

    public abstract String getDictionaryName();

    /**
     * Returns immediately, and the loading runs on a new thread. One load runs at a time; a thread
     * that waited for it finds the lists loaded.
     */
    public void startLoading() {
        new Thread() {
            public void run() {
                synchronized (WordSolver.this) {
                    if (!loaded) {
                        loadWordLists();
                    }
                }
            }
        }.start();
    }


    /**
     * Replaces results. Base and custom matches that are disabled, excluded or user-added are
     * dropped. User-added words then come only from the added search, so none appears twice. Text
     * is uppercased and the list is sorted by Word's own ordering.
     */
    public void solveBoard(Board board, ScoreRules rules) {
        results.clear();
        if (!loaded) {
            startLoading();
        }

        // The same copy is passed to all three searches.
        Board boardCopy = new Board(board);

        // Search the base words
        WordSearch main = new WordSearch(baseTrie, rules, this);
        List<Word> mainResults = main.search(boardCopy);

        // Search the custom words
        WordSearch custom = new WordSearch(customTrie, rules, this);
        mainResults.addAll(custom.search(boardCopy));

        for (Word word : mainResults) {
            // Only add the words that aren't on the disabled list
            if (!disabledWords.contains(word.text) && !excludedWords.contains(word.text) && !addedTrie.containsWord(word.text)) {
                word.text = word.text.toUpperCase();
                results.add(word);
            }
        }

        // Search the added words, and add them even if they are in the disabled list
        WordSearch added = new WordSearch(addedTrie, rules, this);
        for (Word word : added.search(boardCopy)) {
            word.text = word.text.toUpperCase();
            results.add(word);
        }

        Collections.sort(results);
    }

    public List<Word> getResults() {
        return results;
    }

    /**
     * Checks only that the letters form a path in some trie, not that a word ends there.
     */
    public boolean isKnownWord(String prefix) {
        if (!loaded) {
            startLoading();
        }
        String prefixLower = prefix.toLowerCase();
        return baseTrie.hasPrefix(prefixLower) || addedTrie.hasPrefix(prefixLower) || customTrie.hasPrefix(prefixLower);
    }

    /**
     * Remove the specified word from the word list.
     *
     * @param word - the word to remove
     */
    public void removeWord(String word) {
        // Words in addedTrie are taken out of it. Any other word is recorded as excluded, whether
        // or not a list holds it.
        word = word.toLowerCase();
        // If the word was added to the addedTrie custom word list, then we get rid of it...
        if (addedTrie.containsWord(word)) {
            addedTrie.removeWord(word);
        } else {
            // If it was an original word, then we add to excluded list...
            excludedWords.add(word);
        }
    }

    /**
     * Base and custom candidates are filtered by the excluded, disabled and added lists.
     * Candidates from addedTrie are appended unfiltered, then everything is sorted.
     */
    public List<String> findCandidates(String prefix, ScoreRules rules) {
        if (!loaded) {
            startLoading();
        }
        String prefixLower = prefix.toLowerCase();
        TrieNode baseNode = baseTrie.findNode(prefixLower);
        TrieNode addedNode = addedTrie.findNode(prefixLower);
        TrieNode customNode = customTrie.findNode(prefixLower);

        List<String> list = new ArrayList<>();
        CandidateGenerator candidateGenerator = new CandidateGenerator(rules, 1, 15);
        if (baseNode != null) {
            list.addAll(candidateGenerator.generate(prefixLower, baseNode));
        }
        if (customNode != null) {
            list.addAll(candidateGenerator.generate(prefixLower, customNode));
        }

        List<String> candidates = new ArrayList<>();
        for (String candidate : list) {
            if (!excludedWords.contains(candidate) && !disabledWords.contains(candidate) && !addedTrie.containsWord(candidate)) {
                candidates.add(candidate);
            }
        }

        if (addedNode != null) {
            candidates.addAll(candidateGenerator.generate(prefixLower, addedNode));
        }

        // Put them in alphabetical order to start
        Collections.sort(candidates);
        return candidates;
    }

    /**
     * Adds a given word to the user added words, unless a list already holds it.
     */
    public void addWord(String word) {
        // Always convert to lower case.
        String wordLower = word.toLowerCase();

        // If the word was excluded, then we remove that from the excluded set...
        if (excludedWords.contains(wordLower)) {
            // Lifting the exclusion restores the word from the list that holds it, and nothing
            // goes into addedTrie.
            excludedWords.remove(wordLower);
        } else {
            if (!baseTrie.containsWord(wordLower) && !customTrie.containsWord(wordLower) && !addedTrie.containsWord(wordLower)) {
                addedTrie.addWord(wordLower);
            }
        }
    }
}
