/*
 * Lays puzzle texts out on a PuzzleBoard and checks the grid through toString, where each row has
 * 17 cells and '#' marks a cell the text does not use; it also checks the state each cell starts
 * in. Cell n is in row n / 17, column n % 17.
 */
package app.puzzle;

import static org.junit.Assert.*;

import com.solvalin.ruletafree.control.puzzle.Puzzle;

import org.junit.Test;

/**
 * Uses the digit alphabet "..", the one whose letters are not blank.
 */
public class PuzzleBoardTest {
    /**
     * An unused row: 17 cells of '#'.
     */
    private static final String EMPTY = "#################\n";

    private static String layout(String text) {
        // The board and the puzzle get the same alphabet; place must accept the puzzle or the
        // layout means nothing.
        PuzzleBoard board = new PuzzleBoard("..");
        assertTrue(board.place(new Puzzle("..", 1, 0, true, "", "", "", text, 0, "", "")));
        return board.toString();
    }

    @Test
    public void linesAreCentredInRowsByCount() {
        // Words share a line while they fit in 17 cells, and lines are centred with any odd cell
        // on the right: 17 - 5 = 12 gives 6 and 6, and 17 - 10 = 7 gives 3 and 4. One or two lines
        // start on the second row; three or four start on the first.
        assertEquals(EMPTY + "######12345######\n" + EMPTY + EMPTY, layout("12345"));
        assertEquals(EMPTY + "###1234567890####\n" + "###1234567890####\n" + EMPTY,
                layout("1234567890 1234567890"));
        assertEquals("####111111111####\n" + "####222222222####\n" + "####333333333####\n" + EMPTY,
                layout("111111111 222222222 333333333"));
        String l16 = "1111111111111111";
        assertEquals((l16 + "#\n").repeat(4), layout(l16 + " " + l16 + " " + l16 + " " + l16));
        // Lines are measured upper-cased: five ß take ten cells.
        assertEquals(EMPTY + "###SSSSSSSSSS####\n" + "###12345678901###\n" + EMPTY, layout("\u00df\u00df\u00df\u00df\u00df 12345678901"));
    }

    @Test
    public void lettersStartHiddenOthersExposedSpacesDisabled() {
        PuzzleBoard board = new PuzzleBoard("..");
        // "1-2 3" takes 5 cells, centred from column 6 of the second row, so it fills cells 23 to
        // 27; cells 22 and 28 are the padding on either side.
        board.place(new Puzzle("..", 1, 0, true, "", "", "", "1-2 3", 0, "", ""));
        PuzzleCell.CellState[] expected = {PuzzleCell.CellState.Disabled, PuzzleCell.CellState.Hidden,
                PuzzleCell.CellState.Exposed, PuzzleCell.CellState.Hidden, PuzzleCell.CellState.Disabled,
                PuzzleCell.CellState.Hidden, PuzzleCell.CellState.Disabled};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("cell " + (22 + i), expected[i], board.getCell(22 + i).getState());
        }
    }
}
