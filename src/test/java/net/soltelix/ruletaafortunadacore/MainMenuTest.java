/*
 * Drives the real main menu with a GameDriver that taps screen points and waits for screens. Each
 * outcome is checked on the activity's views, on drawn pixels, in the static Settings and in the
 * settings table of LuckiestWheelDataBase. The shared db object opens the same store the game
 * uses, so a value written before toMenu is seen by the game, and what the game saves can be
 * asserted afterwards. Every test resets settings first, builds its own driver and stops it at the
 * end.
 */
package net.soltelix.ruletaafortunadacore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/** The main menu's credits, settings, sound and music, leaving the game, and the banner. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	/**
	 * Opened on the Robolectric application, so it reads and writes the same settings the game
	 * loads when a driver starts.
	 */
	private final LuckiestWheelDataBase db = new LuckiestWheelDataBase(RuntimeEnvironment.getApplication());

	@Before
	public void resetSettings() {
		// Runs before each test so values left in the static Settings or the store by one test do
		// not carry into the next.
		GameDriver.resetSettings();
	}

	/**
	 * Returns a driver already on the main menu; the caller owns it and must call stop.
	 */
	private static GameDriver toMenu() {
		GameDriver d = new GameDriver();
		d.toMenu();
		return d;
	}

	/**
	 * The banner is taken as the second child of the first view under the content root; the cast
	 * fails if anything else sits there.
	 */
	private static AdView adView(GameDriver d) {
		ViewGroup layout = (ViewGroup) ((ViewGroup) d.game.findViewById(android.R.id.content)).getChildAt(0);
		return (AdView) layout.getChildAt(1);
	}

	/**
	 * Zero means the rule is not set on the banner's RelativeLayout params, and any other value
	 * means it is.
	 */
	private static int rule(AdView ad, int verb) {
		return ((RelativeLayout.LayoutParams) ad.getLayoutParams()).getRules()[verb];
	}

	@Test
	public void creditsShowCountAndVersionAndTheBannerFollowsEachScreen() {
		GameDriver d = toMenu();
		AdView ad = adView(d);
		// This tap leads to the credit screen, which hides the banner; idle(300) gives the game
		// time to apply the change before the visibility check.
		d.tap(500, 275);
		d.waitFor(CreditScreen.class);
		d.idle(300);
		assertEquals(View.GONE, ad.getVisibility());
		// "Panels: 28" and "Version 1.0 (1)" are drawn in rgb(245,245,245) at the bottom left.
		int lit = 0;
		// Scans a 240 × 50 box and counts exact matches of the text colour; more than 100 shows
		// the text was drawn there.
		for (int x = 20; x < 260; x++)
			for (int y = 420; y < 470; y++)
				if (d.pixel(x, y) == Color.rgb(245, 245, 245)) lit++;
		assertTrue(lit > 100);
		// Credits are left once by tap and once by back, so both routes are shown to return to the
		// menu.
		d.tap(720, 400);
		d.waitFor(MainMenuScreen.class);
		d.idle(300);
		assertEquals(View.VISIBLE, ad.getVisibility());
		d.tap(500, 275);
		d.waitFor(CreditScreen.class);
		d.back();
		d.waitFor(MainMenuScreen.class);
		// Scores moves the banner to the bottom left, and coming back to the top left.
		d.tap(500, 185);
		d.waitFor(RecordScreen.class);
		d.idle(300);
		assertNotEquals(0, rule(ad, RelativeLayout.ALIGN_PARENT_BOTTOM));
		d.back();
		d.waitFor(MainMenuScreen.class);
		d.idle(300);
		assertNotEquals(0, rule(ad, RelativeLayout.ALIGN_PARENT_TOP));
		// Both rules are checked so that the banner is not left aligned to the top and the bottom
		// at once.
		assertEquals(0, rule(ad, RelativeLayout.ALIGN_PARENT_BOTTOM));
		d.stop();
	}

	@Test
	public void settingsChosenByTapsAreSavedPerLanguageAndPlayed() throws Exception {
		// Spanish ended in game over before; English did not.
		db.setSetting("gameOverStateSpanish", "true");
		GameDriver d = toMenu();
		// This tap opens settings, and the three taps that follow together choose mode 1, level 3
		// and Spanish, as the asserts after back show.
		d.tap(500, 365);
		SettingsScreen settings = d.waitFor(SettingsScreen.class);
		d.tap(170, 140);
		d.tap(445, 280);
		d.tap(233, 449);
		d.back();
		d.waitFor(MainMenuScreen.class);
		assertEquals(1, Settings.gameMode);
		assertEquals(3, Settings.gameLevel);
		assertEquals("es", Settings.lang);
		// The game-over flag is kept per language: after switching to Spanish it comes from
		// gameOverStateSpanish, while the unsuffixed key keeps "false".
		assertTrue(Settings.gameOverState);
		assertEquals("1", db.getSetting("gameMode"));
		assertEquals("3", db.getSetting("gameLevel"));
		assertEquals("es", db.getSetting("lang"));
		assertEquals("true", db.getSetting("gameOverStateSpanish"));
		assertEquals("false", db.getSetting("gameOverState"));

		// Because the chosen language last ended in game over, the new game starts by asking
		// whether to repeat the panel.
		d.tap(500, 95);
		d.waitFor(GameSelectionScreen.class);
		d.tap(550, 85);
		GameScreen game = d.waitFor(GameScreen.class);
		assertEquals(GameScreen.GameState.AskRepeatPanel, game.state);
		assertTrue(game.keyboard instanceof KeyboardSpanish);
		// currentPanel is private in Panel, so reflection reads it to prove the panel came from
		// the Spanish set.
		Field current = Panel.class.getDeclaredField("currentPanel");
		current.setAccessible(true);
		assertEquals("es", ((DataBasePanel) current.get(game.world.panel)).lang);
		// The chosen mode and level yield three minutes, half the panel to solve, and a 10000 time
		// discount.
		assertEquals(3 * 60 * 1000, GameScreen.maxTime);
		assertEquals(0.5f, GameScreen.minSolveRatio, 0);
		assertEquals(10000, game.timeDiscount);
		d.stop();
	}

	@Test
	public void soundAndMusicToggleAtOnceAndTheIntroLoops() throws Exception {
		// Music starts off in the store, so the first tap on the toggle turns it on.
		db.setSetting("musicEnabled", "false");
		GameDriver d = toMenu();
		// The MediaPlayer is a private field named player inside the intro asset; reflection
		// fetches it so its state and its shadow's volume can be read.
		Field field = Assets.intro.getClass().getDeclaredField("player");
		field.setAccessible(true);
		MediaPlayer intro = (MediaPlayer) field.get(Assets.intro);
		assertFalse(intro.isPlaying());
		d.tap(670, 210);
		// waitUntil polls because playback does not change at the instant the tap is sent; the
		// same spot turns music off again further down.
		d.waitUntil(intro::isPlaying);
		assertEquals(0.6f, shadowOf(intro).getLeftVolume(), 0);
		// The 2 s track has ended by now and started again.
		d.idle(3000);
		assertTrue(intro.isPlaying());
		assertEquals("true", db.getSetting("musicEnabled"));
		d.tap(670, 210);
		d.waitUntil(() -> !intro.isPlaying());
		assertEquals("false", db.getSetting("musicEnabled"));

		// The sound toggle has no player to watch, so the button's pixel is sampled before and
		// compared after; a second tap must bring back the exact first colour.
		int soundOn = d.pixel(90, 210);
		d.tap(90, 210);
		d.waitUntil(() -> d.pixel(90, 210) != soundOn);
		assertFalse(Settings.soundEnabled);
		assertEquals("false", db.getSetting("soundEnabled"));
		d.tap(90, 210);
		d.waitUntil(() -> d.pixel(90, 210) == soundOn);
		assertEquals("true", db.getSetting("soundEnabled"));
		d.stop();
	}

	@Test
	public void backInTheMenuAsksForAReviewUntilItIsShown() {
		GameDriver d = toMenu();
		// Back on the menu opens a review dialog and does not finish the activity yet.
		d.back();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertFalse(d.game.isFinishing());
		d.tap(480, 267); // "No, thanks", in the dialog centred on the screen
		assertTrue(d.game.isFinishing());
		assertTrue(d.screen() instanceof MainMenuScreen);
		d.stop();
		// Declining leaves the request unmarked, so the next start asks again.
		assertEquals("false", db.getSetting("reviewRequestShown"));

		d = toMenu();
		d.back();
		d.tap(320, 267); // "Rate it"
		// Rating starts a VIEW intent to the rating URL, finishes the game and marks the request
		// as shown.
		Intent rate = shadowOf(d.game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(d.game.getString(R.string.rating_url), rate.getDataString());
		assertTrue(d.game.isFinishing());
		d.stop();
		assertEquals("true", db.getSetting("reviewRequestShown"));

		d = toMenu();
		// Clearing the shadow's dialogs means the null check only sees dialogs opened after this
		// point; once the request was shown, back finishes at once.
		ShadowAlertDialog.reset();
		d.back();
		assertTrue(d.game.isFinishing());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		d.stop();
	}
}
