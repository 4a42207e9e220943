/*
 * Runs the desktop game. On create it first readies the cache through the shared transaction
 * manager, then shows the main menu. The cache steps run in a fixed order (cleanup, migration,
 * then the font and panel atlases), so each one works on what the step before it left. The font
 * glyphs come from one collected string of every character that the alphabets, the text files and
 * the language names use. Every ads, purchase and sharing call of AdsService is passed on to the
 * services field.
 */
package app;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import app.about.MainMenuScreen;
import app.cache.CacheVersionMigrator;
import app.cache.FontAtlasTask;
import app.cache.PanelCellAtlasTask;
import net.soltelix.libgdxutil.game.DirectedGame;
import net.soltelix.libgdxutil.game.GameConfig;
import services.AdsService;
import services.AdsStandIn;
import utils.Alphabet;
import workingfiles.TransactionManager;

/**
 * The libGDX game: ads, purchases and sharing go to the app store stand-in; it prepares its cache,
 * then starts on the main menu.
 */
public class WheelGame extends DirectedGame implements AdsService {
    /** The fonts the screens load, each with its size for a 1920-pixel-wide screen. */
    private static final String[] FONTS = {"@fonts/regular.fnt", "@fonts/title.fnt", "@fonts/tiny.fnt"};
    /**
     * Parallel to FONTS: index 0 pairs regular.fnt with 48, index 1 pairs title.fnt with 64, and
     * index 2 pairs tiny.fnt with 32. The two arrays must keep the same length and order.
     */
    private static final int[] FONT_SIZES = {48, 64, 32};
    /** The game's own text files, whose characters the fonts get besides the alphabets' ones. */
    private static final String[] TEXT_FILES = {"@strings/menu.xml", "@strings/about.xml", "@strings/scores.xml", "@strings/settings.xml"};

    public final AdsStandIn services = new AdsStandIn();

    @Override
    public void create() {
        // DirectedGame's own setup runs before the cache is touched and before any screen is set.
        super.create();
        // Runs before setScreen, so the main menu finds its fonts and atlas already built.
        prepareCache();
        setScreen(new MainMenuScreen());
    }

    /**
     * The cache work the screens depend on, on the render thread: drop what earlier runs left
     * unfinished, migrate the cache to the bundled version, then make the fonts and the panel atlas
     * unless they are there.
     */
    private void prepareCache() {
        TransactionManager cache = getTransactionManager();
        try {
            cache.cleanup();
            new CacheVersionMigrator(cache).update();
            // The character set is gathered once and shared by all three font tasks.
            String characters = textCharacters(cache);
            for (int i = 0; i < FONTS.length; i++) {
                // Every font is rendered from the same TrueType file, each at its own size from
                // FONT_SIZES.
                FontAtlasTask fontTask = new FontAtlasTask(cache, "@vector/roboto_bold.ttf", FONTS[i], FONT_SIZES[i]);
                fontTask.setCharacters(characters);
                // A second start finds the fonts complete and leaves them untouched, as the start
                // test checks through the files' modification times.
                fontTask.runIfIncomplete();
            }
            new PanelCellAtlasTask(cache, 0).runIfIncomplete();
        } catch (IOException e) {
            // Any read or write failure aborts the start as an unchecked libGDX error.
            throw new GdxRuntimeException(e);
        }
    }

    /**
     * The alphabets' letters and every character of the text files and the language names, as
     * written and upper case.
     */
    private static String textCharacters(TransactionManager cache) throws IOException {
        // Starts from every alphabet's letters, so the fonts cover them even when no text uses
        // them.
        StringBuilder text = new StringBuilder(Alphabet.allLetters());
        for (String name : TEXT_FILES) {
            Properties strings = new Properties();
            // Each file is read from the asset store as XML properties, and the stream is closed
            // even when parsing fails.
            try (InputStream in = cache.getAssetStore().resolve(name).read()) {
                strings.loadFromXML(in);
            }
            for (String key : strings.stringPropertyNames()) {
                // Each value goes in twice, as written and upper-cased, so "Menú" also brings in
                // "MENÚ".
                text.append(strings.getProperty(key)).append(strings.getProperty(key).toUpperCase());
            }
        }
        for (String name : GameConfig.languageNames.values()) {
            text.append(name).append(name.toUpperCase());
        }
        // Keeps the first of each repeated char, in order: "Ok" followed by "OK" becomes "OkK".
        return text.chars().distinct().collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append).toString();
    }

    /**
     * These methods only forward to services, which holds the behaviour.
     */
    @Override public void show() { services.show(); }
    @Override public void showAds() { services.showAds(); }
    @Override public void hideAds() { services.hideAds(); }
    @Override public void registerProduct(String productId) { services.registerProduct(productId); }
    @Override public void initialize() { services.initialize(); }
    @Override public void purchase(String productId) { services.purchase(productId); }
    @Override public ArrayList<String> getOwnedProducts() { return services.getOwnedProducts(); }
    @Override public String getAdsStatus() { return services.getAdsStatus(); }
    @Override public void shareText(String text, String url) { services.shareText(text, url); }
    @Override public void share(String subject, String message, FileHandle file) { services.share(subject, message, file); }
}
