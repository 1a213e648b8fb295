package com.sytetor.snapcheats.common.solver;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Trie kept as a first-child/next-sibling tree. Each node has one child pointer, and that child's
 * sibling chain holds every letter that may follow. The root holds no letter of its own.
 */
public class WordTrie {

    TrieNode root;

    public WordTrie() {
        root = new TrieNode();
    }

    public void reset() {
        root = new TrieNode();
    }

    /**
     * Follows str one letter at a time and returns the node of its last letter, or null as soon as
     * a letter is missing. An empty string returns the root. The node is returned whether or not
     * endOfWord is set, so it may end only a prefix.
     */
    public TrieNode findNode(String str) {
        TrieNode node = root;
        TrieNode siblingNode;
        TrieNode childNode;

        for (int i = 0; i < str.length(); i++) {
            char letter = str.charAt(i);

            // Get the child from the current node
            childNode = node.child;

            // If there is no child, the word is not in the trie.
            if (childNode == null) {
                node = null;
                break;
            }

            // We do have a child, so look for the correct letter in
            // the list using the sibling reference.
            if (childNode.letter == letter) {
                // The current node is the data we want
                node = childNode;
            } else {
                // Search through the node's sibling chain.
                while (true) {
                    siblingNode = childNode.sibling;
                    if (siblingNode == null) {
                        // The letter is not in the sibling chain
                        return null;
                    }
                    if (siblingNode.letter == letter) {
                        // The sibling was the one we wanted
                        node = siblingNode;
                        break;
                    }
                    childNode = siblingNode;
                }
            }
        }

        return node;
    }

    /**
     * True only when every letter of prefix is on a path from the root, whether or not a word ends
     * there. An empty prefix returns false because the loop never runs.
     */
    public boolean hasPrefix(String prefix) {
        TrieNode node = root;
        TrieNode siblingNode;
        TrieNode childNode;
        boolean foundPrefix = false;

        for (int i = 0; i < prefix.length(); i++) {
            char letter = prefix.charAt(i);

            // Get the child from the current node
            childNode = node.child;

            // If there is no child, stop searching.
            if (childNode == null) {
                break;
            }

            // We do have a child, so look for the correct letter in
            // the list using the sibling reference.
            if (childNode.letter == letter) {
                // The current node is the data we want
                node = childNode;
            } else {
                // Search through the node's sibling chain.
                while (true) {
                    siblingNode = childNode.sibling;
                    if (siblingNode == null) {
                        // The letter is not in the sibling chain
                        return foundPrefix;
                    }
                    if (siblingNode.letter == letter) {
                        // The sibling was the one we wanted
                        node = siblingNode;
                        break;
                    }
                    childNode = siblingNode;
                }
            }

            // If we got to here and we're at the end of the word we're looking for,
            // then set foundPrefix to true
            if (i == prefix.length() - 1) {
                foundPrefix = true;
            }
        }
        return foundPrefix;
    }

    /**
     * True only when the path exists and the node of the last letter has endOfWord set. For
     * example, "ca" gives false when only "cat" was added.
     */
    public boolean containsWord(String word) {
        TrieNode node = root;
        TrieNode siblingNode;
        TrieNode childNode;
        boolean foundWord = false;

        for (int i = 0; i < word.length(); i++) {
            char letter = word.charAt(i);

            // Get the child from the current node
            childNode = node.child;

            // If there is no child, stop searching.
            if (childNode == null) {
                break;
            }

            // We do have a child, so look for the correct letter in
            // the list using the sibling reference.
            if (childNode.letter == letter) {
                // The current node is the data we want
                node = childNode;
            } else {
                // Search through the node's sibling chain.
                while (true) {
                    siblingNode = childNode.sibling;
                    if (siblingNode == null) {
                        // The letter is not in the sibling chain
                        return foundWord;
                    }
                    if (siblingNode.letter == letter) {
                        // The sibling was the one we wanted
                        node = siblingNode;
                        break;
                    }
                    childNode = siblingNode;
                }
            }

            // If we got to here and we're at the end of the word we're looking for,
            // then set foundWord to true
            if (i == word.length() - 1 && node.endOfWord) {
                foundWord = true;
            }
        }
        return foundWord;
    }

