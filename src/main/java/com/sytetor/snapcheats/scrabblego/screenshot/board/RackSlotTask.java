package com.sytetor.snapcheats.scrabblego.screenshot.board;

import android.graphics.Bitmap;

import common.game.board.model.tile.Square;

import java.util.List;

/**
 * Runs one rack slot on a pool thread by passing its captured arguments to
 * RackReader.readRackSlot. Each task writes only index slotIndex of slotBitmaps, slotTiles and
 * rack, so the seven tasks never share an array element.
 */
public final class RackSlotTask implements Runnable {
    private final RackReader reader;
    private final double startX;
    private final int slotIndex;
    private final double spacing;
    private final double slotSize;
    private final Bitmap bmp;
    private final int rowY;
    private final Bitmap[] slotBitmaps;
    private final List templates;
    private final List[] slotTiles;
    private final Square[] rack;

    public RackSlotTask(RackReader reader, double startX, int slotIndex, double spacing, double slotSize, Bitmap bmp, int rowY, Bitmap[] slotBitmaps, List templates, List[] slotTiles, Square[] rack) {
        this.reader = reader;
        this.startX = startX;
        this.slotIndex = slotIndex;
        this.spacing = spacing;
        this.slotSize = slotSize;
        this.bmp = bmp;
        this.rowY = rowY;
        this.slotBitmaps = slotBitmaps;
        this.templates = templates;
        this.slotTiles = slotTiles;
        this.rack = rack;
    }

    @Override
    public final void run() {
        this.reader.readRackSlot(this.startX, this.slotIndex, this.spacing, this.slotSize, this.bmp, this.rowY, this.slotBitmaps, this.templates, this.slotTiles, this.rack);
    }
}
