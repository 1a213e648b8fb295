/*
 * Reads the seven-slot letter rack under the board. The slot size and row come from the board's
 * top and side length, and each slot is cropped and split into colour clusters by TileFinder on a
 * thread pool. The clusters are then filtered across all slots and ranked, giving one letter per
 * slot. RackSlotTask hands each slot's arguments to readRackSlot, which writes only its own index
 * of the shared arrays and takes the reader's lock for unknownCount and unknownTiles. Every slot
 * must be read before matchTiles runs, because that method compares colours across slots.
 */
package com.sytetor.snapcheats.scrabblego.screenshot.board;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.sytetor.snapcheats.scrabblego.screenshot.LetterTemplate;
import com.sytetor.snapcheats.scrabblego.screenshot.TemplateLoader;
import com.sytetor.snapcheats.scrabblego.screenshot.UnknownTile;

import common.game.board.model.tile.Square;
import lib.game.scan.model.color.ColorCluster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class RackReader {
    protected Context context;
    protected TileFinder tileFinder;
    /**
     * Cleared by each readRack; filled by pool threads in readRackSlot and then by the final pass
     * in readRack.
     */
    protected ArrayList<UnknownTile> unknownTiles = new ArrayList<>();
    /**
     * Numbers the saved '?' slot images. It is reset for each readRack and shared by the pool
     * threads and the final pass.
     */
    private int unknownCount = 0;
    /**
     * Set to 5 by each readRack and lowered once for each slot that has no clusters or whose read
     * fails.
     */
    private int emptySlots;

    public RackReader(Context context, TileFinder tileFinder) {
        this.context = context;
        this.tileFinder = tileFinder;
    }

    public Square[] readRack(Bitmap bmp, List<LetterTemplate> templates, int boardTop, int boardBottom, int boardPixels, float scale) throws Exception {
        // There are always seven slots; boardPixels only scales the slot size and the row position.
        Square[] rack = new Square[7];
        int rackLeft = findLeftEdge(bmp);
        // rackLeft is passed on to the geometry methods, which here use only boardPixels and
        // boardTop.
        double slotSize = computeSlotSize(bmp, rackLeft, boardPixels);
        int rowY = computeRowY(bmp, boardTop, boardBottom, boardPixels, rackLeft, slotSize);
        this.unknownTiles.clear();
        this.emptySlots = 5;
        List[] slotTiles = new List[7];
        Future<?>[] slotReads = new Future[7];
        Bitmap[] slotBitmaps = new Bitmap[7];
        this.unknownCount = 0;
        // Example: slotSize 137.7 in a width of 1080 gives spacing 7.9 and a start of 540 -
        // (481.95 + 23.66), about 34.4.
        double startX = computeRackStart(bmp, slotSize);
        double spacing = computeSlotSpacing(slotSize);
        // One thread per available processor; the seven slots are spread over them.
        ExecutorService pool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        for (int i = 0; i < 7; i++) {
            try {
                slotReads[i] = pool.submit(new RackSlotTask(this, startX, i, spacing, slotSize, bmp, rowY, slotBitmaps, templates, slotTiles, rack));
            } catch (Exception e) {
                // If submitting fails, the pool is shut down before the error is rethrown, so its
                // threads do not linger.
                pool.shutdown();
                throw new Exception();
            } catch (Throwable th) {
                pool.shutdown();
                throw th;
            }
        }
        // shutdown lets the submitted slots finish, and awaitTermination then waits for them
        // without a usable time limit.
        pool.shutdown();
        try {
            pool.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            // A slot that failed outside readRackSlot's own try throws its cause here.
            for (Future<?> slotRead : slotReads) {
                slotRead.get();
            }
            // Removes clusters whose colour is mostly unrecognised across the slots, so that
            // background colours do not compete with letters.
            List<ColorCluster>[] allTiles = matchTiles(slotTiles);
            for (int r = 0; r < allTiles.length; r++) {
                // A slot that failed in readRackSlot already holds a '?' Square and is left as it
                // is.
                if (rack[r] == null) {
                    rack[r] = new Square();
                    // No clusters at all, including a slot TileFinder took as a letter square,
                    // means an empty slot.
                    if (slotTiles[r].isEmpty()) {
                        rack[r].letter = ' ';
                    } else if (allTiles[r].size() == 0) {
                        rack[r].letter = '.';
                    } else {
                        // best match first
                        Collections.sort(allTiles[r], new Comparator<ColorCluster>() {
                            @Override
                            public int compare(ColorCluster lhs, ColorCluster rhs) {
                                return lhs.getDelta() - rhs.getDelta();
                            }
                        });
                        rack[r].letter = allTiles[r].get(0).getLetter();
                        // The image saved is the unscaled slot bitmap, and the UnknownTile gets 0
                        // and the slot index where BoardReader passes column and row.
                        if (rack[r].letter == '?') {
                            String fileName = Integer.toString(this.unknownCount) + "URackTile.png";
                            TemplateLoader.saveBitmap(this.context, fileName, slotBitmaps[r]);
                            this.unknownCount++;
                            this.unknownTiles.add(new UnknownTile(fileName, 0, r, false, !PixelClassifier.hasBoardMarker(slotBitmaps[r]), false));
                        }
                    }
                }
            }
            return rack;
        } catch (InterruptedException e) {
            // An interruption is rethrown as a plain Exception; a slot failure from get propagates
            // under the declared Exception.
            throw new Exception();
        }
    }

    public void readRackSlot(double startX, int i, double spacing, double slotSize, Bitmap bmp, int rowY, Bitmap[] slotBitmaps, List templates, List[] slotTiles, Square[] rack) {
        // Example: a start of 34.4, slotSize 137.7 and spacing 7.9 put slot 2 at 34.4 + 2 * 145.6,
        // which truncates to 325.
        int slotX = (int) (startX + i * (slotSize + spacing));
        Bitmap slotBitmap = Bitmap.createBitmap(bmp, slotX, rowY, (int) slotSize, (int) slotSize);
        // The crop is kept so that readRack can save it if the best match turns out to be '?'.
        slotBitmaps[i] = slotBitmap;
        try {
            List<ColorCluster> clusters = this.tileFinder.findTiles(slotBitmap, templates);
            if (clusters.size() == 0) {
                this.emptySlots--;
            }
            slotTiles[i] = clusters;
        } catch (Exception e) {
            rack[i] = new Square();
            rack[i].letter = '?';
            int unknownIndex;
            // The index is reserved under the lock, so slots failing at the same time get
            // different file names.
            synchronized (this) {
                unknownIndex = this.unknownCount;
                this.unknownCount++;
            }
            String fileName = Integer.toString(unknownIndex) + "URackTile.png";
            // A separate full-size copy is saved and recycled, while slotBitmap stays in
            // slotBitmaps.
            Bitmap unknownBitmap = Bitmap.createBitmap(bmp, slotX, rowY, (int) slotSize, (int) slotSize);
            TemplateLoader.saveBitmap(this.context, fileName, unknownBitmap);
            unknownBitmap.recycle();
            Bitmap scaled = TemplateLoader.scaleBitmap(slotBitmap, 32, 32);
            UnknownTile unknown = new UnknownTile(fileName, 0, i, false, !PixelClassifier.hasBoardMarker(scaled), false);
            synchronized (this) {
                this.unknownTiles.add(unknown);
            }
            scaled.recycle();
            this.emptySlots--;
            // An empty list keeps matchTiles and the emptiness check in readRack from meeting
            // null.
            slotTiles[i] = new ArrayList<ColorCluster>();
        }
    }

    /**
     * Goes through the slots in order. An unchecked cluster is tested against the later slots with
     * isMostlyBlank, which marks the similar clusters there as checked; if the colour is mostly
     * '?', it is recorded as blank and dropped. A cluster that an earlier slot has already checked
     * is kept unless it is similar to a recorded blank colour. The result array has seven entries.
     */
    public List<ColorCluster>[] matchTiles(List<ColorCluster>[] allTiles) {
        List<ColorCluster> blankColors = new ArrayList<>();
        List<ColorCluster>[] result = new List[7];
        for (int i = 0; i < allTiles.length; i++) {
            List<ColorCluster> tiles = allTiles[i];
            List<ColorCluster> returnTiles = new ArrayList<>();
            for (int j = 0; j < tiles.size(); j++) {
                ColorCluster cluster = tiles.get(j);
                if (cluster.isChecked()) {
                    boolean isBlankColor = false;
                    for (int k = 0; k < blankColors.size(); k++) {
                        if (blankColors.get(k).isSimilarTo(cluster.getRed(), cluster.getGreen(), cluster.getBlue())) {
                            isBlankColor = true;
                            break;
                        }
                    }
                    if (!isBlankColor) {
                        returnTiles.add(cluster);
                    }
                } else {
                    cluster.markChecked();
                    if (!isMostlyBlank(cluster, allTiles, i + 1)) {
                        returnTiles.add(cluster);
                    } else {
                        blankColors.add(cluster);
                    }
                }
            }
            result[i] = returnTiles;
        }
        return result;
    }

    public ArrayList<UnknownTile> getUnknownTiles() {
        return this.unknownTiles;
    }

    // Looks for the same colour in the following slots; true when at least half of them are unrecognised.
    private boolean isMostlyBlank(ColorCluster tile, List<ColorCluster>[] allTiles, int start) {
        // The tile counts toward the total itself, and also counts as blank when its letter is
        // '?'.
        int blankCount = tile.getLetter() == '?' ? 1 : 0;
        int count = 1;
        int red = tile.getRed();
        int green = tile.getGreen();
        int blue = tile.getBlue();
        for (int i = start; i < allTiles.length; i++) {
            for (ColorCluster cluster : allTiles[i]) {
                if (cluster.isSimilarTo(red, green, blue)) {
                    // Marked clusters are not tested again when matchTiles reaches their slot.
                    cluster.markChecked();
                    count++;
                    if (cluster.getLetter() == '?') {
                        blankCount++;
                    }
                }
            }
        }
        // Half rounded up: 3 similar clusters need 2 blanks, and 4 need 2.
        return blankCount >= (count + 1) / 2;
    }

    /**
     * Stops at the first pixel with any channel at 250 or more, or at the last column.
     */
    private int findLeftEdge(Bitmap boardImage) {
        int x = 0;
        int y = boardImage.getHeight() / 2;
        int px = boardImage.getPixel(0, y);
        int r = Color.red(px);
        int g = Color.green(px);
        int b = Color.blue(px);
        while (x + 1 < boardImage.getWidth() && r < 250 && g < 250 && b < 250) {
            x++;
            px = boardImage.getPixel(x, y);
            r = Color.red(px);
            g = Color.green(px);
            b = Color.blue(px);
        }
        return x;
    }

    // the seven slots are centred horizontally
    private double computeRackStart(Bitmap bmp, double slotSize) {
        return bmp.getWidth() / 2.0d - ((3.5d * slotSize) + (computeSlotSpacing(slotSize) * 3.0d));
    }

    private double computeSlotSpacing(double slotSize) {
        // For example, a slotSize of 137.7 gives a gap of about 7.9.
        return slotSize * 0.057261651555239d;
    }

    protected double computeSlotSize(Bitmap bmp, int rackLeft, int boardPixels) throws Exception {
        // The slot size is a fixed fraction of boardPixels; for example, 1000 gives about 137.7.
        return boardPixels * 0.137725387d;
    }

    protected int computeRowY(Bitmap bmp, int boardTop, int boardBottom, int boardPixels, int rackLeft, double slotSize) throws Exception {
        // The result is used as the top row of the slots. For example, boardTop 20 and boardPixels
        // 1000 give 1063.
        return (int) (boardTop + boardPixels * 1.0435313f);
    }
}
