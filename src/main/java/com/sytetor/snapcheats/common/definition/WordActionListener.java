package com.sytetor.snapcheats.common.definition;

/**
 * Notified when the user asks to act on the word a DefinitionDialog shows.
 */
public interface WordActionListener {
    /**
     * This is called when the user asks to disable the word.
     */
    void onDisableWordRequested(String word);
}
