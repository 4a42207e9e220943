/*
 * Opens About, Scores and Settings from the running game's main menu, checks what each shows and
 * what it writes to the preferences, then leaves it back to the menu. Waiting matches the current
 * screen's class and the string form of its state, so a test can stop on a state such as Entering
 * as well as Showing. Each test has its own runner with fresh preferences, and the cache of
 * CacheStartTest is cleared once before them all.
 */
package app;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;

import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import app.about.AboutScreen;
import app.about.MainMenuScreen;
import app.about.ScoresScreen;
import app.about.SettingsScene;
import net.soltelix.libgdxutil.game.DirectedGame;
import transitions.ScreenTransition;
import utils.HighScores;
import utils.TimeFormat;

/**
 * About, Scores and Settings, each opened from the main menu of the running game and left back to
 * it.
 */
public class ScreensTest {

    @BeforeClass
    public static void freshCache() {
        // the fonts hold the characters of the text files as they are now
        GameRunner.deleteTree(CacheStartTest.CACHE);
    }

    /**
     * Must be called on the game loop, inside onGame, since it reads actors; the cast fails if the
     * named button's actor is not a Label.
     */
    static String text(String label) {
        return ((Label) GameRunner.actor(label)).getText().toString();
    }

    static void awaitState(GameRunner runner, Class<?> screen, String state) {
        // States are compared through String.valueOf, so one helper serves screens whose state
        // enums differ.
        runner.await(() -> screen.isInstance(GameRunner.screen()) && String.valueOf(GameRunner.screen().getCurrentState()).equals(state));
    }

    @Test
    public void aboutShowsCreditsAndVersionAndGoesBack() throws Exception {
        try (GameRunner runner = new GameRunner(false)) {
            MenuTest.awaitMenu(runner);
            runner.tap("button_about");
            awaitState(runner, AboutScreen.class, "Showing");
            assertEquals("VERSION 4.2.0 (4030)", runner.onGame(() -> text("version_info")));
            assertEquals("PROGRAMMING", runner.onGame(() -> text("original_idea_title")));
            assertEquals("THE SECOND DESIGNER", runner.onGame(() -> text("graphics_name_2")));
            runner.tap("button_exit_norm");
            MenuTest.awaitMenu(runner);
        }
    }

    @Test
    public void scoresListsTheBestInRankOrderAndSharesANewBest() throws Exception {
        try (GameRunner runner = new GameRunner(false)) {
            MenuTest.awaitMenu(runner);
            // The three rankOf calls run on the loop before Scores is opened, and the expected
            // table shows they leave 900, 500 and 300 as the best scores; the sum only gives the
            // Callable something to return.
            runner.onGame(() -> HighScores.rankOf(300) + HighScores.rankOf(900) + HighScores.rankOf(500));
            runner.tap("button_scores");
            awaitState(runner, ScoresScreen.class, "Showing");
            int[] expected = {900, 500, 300, 0, 0};
            for (int i = 1; i <= 5; i++) {
                // Copied into an effectively final local so the lambdas can capture it.
                int rank = i;
                // Ranks are stored from scores_1 down, best first, with 0 in the places no score
                // has filled.
                assertEquals(expected[i - 1], DirectedGame.preferences.getInteger("scores_" + i));
                // the labels are TimeFormat's, blank while its format strings are hidden
                assertEquals(TimeFormat.formatLong(expected[i - 1]), runner.onGame(() -> text("score_pholder_" + rank)));
                // Each rank's label sits lower than the one before it, since stage y grows
                // upwards.
                if (i > 1) assertTrue(runner.onGame(() -> GameRunner.actor("score_pholder_" + rank).getY() < GameRunner.actor("score_pholder_" + (rank - 1)).getY()));
            }
            // one frame acts the stages once: the wheel turns 0.4 degrees in 0.01 s
            assertEquals(-0.2f, runner.turnInOneUpdate("wheel_left"), 0.001f);
            runner.tap("button_exit_norm");
            MenuTest.awaitMenu(runner);

            // after a game with a new best score
            runner.onGame(() -> { DirectedGame.setScreenWithTransition(new ScoresScreen(true), ScreenTransition.create(0.5f)); return null; });
            awaitState(runner, ScoresScreen.class, "Showing");
            runner.tap("share_button");
            // The share is awaited rather than checked at once, since the text reaches the list
            // only some frames after the tap.
            runner.await(() -> !runner.game.services.shared.isEmpty());
            String shared = runner.game.services.shared.get(0);
            assertTrue(shared, shared.startsWith("Shared: My best score | I made a new best score in the wheel game: https://www.games.example/download.html | "));
            // with the picture of the screen
            assertTrue(new java.io.File(shared.substring(shared.lastIndexOf(" | ") + 3)).length() > 0);
        }
    }

