/*
 * Tests three rules of recognition on small inputs. TileReader gives a tile the letter of its
 * nearest template, or '?' when even the nearest is too far, keeping that nearest letter as the
 * default. LetterResolver chooses between two look-alike letters only when just one of them makes
 * valid words both across and down. TemplateLoader reads templates stored in the files directory
 * until they are deleted.
 */
package com.sytetor.snapcheats.scrabblego.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.sytetor.snapcheats.common.solver.BonusType;
import com.sytetor.snapcheats.common.solver.WordSolver;
import com.sytetor.snapcheats.scrabblego.screenshot.board.TileReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;

import common.game.board.model.tile.Square;

@RunWith(RobolectricTestRunner.class)
public class RecognitionRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void tileTakesNearestTemplateAndKeepsItAsDefaultWhenTooFar() {
        // A 90x90 crop from (40, 400), the top-left corner of the board, which holds the Q tile of
        // an 11-cell board whose cells are about 90.9 px.
        Bitmap tile = Bitmap.createBitmap(new ScreenshotPainter(11).word(0, 0, true, "Q").bitmap, 40, 400, 90, 90);
        // The removeIf below needs this list to be modifiable.
        List<LetterTemplate> templates = TemplateLoader.loadDefaultTemplates(context);
        Square square = new TileReader().recognizeTile(tile, templates);
        assertEquals('Q', square.letter);
        assertEquals('Q', square.defaultLetter);

        // With no Q template the nearest one is O, which is still too far to be accepted, so the
        // tile reads '?' and keeps 'O' as its default.
        templates.removeIf(t -> t.getLetter() == 'Q');
        square = new TileReader().recognizeTile(tile, templates);
        assertEquals('?', square.letter);
        assertEquals('O', square.defaultLetter);
    }

    @Test
    public void lookAlikeLetterIsTheOneThatMakesWordsAcrossAndDown() {
        // loadSource is emptied so that no dictionary is loaded; only CAT, OAT and TO count as
        // words.
        WordSolver words = new WordSolver(context) {
            protected void loadSource() {
            }

            public String getDictionaryName() {
                return "test";
            }

            public boolean isValidWord(String word) {
                return Arrays.asList("CAT", "OAT", "TO").contains(word);
            }
        };
        // new Square[15][15] holds only nulls, so every cell is filled before the resolver reads
        // the board.
        Square[][] board = new Square[15][15];
        for (Square[] row : board) {
            Arrays.setAll(row, i -> new Square());
        }
        board[3][4].letter = 'A';
        board[3][5].letter = 'T';
        board[3][3].letter = '?';
        board[3][3].bonus = BonusType.TL_BONUS;
        UnknownTile tile = new UnknownTile("0UBoardTile.png", 3, 3, true, false, false);
        // Row 3 reads ?AT. Both CAT and OAT are words and no word runs down through (3, 3), so
        // neither candidate can be chosen and the result is null.
        assertNull(LetterResolver.resolveLetter(words, tile, 'C', 'O', board, false));

        // With a T above the tile, the word down is TC for C or TO for O, and only TO is valid, so
        // O wins. The square it returns keeps its TL bonus.
        board[2][3].letter = 'T';
        Square square = LetterResolver.resolveLetter(words, tile, 'C', 'O', board, false);
        assertEquals('O', square.letter);
        assertEquals(BonusType.TL_BONUS, square.bonus);

        // The S makes CATS and OATS across, and neither is valid, so again no letter is chosen.
        board[3][6].letter = 'S';
        assertNull(LetterResolver.resolveLetter(words, tile, 'C', 'O', board, false));
    }

    @Test
    public void storedTemplatesLoadUntilDeleted() throws Exception {
        // Before any file is written the load is empty, and the delete reports false because there
        // is nothing to delete.
        assertTrue(TemplateLoader.loadTemplates(context, "scrabble_go_ratios.txt").isEmpty());
        assertFalse(TemplateLoader.deleteTemplates(context));
        try (FileWriter out = new FileWriter(new File(context.getFilesDir(), "scrabble_go_ratios.txt"))) {
            // One template per line: the letter, then its three numbers.
            out.write("Q 1 2 3\n");
        }
        List<LetterTemplate> stored = TemplateLoader.loadTemplates(context, "scrabble_go_ratios.txt");
        assertEquals('Q', stored.get(0).getLetter());
        // 14 = 1² + 2² + 3², the squared distance from (1, 2, 3) to the zero vector; a sum of
        // plain differences would give 6.
        assertEquals(14, stored.get(0).distanceTo(new int[]{0, 0, 0}));
        assertTrue(TemplateLoader.deleteTemplates(context));
        assertTrue(TemplateLoader.loadTemplates(context, "scrabble_go_ratios.txt").isEmpty());
    }
}
