package net.soltelix.ruletaafortunadacore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartImportsPanelsShowsDisclaimerAndReachesMenu() {
		GameDriver d = new GameDriver();
		assertTrue(d.screen() instanceof LoadingScreen);
		// The disclaimer's OK box is dark grey inside a white border.
		d.waitUntil(() -> d.pixel(700, 350) == Color.DKGRAY && d.pixel(649, 299) == Color.WHITE);
		LuckiestWheelDataBase db = new LuckiestWheelDataBase(d.game);
		assertEquals(28, db.getPanelCount());
		assertTrue(db.panelsForAllLanguages());
		d.tap(700, 350);
		d.waitFor(MainMenuScreen.class);
		assertTrue(Settings.disclaimerShown);
		d.stop();
	}
}
