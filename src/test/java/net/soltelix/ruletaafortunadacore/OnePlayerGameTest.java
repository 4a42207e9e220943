/*
 * Plays the one-player game on the shipped panels from the disclaimer to game over, then checks
 * the share intent and the records screen. The static helpers start a game, tap keys by the
 * keyboard's own key rectangles, and spin until the wheel gives money. Game state is polled
 * through GameScreen's fields, and the second test writes those fields under the frame buffer lock
 * to skip straight into solve mode. The expected panel text ELEPHANT and the score arithmetic come
 * from the shipped data and the easy level.
 */
package net.soltelix.ruletaafortunadacore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import net.soltelix.ruletaafortunadacore.GameScreen.GameState;
import net.soltelix.ruletaafortunadacore.Keyboard.KeyState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

/** The one-player game played through the real screens on the shipped panels. */
@RunWith(RobolectricTestRunner.class)
public class OnePlayerGameTest {

	/**
	 * Either the disclaimer box or the menu ends the wait; the tap at the box is sent in both
	 * cases, and then the menu is awaited.
	 */
	static GameScreen startGame(GameDriver d) {
		// The disclaimer shows once a process.
		d.waitUntil(() -> d.pixel(700, 350) == Color.DKGRAY || d.screen() instanceof MainMenuScreen);
		d.tap(700, 350);
		d.waitFor(MainMenuScreen.class);
		d.tap(500, 95);
		d.waitFor(GameSelectionScreen.class);
		d.tap(550, 85);
		return d.waitFor(GameScreen.class);
	}

	static void key(GameDriver d, GameScreen gs, char c) {
		// Taps every key whose character equals c; if c is not on this keyboard, nothing is
		// tapped.
		for (int i = 0; i < gs.keyboard.keys.length; i++)
			if (gs.keyboard.keys[i] == c) {
				Rect r = gs.keyboard.GetKeyRect(i);
				d.tap(r.centerX(), r.centerY());
			}
	}

	/** Swipes the wheel until it stops on money and the keyboard shows. */
	static void spinToMoney(GameDriver d, GameScreen gs) {
		// A spin can end on bankrupt or a multiplier and not bring up the keyboard, so swipes
		// repeat until EnterChar.
		while (gs.state != GameState.EnterChar) {
			d.waitUntil(() -> gs.state == GameState.WheelLaunch);
			d.swipe(420, 250, 320, 380, 100);
			d.waitUntil(() -> gs.state != GameState.WheelRotating);
		}
	}

