package com.sytetor.snapcheats.scrabblego.screenshot;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import common.game.board.model.tile.Square;

/**
 * Reads a game's board and rack from a screenshot. After recognize, board holds the squares
 * [row][column], rack the seven slots, and unknownTiles the tiles whose letter could not be read.
 */
public abstract class BaseRecognizer {

    protected Context context;
    public Square[][] board = null;
    public Square[] rack = null;
    public boolean smallBoard = false;
    public boolean boardRead = false;
    public List<UnknownTile> unknownTiles = new ArrayList<>();
    public int boardLeft;
    public int boardTop;
    public int boardPixels;

    public BaseRecognizer(Context context) {
        this.context = context;
    }

    /**
     * @param image      The screenshot.
     * @param settings   The screen area settings.
     * @param imageScale Pixels per density-independent pixel of the screenshot.
     * @throws Exception when the image holds no readable board and rack.
     */
    public abstract void recognize(Bitmap image, ScreenshotSettings settings, float imageScale) throws Exception;

    /**
     * Thrown when a screenshot holds no board or no rack.
     */
    public static class RecognitionException extends Exception {
        public RecognitionException() {
            super("No game board found in the screenshot");
        }
    }
}
