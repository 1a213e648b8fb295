package com.sytetor.snapcheats.common.solver;

import java.util.Set;

/**
 * One play found by a WordSearch: the word's text, where its first letter goes (row and column of
 * the board), whether it reads across or down, the tiles it takes from the rack and its score.
 * Words sort best first, by score descending.
 */
public class Word implements Comparable<Word> {

    public String text;

    public int row;

    public int column;

    public boolean across;

    public int tilesUsed;

    public int score;

    // The bonus under each letter, NO_BONUS where the letter was already on the board
    private BonusType[] bonuses;

    // Indices of the letters that are blank tiles, which score nothing
    private Set<Integer> blanks;

    public Word(String text, int row, int column, boolean across, int tilesUsed, BonusType[] bonuses, Set<Integer> blanks) {
        this.text = text;
        this.row = row;
        this.column = column;
        this.across = across;
        this.tilesUsed = tilesUsed;
        this.bonuses = bonuses;
        this.blanks = blanks;
    }

    /**
     * The bonus of the square under the letter at index, counted only for a newly placed tile.
     */
    public BonusType bonusAt(int index) {
        return bonuses[index];
    }

    public Set<Integer> blankIndices() {
        return blanks;
    }

    @Override
    public int compareTo(Word other) {
        return Integer.compare(other.score, score);
    }
}
