package com.sytetor.snapcheats.scrabblego.screenshot.board;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.sytetor.snapcheats.common.solver.BonusType;

import java.util.Stack;

/**
 * Various methods used to classify portions of an image to extract board-related
 * information.
 *
 */
public class PixelClassifier {

    /**
     * Checks whether the 'board marker' is present in a Scrabble Go screen shot.
     *
     * @param image Scrabble Go screen shot.
     * @return  True iff the board marker is present.
     */
    public static boolean hasBoardMarker(Bitmap image) {
        // Copies the whole screenshot, because the marker test takes a row-major pixel array.
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        return hasTextPixels(pixels, width, height);
    }

    /**
     * Checks whether a tile image represents a blank square.
     *
     * @param pixels Pixels in a square
     * @param width  Width of a square
     * @param height Height of a square
     * @return True iff the given square is blank.
     */
    public static boolean isBlankSquare(int[] pixels, int width, int height) {
        // Three points in a square - if at most one is orange then it's a blank square
        int cnt = 0;
        // The three samples are the top centre at 10% of the height and the left and right points
        // at 15% and 85% of the width at mid height. For a 100x100 tile they are (50,10), (15,50)
        // and (85,50).
        if (isOrangePixel(pixels, width, height, width / 2, (int)(height * 0.10))) {
            cnt++;
        }
        if (isOrangePixel(pixels, width, height, (int)(width * 0.15), height / 2)) {
            cnt++;
        }
        if (isOrangePixel(pixels, width, height, (int)(width * 0.85), height / 2)) {
            cnt++;
        }
        return cnt <= 1;
    }

    /**
     * Checks whether a tile image represents a square with a regular letter on it.
     *
     * @param pixels Pixels in a square.
     * @param width  Width of a square.
     * @param height Height of a square.
     * @return True iff the given square contains a letter.
     */
    public static boolean isLetterSquare(int[] pixels, int width, int height) {
        // Three points in a square - if at least two are a normal color then it's a regular square
        int cnt = 0;
        // Uses the same sample points as isBlankSquare. It returns true when at most one sample is
        // not cream, that is, when at least two are cream.
        if (!isCreamPixel(pixels, width, height, width / 2, (int)(height * 0.10))) {
            cnt++;
        }
        if (!isCreamPixel(pixels, width, height, (int)(width * 0.15), height / 2)) {
            cnt++;
        }
        if (!isCreamPixel(pixels, width, height, (int)(width * 0.85), height / 2)) {
            cnt++;
        }
        return cnt <= 1;
    }

    /**
     * Checks whether a tile image represents a square with a bonus on it.
     *
     * @param pixels Pixels in a square.
     * @param width  Width of a square.
     * @param height Height of a square.
     * @return The bonus represented by the square, or NO_BONUS.
     */
    public static BonusType detectBonus(int[] pixels, int width, int height) {
        BonusType result = BonusType.NO_BONUS;
        // Samples one pixel at the left sample point. For an 80x80 tile, pos = 40*80 + 12 = 3212.
        int pos = (height / 2) * width + (int)(width * 0.15);
        int r = Color.red(pixels[pos]);
        int g = Color.green(pixels[pos]);
        int b = Color.blue(pixels[pos]);
        // The four bonus colours have disjoint red ranges, so at most one branch can match.
        if (isLightBluePixel(r, g, b)) {
            result = BonusType.DL_BONUS;
        } else if (isPinkPixel(r, g, b)) {
            result = BonusType.DW_BONUS;
        } else if (isTealPixel(r, g, b)) {
            result = BonusType.TL_BONUS;
        } else if (isSalmonPixel(r, g, b)) {
            result = BonusType.TW_BONUS;
        }
        return result;
    }

    /**
     * Checks whether a pixel in a screen shot is a 'normal' square color.
     *
     * @param pixels Pixels in a screen shot.
     * @param width  Width of a screen shot.
     * @param height Height of a screen shot.
     * @param x      X-coordinate of pixel in a screen shot.
     * @param y      Y-coordinate of pixel in a screen shot.
     * @return True iff the given pixel is a normal square color.
     */
    public static boolean isCreamPixel(int[] pixels, int width, int height, int x, int y) {
        // There is no bounds check. x must be in [0,width) and y in [0,height).
        int pos = y * width + x;
        int r = Color.red(pixels[pos]);
        int g = Color.green(pixels[pos]);
        int b = Color.blue(pixels[pos]);
        // The bounds are exclusive, so this accepts r 206..224, g 226..255 and b 231..255.
        return r > 205 && r < 225 && g > 225 && b > 230;
    }

