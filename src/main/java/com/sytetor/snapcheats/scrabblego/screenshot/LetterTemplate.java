package com.sytetor.snapcheats.scrabblego.screenshot;

/**
 * A letter and the reduced mask it is recognised by (see TemplateLoader.normalizePixels).
 */
public class LetterTemplate {

    private final char letter;
    private final int[] values;

    public LetterTemplate(char letter, int[] values) {
        this.letter = letter;
        this.values = values;
    }

    public char getLetter() {
        return letter;
    }

    /**
     * Sum of squared differences to a reduced mask; 0 is a perfect match.
     *
     * @param pixels Values made by TemplateLoader.normalizePixels with the same grid size.
     * @return The distance.
     */
    public int distanceTo(int[] pixels) {
        int distance = 0;
        for (int i = 0; i < values.length; i++) {
            int d = values[i] - pixels[i];
            distance += d * d;
        }
        return distance;
    }
}
