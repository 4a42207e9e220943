/*
 * Abstract prize wheel built from scene images plus a FlickLauncher, with the segments supplied by
 * a subclass through createSegments. A valid swipe reaches onLaunchSpeed, which sets a spin speed
 * and moves the graph through Launched to Rotating. From then on, act calls updateState every
 * frame: the wheel slows down, segment changes are reported, the shine blinks, and the reward is
 * reported while the graph returns to Idle. A failed swipe passes through LaunchFailed back to
 * Launch, which resets the launcher to Idle and re-enables touch. RotatingBackwards and
 * StoppingBackwards spin the other way at a fixed speed and end at rotation 0.
 */
package app.zenvivel;

import net.soltelix.libgdxutil.game.DirectedGame;
import net.soltelix.libgdxutil.game.Scene;
import net.soltelix.libgdxutil.game.SceneObject;
import statemachine.StateNode;
import statemachine.StateStack;

public abstract class WheelActor extends com.badlogic.gdx.scenes.scene2d.Group implements FlickLauncher.LaunchListener {
    public static final String TAG = WheelActor.class.getName();
    private final com.badlogic.gdx.scenes.scene2d.ui.Image wheelImage;
    private final com.badlogic.gdx.scenes.scene2d.ui.Image logoImage;
    private final com.badlogic.gdx.scenes.scene2d.ui.Image pointerImage;
    private final com.badlogic.gdx.scenes.scene2d.ui.Image launchArrow;
    private final com.badlogic.gdx.scenes.scene2d.ui.Image cellShine;
    private final FlickLauncher launchArea;

    private StateStack<StateNode<WheelState>> stateStack;
    private StateNode<WheelState> state;
    private final WheelListener listener;

    /**
     * Shine visibility toggles still to do during Blinking; entering Blinking sets it to 8.
     */
    private int blinkCount = 0;
    /**
     * Seconds until the next toggle. It is put back to 0.12 on every toggle, so each blink phase
     * starts from 0.12.
     */
    private float blinkTimer = 0.12f;
    /**
     * Degrees per second. It is set from the launch speed and reduced by updateRotating.
     */
    private float spinSpeed = 0;
    /**
     * Starts at -1, which no segment index matches, so the first rotating frame after construction
     * reports onSegmentChanged.
     */
    private Integer lastSector = -1;

    public static class WheelSegment {
        String label = "";
        Float value = 0.0f;

        public WheelSegment(String segLabel, Float segValue){
            label = segLabel;
            value = segValue;
        }

        public String getLabel() {
            return label;
        }

        public Float getValue() { return value;
        }
    }

    protected abstract WheelSegment[] createSegments();

    public final WheelSegment[] segments;

    public interface WheelListener{
        void onLaunched();
        void onLaunchStarted();
        void onLaunchFailed();
        void onStopped();
        void onSegmentChanged(WheelSegment onSegment);
        void onBlink(WheelSegment onSegment);
        void onReward(WheelSegment onSegment);
    }

    public enum WheelState {
        Idle,
        Launch,
        Launching,
        Launched,
        LaunchFailed,
        Rotating,
        Blinking,
        OnReward,
        RotatingBackwards,
        StoppingBackwards
    }

    protected WheelActor(Scene scene, WheelListener wheelListener){
        this(scene.getObject("game_wheel"),
                scene.getObject("game_logo"),
                scene.getObject("wheel_pointer"),
                scene.getObject("launch_arrow"),
                scene.getObject("wheel_cell_shine"),
                scene.getObject("wheel_launch_area"),
                wheelListener
        );
    }

    private WheelActor(SceneObject wheel, SceneObject logo, SceneObject pointer, SceneObject arrow, SceneObject shine, SceneObject launchArea, WheelListener wheelListener) {
        this.wheelImage = wheel.genImage();
        this.wheelImage.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);

