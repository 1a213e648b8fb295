package com.sytetor.snapcheats.common.solver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import common.game.board.model.tile.Square;
import lib.common.shared.core.board.Board;

/**
 * Finds every play of the rack's tiles on a board that makes a word of one trie. A play lies in
 * one line, touches the tiles already there (or covers the centre square of an empty board), and
 * every cross word it forms must be valid for the solver. Each line is searched from its anchors,
 * the empty squares next to a tile, with the letters each square allows across it checked first.
 * A square whose letter is unknown ('?') can't be checked, so no play goes through it.
 */
public class WordSearch {

    private static final int ALL_LETTERS = (1 << 26) - 1;

    private WordTrie trie;
    private ScoreRules rules;
    private WordSolver solver;

    // The board as lower-case letters, ' ' for an empty square and '?' for an unknown tile
    private char[][] letters;
    private boolean[][] blankTiles;
    private boolean alternateGrid;
    private int[] rackCounts;
    private int rackBlanks;

    // The line being searched
    private boolean across;
    private int line;
    private int[] allowed;
    private boolean[] anchors;

    // The word being built: its letters, which are new tiles and which are blanks
    private char[] wordLetters;
    private boolean[] wordNew;
    private boolean[] wordBlank;

    // The best scoring version of each play, keyed by text, position and direction
    private Map<String, Word> found;

    public WordSearch(WordTrie trie, ScoreRules rules, WordSolver solver) {
        this.trie = trie;
        this.rules = rules;
        this.solver = solver;
    }

    public List<Word> search(Board board) {
        Square[][] squares = board.getSquares();
        letters = new char[squares.length][];
        blankTiles = new boolean[squares.length][];
        boolean empty = true;
        for (int r = 0; r < squares.length; r++) {
            letters[r] = new char[squares[r].length];
            blankTiles[r] = new boolean[squares[r].length];
            for (int c = 0; c < squares[r].length; c++) {
                char letter = Character.toLowerCase(squares[r][c].letter);
                letters[r][c] = letter == ' ' || (letter >= 'a' && letter <= 'z') ? letter : '?';
                blankTiles[r][c] = squares[r][c].blank;
                empty &= letter == ' ';
            }
        }
        alternateGrid = board.isAlternateGrid();

        rackCounts = new int[26];
        rackBlanks = 0;
        for (Square tile : board.getRack()) {
            char letter = Character.toLowerCase(tile.letter);
            if (letter >= 'a' && letter <= 'z') {
                rackCounts[letter - 'a']++;
            } else if (letter == '.') {
                rackBlanks++;
            }
        }

        found = new LinkedHashMap<>();
        int rows = letters.length;
        int cols = rows == 0 ? 0 : letters[0].length;
        for (int direction = 0; direction < 2; direction++) {
            across = direction == 0;
            int length = across ? cols : rows;
            wordLetters = new char[length];
            wordNew = new boolean[length];
            wordBlank = new boolean[length];
            allowed = new int[length];
            anchors = new boolean[length];
            for (line = 0; line < (across ? rows : cols); line++) {
                for (int pos = 0; pos < length; pos++) {
                    allowed[pos] = allowedLetters(pos);
                    anchors[pos] = empty ? row(pos) == rows / 2 && col(pos) == cols / 2
                            : letterAt(pos) == ' ' && touchesTile(row(pos), col(pos));
                }
                searchLine(length);
            }
        }
        return new ArrayList<>(found.values());
    }

    private void searchLine(int length) {
        for (int anchor = 0; anchor < length; anchor++) {
            if (!anchors[anchor]) {
                continue;
            }
            if (anchor > 0 && letterAt(anchor - 1) != ' ') {
                // The word starts with the tiles already left of the anchor
                int start = anchor - 1;
                while (start > 0 && letterAt(start - 1) != ' ') {
                    start--;
                }
                TrieNode node = trie.root;
                int n = 0;
                for (int pos = start; pos < anchor && node != null; pos++, n++) {
                    node = childOf(node, letterAt(pos));
                    wordLetters[n] = letterAt(pos);
                    wordNew[n] = false;
                    wordBlank[n] = blankTiles[row(pos)][col(pos)];
                }
                if (node != null) {
                    extendRight(start, anchor, anchor, node, n);
                }
            } else {
                // New tiles may go on the empty squares left of the anchor, up to the previous anchor
                int limit = 0;
                while (anchor - limit > 0 && letterAt(anchor - limit - 1) == ' ' && !anchors[anchor - limit - 1]) {
                    limit++;
                }
                leftPart(anchor, limit, trie.root, 0);
            }
        }
    }

    private void leftPart(int anchor, int limit, TrieNode node, int n) {
        extendRight(anchor - n, anchor, anchor, node, n);
        if (n < limit) {
            for (TrieNode child = node.child; child != null; child = child.sibling) {
                placeTile(child, n, true, anchor, limit, 0);
            }
        }
    }

    private void extendRight(int start, int pos, int anchor, TrieNode node, int n) {
        if (pos >= wordLetters.length || letterAt(pos) == ' ') {
            if (pos > anchor && node.endOfWord && n >= 2) {
                record(start, n);
            }
            if (pos >= wordLetters.length) {
                return;
            }
            for (TrieNode child = node.child; child != null; child = child.sibling) {
                int bit = child.letter - 'a';
                if (bit >= 0 && bit < 26 && (allowed[pos] >> bit & 1) != 0) {
                    placeTile(child, n, false, anchor, start, pos);
                }
            }
        } else {
            TrieNode child = childOf(node, letterAt(pos));
            if (child != null) {
                wordLetters[n] = child.letter;
                wordNew[n] = false;
                wordBlank[n] = blankTiles[row(pos)][col(pos)];
                extendRight(start, pos + 1, anchor, child, n + 1);
            }
        }
    }

