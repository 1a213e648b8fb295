package com.sytetor.snapcheats.scrabblego.screenshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.sytetor.snapcheats.scrabblego.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads letter templates and keeps tile images. A template file holds one template per line: the
 * letter, then the values of its reduced mask, separated by spaces. The default templates ship in
 * res/raw; templates the user trained live in the app's files directory.
 */
public class TemplateLoader {

    private static final String TEMPLATE_FILE = "scrabble_go_ratios.txt";

    /**
     * Loads templates from a file in the app's files directory.
     *
     * @return The templates, or an empty list when the file is absent.
     */
    public static List<LetterTemplate> loadTemplates(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        if (!file.exists()) {
            return new ArrayList<>();
        }
        try (InputStream in = new FileInputStream(file)) {
            return readTemplates(in);
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    /**
     * Loads the letter templates that ship with the app.
     *
     * @return The templates, or an empty list when they can't be read.
     */
    public static List<LetterTemplate> loadDefaultTemplates(Context context) {
        try (InputStream in = context.getResources().openRawResource(R.raw.letter_templates)) {
            return readTemplates(in);
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    /**
     * Deletes the templates the user trained.
     *
     * @return True when a stored template file was deleted.
     */
    public static boolean deleteTemplates(Context context) {
        return new File(context.getFilesDir(), TEMPLATE_FILE).delete();
    }

    private static List<LetterTemplate> readTemplates(InputStream in) throws IOException {
        List<LetterTemplate> templates = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length < 2) {
                continue;
            }
            int[] values = new int[parts.length - 1];
            for (int i = 1; i < parts.length; i++) {
                values[i - 1] = Integer.parseInt(parts[i]);
            }
            templates.add(new LetterTemplate(parts[0].charAt(0), values));
        }
        return templates;
    }

    /**
     * Saves an image as PNG in the app's files directory; a failure is only logged.
     */
    public static void saveBitmap(Context context, String fileName, Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Returns a mutable ARGB_8888 copy.
     */
    public static Bitmap convertBitmap(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * Reduces a black-on-white mask to gridSize x gridSize values: the box around the black
     * pixels is cut into a grid, and each value is the percentage of black pixels in its cell.
     * The values do not depend on where the letter lies or how large it is.
     *
     * @return The values row by row; all 0 when the mask has no black pixel.
     */
    public static int[] normalizePixels(int[] mask, int width, int height, int gridSize) {
        int minX = width;
        int minY = height;
        int maxX = -1;
        int maxY = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (Color.blue(mask[y * width + x]) == 0) {
                    minX = Math.min(minX, x);
                    minY = Math.min(minY, y);
                    maxX = Math.max(maxX, x);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        int[] black = new int[gridSize * gridSize];
        int[] total = new int[gridSize * gridSize];
        for (int y = minY; y <= maxY; y++) {
            for (int x = minX; x <= maxX; x++) {
                int cell = (y - minY) * gridSize / (maxY - minY + 1) * gridSize + (x - minX) * gridSize / (maxX - minX + 1);
                total[cell]++;
                if (Color.blue(mask[y * width + x]) == 0) {
                    black[cell]++;
                }
            }
        }
        for (int i = 0; i < black.length; i++) {
            black[i] = total[i] == 0 ? 0 : black[i] * 100 / total[i];
        }
        return black;
    }
}
