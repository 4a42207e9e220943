/*
 * Holds the four-row letter board for one puzzle and steps through the puzzle ids stored in the
 * database for Settings.lang. The constructor positions itself at Settings.lastPanel. Next() then
 * fetches each panel, counts the one being left as done and lays the new text out with SetText,
 * skipping any text that cannot fit. Layout goes through StringSplitter, which cuts at the last
 * space within a width, and PanelRow, which centres one line in its cells. The reveal methods move
 * cells from enabled to active, and IsSolved and GetSolvedRatio read those states.
 */
package net.soltelix.ruletaafortunadacore;

import android.content.Context;

import java.util.List;

public class Panel {
	
	/**
	 * Cell state: disabled holds no letter of the current text, enabled holds a letter not yet
	 * revealed, and active holds a revealed letter.
	 */
	public static class PanelCell {

		public PanelCell() {
			state = CellState.disabled;
			letter = 0;
		}
		enum CellState {disabled, enabled, active};
		public CellState state;
		public char letter;
		
	}
	
	public static class StringSplitter {
		
		public StringSplitter() {
			text = "";
			left = "";
			right = "";
			cutPos = -1;
			success = false;
		}
		public StringSplitter(String text) {
			this.text = text;
			left = "";
			right = "";
			cutPos = -1;
			success = false;
		}
		public StringSplitter(String text, int maxSize) {
			this.text = text;
			left = "";
			right = "";
			cutPos = -1;
			success = false;
			Split(maxSize);
		}
		public String text;
		public String left;
		public String right;
		public int cutPos;
		public boolean success;
		
		public boolean Split(String str, int maxSize) {
			this.text = str;
			return Split(maxSize);
		}
		
		/**
		 * Searches downward from index maxSize for the last space and cuts there, dropping the
		 * space itself. Text shorter than maxSize goes whole into left with no cut. For example,
		 * with maxSize 14, "THE QUICK BROWN FOX" finds the space at 9, giving left "THE QUICK" and
		 * right "BROWN FOX". Returns false when no space is found above index 0.
		 */
		public boolean Split(int maxSize) {
			boolean rtn = false;
			success = false;
			cutPos = -1;
			if (text.length() < maxSize) {
				left = text;
				rtn = true;
				success = true;
			} else {
				int pos = maxSize;
				while (pos > 0) {
					if (text.substring(pos, pos+1).compareTo(" ") == 0) {
						cutPos = pos;
						break;
					}
					pos--;
				}
				if (cutPos != -1) {
					left = text.substring(0, cutPos);
					right = text.substring(cutPos+1);
					rtn = true;
					success = true;
				}
			}
			return rtn;
		}
	}

	public static class PanelRow {
		
		public PanelCell[] cells;
		
		public PanelRow(int cellCount) {
			cells = new PanelCell[cellCount];
			for (int i = 0; i < cellCount; i++) {
				cells[i] = new PanelCell();
			}
		}

		/**
		 * Upper-cases the text and centres it: the start cell is (cells - length) / 2, so "THE
		 * QUICK" in 14 cells starts at cell 2. Spaces leave their cell disabled. Text longer than
		 * the row returns false without touching the row; otherwise the row is cleared first.
		 */
		public boolean SetText(String text) {
			boolean rtn = false;
			if (text.length() <= cells.length) {
				char[] chars = text.toUpperCase().toCharArray();
				Clear();
				int pos = (cells.length-chars.length) / 2;
				for (int i = 0; i < chars.length; i++) {
					if (chars[i] != ' ') {
						cells[pos].state = PanelCell.CellState.enabled;
						cells[pos].letter = chars[i];
					}
					pos++;
				}
				rtn = true;
			}
			return rtn;
		}
		
		/**
		 * Only states are reset; letters stay in the cells, but every reveal and check method
		 * ignores cells that are disabled.
		 */
		public void Clear() {
			for (int i = 0; i < cells.length; i++) {
				cells[i].state = PanelCell.CellState.disabled;
			}
		}

	}

