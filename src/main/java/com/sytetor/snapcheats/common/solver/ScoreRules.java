/*
 * Declares the scoring rules a solver consults: letter and word scores, bonus squares, and board
 * placement validity.
 */
package com.sytetor.snapcheats.common.solver;

import lib.common.shared.core.board.Board;

public interface ScoreRules {

    int letterScore(char letter);

    int wordScore(Word word);

    BonusType squareAt(int row, int col, boolean alternateGrid);

    boolean isValidPlacement(Board board);
}
