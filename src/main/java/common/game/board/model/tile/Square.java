package common.game.board.model.tile;

import com.sytetor.snapcheats.common.solver.BonusType;

/**
 * One board square or rack slot. letter is ' ' when empty, '?' when a tile is there but its letter
 * is unknown, and '.' for a blank rack tile. blank marks a placed blank tile, which scores 0.
 * defaultLetter is the letter the reader saw before any look-alike letter was resolved.
 */
public class Square {
    public char letter = ' ';
    public BonusType bonus = BonusType.NO_BONUS;
    public boolean blank = false;
    public char defaultLetter = ' ';

    public Square() {
    }

    public Square(Square other) {
        letter = other.letter;
        bonus = other.bonus;
        blank = other.blank;
        defaultLetter = other.defaultLetter;
    }
}
