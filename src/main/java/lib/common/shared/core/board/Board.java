package lib.common.shared.core.board;

import common.game.board.model.tile.Square;

/**
 * A game position: the squares indexed [row][column], the player's rack, and whether the board is
 * the 11x11 alternate grid rather than the standard 15x15 one.
 */
public class Board {
    private final Square[][] squares;
    private final Square[] rack;
    private final boolean alternateGrid;

    public Board(Square[][] squares, Square[] rack, boolean alternateGrid) {
        this.squares = squares;
        this.rack = rack;
        this.alternateGrid = alternateGrid;
    }

    /**
     * A deep copy, so a search may change its squares without touching the original.
     */
    public Board(Board other) {
        squares = new Square[other.squares.length][];
        for (int r = 0; r < squares.length; r++) {
            squares[r] = new Square[other.squares[r].length];
            for (int c = 0; c < squares[r].length; c++) {
                squares[r][c] = new Square(other.squares[r][c]);
            }
        }
        rack = new Square[other.rack.length];
        for (int i = 0; i < rack.length; i++) {
            rack[i] = new Square(other.rack[i]);
        }
        alternateGrid = other.alternateGrid;
    }

    public Square[][] getSquares() {
        return squares;
    }

    public Square[] getRack() {
        return rack;
    }

    public boolean isAlternateGrid() {
        return alternateGrid;
    }
}