    /**
     * Checks whether a pixel in a screen shot is black.
     *
     * @param pixels Pixels in a screen shot.
     * @param width  Width of a screen shot.
     * @param height Height of a screen shot.
     * @param x      X-coordinate of pixel in a screen shot.
     * @param y      Y-coordinate of pixel in a screen shot.
     * @return True iff the given pixel is black.
     */
    public static boolean isBlackPixel(int[] pixels, int width, int height, int x, int y) {
        int pos = y * width + x;
        int r = Color.red(pixels[pos]);
        int g = Color.green(pixels[pos]);
        int b = Color.blue(pixels[pos]);
        // Dark greys count as black, since every channel only has to be below 90.
        return r < 90 && g < 90 && b < 90;
    }

    /**
     * Checks whether a pixel in a screen shot falls in one of three orange/tan color ranges.
     */
    public static boolean isOrangePixel(int[] pixels, int width, int height, int x, int y) {
        int pos = y * width + x;
        int r = Color.red(pixels[pos]);
        int g = Color.green(pixels[pos]);
        int b = Color.blue(pixels[pos]);
        // A pixel matches if it falls in any of the three ranges. All of them need red above 220.
        return (r > 220 && g > 200 && b > 160 && b < 210) ||
               (r > 220 && g > 190 && b >  55 && b < 120)||
                (r > 220 && g > 190 && b > 100 && b < 180);
    }

    /**
     * Checks the lower part of the image for pixels which may be the board marker.
     *
     * @param pixels Pixels in a screen shot.
     * @param width  Width of a screen shot.
     * @param height Height of a screen shot.
     * @return True if text pixels may be present.
     */
    public static boolean hasTextPixels(int[] pixels, int width, int height) {
        // The x range includes the 90% column, while y stops before 85%. For 1080x1920 this scans
        // x 810..972 and y 1440..1631, and it stops at the first hit.
        for (int x = (int)(width * 0.75); x <= (int)(width * 0.90); x++) {
            for (int y = (int)(height * 0.75); y < height * 0.85; y++) {
                if (isBlackPixel(pixels, width, height, x, y) ||
                    isBluePixel(pixels, width, height, x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks whether a pixel in a screen shot is blue.
     *
     * @param pixels Pixels in a screen shot.
     * @param width  Width of a screen shot.
     * @param height Height of a screen shot.
     * @param x      X-coordinate of pixel in a screen shot.
     * @param y      Y-coordinate of pixel in a screen shot.
     * @return True iff the given pixel is blue.
     */
    public static boolean isBluePixel(int[] pixels, int width, int height, int x, int y) {
        int pos = y * width + x;
        int r = Color.red(pixels[pos]);
        int g = Color.green(pixels[pos]);
        int b = Color.blue(pixels[pos]);
        // Red and green below 90 with blue above 240.
        return r < 90 && g < 90 && b > 240;
    }

    /**
     * Checks whether the pixel in the middle of the left edge is not white.
     */
    public static boolean hasNonWhitePixel(Bitmap image) {
        // Reads only the pixel at x=0 in the middle row. Values 251..255 on every channel count as
        // white.
        int pixel = image.getPixel(0, image.getHeight() / 2);
        return (Color.red(pixel) <= 250 ||
                Color.green(pixel) <= 250 ||
                Color.blue(pixel) <= 250);
    }

    /**
     * Checks whether the middle row has no black pixel between 20% and 80% of the width.
     */
    public static boolean isRowClear(int[] pixels, int width, int height) {
        // Scans the middle row from 20% to 80% of the width, both inclusive, and stops at the
        // first black pixel.
        for (int x = (int)(width * 0.20); x <= (int)(width * 0.80); x++) {
            if (isBlackPixel(pixels, width, height, x, height / 2)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a black-on-white mask. Pixels inside the inclusive box [startX,endX]x[startY,endY]
     * that match one of four colour ranges become black. Only black regions connected to a seed
     * band near mid-height survive, and the rest turns white.
     */
    public static int[] extractLetterMask(int[] pixels, int width, int height, int startX, int startY, int endX,
                                          int endY) {
        int[] newPixels = new int[width * height];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int pos = y * width + x;
                int color = pixels[pos];
                if (x >= startX && x <= endX && y >= startY && y <= endY) {
                    int b = Color.blue(color);
                    int g = Color.green(color);
                    int r = Color.red(color);
                    if ((b < 10 && r < 10) ||
                        (b > 14 && b < 24 && r > 12 && r < 22 && g > 61 && g < 71) ||
                        (b > 245 && r > 78 && r < 88 && g > 139 && g < 149) ||
                        (b > 245 && r > 95 && r < 105 && g > 175 && g < 185)) {
                        newPixels[pos] = Color.BLACK;
                    } else {
                        newPixels[pos] = Color.WHITE;
                    }
                } else {
                    newPixels[pos] = Color.WHITE;
                }
            }
        }
        boolean[] visited = new boolean[width * height];
        // The seed band runs from 9/16 to 5/8 of the height and keeps 10% of the height in from
        // each side. For height 64 that is rows 36..39, x from 6.
        for (int y = 9 * height / 16; y < 5 * height / 8; y++) {
            for (int x = (int)(height * 0.1); x < width - height * 0.1; x++) {
                // White mask pixels have blue 255, so a blue value of 0 means black.
                if (Color.blue(newPixels[y * width + x]) == 0) {
                    floodFill(newPixels, width, height, visited, x, y);
                }
            }
        }
        // Clears every black pixel that is not connected to a seed, such as specks or borders
        // outside the band.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int pos = y * width + x;
                if (!visited[pos]) {
                    newPixels[pos] = Color.WHITE;
                }
            }
        }
        return newPixels;
    }

    /**
     * Per-channel tolerance is strictly under 20. A target of (100,150,200) accepts r 81..119, g
     * 131..169 and b 181..219. It applies no box limit, then filters by seed band just as
     * extractLetterMask does.
     */
    public static int[] extractColorMask(int[] pixels, int width, int height, int red, int green, int blue) {
        int[] newPixels = new int[width * height];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int pos = y * width + x;
                int color = pixels[pos];
                int b = Color.blue(color);
                int g = Color.green(color);
                int r = Color.red(color);
                if (Math.abs(r - red) < 20 && Math.abs(g - green) < 20 && Math.abs(b - blue) < 20) {
                    newPixels[pos] = Color.BLACK;
                } else {
                    newPixels[pos] = Color.WHITE;
                }
            }
        }
        boolean[] visited = new boolean[width * height];
        for (int y = 9 * height / 16; y < 5 * height / 8; y++) {
            for (int x = (int)(height * 0.1); x < width - height * 0.1; x++) {
                if (Color.blue(newPixels[y * width + x]) == 0) {
                    floodFill(newPixels, width, height, visited, x, y);
                }
            }
        }
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int pos = y * width + x;
                if (!visited[pos]) {
                    newPixels[pos] = Color.WHITE;
                }
            }
        }
        return newPixels;
    }

