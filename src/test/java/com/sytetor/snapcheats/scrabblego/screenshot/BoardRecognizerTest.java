/*
 * Paints screenshots with ScreenshotPainter and checks what BoardRecognizer reads from them: the
 * letters on the board, blank tiles, the bonus of each square, whether the board is the small one,
 * the rack, and the tiles it cannot read. Each test builds a new recognizer and reads its public
 * fields after recognize returns. A picture with no board in it must make recognize throw.
 */
package com.sytetor.snapcheats.scrabblego.screenshot;

import static com.sytetor.snapcheats.scrabblego.screenshot.ScreenshotPainter.DL;
import static com.sytetor.snapcheats.scrabblego.screenshot.ScreenshotPainter.DW;
import static com.sytetor.snapcheats.scrabblego.screenshot.ScreenshotPainter.TL;
import static com.sytetor.snapcheats.scrabblego.screenshot.ScreenshotPainter.TW;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import com.sytetor.snapcheats.common.solver.BonusType;
import com.sytetor.snapcheats.scrabblego.screenshot.board.BoardRecognizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import common.game.board.model.tile.Square;

@RunWith(RobolectricTestRunner.class)
public class BoardRecognizerTest {
    /**
     * Robolectric's application; the recognizer saves the images of unreadable tiles under its
     * files directory, which the first test checks.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private BoardRecognizer recognize(Bitmap screenshot) throws Exception {
        BoardRecognizer recognizer = new BoardRecognizer(context);
        // SCALE is the painter's 3 pixels per dp, so the recognizer measures the same geometry the
        // painter drew on its 1080x1920 bitmap.
        recognizer.recognize(screenshot, ScreenshotSettings.get(context), ScreenshotPainter.SCALE);
        return recognizer;
    }

    /** The letters of n squares from (row, col) on, one step (dRow, dCol) apart. */
    private static String letters(Square[][] board, int row, int col, int dRow, int dCol, int n) {
        // Reads straight lines only; e.g. (7, 3, 0, 1, 7) reads board[7][3] through board[7][9]. A
        // line that runs off the board throws ArrayIndexOutOfBoundsException.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < n; i++) {
            text.append(board[row + i * dRow][col + i * dCol].letter);
        }
        return text.toString();
    }

    @Test
    public void readsBoardAndRackOfAScreenshot() throws Exception {
        // On 15 cells, QUIZ runs down column 4 and shares its U at (7, 4) with JUMPING, and WAxEN
        // runs down column 8 and shares its N at (7, 8). The lower case x is painted as an X
        // without a value mark, which makes it a blank tile, and "&" matches no letter.
        BoardRecognizer r = recognize(new ScreenshotPainter(15)
                .square(0, 0, TW).square(1, 1, DW).square(0, 3, DL).square(1, 5, TL)
                .word(7, 3, true, "JUMPING").word(6, 4, false, "QUIZ").word(3, 8, false, "WAxEN")
                .word(11, 12, true, "&").rack("SHYLOCK").bitmap);

        assertFalse(r.smallBoard);
        assertEquals("JUMPING", letters(r.board, 7, 3, 0, 1, 7));
        assertEquals("QUIZ", letters(r.board, 6, 4, 1, 0, 4));
        assertEquals("WAXEN", letters(r.board, 3, 8, 1, 0, 5));
        int tiles = 0;
        for (Square[] row : r.board) {
            for (Square square : row) {
                tiles += square.letter == ' ' ? 0 : 1;
            }
        }
        // 15 tiles, counted as the 7 of JUMPING, 3 new ones of QUIZ, 4 new ones of WAXEN and the
        // "&".
        assertEquals(15, tiles);
        // (5, 8) holds the unmarked X; (6, 8) holds the E, which has its mark.
        assertTrue(r.board[5][8].blank);
        assertFalse(r.board[6][8].blank);
        BonusType[] bonuses = {r.board[0][0].bonus, r.board[1][1].bonus, r.board[0][3].bonus, r.board[1][5].bonus,
                r.board[2][2].bonus, r.board[7][7].bonus};
        assertArrayEquals(new BonusType[]{BonusType.TW_BONUS, BonusType.DW_BONUS, BonusType.DL_BONUS,
                BonusType.TL_BONUS, BonusType.NO_BONUS, BonusType.START_DW_BONUS}, bonuses);

        // The unreadable "&" reads as '?' and gives the only unknown tile, with its row, its
        // column and an image file that exists.
        assertEquals('?', r.board[11][12].letter);
        assertEquals(1, r.unknownTiles.size());
        UnknownTile unknown = r.unknownTiles.get(0);
        assertEquals(11, unknown.row);
        assertEquals(12, unknown.col);
        assertTrue(new File(context.getFilesDir(), unknown.file).exists());
        // The rack is wrapped as a one-row board so that letters() can read it.
        assertEquals("SHYLOCK", letters(new Square[][]{r.rack}, 0, 0, 0, 1, 7));
    }

    @Test
    public void readsSmallBoardAndEmptyRackSlot() throws Exception {
        // With 11 cells each cell is about 90.9 px, and DRAFT fills (5, 3) to (5, 7). The blank in
        // "VERB TO" leaves the fifth slot painted cream, that is, empty.
        BoardRecognizer r = recognize(new ScreenshotPainter(11).word(5, 3, true, "DRAFT").rack("VERB TO").bitmap);

        assertTrue(r.smallBoard);
        assertEquals(11, r.board.length);
        assertEquals("DRAFT", letters(r.board, 5, 3, 0, 1, 5));
        // Again the start bonus is expected at the centre (5, 5), which lies under the A of DRAFT.
        assertEquals(BonusType.START_DW_BONUS, r.board[5][5].bonus);
        assertEquals("VERB TO", letters(new Square[][]{r.rack}, 0, 0, 0, 1, 7));
        assertTrue(r.unknownTiles.isEmpty());
    }

    @Test
    public void pictureThatIsNoBoardThrows() {
        Bitmap photo = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        Paint sky = new Paint();
        // A blue-to-green gradient with no white frame and no cells; assertThrows accepts any
        // Exception type.
        sky.setShader(new LinearGradient(0, 0, 0, 1920, 0xFF3070C0, 0xFF50A040, Shader.TileMode.CLAMP));
        new Canvas(photo).drawPaint(sky);
        assertThrows(Exception.class, () -> recognize(photo));
    }
}
