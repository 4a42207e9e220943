package net.soltelix.libgdxutil.game;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.InputMultiplexer;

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
    protected com.badlogic.gdx.graphics.Color clearColor;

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
        clearColor = com.badlogic.gdx.graphics.Color.BLACK;
    }

    private void createLayers() {
        layers = new ArrayList<>();
        OrthographicCamera cameraBackground = new OrthographicCamera();
        // Background and foreground share a 1.0 by 0.5625 viewport, a 16:9 shape.
        com.badlogic.gdx.utils.viewport.FitViewport viewport = new com.badlogic.gdx.utils.viewport.FitViewport(1.0f, 0.5625f, cameraBackground);
        cameraBackground.update(false);
        backgroundLayer = new Layer("background", this,
                -100, viewport, cameraBackground);
        OrthographicCamera cameraForeground = new OrthographicCamera();
        viewport = new com.badlogic.gdx.utils.viewport.FitViewport(1.0f, 0.5625f, cameraForeground);
        cameraForeground.update(false);
        foregroundLayer = new Layer("foreground", this,
                0, viewport, cameraForeground);
        OrthographicCamera cameraGui = new OrthographicCamera();
        // The GUI viewport uses the back buffer width and a 16:9 height. For example, 1920 gives
        // 1920 / 1.7777778 = 1080.
        viewport = new com.badlogic.gdx.utils.viewport.FitViewport(com.badlogic.gdx.Gdx.app.getGraphics().getBackBufferWidth(),
                com.badlogic.gdx.Gdx.app.getGraphics().getBackBufferWidth() / 1.7777778f, cameraGui);
        cameraGui.update(false);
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
        StateNode<T> nextState = currentState.getTransition(newState);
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
        com.badlogic.gdx.Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
        com.badlogic.gdx.Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    }

    // ------------------------------------------------------------------------
    // GETTERS AND SETTERS
    // ------------------------------------------------------------------------

    public T getCurrentState() {
        return currentState.value;
    }

    // ------------------------------------------------------------------------
    // PROTECTED HELPER METHODS
    // ------------------------------------------------------------------------

    protected Scene loadLayout(String sceneID) {
        // Relies on DirectedGame having registered the Scene loader, so DirectedGame.create must have
        // run.
        com.badlogic.gdx.assets.AssetManager assetManager = DirectedGame.getAssetManager();
        assetManager.load(sceneID, Scene.class);
        assetManager.finishLoading();
        return assetManager.get(sceneID);
    }

    /**
     * Adds every object of the screen's layout that is neither reserved nor without image to the
     * foreground stage.
     */
    protected void addButtonsToScene() {
        // Reads the layout field, which must be set before this call. Object ids become button
        // names, so a repeated id replaces the earlier entry.
        for (SceneObject object: layout.getOrderedObjects()) {
            if (object.isReserved() || object.isNoImg()) continue;
            if (object.getTargetClass() == com.badlogic.gdx.scenes.scene2d.ui.Button.class) {
                foregroundLayer.stage.addButton(object.id, object.genButton());
            } else {
                foregroundLayer.stage.addButton(object.id, object.genImage());
            }
        }
    }

    protected void setupInput() {
        InputMultiplexer multiplexer = new InputMultiplexer();
        // The GUI stage is added to the multiplexer before the foreground stage.
        multiplexer.addProcessor(guiLayer.stage);
        multiplexer.addProcessor(foregroundLayer.stage);
        com.badlogic.gdx.Gdx.input.setInputProcessor(multiplexer);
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