    /**
     * Marks the connected region of pixels with a zero blue component as visited.
     * @param pixels  Pixels of the image.
     * @param width   Width of the image.
     * @param height  Height of the image.
     * @param visited Flags of pixels already in a region.
     * @param startX  X coordinate of first pixel in region.
     * @param startY  Y coordinate of first pixel in region.
     * @return The visited flags.
     */
    private static boolean[] floodFill(int[] pixels, int width, int height, boolean[] visited, int startX, int startY) {
        // Uses an explicit stack instead of recursion, so large regions can't overflow the call
        // stack. A pixel is marked when popped, so it can be pushed more than once before then.
        Stack<Integer> pixelStack = new Stack<Integer>();
        pixelStack.push(startY * width + startX);
        while (!pixelStack.isEmpty()) {
            int pos = pixelStack.pop();
            // Decodes the row-major index back to x and y.
            int x = pos % width;
            int y = pos / width;
            visited[y * width + x] = true;
            if (y > 0) {
                // check up
                int checkPos = (y - 1) * width + x;
                if (!visited[checkPos] && Color.blue(pixels[checkPos]) == 0) {
                    pixelStack.push((y - 1) * width + x);
                }
            }
            if (y + 1 < height) {
                // check down
                int checkPos = (y + 1) * width + x;
                if (!visited[checkPos] && Color.blue(pixels[checkPos]) == 0) {
                    pixelStack.push((y + 1) * width + x);
                }
            }
            if (x > 0) {
                // check left
                int checkPos = y * width + (x - 1);
                if (!visited[checkPos] && Color.blue(pixels[checkPos]) == 0) {
                    pixelStack.push(y * width + (x - 1));
                }
            }
            if (x + 1 < width) {
                // check right
                int checkPos = y * width + (x + 1);
                if (!visited[checkPos] && Color.blue(pixels[checkPos]) == 0) {
                    pixelStack.push(y * width + (x + 1));
                }
            }
        }
        return visited;
    }

    /**
     * The bonus colour tests use exclusive bounds on each channel.
     */
    public static boolean isLightBluePixel(int r, int g, int b) {
        return r > 140 && r < 150 && g > 200 && g < 210 && b > 245;
    }

    public static boolean isPinkPixel(int r, int g, int b) {
        return r > 245 && g > 135 && g < 145 && b > 107 && b < 117;
    }

    public static boolean isTealPixel(int r, int g, int b) {
        return r > 12 && r < 22 && g > 115 && g < 125 && b > 173 && b < 183;
    }

    public static boolean isSalmonPixel(int r, int g, int b) {
        return r > 232 && r < 242 && g > 20 && g < 30 && b > 115 && b < 125;
    }
}
