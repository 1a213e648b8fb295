package lib.game.scan.model.color;

/**
 * One colour found in a rack slot: the first pixel's colour, the number of pixels that matched it,
 * and the letter its shape was matched to with that template's distance. Ordered by pixel count.
 */
public class ColorCluster implements Comparable<ColorCluster> {

    /**
     * Per-channel tolerance, the same as PixelClassifier.extractColorMask uses for its mask.
     */
    private static final int TOLERANCE = 20;

    private final int red;
    private final int green;
    private final int blue;
    private int count = 1;
    private int[] pixels;
    private char letter = '?';
    private int delta;
    private boolean checked = false;

    public ColorCluster(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    /**
     * True when each channel lies within the tolerance of this cluster's colour.
     */
    public boolean matches(int r, int g, int b) {
        return Math.abs(r - red) < TOLERANCE && Math.abs(g - green) < TOLERANCE && Math.abs(b - blue) < TOLERANCE;
    }

    /**
     * True when another cluster's colour would match this one, so both are the same colour.
     */
    public boolean isSimilarTo(int r, int g, int b) {
        return matches(r, g, b);
    }

    public void incrementCount() {
        count++;
    }

    public int getCount() {
        return count;
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }

    public void setPixels(int[] pixels) {
        this.pixels = pixels;
    }

    public void setLetter(char letter) {
        this.letter = letter;
    }

    public char getLetter() {
        return letter;
    }

    public void setDelta(int delta) {
        this.delta = delta;
    }

    public int getDelta() {
        return delta;
    }

    public boolean isChecked() {
        return checked;
    }

    public void markChecked() {
        checked = true;
    }

    @Override
    public int compareTo(ColorCluster other) {
        return Integer.compare(count, other.count);
    }
}
