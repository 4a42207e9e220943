/*
 * Turns one swipe inside a rectangular actor into either a launch speed or a failure reason.
 * touchDown starts timing and records the start point. touchUp, or the pointer leaving the bounds,
 * ends the swipe, and evaluateRelease judges it. Results go out through setState, which moves the
 * graph built in initStates and calls one LaunchListener method; that method reads failReason or
 * launchSpeed, so those fields are set before the state change. A passing swipe does not move up
 * or right (y grows upward), lasts at most half a second and spans at least 30% of the diagonal.
 */
package app.zenvivel;

import com.badlogic.gdx.utils.TimeUtils;

import java.util.Random;
import java.util.Stack;

import net.soltelix.libgdxutil.game.DirectedGame;
import net.soltelix.libgdxutil.game.SceneObject;
import statemachine.StateNode;
import statemachine.StateStack;
import com.badlogic.gdx.math.Vector2;

public class FlickLauncher extends com.badlogic.gdx.scenes.scene2d.Actor {
    public static final String TAG = FlickLauncher.class.getName();

    public enum LaunchState{
        Idle,
        Launching,
        Launched,
        Failed
    }

    public enum FailReason{
        Short,
        Slow,
        Rightwards,
        Upwards
    }

    public interface LaunchListener{
        void onLaunchSpeed(float usPerSec);
        void onIdle();
        void onLaunchFailed(FailReason reason);
        void onLaunching();
    }

    private final Random random = new Random();

    private FailReason failReason = null;
    private float launchSpeed;              //Units per second
    private Vector2 touchStart = new Vector2();
    private long touchTimeMs;

    private Vector2 touchEnd = new Vector2();
    private long releaseTimeMs;

    private Stack<StateNode<LaunchState>> stateStack;
    private StateNode<LaunchState> state;
    private final LaunchListener listener;
    /**
     * Length of the area's diagonal, sqrt(width² + height²). Swipe lengths are divided by it, so
     * the 0.3 threshold is relative to the area's size. Example: a 0.4 by 0.3 area gives 0.5.
     */
    private final float areaDiagonal;

    public FlickLauncher(SceneObject launchRangeSO, LaunchListener listener) {
        setBounds(launchRangeSO.getX(), launchRangeSO.getY(), launchRangeSO.getWidth(), launchRangeSO.getHeight());
        Vector2 bottomRightCorner = new Vector2(launchRangeSO.getX() + launchRangeSO.getWidth(),
                launchRangeSO.getY() + launchRangeSO.getHeight());
        areaDiagonal = new Vector2(launchRangeSO.getX(), launchRangeSO.getY()).dst(bottomRightCorner);
        this.listener = listener;
        initStates();

        // Only the Launching state lets a release be evaluated, so whichever of touchUp or exit
        // comes first ends the swipe and the other is ignored.
        addListener(new com.badlogic.gdx.scenes.scene2d.InputListener() {

            @Override
            public void exit(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer, com.badlogic.gdx.scenes.scene2d.Actor fromActor) {
                DirectedGame.getLogger().log(TAG, "exit");
                super.exit(event, x, y, pointer, fromActor);
                if (getState() == LaunchState.Launching) {
                    evaluateRelease(x, y);
                }
            }

            @Override
            public boolean touchDown(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer, int button) {
                /*EVENT -> state
                    state(idle): event(touchDown) -> setState(Launching)
                    state(Launching): event(touchUp) -> EvaluateLaunch -> setState(Success) | setState(Failed)
                    state(Launching): event(exit) -> EvaluateLaunch -> setState(Success) | setState(Failed)
                    state(Failed): event(touchDown) -> setState(Launching)
                 */
                DirectedGame.getLogger().log(TAG, "touchDown");
                super.touchDown(event, x, y, pointer, button);
                startTouch(x, y);
                // Returning true makes scene2d deliver the later touchUp for this pointer to this
                // listener.
                return true;
            }

            @Override
            public void touchUp(com.badlogic.gdx.scenes.scene2d.InputEvent event, float x, float y, int pointer, int button) {
                DirectedGame.getLogger().log(TAG, "touchUp");
                super.touchUp(event, x, y, pointer, button);
                if (getState() == LaunchState.Launching) {
                    evaluateRelease(x, y);
                }
            }
        });
    }

