package app.puzzle;

import app.puzzle.PuzzleCell.CellState;

import java.util.ArrayList;

public class PuzzleRow {

	/**
	 * Four of these rows make up the board.
	 */
	public static final int NUM_CELLS_PER_ROW = 17;

	private PuzzleCell[] cells = null;

	private float hiddenCount = 0;
	private float exposedCount = 0;

	public PuzzleRow(String language) {
		cells = new PuzzleCell[NUM_CELLS_PER_ROW];

		for (int i = 0; i < NUM_CELLS_PER_ROW; ++i)	{
			cells[i] = new PuzzleCell(language);
		}
	}

	public void reset() {
		hiddenCount = 0;
		exposedCount = 0;
		for (int i = 0; i < cells.length; ++i) {
			cells[i].setCharacter(null);
			cells[i].setState(CellState.Disabled);
		}
	}

	public boolean fillWord(String line) {
		// Adapt the string if necessary
		char[] c = line.toUpperCase().toCharArray();

		// Text that is too long once upper-cased (ß gives SS) returns false before reset, leaving
		// the row unchanged.
		if (c.length > cells.length)
			return false;

		// Clear the cells
		reset();

		// Prepare centering
		int index = (cells.length - c.length) / 2;
		// Centers the text: 5 letters start at (17 - 5) / 2 = 6 and fill cells 6 to 10; an odd
		// spare, as with 4 letters, leaves the extra cell on the right.
		for (int i = 0; i < c.length; ++i) {
			cells[index].setCharacter(c[i]);
			index++;
		}

		// Setup needed required counters
		hiddenCount = 0;
		// Only Hidden cells are counted, so characters that start Exposed are in neither count.
		exposedCount = 0;
		for (PuzzleCell cell : cells) {
			if (cell.getState() == CellState.Hidden)
				hiddenCount += 1;
		}

		return true;
	}

	public PuzzleCell getCell(int index) {
		return cells[index];
	}

	/**
	 * Count of successfully revealed characters
	 */
	public float getExposedCount() {
		return exposedCount;
	}

	/**
	 * Count of hidden characters
	 */
	public float getHiddenCount() {
		return hiddenCount;
	}

	/**
	 * Exposes the positions in the row indicated by the character list
	 * 
	 * @param letters
	 * @return index of the revealed letters.
	 */
	public ArrayList<Integer> revealLetters(char[] letters) {
		ArrayList<Integer> positions = new ArrayList<Integer>();
		// A single call can reveal several letters; cells that are already exposed are skipped, so
		// no cell is counted twice.
		for (char s : letters) {
			int index = 0;
			for (PuzzleCell cell : cells) {
				if (cell.getState() == CellState.Hidden
						&& cell.isMatchingGuess(s)) {
					cell.setState(CellState.Exposed);
					positions.add(index);
				}
				index++;
			}
		}
		// Only exposures made through this method raise the count that PuzzleBoard compares
		// against hiddenCount.
		exposedCount += positions.size();
		return positions;
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		for (PuzzleCell cell : cells) {
			if (buffer.length() == 0)
				buffer.append(cell.toString());
			else
				buffer.append(cell.toString());
		}
		return buffer.toString();
	}

}
