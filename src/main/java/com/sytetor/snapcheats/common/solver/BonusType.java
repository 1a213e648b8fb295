package com.sytetor.snapcheats.common.solver;

/**
 * The bonus printed on a board square. START_DW_BONUS is the centre square, which doubles the word.
 */
public enum BonusType {
    NO_BONUS,
    DL_BONUS,
    TL_BONUS,
    DW_BONUS,
    TW_BONUS,
    START_DW_BONUS
}