	// Public members
	public static final int left = 330;
	public static final int top = 10;
	public PanelRow[] rows;
    // Private members
	private Context context;
    private LuckiestWheelDataBase db;
    private List<Integer> panels;
	private DataBasePanel currentPanel;
	private int currentPanelPos;
	
	public Panel(Context context) {
		this.context = context;
		db = new LuckiestWheelDataBase(this.context);
		panels = db.getMixedPanels(Settings.lang);
		// Next() needs at least one id, so an empty list for the language stops construction here.
		if (panels.size() == 0) {
			int pcount = db.getPanelCount();
			throw new RuntimeException("Panels size is 0. pcount=("+pcount+") Settings.lang=("+Settings.lang+")");
		}
		// Rows 0 and 3 have 12 cells and rows 1 and 2 have 14; SetText's split widths rely on
		// these sizes.
		rows = new PanelRow[4];
		rows[0] = new PanelRow(12);
		rows[1] = new PanelRow(14);
		rows[2] = new PanelRow(14);
		rows[3] = new PanelRow(12);
		currentPanel = null;
		currentPanelPos = -1;
		// Starts one position before the saved last panel so the first Next() lands on it again;
		// if the id is absent, -1 makes Next() start at index 0.
		for (int i = 0; i < panels.size(); i++) {
			if (panels.get(i) == Settings.lastPanel) {
				currentPanelPos = i-1;
				break;
			}
		}
		Next();
	}
	
	/**
	 * Advances circularly through the id list and counts the panel being left as done in the
	 * database (none on the first call). It keeps going until a panel's text fits the board, then
	 * stores that id in Settings.lastPanel, saves it and returns it.
	 */
	public int Next() {
		boolean success = false;
		while (!success) {
			currentPanelPos++;
			if (currentPanelPos >= panels.size()) {
				currentPanelPos = 0;
			}
			if (currentPanel != null) {
				currentPanel.done++;
				db.updatePanelDone(currentPanel);
			}
			currentPanel = db.getPanel(panels.get(currentPanelPos), Settings.lang);
			success = SetText(currentPanel.panel);
		}
		Settings.lastPanel = currentPanel.getId();
		Settings.save(context);
		return currentPanel.getId();
	}
	
	/**
	 * Tries layouts from fewest rows up: the whole text in row 1; two lines in rows 1 and 2 cut at
	 * width 14; three lines with a first cut at 12 for row 0, then 14 for rows 1 and 2; four lines
	 * using row 3 for the rest. All rows are cleared first, and every false path fails before any
	 * row is filled, so a false result leaves the board empty.
	 */
	public boolean SetText(String text) {
		boolean rtn = true;
		for (int i = 0; i < 4; i++) {
			rows[i].Clear();
		}
		StringSplitter splt = new StringSplitter();
		if (!rows[1].SetText(text)) {
			String t1, t2, t3, t4;
			if (splt.Split(text, 14)) {
				t1 = splt.left;
				t2 = splt.right;
				// In the two-line case the cut at 14 leaves at most 14 characters for row 1, so
				// only the remainder needs checking.
				if (!rows[2].SetText(t2)) {
					// For three or four lines the first line goes to 12-cell row 0, so the text is
					// cut again from the start at 12.
					if (splt.Split(text, 12)) {
						t1 = splt.left;
						t2 = splt.right;
						if (splt.Split(t2, 14)) {
							t2 = splt.left;
							t3 = splt.right;
							// This call both tests the third line and, on success, fills row 2
							// with it.
							if (!rows[2].SetText(t3)) {
								if (splt.Split(t3, 14)) {
									t3 = splt.left;
									t4 = splt.right;
									// Row 3 has 12 cells, so the fourth line must be at most 12
									// characters.
									if (rows[3].SetText(t4)) {
										rows[0].SetText(t1);
										rows[1].SetText(t2);
										rows[2].SetText(t3);
									} else {
										rtn = false;
									}
								} else {
									rtn = false;
								}
							} else {
								rows[0].SetText(t1);
								rows[1].SetText(t2);
							}
						} else {
							rtn = false;
						}
					} else {
						rtn = false;
					}
				} else {
					rows[1].SetText(t1);
				}
			} else {
				rtn = false;
			}
		}
		return rtn;
	}
	
