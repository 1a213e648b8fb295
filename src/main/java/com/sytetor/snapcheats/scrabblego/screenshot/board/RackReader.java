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

/**
 * Cuts seven rack slots from a screenshot, finds colour clusters in each slot in parallel, then
 * picks one letter per slot. Letters are ' ' for empty, '.' when every cluster was dropped, and
 * '?' when unrecognised.
 */
public class RackReader {
    protected Context context;
    protected TileFinder tileFinder;
    protected ArrayList<UnknownTile> unknownTiles = new ArrayList();
    private int unknownCount = 0;
    private int emptySlots;

    public RackReader(Context context, TileFinder tileFinder) {
        this.context = context;
        this.tileFinder = tileFinder;
    }

    public Square[] readRack(Bitmap bmp, List<LetterTemplate> wordList, int x, int y, int rackTiles, float scale) throws Exception {
        // There are always seven slots; rackTiles only scales the slot size and the row position.
        Square[] rackTile = new Square[7];
        boolean split = PixelClassifier.hasNonWhitePixel(bmp);
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int rackLeft = findLeftEdge(bmp);
        double slotSize = computeSlotSize(bmp, rackLeft, rackTiles);
        int rowY = computeSlotX(bmp, x, y, rackTiles, rackLeft, slotSize);
        this.unknownTiles.clear();
        this.emptySlots = 5;
        List[] slotTiles = new List[7];
        Future<?>[] slotReads = new Future[7];
        Bitmap[] slotBitmaps = new Bitmap[7];
        this.unknownCount = 0;
        double startX = computeRackStart(bmp, slotSize);
        double spacing = computeSlotSpacing(slotSize);
        // The shared arrays are read only after awaitTermination returns, once every task has
        // written its own index.
        ExecutorService pool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        int i = 0;
        while (true) {
            if (i >= 7) {
                break;
            }
            try {
                slotReads[i] = pool.submit(new RackSlotTask(this, startX, i, spacing, slotSize, bmp, rowY, slotBitmaps, wordList, slotTiles, rackTile));
                i++;
            } catch (Exception e) {
                pool.shutdown();
                throw new Exception();
            } catch (Throwable th) {
                pool.shutdown();
                throw th;
            }
        }
        pool.shutdown();
        try {
            // The timeout is effectively unbounded. An interrupt surfaces as a plain Exception.
            pool.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            // A slot that failed outside readRackSlot's own try throws its cause here.
            for (Future<?> slotRead : slotReads) {
                slotRead.get();
            }
            List<ColorCluster>[] allTiles = matchTiles(slotTiles);
            for (int r = 0; r < allTiles.length; r++) {
                // A slot already set by readRackSlot after a failure keeps its '?'.
                if (rackTile[r] == null) {
                    rackTile[r] = new Square();
                    if (slotTiles[r].isEmpty()) {
                        rackTile[r].letter = ' ';
                    } else if (allTiles[r].size() == 0) {
                        rackTile[r].letter = '.';
                    } else {
                        // best match first
                        Collections.sort(allTiles[r], new Comparator<ColorCluster>() {
                            @Override
                            public int compare(ColorCluster lhs, ColorCluster rhs) {
                                // Lower delta means a closer template. Deltas from
                                // TileFinder.assignLetter are at most 20000, so this subtraction
                                // cannot overflow.
                                return lhs.getDelta() - rhs.getDelta();
                            }
                        });
                        rackTile[r].letter = allTiles[r].get(0).getLetter();
                        if (rackTile[r].letter == '?') {
                            String ufname = Integer.toString(this.unknownCount) + "URackTile.png";
                            TemplateLoader.saveBitmap(this.context, ufname, slotBitmaps[r]);
                            this.unknownCount++;
                            this.unknownTiles.add(new UnknownTile(ufname, 0, r, false, !PixelClassifier.hasBoardMarker(slotBitmaps[r]), false));
                        }
                    }
                }
            }
            return rackTile;
        } catch (InterruptedException e2) {
            throw new Exception();
        }
    }

