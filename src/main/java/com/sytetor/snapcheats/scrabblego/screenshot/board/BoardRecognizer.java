/*
 * Reads a game screenshot into a board grid, a rack and a list of unresolved tiles, all stored in
 * fields inherited from BaseRecognizer. The recognize method loads letter templates and passes
 * them to BoardReader. It then tries to settle each unknown board tile by choosing between two
 * look-alike letters with the application's WordSolver. Next, RackReader reads the rack, using the
 * board's top edge and pixel size from BoardReader. Finally, the board geometry is copied, and an
 * exception is thrown if the board or the rack is missing.
 */
package com.sytetor.snapcheats.scrabblego.screenshot.board;

import android.content.Context;
import android.graphics.Bitmap;

import com.sytetor.snapcheats.common.solver.WordSolver;
import com.sytetor.snapcheats.scrabblego.SnapAssistScrabbleGoApplication;
import com.sytetor.snapcheats.scrabblego.screenshot.BaseRecognizer;
import com.sytetor.snapcheats.scrabblego.screenshot.LetterResolver;
import com.sytetor.snapcheats.scrabblego.screenshot.LetterTemplate;
import com.sytetor.snapcheats.scrabblego.screenshot.ScreenshotSettings;
import com.sytetor.snapcheats.scrabblego.screenshot.TemplateLoader;
import com.sytetor.snapcheats.scrabblego.screenshot.UnknownTile;

import java.util.List;

import common.game.board.model.tile.Square;

/**
 * A scanner which detects a Scrabble Go! board, rack, and various pieces of state
 * information from a screen shot.
 */
public class BoardRecognizer extends BaseRecognizer {

    protected TileReader tileReader = null;
    protected TileFinder tileFinder = null;
    protected BoardReader boardReader = null;
    protected RackReader rackReader = null;

    public BoardRecognizer(Context context) {
        super(context);
        tileReader = new TileReader();
        tileFinder = new TileFinder();
        // BoardReader gets the TileReader built just above and RackReader gets the TileFinder, so
        // each reader works through one helper instance owned by this recognizer.
        boardReader = new BoardReader(context, tileReader);
        rackReader = new RackReader(context, tileFinder);
    }

    @Override
    public void recognize(Bitmap image, ScreenshotSettings settings, float imageScale) throws Exception {
        // Templates from the ratio file are placed ahead of the defaults.
        // TileReader.bestMatchLetter keeps the earlier template on a tie, so wherever that method
        // sees this list, the ratio-file templates win ties.
        List<LetterTemplate> templates = TemplateLoader.loadTemplates(context, "scrabble_go_ratios.txt");
        templates.addAll(TemplateLoader.loadDefaultTemplates(context));
        boardRead = true;
        // Every later read of boardReader state (smallBoard, unknown tiles, top, left,
        // boardPixels) happens after this call.
        board = boardReader.readBoard(image, templates, imageScale);
        smallBoard = boardReader.isSmallBoard();

        // Attempt to fill in missing letters
        Square square = null;
        for (UnknownTile unknownTile : boardReader.getUnknownTiles()) {
            if (unknownTile.needsLetter) {
                char defLetter = board[unknownTile.row][unknownTile.col].defaultLetter;
                WordSolver wordSolver = ((SnapAssistScrabbleGoApplication) context.getApplicationContext()).getWordSolver();
                // The default letter picks a look-alike pair to test. For example, a defaultLetter
                // of 'P' asks LetterResolver to choose between 'R' and 'P'.
                switch (defLetter) {
                    case 'E':
                    case 'F': square = LetterResolver.resolveLetter(wordSolver, unknownTile, 'E', 'F', board, smallBoard); break;
                    case 'O': square = LetterResolver.resolveLetter(wordSolver, unknownTile, 'C', 'O', board, smallBoard); break;
                    case 'C': square = LetterResolver.resolveLetter(wordSolver, unknownTile, 'C', 'O', board, smallBoard); break;
                    case 'R': square = LetterResolver.resolveLetter(wordSolver, unknownTile, 'R', 'P', board, smallBoard); break;
                    case 'P': square = LetterResolver.resolveLetter(wordSolver, unknownTile, 'R', 'P', board, smallBoard); break;
                    case 'I': square = LetterResolver.resolveLetter(wordSolver, unknownTile, 'I', 'L', board, smallBoard); break;
                    case 'L': square = LetterResolver.resolveLetter(wordSolver, unknownTile, 'I', 'L', board, smallBoard); break;
                    // Resetting to null stops a square resolved for an earlier tile from being
                    // written into this tile's cell.
                    default: square = null;
                }
                // A tile that cannot be resolved stays unknown, and a resolved square replaces the
                // board cell.
                if (square == null) {
                    unknownTiles.add(unknownTile);
                } else {
                    board[unknownTile.row][unknownTile.col] = square;
                }
            } else {
                unknownTiles.add(unknownTile);
            }
        }

        // Detect the rack
        rack = rackReader.readRack(
                image, templates,
                boardReader.top, boardReader.top + boardReader.boardPixels, boardReader.boardPixels,
                imageScale);
        // Rack unknowns are appended after all board unknowns.
        unknownTiles.addAll(rackReader.getUnknownTiles());

        boardLeft = boardReader.left;
        boardTop = boardReader.top;
        boardPixels = boardReader.boardPixels;

        // make sure both board and rack found
        if (board == null || rack == null) {
            // The exception is raised only after the geometry fields have been assigned.
            throw new RecognitionException();
        }
    }

    public Bitmap preprocess(Bitmap image, ScreenshotSettings settings, float imageScale) throws Exception {
        return boardReader.cropBoard(image, imageScale);
    }

}
