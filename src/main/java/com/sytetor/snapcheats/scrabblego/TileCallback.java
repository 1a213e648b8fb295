/*
 * Reports one tile by row, letter, letter flag and bonus type.
 */
package com.sytetor.snapcheats.scrabblego;

import com.sytetor.snapcheats.common.solver.BonusType;

public interface TileCallback {
    void onTilePlaced(int row, char letter, boolean isLetter, BonusType bonusType);
}
