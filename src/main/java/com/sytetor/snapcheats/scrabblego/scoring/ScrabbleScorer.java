/*
 * Scores word placements using a fixed letter-value table and two bonus-square layouts: a 15x15
 * standard grid and an 11x11 alternate grid. wordScore walks the word's letters and asks the Word
 * for each letter's bonus. It scales each tile by any letter multiplier and compounds the word
 * multipliers, then adds a 50-point bonus when seven or more tiles were used. squareAt and
 * isValidPlacement read the same static grids, chosen by a boolean flag or by the board's own
 * flag. The grids are public static arrays shared by every instance.
 */
package com.sytetor.snapcheats.scrabblego.scoring;

import static com.sytetor.snapcheats.common.solver.BonusType.*;

import lib.common.shared.core.board.Board;
import com.sytetor.snapcheats.common.solver.BonusType;
import com.sytetor.snapcheats.common.solver.ScoreRules;
import com.sytetor.snapcheats.common.solver.Word;

public class ScrabbleScorer implements ScoreRules {
	
	/**
	 * Indexed [row][column], 15 rows of 15 squares, with START_DW_BONUS at the centre square
	 * [7][7].
	 */
	public static BonusType[][] standardBonusGrid = new BonusType[][]{
	        	
	        		new BonusType[]{TW_BONUS, NO_BONUS, NO_BONUS, DL_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, TW_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, DL_BONUS, NO_BONUS, NO_BONUS, TW_BONUS},
	        		new BonusType[]{NO_BONUS, DW_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, TL_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, TL_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, DW_BONUS, NO_BONUS},
	        		new BonusType[]{NO_BONUS, NO_BONUS, DW_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, DL_BONUS, NO_BONUS, DL_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, DW_BONUS, NO_BONUS, NO_BONUS},
	        		new BonusType[]{DL_BONUS, NO_BONUS, NO_BONUS, DW_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, DL_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, DW_BONUS, NO_BONUS, NO_BONUS, DL_BONUS},
	        		
	        		new BonusType[]{NO_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, DW_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, DW_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, NO_BONUS},
	        		new BonusType[]{NO_BONUS, TL_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, TL_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, TL_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, TL_BONUS, NO_BONUS},
	        		new BonusType[]{NO_BONUS, NO_BONUS, DL_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, DL_BONUS, NO_BONUS, DL_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, DL_BONUS, NO_BONUS, NO_BONUS},
	        		new BonusType[]{TW_BONUS, NO_BONUS, NO_BONUS, DL_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, START_DW_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, DL_BONUS, NO_BONUS, NO_BONUS, TW_BONUS},
	        		new BonusType[]{NO_BONUS, NO_BONUS, DL_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, DL_BONUS, NO_BONUS, DL_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, DL_BONUS, NO_BONUS, NO_BONUS},
	        		new BonusType[]{NO_BONUS, TL_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, TL_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, TL_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, TL_BONUS, NO_BONUS},
	        		
	        		new BonusType[]{NO_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, DW_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, DW_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, NO_BONUS},
	        		new BonusType[]{DL_BONUS, NO_BONUS, NO_BONUS, DW_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, DL_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, DW_BONUS, NO_BONUS, NO_BONUS, DL_BONUS},
	        		new BonusType[]{NO_BONUS, NO_BONUS, DW_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, DL_BONUS, NO_BONUS, DL_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, DW_BONUS, NO_BONUS, NO_BONUS},
	        		new BonusType[]{NO_BONUS, DW_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, TL_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, TL_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, DW_BONUS, NO_BONUS},
	        		new BonusType[]{TW_BONUS, NO_BONUS, NO_BONUS, DL_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, TW_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, DL_BONUS, NO_BONUS, NO_BONUS, TW_BONUS},
	        };
	        
	/**
	 * Indexed [row][column], 11 rows of 11 squares, with START_DW_BONUS at the centre square
	 * [5][5].
	 */
	public static BonusType[][] alternateBonusGrid = new BonusType[][]{
					
					new BonusType[]{TW_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, DL_BONUS, NO_BONUS, DL_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, TW_BONUS},
					new BonusType[]{NO_BONUS, DW_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, DL_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, DW_BONUS, NO_BONUS},
					new BonusType[]{NO_BONUS, NO_BONUS, DW_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, DW_BONUS, NO_BONUS, NO_BONUS},
					new BonusType[]{NO_BONUS, NO_BONUS, NO_BONUS, TL_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, TL_BONUS, NO_BONUS, NO_BONUS, NO_BONUS},
					
					new BonusType[]{DL_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, DL_BONUS, NO_BONUS, DL_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, DL_BONUS},
					new BonusType[]{NO_BONUS, DL_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, START_DW_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, DL_BONUS, NO_BONUS},
					new BonusType[]{DL_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, DL_BONUS, NO_BONUS, DL_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, DL_BONUS},
					
					new BonusType[]{NO_BONUS, NO_BONUS, NO_BONUS, TL_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, TL_BONUS, NO_BONUS, NO_BONUS, NO_BONUS},
					new BonusType[]{NO_BONUS, NO_BONUS, DW_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, DW_BONUS, NO_BONUS, NO_BONUS},
					new BonusType[]{NO_BONUS, DW_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, DL_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, DW_BONUS, NO_BONUS},
					new BonusType[]{TW_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, DL_BONUS, NO_BONUS, DL_BONUS, NO_BONUS, NO_BONUS, NO_BONUS, TW_BONUS},
	};
	
