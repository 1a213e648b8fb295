/*
 * Tests the word solver on small boards built in code. Each test waits for the shared solver's
 * word lists to load, lays out board letters and a rack with board(), and runs solveBoard through
 * solve(). solve() checks every returned play by hand with assertLegal and checks that no score is
 * higher than the one before it. Expected scores are worked out from letter values and bonus
 * squares. Other tests add and remove words through WordStore and check that both the solver and a
 * newly built solver see the change, and cover prefix candidates and a single load of the lists.
 */
package com.sytetor.snapcheats.common.solver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sytetor.snapcheats.scrabblego.ScrabbleGoWordSolver;
import com.sytetor.snapcheats.scrabblego.SnapAssistScrabbleGoApplication;
import com.sytetor.snapcheats.scrabblego.scoring.ScrabbleScorer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import common.game.board.model.tile.Square;
import lib.common.shared.core.board.Board;

@RunWith(RobolectricTestRunner.class)
public class WordSolverTest {

    /**
     * The Robolectric application, cast so its shared solver can be fetched; words added or
     * removed through WordStore in a test show up in that same solver.
     */
    private final SnapAssistScrabbleGoApplication app = (SnapAssistScrabbleGoApplication) RuntimeEnvironment.getApplication();
    private final ScrabbleScorer rules = new ScrabbleScorer();

    /**
     * Polls up to 200 × 50 ms, about ten seconds, until "dog" counts as a word, which is taken to
     * mean the lists are loaded; the assert then fails the test if they never load.
     */
    private static WordSolver loaded(WordSolver solver) throws InterruptedException {
        for (int i = 0; i < 200 && !solver.isValidWord("dog"); i++) {
            Thread.sleep(50);
        }
        assertTrue(solver.isValidWord("dog"));
        return solver;
    }

    /** A size x size board; each word is "row col a|d letters". */
    private static Board board(int size, String rack, String... words) {
        // Every cell gets its own Square, so setting a letter below changes only one cell.
        Square[][] squares = new Square[size][size];
        for (Square[] row : squares) {
            for (int c = 0; c < size; c++) {
                row[c] = new Square();
            }
        }
        for (String word : words) {
            String[] p = word.split(" ");
            for (int i = 0; i < p[3].length(); i++) {
                // 'd' steps down the rows and 'a' steps across the columns, so "7 8 d to" puts T
                // at row 7, column 8 and O at row 8, column 8.
                int r = Integer.parseInt(p[0]) + (p[2].equals("d") ? i : 0);
                int c = Integer.parseInt(p[1]) + (p[2].equals("a") ? i : 0);
                squares[r][c].letter = p[3].charAt(i);
            }
        }
        // The rack always has seven slots; slots past the given letters get ' ', so "ox" gives o,
        // x and five spaces.
        Square[] tiles = new Square[7];
        for (int i = 0; i < 7; i++) {
            tiles[i] = new Square();
            tiles[i].letter = i < rack.length() ? rack.charAt(i) : ' ';
        }
        // The last argument is true only for an 11x11 board, which the alternate-grid test needs
        // to get the smaller layout.
        return new Board(squares, tiles, size == 11);
    }

    /**
     * Returns the play with exactly this text, start square and direction, or null if the solver
     * did not offer it; tests use null to show that a play is absent.
     */
    private static Word find(List<Word> words, String text, int row, int column, boolean across) {
        for (Word w : words) {
            if (w.text.equals(text) && w.row == row && w.column == column && w.across == across) {
                return w;
            }
        }
        return null;
    }

