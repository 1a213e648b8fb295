package com.sytetor.snapcheats.scrabblego;

import android.content.Context;

import com.sytetor.snapcheats.common.solver.WordSolver;
import com.sytetor.snapcheats.common.solver.WordTrie;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The app's word solver. Its base words are the trie shipped in res/raw/word_list.
 */
public class ScrabbleGoWordSolver extends WordSolver {

    public ScrabbleGoWordSolver(Context context) {
        super(context);
    }

    /**
     * The trie is read whole before it replaces baseTrie, so lookups meanwhile see the old one.
     */
    @Override
    protected void loadSource() {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.word_list)))) {
            WordTrie trie = new WordTrie();
            trie.loadFrom(reader);
            baseTrie = trie;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getDictionaryName() {
        return "English";
    }
}
