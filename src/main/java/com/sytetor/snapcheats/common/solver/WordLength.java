/*
 * Lists the word lengths two, three and four as enum constants.
 */
package com.sytetor.snapcheats.common.solver;

public enum WordLength {
    TWO,
    THREE,
    FOUR
}