    /** Checks by hand that a play is legal on the board with its rack, and returns its squares. */
    private static void assertLegal(WordSolver solver, Board board, Word w) {
        // dr/dc step along the play, and (dc, dr) steps across it for cross words; centre is the
        // middle index, 7 on a 15x15 board.
        Square[][] sq = board.getSquares();
        int dr = w.across ? 0 : 1, dc = w.across ? 1 : 0, n = w.text.length(), centre = sq.length / 2;
        boolean empty = true, touches = false;
        for (Square[] row : sq) {
            for (Square s : row) {
                empty &= s.letter == ' ';
            }
        }
        assertTrue(w.text, solver.isValidWord(w.text));
        // The squares just before the first letter and just after the last must be empty, or the
        // letters would really form a longer word.
        assertFalse(letter(sq, w.row - dr, w.column - dc) != ' ' || letter(sq, w.row + n * dr, w.column + n * dc) != ' ');
        List<Character> rack = new ArrayList<>();
        for (Square s : board.getRack()) {
            rack.add(s.letter);
        }
        int newTiles = 0;
        for (int i = 0; i < n; i++) {
            int r = w.row + i * dr, c = w.column + i * dc;
            // Board letters are stored in lower case, while play text is in capitals.
            char l = Character.toLowerCase(w.text.charAt(i));
            // An occupied square must already hold the play's letter and uses no rack tile;
            // running through it connects the play.
            if (sq[r][c].letter != ' ') {
                assertEquals(l, sq[r][c].letter);
                touches = true;
                continue;
            }
            newTiles++;
            // On an empty board, covering the centre is what connects the play.
            touches |= empty && r == centre && c == centre;
            // Each new tile is removed from the rack copy, so no tile can be used twice; a blank
            // position uses up a '.' tile instead of its letter.
            assertTrue(w.text, rack.remove((Character) (w.blankIndices().contains(i) ? '.' : l)));
            int r0 = r, c0 = c;
            // Walks back across the play to the first letter of the cross word that runs through
            // this square.
            while (letter(sq, r0 - dc, c0 - dr) != ' ') {
                r0 -= dc;
                c0 -= dr;
            }
            StringBuilder cross = new StringBuilder();
            // The new square is still empty on the board, so the condition lets the loop pass
            // through it explicitly and append the played letter there; the loop stops at the next
            // empty square.
            for (; r0 == r && c0 == c || letter(sq, r0, c0) != ' '; r0 += dc, c0 += dr) {
                cross.append(r0 == r && c0 == c ? l : sq[r0][c0].letter);
            }
            // A lone letter makes no cross word; a longer one must be a valid word, and it
            // connects the play.
            if (cross.length() > 1) {
                assertTrue(w.text + " " + cross, solver.isValidWord(cross.toString()));
                touches = true;
            }
        }
        // tilesUsed must count only squares that were empty; JUKEBOX in the first test covers
        // seven empty squares and so uses 7.
        assertEquals(newTiles, w.tilesUsed);
        assertTrue(w.text, touches);
    }

    /**
     * Squares off the board read as empty, so walks stop at the edges; the single length check
     * assumes the board is square.
     */
    private static char letter(Square[][] sq, int r, int c) {
        return r < 0 || c < 0 || r >= sq.length || c >= sq.length ? ' ' : sq[r][c].letter;
    }

    /**
     * Runs the solver, then checks that every result is legal and that scores never rise down the
     * list, so index 0 is the best play.
     */
    private List<Word> solve(WordSolver solver, Board board) {
        solver.solveBoard(board, rules);
        List<Word> words = solver.getResults();
        for (int i = 0; i < words.size(); i++) {
            assertLegal(solver, board, words.get(i));
            assertTrue(i == 0 || words.get(i - 1).score >= words.get(i).score);
        }
        return words;
    }

    @Test
    public void solveBoardGivesLegalPlaysBestFirst() throws Exception {
        WordSolver solver = loaded(app.getWordSolver());
        // Adds jukebox so a seven-tile play exists; its O lands at row 9, column 8, under the
        // board's T and O, which makes the cross word TOO.
        WordStore.getInstance(app).addWord("jukebox", app);
        List<Word> words = solve(solver, board(15, "jukebox", "7 6 a cat", "7 8 d to"));
        assertTrue(words.size() > 20);
        // k and x on triple letters, no word bonus, 50 for seven tiles, and the cross word TOO
        assertEquals(words.get(0), find(words, "JUKEBOX", 9, 3, true));
        // The letters sum to 53; with 50 for seven tiles and 3 for TOO the total is 106.
        assertEquals(8 + 1 + 5 * 3 + 1 + 3 + 1 + 8 * 3 + 50 + 3, words.get(0).score);
    }

    @Test
    public void firstPlayCoversTheCentre() throws Exception {
        // An empty board with d, o, g, e, an unknown tile and two empty slots on the rack.
        List<Word> words = solve(loaded(app.getWordSolver()), board(15, "doge?  "));
        assertTrue(words.size() > 10);
        // DOG across up to the centre, whose start square doubles the word
        assertEquals(2 * (2 + 1 + 2), find(words, "DOG", 7, 5, true).score);
    }

    @Test
    public void alternateGridIsScoredOnItsLayout() throws Exception {
        // X is at row 4, column 3 of an 11x11 board, and OX down puts the O at row 3: 1 × 3 + 8 =
        // 11.
        List<Word> words = solve(loaded(app.getWordSolver()), board(11, "o", "4 3 a x"));
        // The square above the X is a triple letter on the 11x11 layout (a double word on 15x15)
        assertEquals(3 + 8, find(words, "OX", 3, 3, false).score);
    }

    @Test
    public void blankScoresNothing() throws Exception {
        // '.' is a blank tile; OX across at row 7, columns 6–7 puts the X on the centre, so the
        // score is (0 + 8) × 2 = 16.
        List<Word> words = solve(loaded(app.getWordSolver()), board(15, ".x"));
        Word ox = find(words, "OX", 7, 6, true);
        // Index 0, the O, is the blank.
        assertEquals(Arrays.asList(0), new ArrayList<>(ox.blankIndices()));
        assertEquals(2 * 8, ox.score);
    }