    @Test
    public void settingsKeepsTheChoicesInThePreferences() throws Exception {
        try (GameRunner runner = new GameRunner(false)) {
            MenuTest.awaitMenu(runner);
            // The menu scene's reference count is read before leaving for Settings, as the
            // baseline for the check at the end.
            int menus = runner.onGame(() -> DirectedGame.getAssetManager().getReferenceCount("@scenes/main_menu.json"));
            runner.tap("button_settings");
            awaitState(runner, SettingsScene.class, "Entering");
            // a tap on exit while the screen slides in is ignored
            runner.tap("button_exit_norm");
            awaitState(runner, SettingsScene.class, "Showing");

            assertEquals("ENGLISH", runner.onGame(() -> text("area_puzzle_lang")));
            runner.tap("lang_prev");
            // One step of lang_prev hides the prev arrow, so the new language is the first of the
            // list.
            assertEquals("DEUTSCH", runner.onGame(() -> text("area_puzzle_lang")));
            assertFalse(runner.onGame(() -> GameRunner.actor("lang_prev").isVisible()));
            assertTrue(runner.onGame(() -> GameRunner.actor("lang_next").isVisible()));

            runner.tap("player_area_2");
            // The stored name below keeps only the first 32 characters of the field, so the end of
            // the typed text is dropped.
            runner.type(" Ana and all her friends from school");
            runner.tap("button_exit_norm");
            MenuTest.awaitMenu(runner);
            assertEquals("de", DirectedGame.preferences.getString("puzzle_language"));
            // Choices left untouched are stored as well, with their first values, once the screen
            // is left.
            assertEquals("classic", DirectedGame.preferences.getString("theme"));
            assertEquals("PLAYER 1", DirectedGame.preferences.getString("player_name_1"));
            assertEquals("PLAYER 2 Ana and all her friends", DirectedGame.preferences.getString("player_name_2"));
            // one menu screen is built on the way back
            assertEquals(menus + 1, runner.onGame(() -> DirectedGame.getAssetManager().getReferenceCount("@scenes/main_menu.json")).intValue());
        }
    }

    @Test
    public void adsBoxStaysUncheckedUntilTheProductIsOwned() throws Exception {
        try (GameRunner runner = new GameRunner(false)) {
            MenuTest.awaitMenu(runner);
            // the box exists only on Android: the game is told it runs there
            runner.onGame(() -> {
                Application real = Gdx.app;
                // The proxy answers getType with Android and passes every other call to the real
                // application, so the rest of the game runs as before.
                Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[]{Application.class},
                        (proxy, method, args) -> method.getName().equals("getType") ? Application.ApplicationType.Android : method.invoke(real, args));
                return null;
            });
            runner.tap("button_settings");
            awaitState(runner, SettingsScene.class, "Showing");
            runner.tap("ads_checkbox");
            // A fixed wait gives the game time to react to the tap; the box must still be
            // unchecked afterwards, while the product is not owned.
            Thread.sleep(1500);
            assertFalse(runner.onGame(() -> ((CheckBox) GameRunner.actor("ads_checkbox")).isChecked()));
            runner.game.services.setOwned("ads_removal");
            // Once the service reports the product owned, the box shows as checked and is
            // disabled.
            runner.await(() -> ((CheckBox) GameRunner.actor("ads_checkbox")).isChecked() && ((CheckBox) GameRunner.actor("ads_checkbox")).isDisabled());
        }
    }
}
