/*
 * Finds a square game board in a screenshot by walking rows and columns of white pixels, picks an
 * 11x11 or 15x15 grid, and cuts the board into tiles that the TileReader turns into Squares.
 * readBoard and cropBoard both set scale first and then fill left, top and boardPixels in that
 * order, because findLeft reads scale, findTop needs left, and computeBoardSize needs left.
 * readBoard also records each tile whose letter ends up '?' as an UnknownTile and saves its image
 * through TemplateLoader. getUnknownTiles returns that list until the next readBoard clears it.
 */
package com.sytetor.snapcheats.scrabblego.screenshot.board;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.sytetor.snapcheats.common.solver.BonusType;
import com.sytetor.snapcheats.scrabblego.screenshot.LetterTemplate;
import com.sytetor.snapcheats.scrabblego.screenshot.TemplateLoader;
import com.sytetor.snapcheats.scrabblego.screenshot.UnknownTile;

import common.game.board.model.tile.Square;

import java.util.ArrayList;
import java.util.List;

public class BoardReader {
    /**
     * left, top and boardPixels give the board's origin and side length in screenshot pixels;
     * detectSmallBoard and the tile crops read them after the find steps have set them.
     */
    protected int left;
    protected int top;
    protected int boardPixels;
    /**
     * The pixel step used by findLeft and findTop for offsets and probes; it has to be set before
     * either of them runs.
     */
    private float scale;
    /**
     * Stays 15 until readBoard runs detectSmallBoard; isSmallBoard reads it.
     */
    protected int boardSize = 15;
    protected ArrayList<UnknownTile> unknownTiles = new ArrayList<>();
    protected Context context;
    protected TileReader recognizer;

    public BoardReader(Context context, TileReader recognizer) {
        this.context = context;
        this.recognizer = recognizer;
    }

    // Scans rows spaced one 11x11 tile apart and counts tinted border pixels that follow white ones;
    // true when the count fits an 11x11 board better than a 15x15 one.
    private boolean detectSmallBoard(Bitmap bmp) {
        int x = this.left;
        int y = this.top;
        // This is the tile size if the board were 11x11; for example, boardPixels 990 gives 90.
        float boardTileSize = this.boardPixels / 11.0f;
        // Starts half a tile down, so the scan row runs through the middle of the first tile row.
        y += (int) (boardTileSize * 0.5d);
        if (boardTileSize < 1.0f) {
            boardTileSize = 1.0f;
        }
        int px = bmp.getPixel(x, y);
        int r = Color.red(px);
        int g = Color.green(px);
        int b = Color.blue(px);
        boolean borderMode = false;
        boolean whiteMode = false;
        int tintCount = 0;
        // The loop ends at the first untinted pixel that follows a white pixel and then a tinted
        // one in the same row, so tintCount ends up as the width of that tinted run, plus any tint
        // counted in earlier rows.
        while (r > 225 && r < 235 && g > 230 && g < 240 && b > 235 && b < 245 || !borderMode || !whiteMode) {
            if (r > 250 && g > 250 && b > 250) {
                whiteMode = true;
            }
            // A tinted pixel counts only after a white pixel has been seen in the current row.
            if (r > 225 && r < 235 && g > 230 && g < 240 && b > 235 && b < 245 && whiteMode) {
                tintCount++;
                borderMode = true;
            }
            // Past the right edge, move down one 11x11 tile and clear both flags. tintCount
            // carries over between rows.
            if (x > this.boardPixels + this.left) {
                y = (int) (y + boardTileSize);
                x = this.left;
                borderMode = false;
                whiteMode = false;
                continue;
            }
            x++;
            px = bmp.getPixel(x, y);
            r = Color.red(px);
            g = Color.green(px);
            b = Color.blue(px);
        }
        // Example: with boardPixels 990 and tintCount 80, counted is 88; |90 - 88| = 2 is less
        // than |66 - 88| = 22, so the board is taken as 11x11.
        float counted = (int) (tintCount * 1.1d);
        return Math.abs(boardTileSize - counted) < Math.abs(this.boardPixels / 15.0f - counted);
    }