    @Test
    public void addedWordIsValidAtOnceAndAfterRestart() throws Exception {
        WordSolver solver = loaded(app.getWordSolver());
        // qoph is not in the lists until it is added.
        assertFalse(solver.isValidWord("qoph"));
        // Added in capitals but checked in lower case below, so the added word matches regardless
        // of case.
        WordStore.getInstance(app).addWord("QOPH", app);
        assertTrue(solver.isValidWord("qoph"));
        // The dictionary screen looks candidates up in capitals
        assertEquals(Arrays.asList("qoph"), solver.findCandidates("QO", rules));
        // A newly built solver reads the stored additions when it loads.
        assertTrue(loaded(new ScrabbleGoWordSolver(app)).isValidWord("qoph"));
    }

    @Test
    public void removedWordIsGoneFromPlaysAndCandidates() throws Exception {
        WordSolver solver = loaded(app.getWordSolver());
        // Adding a word the list already holds keeps it a list word, so removing it excludes it
        WordStore.getInstance(app).addWord("cat", app);
        // Adding a word the lists already hold leaves no added-word entry.
        assertTrue(WordStore.getInstance(app).getAddedWords().isEmpty());
        // Removing it in capitals still matches the lower-case list word.
        WordStore.getInstance(app).removeWord("CAT", app);
        assertFalse(solver.isValidWord("cat"));
        assertFalse(solver.findCandidates("ca", rules).contains("cat"));
        // With CA on the board and t on the rack, CAT at row 7, column 6 would be the obvious
        // play, and it must not be offered.
        assertEquals(null, find(solve(solver, board(15, "t", "7 6 a ca")), "CAT", 7, 6, true));
        assertFalse(loaded(new ScrabbleGoWordSolver(app)).isValidWord("cat"));
    }

    @Test
    public void lookupsDuringTheFirstLoadReadTheListsOnce() throws Exception {
        AtomicInteger loads = new AtomicInteger();
        // Counts the loadSource calls and stalls each one for 300 ms, so the lookups below fall
        // inside the first load.
        WordSolver solver = new ScrabbleGoWordSolver(app) {
            @Override
            protected void loadSource() {
                loads.incrementAndGet();
                LockSupport.parkNanos(300_000_000L);
                super.loadSource();
            }
        };
        for (int i = 0; i < 3; i++) {
            // Lookups made during loading return false instead of waiting, and must not start more
            // loads.
            assertFalse(solver.isValidWord("dog"));
        }
        loaded(solver);
        // Waits another 300 ms so that a second load started by those lookups would also have been
        // counted.
        Thread.sleep(300);
        assertEquals(1, loads.get());
    }

    @Test
    public void findCandidatesListsTheBaseWordsOfAPrefix() throws Exception {
        // The expected list is in sorted order and lower case, and it includes the prefix ca
        // itself.
        assertEquals(Arrays.asList(("ca cab cabs cad cads cage cagy cake cal calf calk call calm cam came camp cams can cane cans"
                + " cant cap cape caps car card care carp cars cart case cash cask cast cat cats cave caw caws").split(" ")),
                loaded(app.getWordSolver()).findCandidates("ca", rules));
    }

    @Test
    public void crossWordsMustBeValidAndCount() throws Exception {
        // AT sits at row 7, columns 7–8.
        List<Word> words = solve(loaded(app.getWordSolver()), board(15, "ox", "7 7 a at"));
        // Under AT the O would make AO: under T it makes TO, on a double letter in both words
        assertEquals(null, find(words, "OX", 8, 7, true));
        // OX: 1 × 2 + 8 = 10; TO: 1 + 1 × 2 = 3; 13 in all.
        assertEquals(1 * 2 + 8 + 1 + 1 * 2, find(words, "OX", 8, 8, true).score);
    }

    @Test
    public void bonusesCountOnlyUnderNewTiles() throws Exception {
        // The A already on the triple word corner adds no bonus to AX
        assertEquals(1 + 8, find(solve(loaded(app.getWordSolver()), board(15, "x", "0 0 a a")), "AX", 0, 0, true).score);
    }

    @Test
    public void unknownTilesAreNotPlayedAndBlockTheirLines() throws Exception {
        // The board's ? at row 7, column 8 is an unknown tile: no across play can pass through it,
        // and the rack's two ? tiles are never played.
        List<Word> words = solve(loaded(app.getWordSolver()), board(15, "x??", "7 7 a a?"));
        assertEquals(1, words.size());
        // The only play left is X under the A: AX down scores 1 + 8.
        assertEquals(1 + 8, find(words, "AX", 7, 7, false).score);
    }
}
