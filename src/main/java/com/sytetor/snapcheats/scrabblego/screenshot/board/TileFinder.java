/*
 * Splits one rack slot image into colour clusters and matches each large one against letter
 * templates. findTiles crops the slot's inner area and returns nothing when PixelClassifier takes
 * it as a letter square. Otherwise it groups pixels by colour with findColorClusters and, for each
 * colour covering at least 5% of the area, builds a mask, normalises it and lets assignLetter set
 * the nearest template's letter and distance on the cluster. RackReader then ranks these clusters
 * by delta.
 */
package com.sytetor.snapcheats.scrabblego.screenshot.board;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.sytetor.snapcheats.scrabblego.screenshot.LetterTemplate;
import com.sytetor.snapcheats.scrabblego.screenshot.TemplateLoader;

import lib.game.scan.model.color.ColorCluster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TileFinder {
    public ArrayList<ColorCluster> findTiles(Bitmap slotBitmap, List<LetterTemplate> templates) {
        ArrayList<ColorCluster> allSquares = new ArrayList<>();
        int width = slotBitmap.getWidth();
        int height = slotBitmap.getHeight();
        // The inner area is 80% of the width and 60% of the height, offset by 10% and 15%; a
        // 137x137 slot gives 109x82 at (13, 20).
        int subWidth = (int) (width * 0.8d);
        int subHeight = (int) (height * 0.6d);
        Bitmap subBmp = Bitmap.createBitmap(slotBitmap, (int) (0.1d * width), (int) (0.15d * height), subWidth, subHeight);
        int pixelCount = subWidth * subHeight;
        int[] subPixels = new int[pixelCount];
        subBmp.getPixels(subPixels, 0, subWidth, 0, 0, subWidth, subHeight);
        // A letter square gives an empty list, which readRack reads as an empty slot.
        if (!PixelClassifier.isLetterSquare(subPixels, subWidth, subHeight)) {
            ArrayList<ColorCluster> colors = findColorClusters(subPixels, subWidth, subHeight);
            // only colours covering at least 5% of the area are considered
            int minCount = (int) (pixelCount * 0.05d);
            for (int i = 0; i < colors.size(); i++) {
                ColorCluster color = colors.get(i);
                if (color.getCount() < minCount) {
                    // Stopping at the first small colour only works because findColorClusters
                    // returns them largest first.
                    break;
                }
                int[] mask = PixelClassifier.extractColorMask(subPixels, subWidth, subHeight, color.getRed(), color.getGreen(), color.getBlue());
                // A colour is skipped when its mask passes isRowClear.
                if (!PixelClassifier.isRowClear(mask, subWidth, subHeight)) {
                    int[] normalized = TemplateLoader.normalizePixels(mask, subWidth, subHeight, 5);
                    color.setPixels(normalized);
                    assignLetter(normalized, templates, color);
                    allSquares.add(color);
                }
            }
        }
        subBmp.recycle();
        return allSquares;
    }

    public ArrayList<ColorCluster> findColorClusters(int[] pixels, int width, int height) {
        ArrayList<ColorCluster> colors = new ArrayList<>();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = (y * width) + x;
                int cr = Color.red(pixels[i]);
                int cg = Color.green(pixels[i]);
                int cb = Color.blue(pixels[i]);
                boolean foundColor = false;
                for (ColorCluster color : colors) {
                    // Each pixel joins the first cluster that matches it, in the order the
                    // clusters were created.
                    if (color.matches(cr, cg, cb)) {
                        color.incrementCount();
                        foundColor = true;
                        break;
                    }
                }
                if (!foundColor) {
                    colors.add(new ColorCluster(cr, cg, cb));
                }
            }
        }
        // Reverses ColorCluster's natural order; findTiles treats the result as largest count
        // first.
        Collections.sort(colors, Collections.reverseOrder());
        return colors;
    }

    private void assignLetter(int[] pixels, List<LetterTemplate> templates, ColorCluster color) {
        char letter = '?';
        // A template has to score below 20000 to be chosen; if none does, the cluster keeps '?'
        // with delta 20000. Because the comparison is strict, a tie goes to the earlier template.
        int matchDelta = 20000;
        for (LetterTemplate template : templates) {
            int delta = template.distanceTo(pixels);
            if (delta < matchDelta) {
                letter = template.getLetter();
                matchDelta = delta;
            }
        }
        color.setLetter(letter);
        color.setDelta(matchDelta);
    }
}
