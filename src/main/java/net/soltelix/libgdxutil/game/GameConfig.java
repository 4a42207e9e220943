package net.soltelix.libgdxutil.game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Centralized game configuration.
 * Contains static game settings like supported screen widths, languages, etc.
 */
public class GameConfig  {

    // Mapping between the ISO-639-1 codes and their names, needed for displaying Language names
    public static final Map<String, String> languageNames = new HashMap<>();

    /**
     * Kept in ascending order by the sort below. DirectedGame.computeScreenSizes stops its scan
     * early on that order.
     */
    public static final ArrayList<Integer> supportedWidths = new ArrayList<>(6);
    static {
        // Keys are matched against Locale.getLanguage() in DirectedGame.getGameLanguage. Any other
        // language falls back to "en".
        languageNames.put("en", "English");
        languageNames.put("es", "Español");
        languageNames.put("it", "Italiano");
        languageNames.put("de", "Deutsch");
        languageNames.put("fr", "Français");
        languageNames.put("pt", "Português");
        languageNames.put("ru", "Русский");

        supportedWidths.add(360);
        supportedWidths.add(480);
        supportedWidths.add(720);
        supportedWidths.add(960);
        supportedWidths.add(1440);
        supportedWidths.add(1920);
        Collections.sort(supportedWidths);
    }
    public static final Integer[] zeroCounts = {0, 0, 0, 0, 0};

}
