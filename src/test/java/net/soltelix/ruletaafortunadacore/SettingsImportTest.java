/*
 * Writes the two legacy colon-separated settings files into app storage, starts the game, and
 * checks what the first start imported into the database. Both files are deleted afterwards, and
 * the @After method resets settings.
 */
package net.soltelix.ruletaafortunadacore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingsImportTest {

	@After
	public void restore() {
		GameDriver.resetSettings();
	}

	private static void write(Context app, String name, String text) throws Exception {
		try (OutputStream out = app.openFileOutput(name, Context.MODE_PRIVATE)) {
			out.write(text.getBytes());
		}
	}

	@Test
	public void firstStartImportsBothOldFilesAndDeletesThem() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The first line holds colon-separated settings, and the second holds ten scores, best
		// first.
		write(app, ".luckiest-wheel", "false:true:true:true:500:3:2:3:1\n100:90:80:70:60:50:40:30:20:10\n");
		// No score line and no max panel: nothing of the English file may carry over.
		write(app, ".ruleta-afortunada", "true:false:true:0:4\n");
		GameDriver d = new GameDriver();
		// Both files say the disclaimer was shown, so the start goes straight to the menu.
		d.waitFor(MainMenuScreen.class);
		LuckiestWheelDataBase db = new LuckiestWheelDataBase(app);
		// Sound, music, level and mode match the asserted values from the files.
		assertEquals("true", db.getSetting("soundEnabled"));
		assertEquals("false", db.getSetting("musicEnabled"));
		assertEquals("3", db.getSetting("gameLevel"));
		assertEquals("1", db.getSetting("gameMode"));
		assertArrayEquals(new int[] {100, 90, 80, 70, 60, 50, 40, 30, 20, 10}, db.getScores());
		// Only panel 2 in English is marked done; panel 3 and the other languages' panel 1 stay at
		// zero.
		assertEquals(1, db.getPanel(2, "en").done);
		assertEquals(0, db.getPanel(3, "en").done);
		assertEquals(0, db.getPanel(1, "es").done);
		assertEquals(0, db.getPanel(1, "it").done);
		// Both legacy files are removed once imported, so the import does not run again.
		assertFalse(app.getFileStreamPath(".luckiest-wheel").exists());
		assertFalse(app.getFileStreamPath(".ruleta-afortunada").exists());
		d.stop();
	}
}
