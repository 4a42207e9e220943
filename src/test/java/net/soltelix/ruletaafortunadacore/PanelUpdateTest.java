/*
 * Runs a local PanelServer on a temp file of panel lines and points the panels.update.url property
 * at it. It then checks what a first start and PanelUpdater do to the stored panels. known() seeds
 * panel 1 in every supported language and resets the clock, and the @After method stops the server
 * and restores both the settings and the property's earlier value.
 */
package net.soltelix.ruletaafortunadacore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.sun.net.httpserver.HttpServer;

import net.soltelix.panelgen.PanelServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PanelUpdateTest {
	/**
	 * Captured when the test object is built so restore can set it back, or clear it if it was
	 * unset.
	 */
	private final String url = System.getProperty("panels.update.url");
	private HttpServer server;

	@After
	public void restore() {
		if (server != null) server.stop(0);
		GameDriver.resetSettings();
		if (url == null) System.clearProperty("panels.update.url"); else System.setProperty("panels.update.url", url);
	}

	/** The server stand-in serves these lines, and the update is pointed at it. */
	private void serve(String... lines) throws Exception {
		File file = File.createTempFile("panels", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), Arrays.asList(lines));
		// The port is read back from the running server, so the URL always matches whatever port
		// it got.
		server = PanelServer.start(file.getPath(), 0);
		System.setProperty("panels.update.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/panelgen.php");
	}

	/** Panel 1 in all four languages, played 3 times in English only; never updated; the clock at today. */
	private LuckiestWheelDataBase known() {
		LuckiestWheelDataBase db = new LuckiestWheelDataBase(RuntimeEnvironment.getApplication());
		List<DataBasePanel> panels = new ArrayList<>();
		for (String lang : Settings.supportedLanguages.split(":")) {
			DataBasePanel panel = DataBasePanel.createFromString("1:" + lang + ":t:Old:OLD ONE:Ann");
			// Only English has a done count, so the test can see that counts survive the update
			// per language.
			panel.done = lang.equals("en") ? 3 : 0;
			panels.add(panel);
		}
		db.savePanels(panels);
		GameDriver.resetSettings();
		GameDriver.clockToToday();
		return db;
	}

	@Test
	public void startFetchesNewAndKnownPanelsKeepingCountsPerLanguage() throws Exception {
		serve("1:en:t:Animal:NEW ONE:Bea", "1:es:t:Animal:NUEVO UNO:Bea", "9:en:t:Food:NEW NINE:Bea");
		LuckiestWheelDataBase db = known();
		db.setSetting("disclaimerShown", "true");
		GameDriver d = new GameDriver();
		d.waitFor(MainMenuScreen.class);
		// The known text is replaced but its done count is kept, and the new id 9 is added.
		assertEquals("NEW ONE", db.getPanel(1, "en").panel);
		assertEquals(3, db.getPanel(1, "en").done);
		assertEquals("NUEVO UNO", db.getPanel(1, "es").panel);
		assertEquals(0, db.getPanel(1, "es").done);
		assertEquals("NEW NINE", db.getPanel(9, "en").panel);
		assertNotNull(db.getSetting("lastPanelsUpdate"));
		d.stop();
	}

	@Test
	public void skipsWithinADayAndKeepsPanelsWhenServerUnreachable() throws Exception {
		serve("1:en:t:Animal:NEW ONE:Bea");
		LuckiestWheelDataBase db = known();
		PanelUpdater updater = new PanelUpdater(RuntimeEnvironment.getApplication());
		// 23 hours after the last update is within a day, so nothing is fetched and 0 is returned.
		Settings.lastPanelsUpdate = System.currentTimeMillis() / 1000 - 23 * 3600;
		assertEquals(0, updater.updatePanels());
		server.stop(0);
		// 25 hours triggers an attempt, but the server is stopped; 0 comes back and the four
		// stored panels are left as they were.
		Settings.lastPanelsUpdate = System.currentTimeMillis() / 1000 - 25 * 3600;
		assertEquals(0, updater.updatePanels());
		assertEquals("OLD ONE", db.getPanel(1, "en").panel);
		assertEquals(4, db.getPanelCount());
	}
}
