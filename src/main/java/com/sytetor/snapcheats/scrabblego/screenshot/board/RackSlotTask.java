package com.sytetor.snapcheats.scrabblego.screenshot.board;

import android.graphics.Bitmap;

import common.game.board.model.tile.Square;

import java.util.List;

/**
 * Runs one rack slot on a pool thread by passing its captured arguments to
 * RackReader.readRackSlot. Each task writes only index slotIndex of slotBitmaps, slotTiles and
 * slots, so the seven tasks never share an array element.
 */
public final class RackSlotTask implements Runnable {
    private final RackReader owner;
    private final double startX;
    private final int slotIndex;
    private final double spacing;
    private final double tileSize;
    private final Bitmap board;
    private final int rowY;
    private final Bitmap[] slotBitmaps;
    private final List wordList;
    private final List[] slotTiles;
    private final Square[] slots;

    public RackSlotTask(RackReader owner, double startX, int slotIndex, double spacing, double tileSize, Bitmap board, int rowY, Bitmap[] slotBitmaps, List wordList, List[] slotTiles, Square[] slots) {
        this.owner = owner;
        this.startX = startX;
        this.slotIndex = slotIndex;
        this.spacing = spacing;
        this.tileSize = tileSize;
        this.board = board;
        this.rowY = rowY;
        this.slotBitmaps = slotBitmaps;
        this.wordList = wordList;
        this.slotTiles = slotTiles;
        this.slots = slots;
    }

    @Override
    public final void run() {
        this.owner.readRackSlot(this.startX, this.slotIndex, this.spacing, this.tileSize, this.board, this.rowY, this.slotBitmaps, this.wordList, this.slotTiles, this.slots);
    }
}
