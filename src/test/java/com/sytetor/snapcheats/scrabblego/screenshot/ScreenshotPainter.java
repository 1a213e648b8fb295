package com.sytetor.snapcheats.scrabblego.screenshot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Draws a game screenshot (1080x1920, 3 pixels per dp) in the geometry the readers look for: a
 * dark screen, a white frame 20 px wide around a 1000 px board at (40, 400), cells of 1000/n px
 * whose tinted square leaves a white line 6 px wide on the left and at the bottom, and seven rack
 * slots of 137.7 px, 7.9 px apart, from (34.3, 1443) on, as RackReader computes them.
 */
public class ScreenshotPainter {
    public static final float SCALE = 3f;
    static final int LEFT = 40, TOP = 400, SIZE = 1000, LINE = 6;
    public static final int TINT = Color.rgb(230, 235, 240), CREAM = Color.rgb(215, 235, 240),
            TAN = Color.rgb(245, 222, 180), DL = Color.rgb(145, 205, 250), TL = Color.rgb(17, 120, 178),
            DW = Color.rgb(250, 140, 112), TW = Color.rgb(237, 25, 120);
    static final Typeface FONT = Typeface.createFromFile("/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf");

    public final Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
    private final Canvas canvas = new Canvas(bitmap);
    private final float cell;

    /** An empty board of cells x cells tinted squares, its centre square pink, and an empty rack. */
    public ScreenshotPainter(int cells) {
        cell = (float) SIZE / cells;
        canvas.drawColor(Color.rgb(40, 44, 60));
        fill(LEFT - 20, TOP - 20, LEFT + SIZE + 20, TOP + SIZE + 20, Color.WHITE);
        for (int row = 0; row < cells; row++) {
            for (int col = 0; col < cells; col++) {
                square(row, col, row == cells / 2 && col == cells / 2 ? DW : TINT);
            }
        }
        rack("       ");
    }

    public ScreenshotPainter square(int row, int col, int color) {
        fill(LEFT + col * cell + LINE, TOP + row * cell, LEFT + (col + 1) * cell, TOP + (row + 1) * cell - LINE, color);
        return this;
    }

    /** Tiles with a value mark; lower case letters are drawn in upper case without one (blank tiles). */
    public ScreenshotPainter word(int row, int col, boolean across, String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            square(row, col, TAN);
            tile(canvas, LEFT + col * cell, TOP + row * cell, cell, String.valueOf(c).toUpperCase(), !Character.isLowerCase(c));
            row += across ? 0 : 1;
            col += across ? 1 : 0;
        }
        return this;
    }

    /** Seven slots where RackReader looks for them; ' ' is an empty (cream) slot. */
    public ScreenshotPainter rack(String letters) {
        double slot = SIZE * 0.137725387d, spacing = slot * 0.057261651555239d;
        double x = 540 - (3.5d * slot + 3 * spacing);
        int y = (int) (TOP + SIZE * 1.0435313f);
        for (int i = 0; i < 7; i++, x += slot + spacing) {
            fill((float) x, y, (float) (x + slot), (float) (y + slot), letters.charAt(i) == ' ' ? CREAM : TAN);
            if (letters.charAt(i) != ' ') {
                tile(canvas, (float) x, y, (float) slot, String.valueOf(letters.charAt(i)), true);
            }
        }
        return this;
    }

    /**
     * A dark glyph 40% of the tile high, centred at mid-width between 22% and 62% of the height,
     * and, with mark, a value "1" at the lower right (about 78-86% across, 74-84% down).
     */
    static void tile(Canvas canvas, float x, float y, float size, String glyph, boolean mark) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(FONT);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size * 0.45f / 0.729f);
        canvas.drawText(glyph, x + size / 2, y + size * 0.66f, paint);
        if (mark) {
            paint.setTextSize(size * 0.14f);
            canvas.drawText("1", x + size * 0.82f, y + size * 0.84f, paint);
        }
    }

    private void fill(float left, float top, float right, float bottom, int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawRect(left, top, right, bottom, paint);
    }
}
