/*
 * Downloads the panel list at most once per day and stores it in the local database. Each response
 * line is passed through Rot13.cipher and parsed by DataBasePanel.createFromString, and lines that
 * don't parse are skipped. Each parsed panel gets its local done count from getDoneByPanel, so
 * saving the new panels keeps play history.
 */
package net.soltelix.ruletaafortunadacore;

import android.content.Context;
import android.text.format.Time;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PanelUpdater {

	// Constants
    private final static String updateUrl = "https://updates.example/panelgen.php";
    /**
     * One day in seconds (86400), compared with Settings.lastPanelsUpdate, which is also in
     * seconds.
     */
    private final static long updateLap = 60L * 60L * 24L;
    // Private members
    private Context context;

	public PanelUpdater(Context context) {
		this.context = context;
	}

	public int updatePanels() {
		int rtn = 0;
		// Check last panels update
		Time time = new Time();
		time.setToNow();
		// Returns 0 while less than a day has passed since the last recorded update.
		if (Settings.lastPanelsUpdate + updateLap > time.toMillis(true)/1000) {
			return rtn;
		}
		LuckiestWheelDataBase db = new LuckiestWheelDataBase(this.context);
		HashMap<String, Integer> panelsDone = db.getDoneByPanel();
		List<DataBasePanel> panels = new ArrayList<DataBasePanel>();
		BufferedReader input = null;
		try {
			// When the system property panels.update.url is set, it replaces the built-in address.
			URL panelsUrl = new URL(System.getProperty("panels.update.url", updateUrl));
			input = new BufferedReader(new InputStreamReader(panelsUrl.openStream()));
			String inputLine;
			// Get each line
			while ((inputLine = input.readLine()) != null) {
				// Construct panel
				DataBasePanel panel = DataBasePanel.createFromString(Rot13.cipher(inputLine));
				if (panel != null) {
					// Keeps the local play count for panels already known by id and language.
					Integer done = panelsDone.get(panel.id + ":" + panel.lang);
					if (done != null ) {
						panel.done = done;
					}
					panels.add(panel);
				}
			}
			// Save panels
			rtn = panels.size();
			if (rtn > 0) {
				db.savePanels(panels);
			}
		} catch (MalformedURLException me) {
			me.printStackTrace();
		} catch (IOException ioe) {
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException ignored) {
				}
			}
		}
		return rtn;
	}
	
}
