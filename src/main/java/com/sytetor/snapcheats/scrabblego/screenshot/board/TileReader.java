package com.sytetor.snapcheats.scrabblego.screenshot.board;

import android.graphics.Bitmap;

import common.game.board.model.tile.Square;
import com.sytetor.snapcheats.scrabblego.screenshot.LetterTemplate;
import com.sytetor.snapcheats.scrabblego.screenshot.TemplateLoader;

import java.util.List;

/**
 * Recognizes the contents of a single board tile.
 */
public class TileReader {

    /**
     * Holds the last downsampled mask, so one instance must not read two tiles at once.
     */
    private int[] pixels;

    /**
     * Find the best match for a given tile.
     *
     * @param image        Tile image
     * @param templateList List of letter templates
     * @return Square describing results.
     */
    public Square recognizeTile(Bitmap image, List<LetterTemplate> templateList) {
        Square square = new Square();
        // '?' means no template matched.
        square.letter = '?';
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        // Results are ' ' for an empty square with its bonus, '.' when the mask's middle row holds
        // no letter pixels, and otherwise the closest template letter.
        if (PixelClassifier.isBlankSquare(
                pixels, width, height)) {
            square.letter = ' ';
            square.bonus = PixelClassifier.detectBonus(pixels, width, height);
        } else {
            int[] maskPixels = PixelClassifier.extractLetterMask(
                    pixels, width, height,
                    0, 0,
                    width, height);
            if (PixelClassifier.isRowClear(maskPixels, width, height)) {
                square.letter = '.';
            } else {
                this.pixels = TemplateLoader.normalizePixels(maskPixels, width, height, 5);
                // The nearest letter is kept even when it is too far to count, so that a
                // look-alike pair can still be resolved from the words around the tile.
                square.defaultLetter = bestMatchLetter(this.pixels, templateList, Integer.MAX_VALUE);
                square.letter = bestMatchLetter(this.pixels, templateList, 20000);
            }
        }
        if (square.letter != ' ') {
            // This uses the raw tile pixels, since the local shadows the field. A square with no
            // text pixels in that region is flagged blank.
            square.blank = !PixelClassifier.hasTextPixels(pixels, width, height);
        }

        return square;
    }

    /**
     * Find the best template match for a list of pixels.
     *
     * @param pixels       List of pixels
     * @param templateList List of letter templates
     * @param limit        A template only wins if its distance is below this
     * @return Best match for the pixels
     */
    private char bestMatchLetter(int[] pixels, List<LetterTemplate> templateList, int limit) {
        char letter = '?';
        // An empty list, or one with every template at the limit or more, yields '?'. Strict <
        // keeps the earlier template on ties.
        int bestValue = limit;
        for (LetterTemplate template: templateList) {
            int dist = template.distanceTo(pixels);
            if (dist < bestValue) {
                letter = template.getLetter();
                bestValue = dist;
            }
        }
        return letter;
    }
}