    /**
     * Only clears the flag and removes no nodes, so longer words sharing the path stay, and
     * hasPrefix still sees the path.
     */
    public void removeWord(String word) {
        TrieNode node = findNode(word);

        // If we found the word, we want to remove it by
        // setting its endOfWord flag to false
        if (node != null) {
            node.endOfWord = false;
        }
    }


    /**
     * Replaces the whole trie. The format is an optional line starting with "v", then the node
     * count, then one 16-hex-digit line per node in index order. References are 1-based node
     * indices, and 0 means none.
     */
    public void loadFrom(BufferedReader reader)  throws IOException {
        reset();

        // First line is the node count, optionally preceded by a version line
        String line = reader.readLine();
        if (line != null && line.startsWith("v")) {
            // Skip the version
            line = reader.readLine();
        }
        if (line == null) {
            return;
        }

        // A non-numeric count line makes Integer.valueOf throw NumberFormatException.
        int nodeCount = Integer.valueOf(line);

        // Create all the nodes
        TrieNode[] nodes = new TrieNode[nodeCount];
        for (int i = 0; i < nodeCount; i++) {
            nodes[i] = new TrieNode();
        }

        // Each node line holds 8 hex digits of flags and sibling reference,
        // followed by 8 hex digits of child reference and letter.
        int nodeIndex = 0;
        while ((line = reader.readLine()) != null) {
            // Lines of any other length are skipped without using up a node index, so the next
            // valid line takes this slot.
            if (line.length() != 16) {
                continue;
            }
            String flagsAndSibling = line.substring(0, 8);
            String childAndLetter = line.substring(8, 16);
            int flags = Integer.parseInt(flagsAndSibling, 16);
            int letterAndChild = Integer.parseInt(childAndLetter, 16);

            // Only the low 8 bits hold the letter, so only chars up to 0xFF round-trip through
            // this format.
            nodes[nodeIndex].letter = (char)(letterAndChild & 0xFF);

            // Upper 24 bits hold the child index. For example, "00000561" gives 0x561 >> 8 = 5,
            // which links nodes[4].
            int childRef = letterAndChild >> 8;
            if (childRef != 0) {
                nodes[nodeIndex].child = nodes[childRef - 1];
            }

            // Only bit 0 of the flags word is read. The sibling index sits in the upper 24 bits,
            // so "00000301" marks a word end and links nodes[2] as sibling.
            nodes[nodeIndex].endOfWord = (flags & 0x01) == 0x01;
            int siblingRef = flags >> 8;
            if (siblingRef != 0) {
                nodes[nodeIndex].sibling = nodes[siblingRef - 1];
            }

            nodeIndex++;
        }
        // The first node line becomes the root. Its letter is never compared, because lookups
        // start at root.child.
        root = nodes[0];
    }

    /**
     * Add a given word to the trie data structure.
     */
    public void addWord(String word) {
        // Reuses existing nodes and creates one only where a letter is missing. New siblings go at
        // the end of the chain, so chain order is insertion order. An empty word changes nothing.
        TrieNode node = root;
        TrieNode siblingNode;
        TrieNode childNode;

        for (int i = 0; i < word.length(); i++) {
            char letter = word.charAt(i);

            // Get the child from the current node
            childNode = node.child;

            // If we don't find any child, this node is a leaf;
            // add the letter as its child.
            if (childNode == null) {
                // A node with no child gets the letter as its first child directly, with no
                // sibling search.
                childNode = new TrieNode();
                node.child = childNode;
                childNode.letter = letter;
                node = childNode;
            } else if (childNode.letter == letter) {
                // The current node is the data we want
                node = childNode;
            } else {
                // Search through the node's sibling chain.
                while (true) {
                    siblingNode = childNode.sibling;
                    if (siblingNode == null) {
                        break;
                    }
                    if (siblingNode.letter == letter) {
                        // The sibling was the one we wanted
                        node = siblingNode;
                        break;
                    }
                    childNode = siblingNode;
                }

                // If this is the case, we didn't find what we were looking for
                // so create a new entry...
                if (childNode.sibling == null) {
                    siblingNode = new TrieNode();
                    childNode.sibling = siblingNode;
                    siblingNode.letter = letter;
                    node = siblingNode;
                }
            }

            // If we got to here and we're at the end of the word we're adding,
            // then mark the end of the word
            if (i == word.length() - 1) {
                // Re-adding an existing word only sets the flag again and creates no duplicate
                // nodes.
                node.endOfWord = true;
            }
        }
    }
}
