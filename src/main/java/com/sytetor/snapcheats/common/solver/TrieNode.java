/*
 * Holds one trie node: its letter, first child, next sibling, and word-end flag.
 */
package com.sytetor.snapcheats.common.solver;

public class TrieNode {
    public char letter = 0;
    public TrieNode child = null;
    public TrieNode sibling = null;
    public boolean endOfWord = false;
}
