/*
 * Plays the multi-player mode through the real screens by taps and swipes, reaching into
 * MultiPlayerGameScreen to steer the wheel and to read state, money and jokers. start fills the
 * shared fields d and mp, and every helper after it waits for the state the game loop should
 * reach. Reads and writes of the screen's fields are made while holding the frame buffer's
 * monitor, the lock the game loop holds. The @After method stops the driver and resets settings,
 * so each test must call start first.
 */
package net.soltelix.ruletaafortunadacore;

import static net.soltelix.ruletaafortunadacore.MultiPlayerGameScreen.GameState.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import net.soltelix.ruletaafortunadacore.MultiPlayerGameScreen.Player;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MultiPlayerGameTest {
	/**
	 * Filled by start; stop dereferences it after every test.
	 */
	GameDriver d;
	MultiPlayerGameScreen mp;

	/** Menu → Play → the players' area at y → New panel → Next player → the first spin. */
	private void start(int y) {
		GameDriver.resetSettings();
		d = new GameDriver();
		// Waits until the disclaimer's dark grey OK box is drawn inside its white border; tapping
		// it leads to the menu.
		d.waitUntil(() -> d.pixel(700, 350) == Color.DKGRAY && d.pixel(649, 299) == Color.WHITE);
		d.tap(700, 350);
		MainMenuScreen menu = d.waitFor(MainMenuScreen.class);
		d.idle(500);
		// Read after half a second of idling so the menu wheel has turned before the comparison.
		float angle = menu.rotation;
		d.tap(500, 95);
		// The selection screen's wheel goes on from the menu's angle.
		assertTrue(d.waitFor(GameSelectionScreen.class).rotation >= angle);
		// The tap's height chooses the player count: 185 gives two players and 400 gives four, as
		// the tests show.
		d.tap(550, y);
		mp = d.waitFor(MultiPlayerGameScreen.class);
		// A game holds five panels, and each solved panel lowers the count by one.
		assertEquals(5, mp.panelsLeft);
		next(NextPlayer);
		next(WheelLaunch);
	}

	/** Waits, holding the game loop's lock so that what it wrote is seen. */
	private void until(BooleanSupplier c) {
		d.waitUntil(() -> {
			synchronized (d.game.getFrameBuffer()) {
				return c.getAsBoolean();
			}
		});
	}

	private void next(MultiPlayerGameScreen.GameState then) {
		d.tap(720, 400);
		until(() -> mp.state == then);
	}

	/** Swipes the arrow and stops the wheel on a segment: 0 bankrupt, 9 ×½, 13 money 5000, 20 ×2. */
	private void spin(int segment) {
		d.swipe(430, 245, 315, 390, 100);
		until(() -> mp.state == WheelRotating);
		synchronized (d.game.getFrameBuffer()) {
			// rotation = segment × 15 puts the wheel on that segment, e.g. 13 → 195, which
			// OnePlayerRulesTest reads as money 5000. The tiny speed makes it stop within a few
			// frames, and the lock keeps the loop from running between the two writes.
			mp.world.wheel.rotation = segment * 15;
			mp.world.wheel.speed = 0.001f;
		}
		until(() -> mp.state != WheelRotating);
	}

	/** Taps a key of the English keyboard: '?' (the comodín) first, then A to Z. */
	private void key(char c) {
		// The comodín is index 0 and A is 1, nine keys to a row 88 px apart. For example, 'K' → 11
		// gives x = 2 × 88 + 48 = 224 and y = 1 × 88 + 256 = 344. The wait ends once the key
		// leaves Enabled, which shows the tap was taken.
		int i = c == '?' ? 0 : c - 'A' + 1;
		d.tap(i % 9 * 88 + 48, i / 9 * 88 + 256);
		until(() -> Keyboard.keyStates[i] != Keyboard.KeyState.Enabled);
	}

	/** The first hidden consonant of the panel, else its last hidden vowel. */
	private char hidden() {
		char c = 0;
		// A consonant, once found, is kept, since c is only replaced while unset or a vowel.
		// Vowels overwrite each other, so the last hidden vowel wins when no consonant is hidden,
		// and 0 comes back if nothing is hidden.
		for (Panel.PanelRow row : mp.world.panel.rows)
			for (Panel.PanelCell cell : row.cells)
				if (cell.state == Panel.PanelCell.CellState.enabled && (c == 0 || "AEIOU".indexOf(c) >= 0))
					c = cell.letter;
		return c;
	}

	/** A consonant the panel lacks and no one has tried. */
	private char missing() {
		// Walks up from B, skipping vowels, letters on the panel and keys already used or locked,
		// and returns the first that is left.
		for (char c = 'B'; ; c++)
			if ("AEIOU".indexOf(c) < 0 && mp.world.panel.GetText().indexOf(c) < 0 && Keyboard.keyStates[c - 'A' + 1] == Keyboard.KeyState.Enabled)
				return c;
	}

	/** The current player spins 5000s and names hidden letters, taking the comodín once it opens. */
	private void play(MultiPlayerGameScreen.GameState until) {
		while (mp.state != until) {
			// Loops until the given state, so the caller must name one the game reaches. In
			// EnterChar the comodín key is taken first while it is enabled.
			if (mp.state == WheelLaunch)
				spin(13);
			else
				key(mp.state == EnterChar && Keyboard.keyStates[0] == Keyboard.KeyState.Enabled ? '?' : hidden());
		}
	}

	@After
	public void stop() {
		d.stop();
		// Resets the static settings changed by the played game so later tests start clean.
		GameDriver.resetSettings();
	}

	@Test
	public void twoPlayersPassTurnsSpendAJokerSolveAndReachThePodium() {
		start(185);
		// The same banner path as in MainMenuTest: the second child of the content root's first
		// view.
		View ad = ((ViewGroup) ((ViewGroup) d.game.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
		assertEquals(2, mp.players.length);
		// Segment 20, the ×2, gives the player a joker here.
		spin(20);
		assertTrue(mp.players[0].joker);
		spin(13);
		// The banner goes while a letter is being chosen and comes back once the turn passes.
		d.waitUntil(() -> ad.getVisibility() == View.GONE);
		key(missing());
		// The joker is spent instead of the turn.
		assertFalse(mp.players[0].joker);
		assertEquals(0, mp.currentPlayer);
		spin(13);
		char c = hidden();
		key(c);
		int money = mp.players[0].money;
		// The reward times the letter's count, e.g. a letter found twice gives 10000.
		assertEquals(5000 * mp.world.panel.GetText().chars().filter(x -> x == c).count(), money);
		spin(13);
		key(missing());
		assertEquals(1, mp.currentPlayer);
		assertEquals(NextPlayer, mp.state);
		d.waitUntil(() -> ad.getVisibility() == View.VISIBLE);
		// Back during a game opens the leave question; the tap at 500,270 stays in the game and
		// returns to NextPlayer.
		d.back();
		until(() -> mp.state == BackToMenu);
		d.tap(500, 270);
		until(() -> mp.state == NextPlayer);
		next(WheelLaunch);
		spin(20);
		play(SolvePanel);
		// In solve mode too, a wrong letter spends the joker instead of the turn.
		key(missing());
		assertFalse(mp.players[1].joker);
		assertEquals(1, mp.currentPlayer);
		play(SolvePanel);
		int solver = mp.players[1].money;
		play(PanelSolvedShowPanel);
		// Every player's money is banked, the solver's with the 10000 bonus.
		assertEquals(solver + 10000, mp.players[1].accumulated);
		assertEquals(money, mp.players[0].accumulated);
		assertEquals(0, mp.players[1].money);
		next(PanelSolvedShowScore);
		next(NewPanel);
		assertEquals(4, mp.panelsLeft);
		// Forcing one panel left makes the next solved panel the last, so the game ends without
		// playing all five.
		mp.panelsLeft = 1;
		next(NextPlayer);
		assertEquals(1, mp.currentPlayer);
		next(WheelLaunch);
		play(PanelSolvedShowPanel);
		next(PanelSolvedShowScore);
		next(GameOver);
		assertArrayEquals(new Player[] {mp.players[1]}, mp.podium.firstClassPlayers);
		assertArrayEquals(new Player[] {mp.players[0]}, mp.podium.secondClassPlayers);
		// The counter goes up only on the tap that leaves game over for the menu.
		assertEquals(0, d.game.chartBoost.shown);
		d.tap(720, 400);
		d.waitFor(MainMenuScreen.class);
		assertEquals(1, d.game.chartBoost.shown);
	}

	@Test
	public void jokerIsSpentInsteadOfTheTurnOrTheMoney() {
		start(185);
		Player p = mp.players[0];
		spin(20);
		assertTrue(p.joker);
		// With a joker, ×½ takes the joker and player 0 keeps the turn.
		spin(9);
		assertFalse(p.joker);
		assertEquals(0, mp.currentPlayer);
		spin(13);
		key(hidden());
		int money = p.money;
		spin(20);
		// With a joker, bankrupt takes the joker and leaves money, turn and the launch state as
		// they were.
		spin(0);
		assertFalse(p.joker);
		assertEquals(money, p.money);
		assertEquals(WheelLaunch, mp.state);
		// Without a joker a bankrupt costs the money and the turn, and ×½ the turn.
		spin(0);
		assertEquals(0, p.money);
		assertEquals(1, mp.currentPlayer);
		next(WheelLaunch);
		spin(9);
		assertEquals(0, mp.currentPlayer);
		assertEquals(NextPlayer, mp.state);
	}

	@Test
	public void podiumRanksByMoneyAndTiedPlayersShareAPlace() {
		start(400);
		Player[] p = mp.players;
		// Each row sets the four players' accumulated money. In the second row three players tie
		// at 200 and share first place, the 100 player is second and third stays empty; all zeros
		// put everyone first.
		int[][] cases = {{500, 300, 500, 100}, {100, 200, 200, 200}, {400, 300, 200, 100}, {0, 0, 0, 0}};
		Player[][][] podiums = {
				{{p[0], p[2]}, {p[1]}, {p[3]}},
				{{p[1], p[2], p[3]}, {p[0]}, {}},
				{{p[0]}, {p[1]}, {p[2]}},
				{p, {}, {}}};
		for (int c = 0; c < cases.length; c++) {
			for (int i = 0; i < 4; i++)
				p[i].accumulated = cases[c][i];
			mp.podium.reset(p);
			assertArrayEquals(podiums[c], new Player[][] {mp.podium.firstClassPlayers, mp.podium.secondClassPlayers, mp.podium.thirdClassPlayers});
		}
		// reset must rank without reordering the players array it was given.
		assertArrayEquals(new Player[] {p[0], p[1], p[2], p[3]}, p);
	}
}
