/*
 * Covers a fresh start: the loading screen, the panel import, the disclaimer and the menu. It also
 * checks the menu banner, which is drawn only while ads_removal is not owned in BillingState; the
 * owned case restores the map in a finally block.
 */
package net.soltelix.ruletaafortunadacore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.badlogic.androidgames.framework.impl.AndroidGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void resetSettings() {
		GameDriver.resetSettings();
	}

	@Test
	public void firstStartImportsPanelsShowsDisclaimerAndReachesMenu() {
		GameDriver d = new GameDriver();
		// Checked before anything is waited for, so the loading screen is the first screen shown.
		assertTrue(d.screen() instanceof LoadingScreen);
		// The disclaimer's OK box is dark grey inside a white border.
		d.waitUntil(() -> d.pixel(700, 350) == Color.DKGRAY && d.pixel(649, 299) == Color.WHITE);
		LuckiestWheelDataBase db = new LuckiestWheelDataBase(d.game);
		// All 28 shipped panels are stored, as the credits' panel count also shows.
		assertEquals(28, db.getPanelCount());
		assertTrue(db.panelsForAllLanguages());
		d.tap(700, 350);
		d.waitFor(MainMenuScreen.class);
		assertTrue(Settings.disclaimerShown);
		d.stop();
	}

	@Test
	public void theBannerShowsOnTheMenuUnlessAdsRemovalIsOwned() {
		GameDriver d = new GameDriver();
		d.toMenu();
		// The corner pixel turns grey once the banner is drawn, so the test polls for it.
		d.waitUntil(() -> d.shot().getPixel(10, 10) == Color.GRAY);
		d.stop();

		BillingState.ownedItems.put("ads_removal", true);
		try {
			GameDriver owned = new GameDriver();
			owned.toMenu();
			owned.idle(500);
			// Owning ads_removal turns AdsEnabled off, and the corner is never painted grey.
			assertFalse(AndroidGame.AdsEnabled);
			assertTrue(owned.shot().getPixel(10, 10) != Color.GRAY);
			owned.stop();
		} finally {
			BillingState.ownedItems.put("ads_removal", false);
		}
	}
}