	public String GetText() {
		return currentPanel.panel;
	}
	public String GetSubject() {
		return currentPanel.subject;
	}
	public String GetAuthor() {
		return currentPanel.author;
	}
	public int GetId() {
		return currentPanel.getId();
	}
	
	/**
	 * Reveals every hidden cell holding the letter and returns how many there were. Cells already
	 * active are not counted, so a repeated letter returns 0. Letters are stored upper-case, so
	 * the letter must be upper-case to match.
	 */
	public int EnableLetter(char letter) {
		int rtn = 0;
		for (int i = 0; i < rows.length; i++) {
			PanelRow row = rows[i];
			for (int j = 0; j < row.cells.length; j++) {
				PanelCell cell = row.cells[j];
				if (cell.state == PanelCell.CellState.enabled && cell.letter == letter) {
					cell.state = PanelCell.CellState.active;
					rtn++;
				}
			}
		}
		return rtn;
	}
	
	/**
	 * The panel is solved when no cell is still enabled; revealed and empty cells don't count.
	 */
	public boolean IsSolved() {
		boolean rtn = true;
		for (int i = 0; i < rows.length; i++) {
			PanelRow row = rows[i];
			for (int j = 0; j < row.cells.length; j++) {
				PanelCell cell = row.cells[j];
				if (cell.state == PanelCell.CellState.enabled) {
					rtn = false;
				}
			}
		}
		return rtn;
	}
	
	/**
	 * True when every hidden letter is one of AEIOU, and also when nothing is hidden.
	 */
	public boolean OnlyVocals() {
		boolean rtn = true;
		for (int i = 0; i < rows.length; i++) {
			PanelRow row = rows[i];
			for (int j = 0; j < row.cells.length; j++) {
				PanelCell cell = row.cells[j];
				if (cell.state == PanelCell.CellState.enabled) {
					if (!"AEIOU".contains(Character.toString(cell.letter))) {
						rtn = false;
					}
				}
			}
		}
		return rtn;
	}
	
	public void ActiveCells() {
		for (int i = 0; i < rows.length; i++) {
			PanelRow row = rows[i];
			for (int j = 0; j < row.cells.length; j++) {
				PanelCell cell = row.cells[j];
				if (cell.state == PanelCell.CellState.enabled) {
					cell.state = PanelCell.CellState.active;
				}
			}
		}
	}
	public void ActiveConsonants() {
		for (int i = 0; i < rows.length; i++) {
			PanelRow row = rows[i];
			for (int j = 0; j < row.cells.length; j++) {
				PanelCell cell = row.cells[j];
				if (cell.state == PanelCell.CellState.enabled) {
					if (!"AEIOU".contains(Character.toString(cell.letter))) {
						cell.state = PanelCell.CellState.active;
					}
				}
			}
		}
	}
	
	/**
	 * Gives the share of letter cells revealed: 3 active and 9 enabled give 3 / 12 = 0.25. With no
	 * letter cells the float division is 0 / 0, giving NaN.
	 */
	public float GetSolvedRatio() {
		int hiddenCount = 0, activeCount = 0;
		for (int i = 0; i < rows.length; i++) {
			PanelRow row = rows[i];
			for (int j = 0; j < row.cells.length; j++) {
				PanelCell cell = row.cells[j];
				if (cell.state == PanelCell.CellState.enabled) {
					hiddenCount++;
				} else if (cell.state == PanelCell.CellState.active) {
					activeCount++;
				}
			}
		}
		return (float)activeCount / (activeCount + hiddenCount);
	}
}
