package com.sytetor.snapcheats.scrabblego.screenshot;

/**
 * A board square or rack slot whose letter could not be read. Its image is saved under file in the
 * app's files directory.
 */
public class UnknownTile {

    /** Name of the saved tile image. */
    public final String file;

    /** Column on the board; 0 for a rack slot. */
    public final int col;

    /** Row on the board, or the slot index in the rack. */
    public final int row;

    /** True for a board tile, whose letter may be worked out from the words around it. */
    public final boolean needsLetter;

    /** True when the tile shows no value mark, so it is a blank tile. */
    public final boolean blank;

    /** True once the user has told which letter the tile shows. */
    public final boolean trained;

    public UnknownTile(String file, int col, int row, boolean needsLetter, boolean blank, boolean trained) {
        this.file = file;
        this.col = col;
        this.row = row;
        this.needsLetter = needsLetter;
        this.blank = blank;
        this.trained = trained;
    }
}