    /**
     * Checks run in a fixed order and the first failure wins: upwards, rightwards, too slow, too
     * short. A swipe going both up and right reports Upwards. Example on a 0.5 diagonal: a 0.2
     * swipe taking 0.1 s gives distance 0.4 and speed 4.0, which is not below 2.8, so Launched
     * fires with 4.0.
     */
    private void evaluateRelease(float x, float y) {
        touchEnd.set(x, y);
        failReason = null;

        if (touchEnd.y > touchStart.y) {
            failReason = FailReason.Upwards;
            DirectedGame.getLogger().log(TAG, "UPWARDS! Failed!");
            setState(LaunchState.Failed);
            return;
        }

        if (touchEnd.x > touchStart.x) {
            failReason = FailReason.Rightwards;
            DirectedGame.getLogger().log(TAG, "RIGHTWARDS! Failed!");
            setState(LaunchState.Failed);
            return;
        }

        //Check if it is too slow
        releaseTimeMs = TimeUtils.millis();
        // Whole milliseconds converted to seconds; 600 ms gives 0.6 and fails as Slow.
        float elapsedSeconds = ((float)(releaseTimeMs - touchTimeMs)) / 1000;
        if (elapsedSeconds > 0.5f) {
            failReason = FailReason.Slow;
            DirectedGame.getLogger().log(TAG, "TOO SLOW! Failed!");
            setState(LaunchState.Failed);
            return;
        }

        //Check if it is too short
        float distance = touchEnd.dst(touchStart) / areaDiagonal;
        if (distance < 0.3f) {
            failReason = FailReason.Short;
            DirectedGame.getLogger().log(TAG, "" + distance + " TOO SHORT! Failed!");
            setState(LaunchState.Failed);
            return;
        }

        launchSpeed = distance / elapsedSeconds;

        // A too slow launch gets a random minimum speed
        if (launchSpeed < 2.8f){
            DirectedGame.getLogger().log(TAG, "Too slow at "+launchSpeed+" Will generate a new random speed");
            // The replacement lands in [2.8, 3.2). Example: a 0.4 swipe over 0.5 s gives 0.8 and
            // is replaced.
            launchSpeed = 2.8f + (random.nextFloat() * 0.4f);
            DirectedGame.getLogger().log(TAG, "New speed: "+launchSpeed+"u/s");
        } else {
            DirectedGame.getLogger().log(TAG, "" + elapsedSeconds + " secs. " + distance + " uds " + launchSpeed + "u/s");
        }

        setState(LaunchState.Launched);
    }

    /**
     * Idle may only go to Launching, and Launching only to Launched or Failed. Both end states may
     * return to Idle or start a new Launching. Any other request makes setState throw, for
     * instance Idle while Launching.
     */
    private void initStates(){
        state = new StateNode<>(LaunchState.Idle);
        stateStack = new StateStack<>();
        stateStack.push(state);

        StateNode<LaunchState> pIdle = state;
        StateNode<LaunchState> pLaunching = new StateNode<>(LaunchState.Launching, pIdle);
        StateNode<LaunchState> pLaunched = new StateNode<>(LaunchState.Launched, pIdle);
        StateNode<LaunchState> pFailed = new StateNode<>(LaunchState.Failed, pIdle);

        pIdle.addTransition(pLaunching);
        pLaunching.addTransitions(pLaunched, pFailed);
        pLaunched.addTransitions(pIdle, pLaunching);
        pFailed.addTransitions(pIdle, pLaunching);

    }

    private void startTouch(float x, float y) {
        // The state changes first, so onLaunching runs before the point and time are recorded. A
        // repeated touchDown while already Launching is ignored by setState but still restarts the
        // point and the timer.
        setState(LaunchState.Launching);
        touchStart.set(x, y);
        touchTimeMs = TimeUtils.millis();
    }

    public LaunchState getState() {
        return state.value;
    }

    /**
     * Requesting the current state returns without notifying anyone. Otherwise the target must be
     * a registered transition from the current node or IllegalStateException is thrown. On success
     * the node becomes current and exactly one listener callback runs.
     */
    public void setState(LaunchState state) {
        if (state == this.state.value){
            return;
        }

        DirectedGame.getLogger().log(TAG, "setState: "+state.toString());
        StateNode<LaunchState> pNode = this.state.getTransition(state);
        if (pNode == null){
            throw new IllegalStateException("Stack: "+stateStack.toString()+"Req: "+state.toString());
        }

        this.state = pNode;
        stateStack.add(pNode);
        switch (state) {
            case Idle:
                listener.onIdle();
                break;
            case Launching:
                listener.onLaunching();
                break;
            case Failed:
                listener.onLaunchFailed(failReason);
                break;
            case Launched:
                listener.onLaunchSpeed(launchSpeed);
                break;
        }
    }
}
