package com.sytetor.snapcheats.scrabblego.screenshot;

import com.sytetor.snapcheats.common.solver.WordSolver;

import common.game.board.model.tile.Square;

/**
 * Picks between two look-alike letters for a board tile that could not be read, by the words each
 * would make with the tiles beside it.
 */
public class LetterResolver {

    /**
     * @return A copy of the tile's square with the one letter of the pair whose words across and
     * down are all valid, or null when neither or both letters fit.
     */
    public static Square resolveLetter(WordSolver wordSolver, UnknownTile tile, char first, char second,
                                       Square[][] board, boolean smallBoard) {
        int size = smallBoard ? 11 : 15;
        boolean firstFits = fits(wordSolver, tile, first, board, size);
        if (firstFits == fits(wordSolver, tile, second, board, size)) {
            return null;
        }
        Square square = new Square(board[tile.row][tile.col]);
        square.letter = firstFits ? first : second;
        return square;
    }

    private static boolean fits(WordSolver wordSolver, UnknownTile tile, char letter, Square[][] board, int size) {
        return isWord(wordSolver, wordThrough(tile, letter, board, size, 0, 1))
                && isWord(wordSolver, wordThrough(tile, letter, board, size, 1, 0));
    }

    /**
     * A single letter forms no word, so it rules nothing out.
     */
    private static boolean isWord(WordSolver wordSolver, String word) {
        return word.length() < 2 || wordSolver.isValidWord(word);
    }

    /**
     * The run of occupied squares through the tile along (dRow, dCol), with letter on the tile.
     */
    private static String wordThrough(UnknownTile tile, char letter, Square[][] board, int size, int dRow, int dCol) {
        int row = tile.row;
        int col = tile.col;
        while (row - dRow >= 0 && col - dCol >= 0 && board[row - dRow][col - dCol].letter != ' ') {
            row -= dRow;
            col -= dCol;
        }
        StringBuilder word = new StringBuilder();
        for (; row < size && col < size; row += dRow, col += dCol) {
            boolean isTile = row == tile.row && col == tile.col;
            if (!isTile && board[row][col].letter == ' ') {
                break;
            }
            word.append(isTile ? letter : board[row][col].letter);
        }
        return word.toString();
    }
}
