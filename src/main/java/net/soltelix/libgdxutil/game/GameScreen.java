package net.soltelix.libgdxutil.game;

import com.badlogic.gdx.graphics.k_2;
import com.badlogic.gdx.l_2;

import statemachine.StateNode;
import statemachine.StateStack;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Models any type of game view, made of background, foreground and GUI layers.
 */
public abstract class GameScreen <T extends Enum>  implements SlidingButton.SlideListener {

    protected ArrayList<Layer> layers;

    protected Layer backgroundLayer;

    protected Layer foregroundLayer;

    protected Layer guiLayer;

    protected boolean paused;

    protected Scene scene;

    protected Scene layout;

    protected StateNode<T> currentState;

    protected StateStack<StateNode<T>> stateStack;

    /**
     * The color used by {@link #clearScreen()}.
     */
    protected com.badlogic.gdx.graphics.b_2 clearColor;

    // ------------------------------------------------------------------------
    // CONSTRUCTORS & INIT METHODS
    // ------------------------------------------------------------------------

    public GameScreen(T defaultState) {
        // The state stack always starts holding the default state.
        currentState = new StateNode<>(defaultState);
        stateStack = new StateStack<>();
        stateStack.push(currentState);
        // Layers must exist before setupInput, which reads guiLayer and foregroundLayer stages.
        createLayers();
        setupInput();
        clearColor = com.badlogic.gdx.graphics.b_2.i;
    }

    private void createLayers() {
        layers = new ArrayList<>();
        k_2 cameraBackground = new k_2();
        // Background and foreground share a 1.0 by 0.5625 viewport, a 16:9 shape.
        h1.a_2 viewport = new h1.a_2(1.0f, 0.5625f, cameraBackground);
        cameraBackground.d(false);
        backgroundLayer = new Layer("background", this,
                -100, viewport, cameraBackground);
        k_2 cameraForeground = new k_2();
        viewport = new h1.a_2(1.0f, 0.5625f, cameraForeground);
        cameraForeground.d(false);
        foregroundLayer = new Layer("foreground", this,
                0, viewport, cameraForeground);
        k_2 cameraGui = new k_2();
        // The GUI viewport uses the back buffer width and a 16:9 height. For example, 1920 gives
        // 1920 / 1.7777778 = 1080.
        viewport = new h1.a_2(com.badlogic.gdx.h_2.a.getGraphics().getBackBufferWidth(),
                com.badlogic.gdx.h_2.a.getGraphics().getBackBufferWidth() / 1.7777778f, cameraGui);
        cameraGui.d(false);
        guiLayer =  new Layer("gui", this,
                100, viewport, cameraGui);
        layers.add(backgroundLayer);
        layers.add(foregroundLayer);
        layers.add(guiLayer);

        // Sorting by z-order (-100, 0, 100) puts the order as background, foreground, gui.
        // updateLayers and renderLayers follow it, so the GUI is drawn last.
        Collections.sort(layers);
    }

    public void resizeLayers(int width, int height) {
        for (Layer l: layers) {
            l.resize(width, height);
        }
    }

    // ------------------------------------------------------------------------
    // SCREEN METHODS
    // ------------------------------------------------------------------------

    /**
     * Invoked when this screen is set as the next screen.
     */
    public abstract void onEnter();
    /**
     * Invoked when a new screen is being set and when the game pauses.
     */
    public abstract void onExit();
    /**
     * Invoked on the previous screen when a transition finishes.
     */
    public abstract void onHide();
    /**
     * Invoked at the end of setting this screen as the next screen.
     */
    public abstract void onShow();
    /**
     * Invoked when a transition to this screen finishes and when the game resumes.
     */
    public abstract void onResume();


    /**
     * Moves to the given state, if the current state allows it. Does nothing while paused.
     *
     * @param newState the requested state
     */
    public void pushState(T newState) {
        // Requests made while paused are dropped silently, not queued.
        if (paused) {
            return;
        }
        StateNode<T> nextState = currentState.next(newState);
        // A null result means the current state does not allow newState. The exception text
        // carries the stack and the request.
        if (nextState == null) {
            throw new IllegalStateException("Stack: "+stateStack.toString()+"Req: "+newState.toString());
        }
        currentState = nextState;
        stateStack.add(currentState);
    }

    public void pause() {
        this.paused = true;
    }

    public void unpause() {
        this.paused = false;
    }

    public void updateLayers(float deltaTime) {
        for (Layer layer : layers) {
            layer.update(deltaTime);
        }
    }

    public void renderLayers(float deltaTime) {
        for (Layer layer : layers) {
            layer.draw(deltaTime);
        }

    }

    public void clearScreen() {
        com.badlogic.gdx.h_2.g.glClearColor(clearColor.a, clearColor.b, clearColor.c, clearColor.d);
        // 16384 is GL_COLOR_BUFFER_BIT
        com.badlogic.gdx.h_2.g.glClear(16384);
    }

    // ------------------------------------------------------------------------
    // GETTERS AND SETTERS
    // ------------------------------------------------------------------------

    public T getCurrentState() {
        return currentState.state;
    }

    // ------------------------------------------------------------------------
    // PROTECTED HELPER METHODS
    // ------------------------------------------------------------------------

    protected Scene loadLayout(String sceneID) {
        // Relies on DirectedGame having registered the Scene loader, so DirectedGame.e must have
        // run.
        i0.e_2 assetManager = DirectedGame.getAssetManager();
        assetManager.W(sceneID, Scene.class);
        assetManager.F();
        Scene scene = (Scene) assetManager.H(sceneID);
        return scene;
    }

    /**
     * Adds every scene object that is neither reserved nor without image to the foreground stage.
     */
    protected void addButtonsToScene() {
        // Reads the scene field, which must be set before this call. Object ids become button
        // names, so a repeated id replaces the earlier entry.
        for (SceneObject object: scene.getOrderedObjects()) {
            if (object.isReserved() || object.isNoImg()) continue;
            if (object.getTargetClass() == c1.a_2.class) {
                foregroundLayer.stage.addButton(object.id, object.genButton());
            } else {
                foregroundLayer.stage.addButton(object.id, object.genImage());
            }
        }
    }

    protected void setupInput() {
        l_2 multiplexer = new l_2();
        // The GUI stage is added to the multiplexer before the foreground stage.
        multiplexer.a(guiLayer.stage);
        multiplexer.a(foregroundLayer.stage);
        com.badlogic.gdx.h_2.d.setInputProcessor(multiplexer);
    }

    public boolean isMusicEnabled() {
        // Defaults to enabled when the key was never stored. DirectedGame.preferences must already
        // be set.
        return DirectedGame.preferences.getBoolean("music_enabled", true);
    }

    public boolean isSoundEnabled() {
        return DirectedGame.preferences.getBoolean("sound_enabled", true);
    }

}