    /**
     * Puts the child's letter at index n of the word from the rack, as a tile and as a blank, and
     * goes on with the left part (up to limitOrStart letters) or right of pos (from limitOrStart).
     */
    private void placeTile(TrieNode child, int n, boolean left, int anchor, int limitOrStart, int pos) {
        int bit = child.letter - 'a';
        if (bit < 0 || bit >= 26) {
            return;
        }
        for (int blank = 0; blank < 2; blank++) {
            if (blank == 0 ? rackCounts[bit] == 0 : rackBlanks == 0) {
                continue;
            }
            if (blank == 0) {
                rackCounts[bit]--;
            } else {
                rackBlanks--;
            }
            wordLetters[n] = child.letter;
            wordNew[n] = true;
            wordBlank[n] = blank == 1;
            if (left) {
                leftPart(anchor, limitOrStart, child, n + 1);
            } else {
                extendRight(limitOrStart, pos + 1, anchor, child, n + 1);
            }
            if (blank == 0) {
                rackCounts[bit]++;
            } else {
                rackBlanks++;
            }
        }
    }

    /**
     * Scores the word in wordLetters[0..n) starting at start of the line, with the cross word of
     * each new tile, and keeps it when no better version of the same play was found.
     */
    private void record(int start, int n) {
        BonusType[] bonuses = new BonusType[n];
        Set<Integer> blanks = new HashSet<>();
        int tilesUsed = 0;
        for (int i = 0; i < n; i++) {
            bonuses[i] = wordNew[i] ? rules.squareAt(row(start + i), col(start + i), alternateGrid) : BonusType.NO_BONUS;
            if (wordBlank[i]) {
                blanks.add(i);
            }
            if (wordNew[i]) {
                tilesUsed++;
            }
        }
        Word word = new Word(new String(wordLetters, 0, n), row(start), col(start), across, tilesUsed, bonuses, blanks);
        word.score = rules.wordScore(word);
        for (int i = 0; i < n; i++) {
            if (wordNew[i]) {
                Word cross = crossWord(row(start + i), col(start + i), wordLetters[i], wordBlank[i]);
                if (cross != null) {
                    // A single tile that also makes a word across was already found across
                    if (tilesUsed == 1 && !across) {
                        return;
                    }
                    word.score += rules.wordScore(cross);
                }
            }
        }
        String key = word.text + " " + word.row + " " + word.column + " " + across;
        Word best = found.get(key);
        if (best == null || best.score < word.score) {
            found.put(key, word);
        }
    }

    /**
     * The word across the line through a new tile at (r, c), or null when no tile touches it
     * that way.
     */
    private Word crossWord(int r, int c, char letter, boolean blank) {
        int dr = across ? 1 : 0;
        int dc = across ? 0 : 1;
        int r0 = r, c0 = c, r1 = r, c1 = c;
        while (inside(r0 - dr, c0 - dc) && letters[r0 - dr][c0 - dc] != ' ') {
            r0 -= dr;
            c0 -= dc;
        }
        while (inside(r1 + dr, c1 + dc) && letters[r1 + dr][c1 + dc] != ' ') {
            r1 += dr;
            c1 += dc;
        }
        int n = r1 - r0 + c1 - c0 + 1;
        if (n == 1) {
            return null;
        }
        char[] text = new char[n];
        BonusType[] bonuses = new BonusType[n];
        Set<Integer> blanks = new HashSet<>();
        for (int i = 0; i < n; i++) {
            int rr = r0 + i * dr;
            int cc = c0 + i * dc;
            boolean isNew = rr == r && cc == c;
            text[i] = isNew ? letter : letters[rr][cc];
            bonuses[i] = isNew ? rules.squareAt(rr, cc, alternateGrid) : BonusType.NO_BONUS;
            if (isNew ? blank : blankTiles[rr][cc]) {
                blanks.add(i);
            }
        }
        return new Word(new String(text), r0, c0, !across, 1, bonuses, blanks);
    }

    /**
     * The letters a new tile at pos of the line may take so that its cross word is valid: all of
     * them where it makes no cross word, none where that word holds an unknown tile.
     */
    private int allowedLetters(int pos) {
        if (letterAt(pos) != ' ') {
            return 0;
        }
        Word cross = crossWord(row(pos), col(pos), 'a', false);
        if (cross == null) {
            return ALL_LETTERS;
        }
        if (cross.text.indexOf('?') >= 0) {
            return 0;
        }
        int mask = 0;
        char[] text = cross.text.toCharArray();
        int index = across ? row(pos) - cross.row : col(pos) - cross.column;
        for (char letter = 'a'; letter <= 'z'; letter++) {
            text[index] = letter;
            if (solver.isValidWord(new String(text))) {
                mask |= 1 << (letter - 'a');
            }
        }
        return mask;
    }

    private static TrieNode childOf(TrieNode node, char letter) {
        for (TrieNode child = node.child; child != null; child = child.sibling) {
            if (child.letter == letter) {
                return child;
            }
        }
        return null;
    }

    private boolean touchesTile(int r, int c) {
        return (inside(r - 1, c) && letters[r - 1][c] != ' ') || (inside(r + 1, c) && letters[r + 1][c] != ' ')
                || (inside(r, c - 1) && letters[r][c - 1] != ' ') || (inside(r, c + 1) && letters[r][c + 1] != ' ');
    }

    private boolean inside(int r, int c) {
        return r >= 0 && r < letters.length && c >= 0 && c < letters[r].length;
    }

    private char letterAt(int pos) {
        return letters[row(pos)][col(pos)];
    }

    private int row(int pos) {
        return across ? line : pos;
    }

    private int col(int pos) {
        return across ? pos : line;
    }
}
