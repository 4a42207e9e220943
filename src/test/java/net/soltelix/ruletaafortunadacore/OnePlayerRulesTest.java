/*
 * Checks the rule objects directly, without screens: the wheel's reward at given angles, key hit
 * areas of the English and Spanish keyboards as keys lock and unlock, how Panel lays text out over
 * four rows and reveals letters, and the top ten kept by LuckiestWheelDataBase. The panel test
 * saves an English panel first, so Settings.lang and Settings.lastPanel must point at it before
 * the Panel is built.
 */
package net.soltelix.ruletaafortunadacore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the one-player game rests on: wheel, keyboards, panel board and top ten. */
@RunWith(RobolectricTestRunner.class)
public class OnePlayerRulesTest {
	final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The wheel is launched with the same angle twice. The first Rotate returns true and the
	 * second false, so the wheel has settled on that angle before its reward is read.
	 */
	static String rewardAt(float angle) {
		Wheel wheel = new Wheel();
		wheel.Launch(angle, angle);
		assertTrue(wheel.Rotate());
		assertFalse(wheel.Rotate());
		return wheel.reward.type + " " + wheel.reward.amount;
	}

	@Test
	public void wheelRewardsByAngle() {
		// The edges are 351, which is still money 600, and 352, which wraps to bankrupt, as 1 is
		// too.
		assertEquals("Bankrupt 0.0", rewardAt(1));
		assertEquals("Money 900.0", rewardAt(15));
		assertEquals("TimeMul 0.5", rewardAt(135));
		assertEquals("Money 5000.0", rewardAt(195));
		assertEquals("TimeMul 2.0", rewardAt(300));
		assertEquals("Money 600.0", rewardAt(351));
		assertEquals("Bankrupt 0.0", rewardAt(352));
	}

	@Test
	public void englishKeyboardHitAreas() {
		Keyboard k = new KeyboardEnglish();
		// 0 means no key is available there. The grid steps 88 px from 48,256 with nine keys to a
		// row, so 'I' (index 9) lands at 48,344 and 'Z' (26) at 752,432.
		assertEquals(0, k.GetTouchedKey(48, 256)); // the comodín starts locked
		k.EnableAll();
		assertEquals(Keyboard.resolv, k.GetTouchedKey(48, 256));
		assertEquals('A', k.GetTouchedKey(136, 256));
		assertEquals('I', k.GetTouchedKey(48, 344));
		assertEquals('Z', k.GetTouchedKey(752, 432));
		assertEquals(0, k.GetTouchedKey(400, 100));
		k.SetKeyUsed('B');
		k.DisableVocals();
		// B is used and vowels are disabled, so both taps return 0.
		assertEquals(0, k.GetTouchedKey(224, 256));
		assertEquals(0, k.GetTouchedKey(136, 256));
		k.EnableVocals();
		k.SetConsonantsUsed();
		assertEquals('A', k.GetTouchedKey(136, 256));
		// Once every consonant is used, only vowels answer; Z and the comodín return 0.
		assertEquals(0, k.GetTouchedKey(752, 432));
		assertEquals(0, k.GetTouchedKey(48, 256));
	}

	@Test
	public void spanishKeyboardHitAreas() {
		Keyboard k = new KeyboardSpanish();
		// The Spanish comodín sits a row higher at y 168, and Ñ takes a place in the alphabet. Key
		// 15's rectangle is 81 px square, so there are 7 px gaps on an 88 px step.
		assertEquals(0, k.GetTouchedKey(48, 168));
		k.SetResolvState(Keyboard.KeyState.Enabled);
		assertEquals(Keyboard.resolv, k.GetTouchedKey(48, 168));
		assertEquals('A', k.GetTouchedKey(48, 256));
		assertEquals('Ñ', k.GetTouchedKey(488, 344));
		assertEquals('Z', k.GetTouchedKey(752, 432));
		assertEquals(new android.graphics.Rect(448, 304, 529, 385), k.GetKeyRect(15));
	}

	static String row(Panel.PanelRow row) {
		StringBuilder s = new StringBuilder();
		for (Panel.PanelCell c : row.cells)
			s.append(c.state == Panel.PanelCell.CellState.disabled ? '.' : c.state == Panel.PanelCell.CellState.active ? c.letter : '#');
		return s.toString();
	}

	@Test
	public void panelLayoutAndLetterReveal() {
		Settings.lang = "en";
		// With English and lastPanel 0, the new Panel loads the panel just saved, wrapped at
		// spaces over the two middle rows.
		Settings.lastPanel = 0;
		new LuckiestWheelDataBase(context).savePanel(DataBasePanel.createFromString("1:en:t:Saying:BETTER LATE THAN NEVER:Team"));
		Panel panel = new Panel(context);
		String[] rows = new String[4];
		for (int i = 0; i < 4; i++) rows[i] = row(panel.rows[i]);
		assertArrayEquals(new String[] {"............", ".######.####..", "..####.#####..", "............"}, rows);
		assertTrue(panel.SetText("THE WALL OF CHINA IS VERY LONG"));
		for (int i = 0; i < 4; i++) rows[i] = row(panel.rows[i]);
		assertArrayEquals(new String[] {"###.####.##.", "#####.##.####.", ".....####.....", "............"}, rows);
		// A 16-letter word fits no row, so SetText refuses it.
		assertFalse(panel.SetText("ABCDEFGHIJKLMNOP"));
		assertTrue(panel.SetText("Elephant"));
		// Returns how many cells it revealed; a second E reveals nothing. Two of the eight letters
		// gives 0.25.
		assertEquals(2, panel.EnableLetter('E'));
		assertEquals(0, panel.EnableLetter('E'));
		assertEquals(0.25f, panel.GetSolvedRatio(), 0);
		assertEquals("...E#E#####...", row(panel.rows[1]));
		// Revealing all consonants leaves only the vowels A and E, and E is already out, so one
		// more A solves the panel.
		panel.ActiveConsonants();
		assertTrue(panel.OnlyVocals());
		assertFalse(panel.IsSolved());
		assertEquals(1, panel.EnableLetter('A'));
		assertTrue(panel.IsSolved());
	}

	@Test
	public void scoreRankingInTopTen() {
		LuckiestWheelDataBase db = new LuckiestWheelDataBase(context);
		// addScore returns the new index or -1. Zero does not enter even an empty table, and a tie
		// ranks after the equal score.
		assertEquals(-1, db.addScore(0));
		assertEquals(0, db.addScore(500));
		assertEquals(0, db.addScore(900));
		assertEquals(2, db.addScore(500)); // a tie goes after the equal score
		for (int i = 1; i <= 7; i++) db.addScore(100 * i);
		assertArrayEquals(new int[] {900, 700, 600, 500, 500, 500, 400, 300, 200, 100}, db.getScores());
		assertEquals(-1, db.addScore(100));
		// With the table full, 100 ties the last and is dropped, while 150 takes index 9 and
		// pushes the old 100 out.
		assertEquals(9, db.addScore(150));
		assertEquals(150, Settings.getScores(context)[9]);
	}
}
