/*
 * Starts the game on a separate thread with its own preferences folder and lets a test act on it
 * from outside. Every read or input goes through onGame, which posts a task to the game loop and
 * blocks the test thread until that task has run, so game state is only touched on the loop's
 * thread. await polls such a check every 20 ms, and tap and type inject input straight into the
 * scene graph. close or awaitEnd stop the game and join its thread. The constructor must return
 * before any other call, since it waits until the game has been created.
 */
package app;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.utils.Array;

import net.soltelix.libgdxutil.game.DirectedGame;
import net.soltelix.libgdxutil.game.GameScreen;
import net.soltelix.libgdxutil.game.GameStage;

/**
 * Runs the libGDX game in a window (under Xvfb in CI) on its own thread; the test talks to it
 * through runnables posted to the game loop.
 */
public class GameRunner implements AutoCloseable {
    /**
     * This is the same instance the application runs, so tests reach its services directly through
     * this field.
     */
    public final WheelGame game = new WheelGame();
    private final Thread thread;

    /** Starts the game; fresh preferences unless keepPreferences. */
    public GameRunner(boolean keepPreferences) {
        // Deleting the folder before the application starts makes every preference read back as
        // its default; passing true keeps what an earlier runner saved.
        if (!keepPreferences) deleteTree(new File("target/test-prefs"));
        Lwjgl3ApplicationConfiguration config = DesktopLauncher.config();
        config.setPreferencesConfig("target/test-prefs", Files.FileType.Local);
        // The application's constructor runs the whole game loop and returns only when the game
        // exits, so it needs its own thread; that thread ending is how awaitEnd and close tell
        // that the game has stopped.
        thread = new Thread(() -> new Lwjgl3Application(game, config));
        thread.start();
        // Polls every 20 ms for up to 30 s, and stops early with an exception if the thread has
        // already died, for example because creation threw.
        long end = System.currentTimeMillis() + 30000;
        while (DirectedGame.getAssetManager() == null) { // set by create
            if (System.currentTimeMillis() > end || !thread.isAlive()) throw new IllegalStateException("game did not start");
            sleep(20);
        }
    }

    /**
     * Deletes depth first, so each directory is emptied before its own delete; listFiles gives
     * null for a plain file or a missing path, which ends the recursion, and a missing root is
     * left as it is.
     */
    public static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteTree(c);
        f.delete();
    }

    private static void sleep(long ms) {
        try { Thread.sleep(ms); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }

    /** Runs the call on the game loop and returns its result. */
    public <T> T onGame(Callable<T> call) {
        // A FutureTask lets the loop run the call while the test thread waits for its value;
        // posted runnables run on the loop on a later frame.
        FutureTask<T> task = new FutureTask<>(call);
        Gdx.app.postRunnable(task);
        try {
            // A timeout, an interruption or an exception thrown by the call (wrapped by the task)
            // all come out as a RuntimeException, so a failing check inside onGame fails the test
            // with its cause attached.
            return task.get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits, frame by frame, until the condition holds on the game loop. */
    public void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        // Each check costs one posted task, so the condition is only read between frames and never
        // while the loop is updating.
        while (!onGame(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            sleep(20);
        }
    }

    private static Array<com.badlogic.gdx.InputProcessor> stages() {
        // The cast assumes the game's input processor is an InputMultiplexer whose processors are
        // all GameStage instances, as screen and actor need; any other setup throws
        // ClassCastException.
        return ((InputMultiplexer) Gdx.input.getInputProcessor()).getProcessors();
    }

    /** The screen built last: the one shown, once its transition has ended. */
    public static GameScreen<?> screen() {
        // Takes the first processor as the foreground stage and reaches its screen through its
        // layer.
        return ((GameStage) stages().get(0)).layer.screen;
    }

    /** The actor of the named button, on the foreground stage or else on the GUI stage. */
    public static Actor actor(String name) {
        // Stages are searched in multiplexer order and the first with a button of that name wins,
        // so a name present on both stages resolves to the foreground one.
        for (com.badlogic.gdx.InputProcessor p : stages()) {
            if (((GameStage) p).getButton(name) != null) return ((GameStage) p).getButton(name).getActor();
        }
        throw new AssertionError("no button " + name);
    }

    /** How far the named actor turns while the screen updates its layers once, by 0.005 s. */
    public float turnInOneUpdate(String name) {
        // Both reads and the update run inside one posted task, so no frame can run between them
        // and the difference is exactly one 0.005 s update; a wheel turning 40 degrees a second
        // the negative way gives -0.2.
        return onGame(() -> {
            float before = actor(name).getRotation();
            screen().updateLayers(0.005f);
            return actor(name).getRotation() - before;
        });
    }

    /** Touches the middle of the named button: a touch down and up, fired on its actor. */
    public void tap(String name) {
        onGame(() -> {
            Actor actor = actor(name);
            // The centre is mapped into stage coordinates because the event's position is given in
            // stage space.
            Vector2 at = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
            for (InputEvent.Type type : new InputEvent.Type[]{InputEvent.Type.touchDown, InputEvent.Type.touchUp}) {
                InputEvent event = new InputEvent();
                event.setType(type);
                event.setStage(actor.getStage());
                event.setStageX(at.x);
                event.setStageY(at.y);
                // Fires on the actor itself rather than through the stage's hit test, and down
                // comes before up so the button's listener sees a complete press.
                actor.fire(event);
            }
            return null;
        });
    }

    /** Types the text through the game's input processor, to the actor with the keyboard focus. */
    public void type(String text) {
        onGame(() -> {
            // Each char goes in as its own keyTyped, all within one task, so the whole text
            // arrives before the next frame runs.
            for (char c : text.toCharArray()) Gdx.input.getInputProcessor().keyTyped(c);
            return null;
        });
    }

    /** Waits until the game has ended by itself; true if it did. */
    public boolean awaitEnd() throws InterruptedException {
        // Waits at most 10 s; a false result means the game thread is still running.
        thread.join(10000);
        return !thread.isAlive();
    }

    @Override
    public void close() throws InterruptedException {
        // The join lets the next test start its own application only once this one is gone, and
        // gives up silently after 30 s.
        Gdx.app.exit();
        thread.join(30000);
    }
}
