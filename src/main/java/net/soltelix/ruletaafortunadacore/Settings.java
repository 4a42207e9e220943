/*
 * Holds the game settings as static fields, read from and written to the database's key-value
 * settings by load and save. The defaults on the fields apply when a key is missing. The last
 * panel and game-over state are kept under a separate key per language, chosen from lang, so load,
 * which sets lang, must run before save or refreshLastPanel.
 */
package net.soltelix.ruletaafortunadacore;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Settings {

	/**
	 * Null until load runs; load, save and refreshLastPanel all call lang.equals.
	 */
	public static String lang = null;
	public static boolean soundEnabled = true;
	public static boolean musicEnabled = true;
	public static boolean disclaimerShown = false;
	public static boolean reviewRequestShown = false;
	public static int gameLevel = 2;
	public static int gameMode = 2;
	public static int lastPanel = 0;
	/**
	 * Seconds since the epoch of the last panel download; PanelUpdater compares it with the
	 * current time in seconds.
	 */
	public static long lastPanelsUpdate = 0;
	public static boolean gameOverState = false;
    public static boolean canEnableMusic = true;
	/**
	 * Two days in seconds: 172800.
	 */
	public static final long panelUpdateFreq = 60L*60L*24L*2L;
	/**
	 * Colon-separated codes; load tests membership with indexOf, a substring search, so "de"
	 * matches.
	 */
	public static final String supportedLanguages = "en:es:it:de";

	public static Boolean parseBoolean(String str, boolean defaultValue) {
		boolean rtn;
		try {
			rtn = Boolean.parseBoolean(str);
		} catch (NumberFormatException e) {
			rtn = defaultValue;
		}
		return rtn;
	}
	
	/**
	 * Falls back to defaultValue for text that is not a number, so parseInt("abc", 2) returns 2.
	 * Integer.parseInt also throws NumberFormatException for null, so a null setting falls back
	 * too.
	 */
	public static Integer parseInt(String str, int defaultValue) {
		int rtn;
		try {
			rtn = Integer.parseInt(str);
		} catch (NumberFormatException e) {
			rtn = defaultValue;
		}
		return rtn;
	}
	
	public static Long parseLong(String str, long defaultValue) {
		long rtn;
		try {
			rtn = Long.parseLong(str);
		} catch (NumberFormatException e) {
			rtn = defaultValue;
		}
		return rtn;
	}

	public static void load(Context context) {
		LuckiestWheelDataBase db = new LuckiestWheelDataBase(context);
		// A device language outside the supported list falls back to English, so "fr" becomes
		// "en".
		String dfltLang = Locale.getDefault().getLanguage();
		if (supportedLanguages.indexOf(dfltLang) < 0) {
			dfltLang = "en";
		}
		lang = db.getSetting("lang", dfltLang);
		// Each key is read with the field's current value as its default, so a missing row keeps
		// the value declared above.
		soundEnabled = parseBoolean(db.getSetting("soundEnabled", Boolean.toString(soundEnabled)), soundEnabled);
		musicEnabled = parseBoolean(db.getSetting("musicEnabled", Boolean.toString(musicEnabled)), musicEnabled);
		disclaimerShown = parseBoolean(db.getSetting("disclaimerShown", Boolean.toString(disclaimerShown)), disclaimerShown);
		reviewRequestShown = parseBoolean(db.getSetting("reviewRequestShown", Boolean.toString(reviewRequestShown)), reviewRequestShown);
		gameLevel = parseInt(db.getSetting("gameLevel", Integer.toString(gameLevel)), gameLevel);
		gameMode = parseInt(db.getSetting("gameMode", Integer.toString(gameMode)), gameMode);
		lastPanelsUpdate = parseLong(db.getSetting("lastPanelsUpdate", Long.toString(lastPanelsUpdate)), lastPanelsUpdate);
		// English and any other language use the plain key, while es, it and de use their own
		// suffixed keys, so each language resumes from its own panel.
		String lastPanelField = "lastPanel";
		if (lang.equals("es")) lastPanelField = "lastPanelSpanish";
		else if (lang.equals("it")) lastPanelField = "lastPanelItalian";
		else if (lang.equals("de")) lastPanelField = "lastPanelGerman";
		lastPanel = parseInt(db.getSetting(lastPanelField, "0"), 0);
		String gameOverStateField = "gameOverState";
		if (lang.equals("es")) gameOverStateField = "gameOverStateSpanish";
		else if (lang.equals("it")) gameOverStateField = "gameOverStateItalian";
		else if (lang.equals("de")) gameOverStateField = "gameOverStateGerman";
		gameOverState = parseBoolean(db.getSetting(gameOverStateField, "false"), false);
			
	}

	/**
	 * Writes every field in one setSettings call. The map holds only the current language's
	 * lastPanel and gameOverState keys, leaving the other languages' keys out.
	 */
	public static void save(Context context) {
		LuckiestWheelDataBase db = new LuckiestWheelDataBase(context);
		Map<String, String> settings = new HashMap<>();
		settings.put("lang", lang);
		settings.put("soundEnabled", Boolean.toString(soundEnabled));
		settings.put("musicEnabled", Boolean.toString(musicEnabled));
		settings.put("disclaimerShown", Boolean.toString(disclaimerShown));
		settings.put("reviewRequestShown", Boolean.toString(reviewRequestShown));
		settings.put("gameLevel", Integer.toString(gameLevel));
		settings.put("gameMode", Integer.toString(gameMode));
		settings.put("lastPanelsUpdate", Long.toString(lastPanelsUpdate));
		String lastPanelField = "lastPanel";
		if (lang.equals("es")) lastPanelField = "lastPanelSpanish";
		else if (lang.equals("it")) lastPanelField = "lastPanelItalian";
		else if (lang.equals("de")) lastPanelField = "lastPanelGerman";
		settings.put(lastPanelField, Integer.toString(lastPanel));
		String gameOverStateField = "gameOverState";
		if (lang.equals("es")) gameOverStateField = "gameOverStateSpanish";
		else if (lang.equals("it")) gameOverStateField = "gameOverStateItalian";
		else if (lang.equals("de")) gameOverStateField = "gameOverStateGerman";
		settings.put(gameOverStateField, Boolean.toString(gameOverState));
		db.setSettings(settings);
	}
	
	/**
	 * Rereads the last panel and the game-over state for the current lang, for example after a
	 * language change.
	 */
	public static void refreshLastPanel(Context context) {
		LuckiestWheelDataBase db = new LuckiestWheelDataBase(context);
		String lastPanelField = "lastPanel";
		if (lang.equals("es")) lastPanelField = "lastPanelSpanish";
		else if (lang.equals("it")) lastPanelField = "lastPanelItalian";
		else if (lang.equals("de")) lastPanelField = "lastPanelGerman";
		// A missing key gives panel 0 and a gameOverState of false.
		lastPanel = parseInt(db.getSetting(lastPanelField, "0"), 0);
		String gameOverStateField = "gameOverState";
		if (lang.equals("es")) gameOverStateField = "gameOverStateSpanish";
		else if (lang.equals("it")) gameOverStateField = "gameOverStateItalian";
		else if (lang.equals("de")) gameOverStateField = "gameOverStateGerman";
		gameOverState = parseBoolean(db.getSetting(gameOverStateField, "false"), false);
	}

	public static int addScore(Context context, int score) {
		LuckiestWheelDataBase db = new LuckiestWheelDataBase(context);
		return db.addScore(score);
	}

	public static int[] getScores(Context context) {
		LuckiestWheelDataBase db = new LuckiestWheelDataBase(context);
		return db.getScores();
	}

}
