/*
 * Runs the real game through GameRunner and checks the main menu's buttons against the
 * preferences, the game's services and whether the game thread ends. A counting screen then checks
 * that a timed transition holds off the new screen's updates until it has finished. Each test
 * starts a runner with fresh preferences and closes it when its try block ends.
 */
package app;

import static org.junit.Assert.*;

import org.junit.Test;

import app.about.MainMenuScreen;
import net.soltelix.libgdxutil.game.DirectedGame;
import net.soltelix.libgdxutil.game.GameScreen;
import net.soltelix.libgdxutil.game.SlidingButton;
import transitions.ScreenTransition;

/**
 * The game starts on the main menu, whose buttons work; screens change through timed transitions.
 */
public class MenuTest {

    /**
     * Shared with ScreensTest: a menu that is still sliding in is not enough, the state must reach
     * Showing before taps are sent.
     */
    static void awaitMenu(GameRunner runner) {
        runner.await(() -> GameRunner.screen() instanceof MainMenuScreen
                && GameRunner.screen().getCurrentState() == MainMenuScreen.MenuState.Showing);
    }

    @Test
    public void menuTogglesMusicAndSoundAndShares() throws Exception {
        try (GameRunner runner = new GameRunner(false)) {
            awaitMenu(runner);
            runner.tap("button_music");
            runner.tap("button_sound");
            // The default passed is the opposite of the expected value, so the assertion holds
            // only if the tap really wrote the preference.
            assertFalse(DirectedGame.preferences.getBoolean("music_enabled", true));
            assertFalse(DirectedGame.preferences.getBoolean("sound_enabled", true));
            // While music is off, the red cross over the music button is visible.
            assertTrue(runner.onGame(() -> GameRunner.actor("red_cross_music").isVisible()));
            runner.tap("button_music");
            assertTrue(DirectedGame.preferences.getBoolean("music_enabled", false));
            assertFalse(runner.onGame(() -> GameRunner.actor("red_cross_music").isVisible()));

            runner.tap("share_button");
            // Each shared text is added to the services' list, so one tap gives exactly one entry.
            assertEquals(1, runner.game.services.shared.size());
            assertTrue(runner.game.services.shared.get(0).contains("https://downloads.example/luckiest_wheel_download.html"));

            // one frame acts the stage once: the wheel turns 0.4 degrees in 0.01 s
            assertEquals(-0.2f, runner.turnInOneUpdate("big_wheel"), 0.001f);

            runner.tap("button_exit");
            // The exit button ends the application by itself, so the game thread stops within
            // awaitEnd's wait and close then finds it already gone.
            assertTrue(runner.awaitEnd());
        }
    }

    /** A screen that counts what the game calls on it. */
    static class Probe extends GameScreen<MainMenuScreen.MenuState> {
        /**
         * -1 marks that onResume has not run yet.
         */
        int updates, renders, updatesBeforeResume = -1;
        long resumedFrame = -1;

        /**
         * Starts in the menu's first state so the probe can stand as a screen without states of
         * its own.
         */
        Probe() { super(MainMenuScreen.MenuState.Starting); }
        @Override public void updateLayers(float delta) { updates++; }
        @Override public void renderLayers(float delta) { renders++; }
        @Override public void onResume() {
            resumedFrame = com.badlogic.gdx.Gdx.graphics.getFrameId();
            updatesBeforeResume = updates;
        }
        @Override public void onEnter() {}
        @Override public void onExit() {}
        @Override public void onHide() {}
        @Override public void onShow() {}
        @Override public void onMoveToStartBegin(SlidingButton b) {}
        @Override public void onMoveToStartEnd(SlidingButton b) {}
        @Override public void onMoveToEndBegin(SlidingButton b) {}
        @Override public void onMoveToEndEnd(SlidingButton b) {}
    }

    @Test
    public void transitionBlendsForItsDurationBeforeTheNewScreenRuns() throws Exception {
        try (GameRunner runner = new GameRunner(false)) {
            awaitMenu(runner);
            Probe probe = runner.onGame(Probe::new);
            long start = runner.onGame(() -> {
                DirectedGame.setScreenWithTransition(probe, ScreenTransition.create(0.5f));
                // The frame id at the moment of the call is the baseline for counting how many
                // frames the transition took.
                return com.badlogic.gdx.Gdx.graphics.getFrameId();
            });
            long startTime = System.nanoTime();
            // The probe's fields are written by the loop and read here only inside await's posted
            // checks.
            runner.await(() -> probe.resumedFrame >= 0);
            // frame time is capped at 1/60 s, so 0.5 s takes at least 30 frames
            assertTrue(probe.resumedFrame - start >= 30);
            // Checks that at least 0.4 s of real time passed, a looser bound than the 0.5 s
            // duration.
            assertTrue(System.nanoTime() - startTime >= 400_000_000L);
            // drawn while blending in, but not run before the transition ends
            assertTrue(probe.renders >= 30);
            // Zero updates at resume means updateLayers never ran while the probe was only being
            // blended in.
            assertEquals(0, probe.updatesBeforeResume);
        }
    }
}
