/*
 * Drives a FlickLauncher over a 1x1 area by calling its first input listener's touchDown and
 * touchUp directly, and records as a string the listener callback each gesture ends in. One test
 * checks which state changes setState allows. The other checks which flicks launch, and which fail
 * and why.
 */
package app.zenvivel;

import static org.junit.Assert.*;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputListener;

import org.junit.Before;
import org.junit.Test;

import app.zenvivel.FlickLauncher.LaunchState;
import net.soltelix.libgdxutil.game.DirectedGame;
import net.soltelix.libgdxutil.game.SceneObject;

public class FlickLauncherTest {
    private String event;
    private FlickLauncher launcher;
    private InputListener input;

    @Before
    public void setUp() {
        new DirectedGame();
        SceneObject area = new SceneObject();
        area.setBounds(new Rectangle(0, 0, 1, 1));
        launcher = new FlickLauncher(area, new FlickLauncher.LaunchListener() {
            // Speeds of 2.8 and above count as a launch here; below that the speed goes into the
            // string, so a failing assertion shows it.
            public void onLaunchSpeed(float speed) { event = speed >= 2.8f ? "launched" : "too slow " + speed; }
            public void onIdle() { event = "idle"; }
            public void onLaunchFailed(FlickLauncher.FailReason reason) { event = String.valueOf(reason); }
            public void onLaunching() { event = "launching"; }
        });
        // The cast fails if the launcher's first listener is not an InputListener.
        input = (InputListener) launcher.getListeners().first();
    }

    /**
     * Coordinates are in the area's 0 to 1 space; holdMs is real time between touchDown and
     * touchUp, which lowers the measured speed.
     */
    private String flick(float x0, float y0, float x1, float y1, long holdMs) throws InterruptedException {
        input.touchDown(null, x0, y0, 0, 0);
        // Every touchDown must move the launcher to Launching, whatever state the last flick left
        // it in.
        assertEquals("launching", event);
        Thread.sleep(holdMs);
        input.touchUp(null, x1, y1, 0, 0);
        return event;
    }

    @Test
    public void stateMachineAllowsOnlyItsTransitions() {
        // Idle to Launching, Launching to Failed and Failed to Idle are allowed; Idle to Launched
        // and Launching to Idle throw IllegalStateException.
        try {
            launcher.setState(LaunchState.Launched);
            fail("Idle -> Launched");
        } catch (IllegalStateException expected) {
        }
        launcher.setState(LaunchState.Launching);
        try {
            launcher.setState(LaunchState.Idle);
            fail("Launching -> Idle");
        } catch (IllegalStateException expected) {
        }
        launcher.setState(LaunchState.Failed);
        launcher.setState(LaunchState.Idle);
        assertEquals(LaunchState.Idle, launcher.getState());
    }

    @Test
    public void acceptsOnlyQuickLongFlicksDownAndLeft() throws InterruptedException {
        // The good flick goes from the top right to the bottom left, 0.8 along each axis, with no
        // hold.
        assertEquals("launched", flick(0.9f, 0.9f, 0.1f, 0.1f, 0));
        assertEquals(LaunchState.Launched, launcher.getState());
        // With y growing upwards, y rising from 0.1 to 0.9 fails as Upwards, x rising fails as
        // Rightwards, and a 0.1 step on each axis fails as Short.
        assertEquals("Upwards", flick(0.5f, 0.1f, 0.4f, 0.9f, 0));
        assertEquals("Rightwards", flick(0.1f, 0.9f, 0.9f, 0.1f, 0));
        assertEquals("Short", flick(0.5f, 0.5f, 0.4f, 0.4f, 0));
        // The same path as the good flick, held for 600 ms, fails as Slow.
        assertEquals("Slow", flick(0.9f, 0.9f, 0.1f, 0.1f, 600));
        assertEquals(LaunchState.Failed, launcher.getState());
    }
}