        this.logoImage = logo.genImage();
        this.logoImage.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);

        this.pointerImage = pointer.genImage();
        this.pointerImage.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);

        this.launchArrow = arrow.genImage();
        this.launchArrow.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);

        this.cellShine = shine.genImage();
        this.cellShine.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);

        this.launchArea = new FlickLauncher(launchArea, this);

        // Add order is draw order, from back to front. The launcher goes last, so it sits on top
        // for touch hits while the other images are untouchable.
        addActor(this.logoImage);
        addActor(this.wheelImage);
        addActor(this.launchArrow);
        addActor(this.cellShine);
        addActor(this.pointerImage);
        addActor(this.launchArea);

        layoutWheel();
        // createSegments runs from this constructor, so a subclass's own field initializers have
        // not run yet when it executes.
        this.segments = createSegments();

        initStates();

        // The listener is assigned last. Nothing above calls setState, which is the first code
        // that uses it.
        this.listener = wheelListener;
    }

    private void layoutWheel(){
        this.wheelImage.setOrigin(this.wheelImage.getWidth() / 2, this.wheelImage.getHeight() / 2);
        this.logoImage.setOrigin(this.logoImage.getWidth() / 2, this.logoImage.getHeight() / 2);
        // Puts the shine's origin on the wheel's centre, in the shine's own coordinates, so
        // rotating the shine pivots around the wheel.
        this.cellShine.setOrigin(this.wheelImage.getX() + this.wheelImage.getOriginX() - this.cellShine.getX(),
                this.wheelImage.getY() + this.wheelImage.getOriginY() - this.cellShine.getY());

        // The extremes start at 0, so the bounds include the group's own origin as well as every
        // child.
        float minX = 0;
        float minY = 0;
        float maxX = 0;
        float maxY = 0;
        for (com.badlogic.gdx.scenes.scene2d.Actor actor:getChildren()) {
            if (actor.getX() < minX){
                minX = actor.getX();
            }
            if (actor.getY() < minY){
                minY = actor.getY();
            }
            if (actor.getX() + actor.getWidth() > maxX){
                maxX = actor.getX() + actor.getWidth();
            }
            if (actor.getY() + actor.getHeight() > maxY){
                maxY = actor.getY() + actor.getHeight();
            }
        }

        setBounds(minX, minY, maxX - minX, maxY - minY);
    }

    private void initStates(){
        state = new StateNode<>(WheelState.Idle);
        stateStack = new StateStack<>();
        stateStack.push(state);

        /*
            Idle -> Launch -> Launching -> Launched -> Rotating -> Blinking -> OnReward
         */

        StateNode<WheelState> pIdle = state;
        StateNode<WheelState> pLaunch = new StateNode<>(WheelState.Launch, pIdle);
        StateNode<WheelState> pLaunching = new StateNode<>(WheelState.Launching, pIdle);
        StateNode<WheelState> pLaunched = new StateNode<>(WheelState.Launched, pIdle);
        StateNode<WheelState> pLaunchFailed = new StateNode<>(WheelState.LaunchFailed, pIdle);
        StateNode<WheelState> pRotating = new StateNode<>(WheelState.Rotating, pIdle);
        StateNode<WheelState> pBlinking = new StateNode<>(WheelState.Blinking, pIdle);
        StateNode<WheelState> pSpinReward = new StateNode<>(WheelState.OnReward, pIdle);
        StateNode<WheelState> pRotatingBackwards = new StateNode<>(WheelState.RotatingBackwards, pIdle);
        StateNode<WheelState> pStoppingBackwards = new StateNode<>(WheelState.StoppingBackwards, pIdle);

        // Every node is built with pIdle as its second argument. OnReward and StoppingBackwards
        // return to Idle through addParentTransition. Idle itself can only start Launch or
        // RotatingBackwards.
        pIdle.addTransitions(pLaunch, pRotatingBackwards);
        pLaunch.addTransition(pLaunching);
        pLaunching.addTransitions(pLaunched, pLaunchFailed);
        pLaunchFailed.addTransitions(pLaunch);
        pLaunched.addTransition(pRotating);

        pRotating.addTransition(pBlinking);
        pBlinking.addTransition(pSpinReward);
        pSpinReward.addParentTransition();

        pRotatingBackwards.addTransition(pStoppingBackwards);
        pStoppingBackwards.addParentTransition();
    }

    /**
     * Eight toggles at 0.12 s take about 0.96 s. Because the count is even, the shine ends as
     * visible as it started. Once the count is 0, the next frame enters OnReward.
     */
    private void updateBlinking(float dTime){
        if (blinkCount > 0) {
            blinkTimer = blinkTimer - dTime;
            if (blinkTimer <= 0){
                blinkTimer = 0.12f;
                cellShine.setVisible(!cellShine.isVisible());
                blinkCount--;
            }
        } else {
            setState(WheelState.OnReward);
        }
    }

    private void updateRotating(float dTime){
        float deceleration;
        final int MAX_SPEED = 180;
        final int MIN_SPEED = 120;
        final int JUST_NOTICEABLE = 50;
        // Deceleration is in degrees per second squared. At 50 or below it is a steady 50. Above
        // that, it is random between a lower limit (120, or half the speed when under 120) and
        // min(180, speed). Example: 400 gives [120, 180); 80 gives [40, 80).
        if (spinSpeed <= JUST_NOTICEABLE){
            deceleration = JUST_NOTICEABLE;
        } else {
            float lowerLimit = spinSpeed >= MIN_SPEED ? MIN_SPEED : spinSpeed / 2;
            float upperLimit = Math.min(MAX_SPEED, spinSpeed);
            deceleration = ((float) Math.random() * (upperLimit - lowerLimit)) + lowerLimit;
        }
        // Clamped at 0 so the wheel never reverses.
        spinSpeed -= deceleration * dTime;
        if (spinSpeed < 0){
            spinSpeed = 0;
        }

        //Clockwise
        wheelImage.rotateBy(-spinSpeed * dTime);
        // Java's % keeps the sign of the dividend, so a clockwise rotation stays in (-360, 0].
        wheelImage.setRotation(wheelImage.getRotation() % 360);

        // Keeps the shine within ±7.5°. For rotation -20: (-27.5 % 15) + 7.5 = -5.
        cellShine.setRotation(((wheelImage.getRotation() - 7.5f) % 15) + 7.5f);

        if (spinSpeed <= 0){
            // The segment check below still runs in this frame, after the state change.
            setState(WheelState.Blinking);
        }

        if (getSegmentIndex() != lastSector){
            lastSector = getSegmentIndex();
            listener.onSegmentChanged(getCurrentSegment());
        }
    }

    private void updateRotatingBackwards(float dTime){
        wheelImage.rotateBy(300f * dTime);//hardcoded 300 is the speed
        wheelImage.setRotation(wheelImage.getRotation() % 360);
        // The logo turns by the opposite angle to the wheel.
        logoImage.setRotation(0.0f - wheelImage.getRotation());
    }

    private void updateStopping(float dTime){
        // Keep turning until the next step would complete the turn, then stop at 0
        if (wheelImage.getRotation() + (300f * dTime) < 360){
            updateRotatingBackwards(dTime);
        } else {
            // Example: rotation 350 with dTime 0.05 would reach 365, so the wheel snaps to 0
            // instead of wrapping.
            wheelImage.setRotation(0);
            setState(WheelState.Idle);
            listener.onStopped();
        }
    }

    protected WheelSegment getCurrentSegment(){
        return segments[getSegmentIndex()];
    }

    /**
     * Worked cases: rotation 0 gives 7.5 / 15, which floors to 0. Rotation -20 gives -12.5 / 15,
     * which floors to -1, so the index is 1. Rotation -359 gives -351.5 / 15, which floors to -24;
     * the index 24 is clamped to 0. Results range from 0 to 23, so segments needs at least 24
     * entries.
     */
    protected int getSegmentIndex(){
        float wheelRotation = wheelImage.getRotation();
        // Offset by half a segment so each 15 degree segment is centered
        wheelRotation = wheelRotation + 7.5f;
        wheelRotation = wheelRotation % 360;
        int segmentIndex = (int) Math.abs(Math.floor(wheelRotation / 15));
        if (segmentIndex > 23) {
            segmentIndex = 0;
        }
        return segmentIndex;
    }

    public WheelState getState() {
        return state.value;
    }

    public void resetRotation(){
        // Que empiece desde 0
        wheelImage.setRotation(0);
        cellShine.setRotation(0);
    }

    /**
     * Unlike FlickLauncher, there is no same-state shortcut, so requesting the current state
     * throws. Several cases call setState again inside this call, so Launched, LaunchFailed and
     * OnReward are left before the outer call returns.
     */
    public void setState(WheelState state) {
        StateNode<WheelState> pState = this.state.getTransition(state);
        if (pState == null) {
            throw new IllegalStateException("Stack: " + stateStack.toString() + "Req: " + state.toString());
        }

        this.state = pState;
        stateStack.add(pState);
        DirectedGame.getLogger().log(TAG, "setState: " + state.toString());

        switch (state) {
            case Idle:
                cellShine.setVisible(true);
                break;
            case Blinking:
                listener.onBlink(getCurrentSegment());
                blinkCount = 4 * 2;
                break;
            case Launch:
                // Moves the launcher to Idle from its Failed or Launched state. The launcher's
                // onIdle callback here does nothing.
                launchArea.setState(FlickLauncher.LaunchState.Idle);
                launchArea.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.enabled);
                break;
            case Launching:
                listener.onLaunchStarted();
                break;
            case Launched:
                launchArea.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
                listener.onLaunched();
                setState(WheelState.Rotating);
                break;
            case LaunchFailed:
                listener.onLaunchFailed();
                setState(WheelState.Launch);
                break;
            case Rotating:
                //Handled through onLaunchSpeed
                break;
            case OnReward:
                // Back to idle before notifying the reward
                setState(WheelState.Idle);
                // The wheel is already Idle when onReward runs, so the listener can start Launch
                // or RotatingBackwards from it.
                listener.onReward(getCurrentSegment());
                break;
            case RotatingBackwards:
                // Hidden for the backward spin; entering Idle makes it visible again.
                cellShine.setVisible(false);
                cellShine.setRotation(0);
                break;
        }
    }

    public void updateState(float dTime) {
        switch (getState()) {
            case Blinking:
                updateBlinking(dTime);
                break;
            case OnReward:
                //Nope
                break;
            case Launch:
                //Nope
                break;
            case Launching:
                //Nope
                break;
            case Launched:
                //Nope
                break;
            case Rotating:
                updateRotating(dTime);
                break;
            case RotatingBackwards:
                updateRotatingBackwards(dTime);
                break;
            case StoppingBackwards:
                updateStopping(dTime);
                break;
            case LaunchFailed:
                //Nope
                break;
            case Idle:
                //Nope
                break;
        }
    }


    /* Implement LaunchListener */
    @Override
    public void onLaunchSpeed(float launchSpeed) {
        // Launch speeds arrive in diagonals per second, and ×100 gives degrees per second. For
        // example, the random 2.8–3.2 floor speed becomes 280–320.
        spinSpeed = launchSpeed * 100;
        setState(WheelState.Launched);
    }

    @Override
    public void onLaunchFailed(FlickLauncher.FailReason reason) {
        setState(WheelState.LaunchFailed);
    }

    @Override
    public void onLaunching() {
        setState(WheelState.Launching);
    }

    @Override
    public void onIdle() {}


    @Override
    public void act(float dTime) {
        // State updates run before the children act each frame.
        updateState(dTime);
        super.act(dTime);
    }
}
