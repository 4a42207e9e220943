/*
 * Board of four rows of 17 cells used to lay out puzzle text and track guesses. place upper-cases
 * the text, and canFillPuzzle tries one line, then two, three and four, wrapping with LineWrapper
 * and centring each line in its row. findLetterPositions reveals guessed letters row by row and
 * returns board-wide indices, which getCell maps back to a row and column. The progress checks add
 * up each row's hidden and exposed counters, which fillWord and revealLetters keep.
 */
package app.puzzle;

import com.solvalin.ruletafree.control.puzzle.Puzzle;

import net.soltelix.libgdxutil.game.DirectedGame;

import utils.Alphabet;
import utils.LineWrapper;

import java.util.ArrayList;

public class PuzzleBoard {
    public static final String TAG = "g5.a";
    /**
     * Board index = row × NUM_CELLS_PER_ROW + column; getCell and findLetterPositions both rely on
     * this, giving indices 0 to 67.
     */
    private PuzzleRow[] rows = new PuzzleRow[4];
    private String languageCode;

    public PuzzleBoard(String lang) {
        languageCode = lang;
        for (int i = 0; i < rows.length; ++i)
            rows[i] = new PuzzleRow(lang);
    }

    /**
     * Lays the puzzle text over up to four rows, checking if it fits
     */
    private boolean canFillPuzzle(String puz) {
        // Each row is cleared first, so rows the chosen layout does not use stay disabled.
        for (PuzzleRow row : rows)
            row.reset();

        LineWrapper lineWrapper = new LineWrapper();
        // Already the perfect size
        if (rows[1].fillWord(puz))
            return true;

        // Only two rows
        if (lineWrapper.wrap(puz, PuzzleRow.NUM_CELLS_PER_ROW)) {
            // Only the remainder is checked for fit; the first line is written after it, once the
            // two-line layout is settled.
            String firstLine = lineWrapper.getFirstLine();
            String secondLine = lineWrapper.getRemainder();
            if (rows[2].fillWord(secondLine)) {
                rows[1].fillWord(firstLine);
                return true;
            }

            //Three rows
            if (lineWrapper.wrap(puz, PuzzleRow.NUM_CELLS_PER_ROW)) {
                // The text is wrapped again from the start, and the remainder is split once more
                // into a second and third line for rows 0 to 2.
                firstLine = lineWrapper.getFirstLine();
                if (lineWrapper.wrap(lineWrapper.getRemainder(), PuzzleRow.NUM_CELLS_PER_ROW)) {
                    String secondLine2 = lineWrapper.getFirstLine();
                    String thirdLine = lineWrapper.getRemainder();
                    if (rows[2].fillWord(thirdLine)) {
                        rows[0].fillWord(firstLine);
                        rows[1].fillWord(secondLine2);
                        return true;
                    }
                    // check 4 rows configuration
                    if (lineWrapper.wrap(thirdLine, PuzzleRow.NUM_CELLS_PER_ROW)) {
                        // Four-line layout: the third line is split again, its first part going to
                        // row 2 and the rest to row 3.
                        String last = lineWrapper.getFirstLine();
                        String fourth = lineWrapper.getRemainder();
                        if (rows[3].fillWord(fourth)) {
                            rows[0].fillWord(firstLine);
                            rows[1].fillWord(secondLine2);
                            rows[2].fillWord(last);
                            return true;
                        }
                    }

                }
            }

        }
        // On false every row is still in its reset state: a fillWord that fails leaves its row
        // unchanged, and rows are written only after the last fit check passes.
        return false;
    }

    public Alphabet getLanguage() {
        return Alphabet.alphabets.get(languageCode);
    }

    public PuzzleCell getCell(int i) {
        if (i >= rows.length * PuzzleRow.NUM_CELLS_PER_ROW) return null;
        if (i < 0) return null;
        // Example: i = 40 gives row 40 / 17 = 2 and col 40 − 34 = 6.
        int row = i / PuzzleRow.NUM_CELLS_PER_ROW;
        int col = i - row * PuzzleRow.NUM_CELLS_PER_ROW;

        return rows[row].getCell(col);
    }

    public float getRevealedRatio() {
        float totalCells = 0;
        float exposedCells = 0;
        for (PuzzleRow row : rows) {
            // The hidden count is the number of letter cells set at fill time and does not fall as
            // letters are revealed, so it works as the total.
            totalCells += row.getHiddenCount();
            exposedCells += row.getExposedCount();
        }
        // With no letter cells on the board this is 0/0, which is NaN in float arithmetic.
        return exposedCells / totalCells;
    }

    public boolean isComplete() {
        int totalCells = 0;
        int exposedCells = 0;
        for (PuzzleRow row : rows) {
            totalCells += row.getHiddenCount();
            exposedCells += row.getExposedCount();
        }
        // Also true when the board has no letter cells, since both sums are then 0.
        return (exposedCells == totalCells);
    }

    public Boolean checkNoConsonantsLeft() {
        Alphabet language = getLanguage();
        for (PuzzleRow rp : rows)
            for (int j = 0; j < rp.NUM_CELLS_PER_ROW; ++j)
                if (rp.getCell(j).getState() != PuzzleCell.CellState.Exposed) {
                    // Cells cleared by reset hold null and are skipped; the method returns false
                    // at the first consonant still unrevealed.
                    Character c = rp.getCell(j).getCharacter();
                    if (c == null)
                        continue;
                    if (language.isConsonant(c)) {
                        DirectedGame.getLogger().log(TAG, "Still one consonant available at least: " + c);
                        return false;
                    }
                }
        DirectedGame.getLogger().log(TAG, "No consonants left");
        return true;
    }

    /**
     * Places the puzzle text on the board
     *
     * @param target target puzzle
     * @return true if it fits on the board
     */
    public boolean place(Puzzle target) {
        // Upper-cased first, so lines are measured as the rows will hold them.
        if (canFillPuzzle(target.getPuzzle().toUpperCase())) {
            // On false the board is left with every row reset.
            return true;
        }
        return false;
    }

    public ArrayList<Integer> findLetterPositions(String value) {
        char[] valueChars = value.toCharArray();
        ArrayList<Integer> positions = new ArrayList<>();
        int linearOffset = 0;
        for (PuzzleRow row : rows) {
            // revealLetters gives column indices within the row; adding linearOffset turns them
            // into board indices, e.g. column 3 of row 1 becomes 20. Only hidden cells are
            // exposed, so repeating a guess adds no positions.
            ArrayList<Integer> rowPos = row.revealLetters(valueChars);
            for (Integer r : rowPos)
                positions.add(r + linearOffset);
            linearOffset += PuzzleRow.NUM_CELLS_PER_ROW;

        }

        return positions;
    }

    public String toString() {
        // One line per row: # for disabled cells, lower case for hidden ones, upper case for
        // exposed ones.
        StringBuilder buffer = new StringBuilder();
        for (PuzzleRow puzzleRow : rows) {
            buffer.append(puzzleRow.toString());
            buffer.append("\n");
        }
        return buffer.toString();
    }
}
