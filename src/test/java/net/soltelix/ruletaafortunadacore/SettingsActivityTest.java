/*
 * Opens SettingsActivity through Robolectric and checks that its controls reflect, and write back,
 * the static Settings and the stored settings. The first test pauses a running game while the
 * activity is used and resumes it before stopping. The second toggles the remove-ads box against
 * the static BillingState map and restores the map in a finally block.
 */
package net.soltelix.ruletaafortunadacore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Before
	public void resetSettings() {
		GameDriver.resetSettings();
	}

	@Test
	public void choicesMadeHereAreTheGamesSettings() {
		GameDriver d = new GameDriver();
		d.toMenu();
		// The game is paused while the settings activity is in front, and resumed before its
		// driver stops.
		d.controller.pause();
		// Level 1 is set so the easy button is the one checked when the activity opens.
		Settings.gameLevel = 1;
		ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity a = c.get();
		RadioGroup mode = a.findViewById(R.id.rgGameMode), level = a.findViewById(R.id.rgGameLevel);
		Spinner lang = a.findViewById(R.id.spPanelLang);
		assertEquals(R.id.rbGameModeFast, mode.getCheckedRadioButtonId());
		assertEquals(R.id.rbGameLevelEasy, level.getCheckedRadioButtonId());
		assertEquals(0, lang.getSelectedItemPosition());

		a.findViewById(R.id.rbGameModeNatural).performClick();
		a.findViewById(R.id.rbGameLevelHard).performClick();
		// Position 3 is the language that later reads "de"; idling the main looper lets the
		// spinner's selection callback run.
		lang.setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		// The asserts follow the full teardown, after which the choices are in both Settings and
		// the store.
		c.pause().stop().destroy();
		assertEquals(1, Settings.gameMode);
		assertEquals(3, Settings.gameLevel);
		assertEquals("de", Settings.lang);
		LuckiestWheelDataBase db = new LuckiestWheelDataBase(a);
		assertEquals("1", db.getSetting("gameMode"));
		assertEquals("3", db.getSetting("gameLevel"));
		assertEquals("de", db.getSetting("lang"));
		d.controller.resume();
		d.stop();
	}

	@Test
	public void removeAdsStaysUncheckedWhileUnpaid() {
		Settings.load(RuntimeEnvironment.getApplication());
		Settings.musicEnabled = false;
		try {
			ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
			CheckBox box = c.get().findViewById(R.id.cbRemoveAds);
			// While unpaid, a click leaves the box unchecked and still enabled.
			box.performClick();
			assertFalse(box.isChecked());
			assertTrue(box.isEnabled());
			BillingState.ownedItems.put("ads_removal", true);
			// Pause and resume refresh the box from the billing map: it becomes checked and
			// disabled.
			c.pause().resume();
			assertTrue(box.isChecked());
			assertFalse(box.isEnabled());
			c.pause().stop().destroy();
		} finally {
			// Resets the shared map so other tests run unpaid.
			BillingState.ownedItems.put("ads_removal", false);
		}
	}
}
