package com.sytetor.snapcheats.common.solver;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the words of a trie that start with a given prefix, within a length range.
 */
public class CandidateGenerator {

    private int minLength;
    private int maxLength;

    /**
     * The rules are those of the game the words are for. Candidates are listed unscored.
     */
    public CandidateGenerator(ScoreRules rules, int minLength, int maxLength) {
        this.minLength = minLength;
        this.maxLength = maxLength;
    }

    /**
     * The words at and below node, where node is the trie node reached by prefix: prefix followed
     * by the letters down to each node that ends a word, in trie order.
     */
    public List<String> generate(String prefix, TrieNode node) {
        List<String> words = new ArrayList<>();
        collect(prefix, node, words);
        return words;
    }

    private void collect(String word, TrieNode node, List<String> words) {
        if (node.endOfWord && word.length() >= minLength && word.length() <= maxLength) {
            words.add(word);
        }
        if (word.length() < maxLength) {
            for (TrieNode child = node.child; child != null; child = child.sibling) {
                collect(word + child.letter, child, words);
            }
        }
    }
}
