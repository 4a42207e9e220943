/*
 * JUnit tests that start the game against a cache directory under the working directory and
 * inspect the files it leaves. The first test starts the game twice and compares the cache's paths
 * and modification times between the two starts. The second test commits a puzzle file and an
 * older version.json through the game's transaction manager, then restarts to see the migration
 * move the file or clear the cache.
 */
package app;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import net.soltelix.libgdxutil.game.DirectedGame;
import workingfiles.TransactionManager;

/**
 * The start makes the fonts and the panel atlas in the cache once, and migrates the cache when its
 * version differs from the bundled one.
 */
public class CacheStartTest {
    /**
     * A relative path, matching the "cache/..." strings the assertions read.
     */
    static final File CACHE = new File("cache");

    @Before
    public void emptyCache() {
        // Each test starts from an absent cache, so the first start must make everything.
        GameRunner.deleteTree(CACHE);
    }

    /** Every cache file but the manifest, with its modification time. */
    static Map<String, Long> cacheFiles(File dir, Map<String, Long> files) {
        // Paths are keys as File.getPath gives them, beginning with "cache", so they match the
        // strings the tests compare against.
        for (File f : dir.listFiles()) {
            if (f.isDirectory()) cacheFiles(f, files);
            else if (!f.getName().equals(".integrity.json")) files.put(f.getPath(), f.lastModified());
        }
        return files;
    }

    static String cached(String location) {
        // Reaches the running game's transaction manager, so it is called only inside onGame.
        return DirectedGame.getTransactionManager().getAssetLoader().resolve(location).path();
    }

    @Test
    public void secondStartKeepsTheFontsAtlasAndVersionMadeByTheFirst() throws Exception {
        Map<String, Long> made;
        String[] expected;
        // The try block closes this runner before the second start opens a new one.
        try (GameRunner runner = new GameRunner(false)) {
            MenuTest.awaitMenu(runner);
            made = cacheFiles(CACHE, new TreeMap<>());
            // The cached paths are resolved while the game runs, for the three fonts and both
            // files of the panel atlas.
            expected = runner.onGame(() -> new String[]{cached("@fonts/regular.fnt"), cached("@fonts/title.fnt"),
                    cached("@fonts/tiny.fnt"), cached("@images/panel_cells.atlas"), cached("@images/panel_cells.png"), "cache/version.json"});
        }
        // Each expected path must be among the files the first start wrote; a failure message
        // names the missing one.
        for (String path : expected) assertTrue(path, made.containsKey(path));
        // the language names' letters, such as Ñ and Ç of ESPAÑOL and FRANÇAIS
        String regular = new FileHandle(expected[0]).readString();
        assertTrue(regular.contains("char id=209 ") && regular.contains("char id=199 "));
        // After a fresh start, the cached version.json has the same text as the bundled one.
        assertEquals(Gdx.files.internal("version.json").readString(), new FileHandle("cache/version.json").readString());

        // Waiting over a second makes any rewrite change a file's modification time, even where
        // times are kept to whole seconds.
        Thread.sleep(1100);
        try (GameRunner runner = new GameRunner(true)) {
            MenuTest.awaitMenu(runner);
            // nothing remade, and version.json not copied again: the migration did not run
            assertEquals(made, cacheFiles(CACHE, new TreeMap<>()));
        }
    }

    /** Writes a file into the cache as the game does, recorded, so that its cleanup keeps it. */
    static Void commit(String path, String content) throws Exception {
        TransactionManager cache = DirectedGame.getTransactionManager();
        // The content goes to a temporary file first, because copyAndCommit takes a source file.
        FileHandle source = FileHandle.tempFile("test");
        source.writeString(content, false);
        cache.copyAndCommit(source, cache.getRootDirectory().child(path));
        // Returns null so the call fits the value-returning lambdas that onGame runs.
        return null;
    }

    /**
     * previousVersion(4018) gives version number 4018 with the name "4.1.4018".
     */
    static String previousVersion(int number) {
        return "{\"versionNumber\": " + number + ", \"versionName\": \"4.1." + number + "\"}";
    }

    @Test
    public void changedVersionMovesOrClearsTheCacheAsThePreviousNumberSays() throws Exception {
        String language;
        try (GameRunner runner = new GameRunner(false)) {
            MenuTest.awaitMenu(runner);
            language = DirectedGame.getDeviceLanguage();
            // The puzzle file sits under the device-language folder, where the migration from 4018
            // looks for it.
            runner.onGame(() -> commit("classic/" + language + "/puzzles/es.dat", "counters"));
            // Overwriting version.json with an older number makes the next start run the
            // migration.
            runner.onGame(() -> commit("version.json", previousVersion(4018)));
        }
        // from 4018: the puzzle files move out of the language folder
        try (GameRunner runner = new GameRunner(true)) {
            MenuTest.awaitMenu(runner);
            // The file keeps its content "counters", showing it was moved rather than made again.
            assertEquals("counters", new FileHandle("cache/classic/puzzles/es.dat").readString());
            assertFalse(new File("cache/classic/" + language + "/puzzles").exists());
            assertEquals(Gdx.files.internal("version.json").readString(), new FileHandle("cache/version.json").readString());
            // With 4020, the third start takes the clearing path instead of the move.
            runner.onGame(() -> commit("version.json", previousVersion(4020)));
        }
        // from below 4025: the cache is cleared, then the fonts are made again
        try (GameRunner runner = new GameRunner(true)) {
            MenuTest.awaitMenu(runner);
            // The puzzle file written earlier is gone after the clear.
            assertFalse(new File("cache/classic/puzzles/es.dat").exists());
            // The font exists again after the clear, so the same start rebuilt it.
            assertTrue(runner.onGame(() -> new File(cached("@fonts/regular.fnt")).exists()));
        }
    }
}