    /**
     * For example, startX 100, slotSize 140 and spacing about 8.02 put slot 2 at x 396.
     */
    public void readRackSlot(double startX, int i, double spacing, double slotSize, Bitmap bmp, int rowY, Bitmap[] slotBitmaps, List wordList, List[] slotTiles, Square[] rackTile) {
        int sx = (int) (startX + (((double) i) * (slotSize + spacing)));
        Bitmap tbmp = Bitmap.createBitmap(bmp, sx, rowY, (int) slotSize, (int) slotSize);
        slotBitmaps[i] = tbmp;
        try {
            List<ColorCluster> buf = this.tileFinder.findTiles(tbmp, wordList);
            if (buf.size() == 0) {
                this.emptySlots--;
            }
            slotTiles[i] = buf;
        } catch (Exception e) {
            rackTile[i] = new Square();
            rackTile[i].letter = '?';
            int ucIndex;
            synchronized (this) {
                ucIndex = this.unknownCount;
                this.unknownCount++;
            }
            String ufname = Integer.toString(ucIndex) + "URackTile.png";
            Bitmap utile = Bitmap.createBitmap(bmp, sx, rowY, (int) slotSize, (int) slotSize);
            TemplateLoader.saveBitmap(this.context, ufname, utile);
            utile.recycle();
            Bitmap buf2 = TemplateLoader.scaleBitmap(tbmp, 32, 32);
            UnknownTile unknown = new UnknownTile(ufname, 0, i, false, !PixelClassifier.hasBoardMarker(buf2), false);
            synchronized (this) {
                this.unknownTiles.add(unknown);
            }
            buf2.recycle();
            this.emptySlots--;
            slotTiles[i] = new ArrayList();
        }
    }

    /**
     * Walks the slots left to right, because isMostlyBlank marks matching clusters only in later
     * slots. A colour found to be mostly '?' is dropped, along with every later cluster similar to
     * it. The clusters' checked flags are changed, so the same lists give different results on a
     * second call.
     */
    public List<ColorCluster>[] matchTiles(List<ColorCluster>[] allTiles) {
        List<ColorCluster> uniqueTiles = new ArrayList();
        // Always seven entries, so allTiles may hold at most seven lists.
        List<ColorCluster>[] returns = new List[7];
        for (int i = 0; i < allTiles.length; i++) {
            List<ColorCluster> tiles = allTiles[i];
            List<ColorCluster> returnTiles = new ArrayList();
            for (int j = 0; j < tiles.size(); j++) {
                ColorCluster tt = tiles.get(j);
                if (tt.isChecked()) {
                    boolean isDupe = false;
                    for (int k = 0; k < uniqueTiles.size(); k++) {
                        if (uniqueTiles.get(k).isSimilarTo(tt.getRed(), tt.getGreen(), tt.getBlue())) {
                            isDupe = true;
                            break;
                        }
                    }
                    if (!isDupe) {
                        returnTiles.add(tt);
                    }
                } else {
                    tt.markChecked();
                    if (!isMostlyBlank(tt, allTiles, i + 1)) {
                        returnTiles.add(tt);
                    } else {
                        uniqueTiles.add(tt);
                    }
                }
            }
            returns[i] = returnTiles;
        }
        return returns;
    }

    public ArrayList<UnknownTile> getUnknownTiles() {
        return this.unknownTiles;
    }

    // Looks for the same colour in the following slots; true when at least half of them are unrecognised.
    private boolean isMostlyBlank(ColorCluster tile, List<ColorCluster>[] allTiles, int start) {
        tile.getDelta();
        int blankCount = tile.getLetter() == '?' ? 1 : 0;
        int count = 1;
        int red = tile.getRed();
        int green = tile.getGreen();
        int blue = tile.getBlue();
        for (int i = start; i < allTiles.length; i++) {
            for (ColorCluster tt : allTiles[i]) {
                if (tt.isSimilarTo(red, green, blue)) {
                    tt.markChecked();
                    tt.getDelta();
                    count++;
                    if (tt.getLetter() == '?') {
                        blankCount++;
                    }
                }
            }
        }
        // (count + 1) / 2 rounds half up. For example, 3 sightings need 2 '?' and 4 sightings also
        // need 2.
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
        // For example, width 1080 and slotSize 140 give a start of about 25.95.
        return ((double) bmp.getWidth()) / 2.0d - ((3.5d * slotSize) + (computeSlotSpacing(slotSize) * 3.0d));
    }

    private double computeSlotSpacing(double slotSize) {
        return slotSize * 0.057261651555239d;
    }

    protected double computeSlotSize(Bitmap bmp, int rackLeft, int rackTileSize) throws Exception {
        // The slot size is a fixed fraction of rackTileSize; for example, 1000 gives about 137.7.
        return ((double) rackTileSize) * 0.137725387d;
    }

    protected int computeSlotX(Bitmap bmp, int x, int y, int rackTileSize, int rackLeft, double slotSize) throws Exception {
        // The result is used as the top row of the slots. For example, x 20 and rackTileSize 1000
        // give 1063.
        return (int) (((float) x) + (((float) rackTileSize) * 1.0435313f));
    }
}