	static String sharedText(GameDriver d) {
		// Sharing goes through a chooser whose EXTRA_INTENT holds the SEND intent with the text.
		Intent chooser = shadowOf(d.game).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void spinLetterSolveGameOverAndRecord() {
		GameDriver d = new GameDriver();
		Settings.gameLevel = 1; // easy: the comodín unlocks past 10% of the panel
		GameScreen gs = startGame(d);
		assertEquals("ELEPHANT", gs.world.panel.GetText());
		// The time left reads the same in a time zone half an hour off UTC.
		TimeZone zone = TimeZone.getDefault();
		Bitmap[] times = new Bitmap[2];
		for (int i = 0; i < 2; i++) {
			TimeZone.setDefault(TimeZone.getTimeZone(i == 0 ? "UTC" : "Asia/Kolkata"));
			d.idle(300);
			// The same 145 × 40 strip at 200,5 is cropped in each zone after 300 ms; equal bitmaps
			// show that the time left does not depend on the default zone.
			times[i] = Bitmap.createBitmap(d.shot(), 200, 5, 145, 40);
		}
		// The zone is put back before the assert, so a failure does not leave it changed for other
		// tests.
		TimeZone.setDefault(zone);
		assertTrue(times[0].sameAs(times[1]));
		d.tap(727, 403);
		spinToMoney(d, gs);
		// After a money spin, vowels stay locked.
		assertEquals(KeyState.Disabled, gs.keyboard.GetKeyState('A'));
		key(d, gs, 'L');
		// ELEPHANT has one L, so the money equals exactly one reward amount.
		assertEquals((int) gs.world.wheel.reward.amount, gs.money);
		assertEquals(KeyState.Used, gs.keyboard.GetKeyState('L'));
		spinToMoney(d, gs);
		key(d, gs, Keyboard.resolv);
		d.waitUntil(() -> gs.state == GameState.SolvePanel);
		for (char c : "EPHANT".toCharArray())
			key(d, gs, c);
		d.waitUntil(() -> gs.state == GameState.PanelSolvedShowPanel);
		// On easy, the level bonus takes half of money plus time. With money 900 and time 9500,
		// the bonus is -(10400)/2 = -5200 and accumulated is 5200.
		int money = gs.money, time = (int) (gs.timeLeft / 1000 * 100);
		assertEquals(-(money + time) / 2, gs.levelBonus);
		assertEquals(money + time + gs.levelBonus, gs.accumulated);
		d.tap(727, 403);
		assertEquals(GameState.PanelSolvedShowScore, gs.state);
		LuckiestWheelDataBase db = new LuckiestWheelDataBase(d.game);
		for (int id = 1; id <= 4; id++) { // four panels solved before: this is the fifth
			DataBasePanel p = db.getPanel(id, "es");
			p.done = 1;
			db.updatePanelDone(p);
		}
		d.tap(727, 403);
		d.waitUntil(() -> gs.state == GameState.NewPanel);
		// One interstitial has been shown after the solved panel.
		assertEquals(1, d.game.chartBoost.shown);
		// With panels marked done, the next panel is not panel 1 again.
		assertTrue(gs.world.panel.GetId() != 1);
		d.tap(727, 403);
		d.waitUntil(() -> gs.state == GameState.WheelLaunch);
		// endTime is moved 300 ms ahead so that the countdown runs out.
		gs.endTime = System.currentTimeMillis() + 300; // the countdown runs out
		d.waitUntil(() -> gs.state == GameState.GameOver);
		d.tap(727, 403);
		d.waitFor(MainMenuScreen.class);
		assertTrue(sharedText(d).contains(Integer.toString(gs.accumulated)));
		// Still 1: leaving game over for the menu adds no interstitial here.
		assertEquals(1, d.game.chartBoost.shown);
		d.tap(500, 185);
		d.waitFor(RecordScreen.class);
		assertEquals(gs.accumulated, Settings.getScores(d.game)[0]);
		// The first score is drawn in its own colour, right-aligned at x=320 on y=160.
		boolean drawn = false;
		for (int x = 200; x < 320; x++)
			drawn |= d.pixel(x, 150) == 0xFFC080FF;
		assertTrue(drawn);
		d.stop();
	}

	@Test
	public void wrongVowelInSolveModeEndsGameWithScoreThenRepeatQuestion() {
		GameDriver d = new GameDriver();
		GameScreen gs = startGame(d);
		d.tap(727, 403);
		d.waitUntil(() -> gs.state == GameState.WheelLaunch);
		// Under the lock, all consonants are revealed and marked used, a known score is set and
		// solve mode is entered, so a wrong vowel is the only move left.
		synchronized (d.game.getFrameBuffer()) {
			gs.world.panel.ActiveConsonants();
			gs.accumulated = 1234;
			gs.keyboard.SetConsonantsUsed();
			gs.state = GameState.SolvePanel;
		}
		key(d, gs, 'I');
		d.waitUntil(() -> gs.state == GameState.GameOver);
		// A wrong vowel ends the game and still records the score.
		assertEquals(1234, Settings.getScores(d.game)[0]);
		d.back();
		d.waitFor(MainMenuScreen.class);
		assertTrue(sharedText(d).contains("1234"));
		d.tap(500, 95);
		d.waitFor(GameSelectionScreen.class);
		d.tap(550, 85);
		GameScreen again = d.waitFor(GameScreen.class);
		// The last game ended in game over, so a new one asks to repeat; the tap at 300,270 brings
		// back the same panel id.
		assertEquals(GameState.AskRepeatPanel, again.state);
		d.tap(300, 270);
		d.waitUntil(() -> again.state == GameState.NewPanel);
		assertEquals(gs.world.panel.GetId(), again.world.panel.GetId());
		d.stop();
	}
}