    public Square[][] readBoard(Bitmap bmp, List<LetterTemplate> templates, float scale) throws Exception {
        Bitmap tile;
        this.scale = scale;
        this.left = findLeft(bmp);
        this.top = findTop(bmp, this.left);
        this.boardPixels = computeBoardSize(bmp, this.left);
        // Negative when left is more than half the width.
        if (this.boardPixels < 0) {
            throw new Exception("Board size is too small");
        }
        this.boardSize = detectSmallBoard(bmp) ? 11 : 15;
        float tileSize = (float) this.boardPixels / this.boardSize;
        Square[][] board = new Square[this.boardSize][this.boardSize];
        this.unknownTiles.clear();
        int unknownCount = 0;
        for (int row = 0; row < this.boardSize; row++) {
            for (int col = 0; col < this.boardSize; col++) {
                // Each offset is truncated from col * tileSize, so rounding does not build up
                // across the row; with tileSize 66.6, col 3 starts at left + 199.
                tile = Bitmap.createBitmap(bmp, (int) (col * tileSize + this.left), (int) (row * tileSize + this.top), (int) tileSize, (int) tileSize);
                try {
                    board[row][col] = this.recognizer.recognizeTile(tile, templates);
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                    board[row][col] = new Square();
                    board[row][col].letter = '?';
                }
                // The centre index is 7 on a 15x15 board and 5 on an 11x11 one; its bonus is
                // always set here, whatever the recognizer returned.
                if (row == this.boardSize / 2 && col == this.boardSize / 2) {
                    board[row][col].bonus = BonusType.START_DW_BONUS;
                }
                // A '.' result is treated the same as an unrecognised tile.
                if (board[row][col].letter == '.') {
                    board[row][col].letter = '?';
                }
                if (board[row][col].letter == '?') {
                    // File names count up from 0 on each call, in row-major order.
                    String fileName = Integer.toString(unknownCount) + "UBoardTile.png";
                    TemplateLoader.saveBitmap(this.context, fileName, tile);
                    Bitmap scaled = TemplateLoader.scaleBitmap(tile, 32, 32);
                    // The tile is checked at 32x32 by hasBoardMarker, and the negated result goes
                    // in as the fifth argument; the position goes in as column, then row.
                    UnknownTile unknownTile = new UnknownTile(fileName, col, row, true, !PixelClassifier.hasBoardMarker(scaled), false);
                    this.unknownTiles.add(unknownTile);
                    scaled.recycle();
                    unknownCount++;
                }
            }
        }
        return board;
    }

    /**
     * Walks left along the middle row to the start of the white run, climbs that column to the
     * first non-white pixel, then goes down the centre column past the white pixels to the board's
     * first row.
     */
    protected int findTop(Bitmap bmp, int left) {
        // A left of 0 stays at 0, so the first read cannot use column -1.
        int x = left == 0 ? 0 : left - 1;
        int y = bmp.getHeight() / 2;
        int px = bmp.getPixel(x, y);
        int r = Color.red(px);
        int g = Color.green(px);
        int b = Color.blue(px);
        while (r >= 250 && g >= 250 && b >= 250 && x > 0) {
            x--;
            px = bmp.getPixel(x, y);
            r = Color.red(px);
            g = Color.green(px);
            b = Color.blue(px);
        }
        // Steps back onto the last white column, or onto column 1 if the walk reached column 0.
        x++;
        px = bmp.getPixel(x, y);
        r = Color.red(px);
        g = Color.green(px);
        b = Color.blue(px);
        while (r >= 250 && g >= 250 && b >= 250) {
            y--;
            px = bmp.getPixel(x, y);
            r = Color.red(px);
            g = Color.green(px);
            b = Color.blue(px);
        }
        x = bmp.getWidth() / 2;
        // Starts one row below the non-white pixel found by the climb.
        y++;
        px = bmp.getPixel(x, y);
        r = Color.red(px);
        g = Color.green(px);
        b = Color.blue(px);
        while (r >= 250 && g >= 250 && b >= 250) {
            y++;
            px = bmp.getPixel(x, y);
            r = Color.red(px);
            g = Color.green(px);
            b = Color.blue(px);
        }
        // Probes two scale units below the first non-white row.
        px = bmp.getPixel(x, (int) (y + this.scale * 2.0f));
        r = Color.red(px);
        g = Color.green(px);
        b = Color.blue(px);
        // a red pixel just below marks a top border one scale unit high
        if (r > 190 && g < 80 && b < 130) {
            return (int) (y - this.scale);
        }
        return y;
    }