	/**
	 * The tables hold lowercase letters only; any character found in none of them, such as a digit
	 * or space, scores 0.
	 */
	private static char[] onePointLetters = new char[]{'a', 'e', 'i', 'l', 'n', 'o', 'r', 's', 't', 'u'};
	private static char[] twoPointLetters = new char[]{'d', 'g'};
	private static char[] threePointLetters = new char[]{'b', 'c', 'm', 'p'};
	private static char[] fourPointLetters = new char[]{'f', 'h', 'v', 'w', 'y'};
	private static char[] fivePointLetters = new char[]{'k'};
	private static char[] eightPointLetters = new char[]{'j', 'x'};
	private static char[] tenPointLetters = new char[]{'q', 'z'};
	/**
	 * Added after the word multiplier is applied, so it is never doubled or tripled.
	 */
	private static int bingoBonus = 50;

	@Override
	public int letterScore(char c) {
		// Lowercasing lets capital letters match the lowercase tables, so 'Q' becomes 'q' and
		// scores 10.
		char lowerC = Character.toLowerCase(c);
		// The tables are checked from one point up to ten points, and the first table that holds
		// the letter sets its value.
		return containsChar(lowerC, onePointLetters) ? 1 :
		       containsChar(lowerC, twoPointLetters) ? 2 :
		       containsChar(lowerC, threePointLetters) ? 3 :
		       containsChar(lowerC, fourPointLetters) ? 4 :
		       containsChar(lowerC, fivePointLetters) ? 5 :
		       containsChar(lowerC, eightPointLetters) ? 8 :
		       containsChar(lowerC, tenPointLetters) ? 10 : 0;
	}

	@Override
	public int wordScore(Word word) {
		// Worked example: "cat" with TL at index 0 and DW at index 2 gives c = 3*3 = 9, a = 1 and
		// t = 1, a sum of 11, and doubling gives 22.
		String sLower = word.text.toLowerCase();
		int score = 0;
		int wordMultiplier = 1;
		for (int i = 0; i < sLower.length(); i++) {
			int letterMultiplier = 1;
			// Each letter index is mapped to a bonus; a square sets either a letter multiplier or
			// a word multiplier, never both.
			BonusType bonus = word.bonusAt(i);
			if (bonus == DL_BONUS) {
				letterMultiplier = 2;
			}
			else if (bonus == TL_BONUS) {
				letterMultiplier = 3;
			}
			else if (bonus == DW_BONUS) {
				// Word multipliers compound, so two DW squares give x4 and a DW with a TW gives
				// x6.
				wordMultiplier *= 2;
			}
			else if (bonus == TW_BONUS) {
				wordMultiplier *= 3;
			}
			else if (bonus == START_DW_BONUS) {
				// The start square counts exactly like a DW square.
				wordMultiplier *= 2;
			}
			// letters at these positions add no points of their own
			if (!word.blankIndices().contains(i)) {
				score += letterScore(sLower.charAt(i)) * letterMultiplier;
			}
		}
		// Applied after every letter is summed, so letter-bonus points are multiplied as well.
		score *= wordMultiplier;
		// Seven or more tiles earn the flat bonus; in the example above, 22 + 50 = 72.
		if (word.tilesUsed >= 7) {
			score += bingoBonus;
		}
		return score;
	}

	@Override
	public BonusType squareAt(int r, int c, boolean alternateGrid) {
		if (alternateGrid) {
			return alternateBonusGrid[r][c];
		}
		else {
			return standardBonusGrid[r][c];
		}
	}
	
	/**
	 * Linear scan that keeps going after a match; the result is the same either way, it only does
	 * a few extra comparisons.
	 */
	private boolean containsChar(char c, char[] chars) {
		boolean found = false;
		for (int i = 0; i < chars.length; i++) {
			if (c == chars[i]) {
				found = true;
			}
		}
		return found;
	}

	// true when every square of the board carries the bonus of this game's layout
	@Override
	public boolean isValidPlacement(Board placement) {
		BonusType[][] grid;
		if (placement.isAlternateGrid()) {
			grid = alternateBonusGrid;
		}
		else {
			grid = standardBonusGrid;
		}
		for (int r = 0; r < grid.length; r++) {
			// Uses grid.length for both bounds because each grid is square; the board's squares
			// array must be at least that large in both directions, or indexing throws.
			for (int c = 0; c < grid.length; c++) {
				// Compares enum values by identity; the first mismatching square ends the check
				// with false.
				if (placement.getSquares()[r][c].bonus != grid[r][c]) {
					return false;
				}
			}
		}
		return true;
	}

}