    /**
     * Moves right along the middle row until some channel reaches 250, skips one scale unit, then
     * steps right across white columns until a probe below the current row hits a non-white pixel.
     */
    protected int findLeft(Bitmap bmp) throws Exception {
        int x = 0;
        int y = bmp.getHeight() / 2;
        int px = bmp.getPixel(0, y);
        int r = Color.red(px);
        int g = Color.green(px);
        int b = Color.blue(px);
        while (r < 250 && g < 250 && b < 250) {
            x++;
            px = bmp.getPixel(x, y);
            r = Color.red(px);
            g = Color.green(px);
            b = Color.blue(px);
        }
        x = (int) (x + this.scale);
        px = bmp.getPixel(x, y);
        r = Color.red(px);
        g = Color.green(px);
        b = Color.blue(px);
        // One fifteenth of the span between the two margins; for example, width 1080 and x 45 give
        // 990 / 15 = 66.
        int downwardCrawlDistance = (bmp.getWidth() - (x * 2)) / 15;
        if (downwardCrawlDistance < 1) {
            throw new Exception("downwardCrawlDistance is less than 1");
        }
        // Each step moves one column right and probes down from y in scale-sized steps; a
        // non-white hit moves y to that row and ends the loop, because r, g and b then hold the
        // hit pixel.
        while (r >= 250 && g >= 250 && b >= 250) {
            x++;
            for (int crawlY = y; crawlY < y + downwardCrawlDistance; crawlY = (int) (crawlY + this.scale)) {
                px = bmp.getPixel(x, crawlY);
                r = Color.red(px);
                g = Color.green(px);
                b = Color.blue(px);
                if (r < 250 || g < 250 || b < 250) {
                    y = crawlY;
                    break;
                }
            }
        }
        px = bmp.getPixel((int) (x + this.scale), y);
        r = Color.red(px);
        g = Color.green(px);
        b = Color.blue(px);
        // A greyish pixel (all channels within 15 of each other) or a bluish one one scale unit
        // further right pulls the edge back by one scale unit, or by two when hasNonWhitePixel
        // holds for the whole screenshot.
        if (Math.abs(r - g) < 15 && Math.abs(r - b) < 15 && Math.abs(g - b) < 15 || b > 245 && r < 200) {
            return (int) (x - (PixelClassifier.hasNonWhitePixel(bmp) ? this.scale * 2.0f : this.scale));
        }
        return x;
    }

    public boolean isSmallBoard() {
        return this.boardSize == 11;
    }

    /**
     * The board is taken as centred, so its side is the width minus both margins; 1080 and 45 give
     * 990.
     */
    protected int computeBoardSize(Bitmap bmp, int left) {
        return bmp.getWidth() - (left * 2);
    }

    public ArrayList<UnknownTile> getUnknownTiles() {
        return this.unknownTiles;
    }

    /**
     * Runs the same locating steps as readBoard but without grid detection, converts the square
     * crop with TemplateLoader.convertBitmap, and recycles the intermediate crop.
     */
    public Bitmap cropBoard(Bitmap bmp, float scale) throws Exception {
        this.scale = scale;
        this.left = findLeft(bmp);
        this.top = findTop(bmp, this.left);
        this.boardPixels = computeBoardSize(bmp, this.left);
        Bitmap crop = Bitmap.createBitmap(bmp, this.left, this.top, this.boardPixels, this.boardPixels);
        Bitmap converted = TemplateLoader.convertBitmap(crop);
        crop.recycle();
        return converted;
    }
}
