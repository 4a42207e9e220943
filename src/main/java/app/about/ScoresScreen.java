package app.about;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GLTexture;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import java.io.FileNotFoundException;
import java.util.Locale;
import java.util.Properties;

import net.soltelix.libgdxutil.game.DirectedGame;
import net.soltelix.libgdxutil.game.GameConfig;
import net.soltelix.libgdxutil.game.GameScreen;
import net.soltelix.libgdxutil.game.Layer;
import net.soltelix.libgdxutil.game.SceneObject;
import net.soltelix.libgdxutil.game.SlidingButton;

import animations.PulseAction;
import utils.HighScores;
import utils.TimeFormat;
import services.AdsService;
import sharing.ShareFile;
import statemachine.StateNode;
import transitions.TimerAction;
import app.zenvivel.SharingBubble;

public class ScoresScreen extends GameScreen<ScoresScreen.State> {
    /**
     * Allowed moves are Starting to Showing, Showing to Exiting or Sharing, and Sharing back to
     * Showing. Exiting has no way out.
     */
    public static enum State { Starting, Showing, Exiting, Sharing };

    public final String logTag = ScoresScreen.class.getName();

    protected static final Color DIM_COLOR = new Color(0.3f, 0.3f, 0.3f, 1f);
    private final boolean shareAllowed;
    private l0.f_2 starsLeft;
    private l0.f_2 starsRight;
    private Properties strings;
    private SlidingButton sharingBubble;
    private l0.b_2 regularFont;
    private l0.b_2 titleFont;
    private SlidingButton wheelRight;
    private SlidingButton wheelLeft;
    private boolean soundEnabled;
    private k0.d_2 clickSound;
    private Texture backgroundTexture;
    private SceneObject backgroundLine;
    private SlidingButton[] scoreLabels = new SlidingButton[5];
    private Integer scoreValues[] = new Integer[GameConfig.zeroCounts.length];
    /**
     * One entry per ray. drawRays steps from -60 to 60 degrees by 10, which gives 13 rays, so this
     * length and the loop in updateFlashes must stay in step with that range.
     */
    private boolean flashes[] = new boolean[13];
    private float flashTimer = 1f;
    private float shareTimer = 0.5f;

    public ScoresScreen() {
        this(false);
    }

    public ScoresScreen(boolean shareAllowed) {
        super(State.Starting);
        this.shareAllowed = shareAllowed;

        StateNode<State> stateShowing = new StateNode<State>(State.Showing, currentState);
        StateNode<State> stateSharing = new StateNode<State>(State.Sharing, currentState);
        StateNode<State> stateExiting = new StateNode<State>(State.Exiting, currentState);

        currentState.addTransition(stateShowing);
        stateShowing.addTransitions(stateExiting, stateSharing);
        stateSharing.addTransition(stateShowing);

        clearColor = new Color(0f, 0f, 0f, 1f);
    }

    private void drawRays(float delta){
        // apply the background viewport and draw the backdrop
        backgroundLayer.viewport.a();
        drawBackdrop(delta);

        // start drawing rays
        backgroundLayer.batch.s();
        int numberOfDrawnRays = 0;

        // Each ray is rotated by i degrees about the bottom centre of background_line, so the 13
        // rays fan out from one point.
        for (int i = -60; i <= 60; i += 10) {
            // draw the ray
            backgroundLayer.batch.D(
                    backgroundTexture,
                    backgroundLine.getX(),
                    backgroundLine.getY(),
                    backgroundLine.getWidth() / 2f,
                    0,
                    backgroundLine.getWidth(),
                    backgroundLine.getHeight(),
                    1f,
                    1f,
                    (float) i,
                    0,
                    0,
                    backgroundTexture.V(),
                    backgroundTexture.S(),
                    false,
                    false
            );

            // draw it a second time while it flashes
            if (flashes[numberOfDrawnRays] == true) {
                backgroundLayer.batch.D(
                        backgroundTexture,
                        backgroundLine.getX(),
                        backgroundLine.getY(),
                        backgroundLine.getWidth() / 2f,
                        0,
                        backgroundLine.getWidth(),
                        backgroundLine.getHeight(),
                        1f,
                        1f,
                        (float) i,
                        0,
                        0,
                        backgroundTexture.V(),
                        backgroundTexture.S(),
                        false,
                        false
                );
            }

            numberOfDrawnRays++;
        }

        // finish drawing rays
        backgroundLayer.batch.f();
    }

    private void drawBackdrop(float delta) {
        backgroundLayer.shapeRenderer.s();
        backgroundLayer.shapeRenderer.set(ShapeRenderer.ShapeType.Filled);
        // 0.5625 is 9/16, so the rectangle is 16:9. The bottom corners share one colour and the
        // top corners another, which gives a vertical gradient.
        backgroundLayer.shapeRenderer.rect(
                0f, 0f,
                1f, 0.5625f,
                Color.g,
                Color.g,
                Color.e,
                Color.e);
        backgroundLayer.shapeRenderer.f();
    }

    private void pulseFirstScore() {
        scoreLabels[0]
                .getActor()
                    .n(new PulseAction(0.25f, 6f));
    }

    private void enlargeScoreLabel() {
        ((c1.g_2)scoreLabels[0].getActor()).J0(new c1.g_2.a_2(titleFont, Color.E));
        ((c1.g_2)scoreLabels[0].getActor()).H0(1.15f);
        // This multiplies the current scale, so a second call would compound it: 1.15 then 1.3225.
        scoreLabels[0].transform.scale *= 1.15f;
    }

    private void loadBackgroundLine() {
        backgroundLine = layout.getObject("background_line");
        try {
            backgroundTexture = (Texture) layout.getAsset("background_line");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void loadFonts() {
        regularFont = (l0.b_2) DirectedGame.getAssetManager().H("@fonts/regular.fnt");
        titleFont = (l0.b_2) DirectedGame.getAssetManager().H("@fonts/title.fnt");
    }

    private void createScoreLabels() {
        for (int i = 0; i < scoreLabels.length; i++) {
            String oName = "score_pholder_" + Integer.toString(i + 1);
            SceneObject o = layout.getObject(oName);
            // Labels start dim. Only the first one may be restyled by enlargeScoreLabel.
            c1.g_2 l = new c1.g_2(TimeFormat.formatLong(scoreValues[i]), new c1.g_2.a_2(titleFont, DIM_COLOR));
            // The placeholder lives in the foreground layout, but the label goes on the GUI stage,
            // so its bounds are converted between the two layers.
            x0.l_2 bounds = Layer.scaleBoundsOf(o, foregroundLayer, guiLayer);
            l.f0(bounds.j, bounds.k, bounds.l, bounds.m);
            l.F0(1);

            scoreLabels[i] = guiLayer.stage.addButton(oName, l);
        }

        // if sharing is allowed, make the first
        // score label look special
        if (shareAllowed) enlargeScoreLabel();
    }

    private void createStars() {
        j0.i_2.a_2 p = new j0.i_2.a_2();
        p.b = "@images/misc/packed.atlas";

        DirectedGame.getAssetManager().X("@pfx/stars.pfx", l0.f_2.class, p);
        DirectedGame.getAssetManager().G("@pfx/stars.pfx");

        starsLeft = (l0.f_2) DirectedGame.getAssetManager().H("@pfx/stars.pfx");
        starsLeft.M(0, foregroundLayer.stage.S() / 2f);

        // The copy is made after starsLeft has been placed, so it is moved to the right edge at
        // the same half height.
        starsRight = new l0.f_2(starsLeft);
        starsRight.M(foregroundLayer.stage.V(), foregroundLayer.stage.S() / 2f);

        starsLeft.N();
        starsRight.N();
    }

    private void loadScenes() {
        layout = loadLayout("@scenes/scores.json");
        scene = loadLayout("@scenes/misc.json");

        addButtonsToScene();
    }

    private void createSharingBubble(){
        SceneObject box = layout.getObject("ask_sharing_bubble");
        SceneObject textBox = layout.getObject("ask_sharing_text_pholder");

        box = Layer.copyScaled(box, foregroundLayer, guiLayer);
        textBox = Layer.copyScaled(textBox, foregroundLayer, guiLayer);

        SharingBubble sb = new SharingBubble(
                // box
                box,
                // text box
                textBox,
                // label style
                new c1.g_2.a_2(regularFont, Color.h),
                // text
                strings.getProperty("sharing_high_score_message").toUpperCase()
        );

        sharingBubble = guiLayer.stage.addButton("sharing_bubble", sb);
    }

    private void loadSound(){
        soundEnabled = DirectedGame.preferences.getBoolean("sound_enabled", true);
        clickSound = (k0.d_2) DirectedGame.getAssetManager().H("@sounds/click.wav");
    }

    private void loadStrings(){
        DirectedGame.getAssetManager().G("@strings/scores.xml");
        strings = (Properties) DirectedGame.getAssetManager().H("@strings/scores.xml");
    }

    private void setupScreen() {
        // queue the strings for loading
        queueStrings();

        // load the scene
        loadScenes();

        // load all assets
        loadFonts();
        loadBackgroundLine();
        setupWheels();
        loadSound();

        // create the star particle effects
        createStars();
        // This replaces scoreValues. It must run before createScoreLabels, which reads the first
        // five entries, so the loaded array needs at least that many.
        computeScores();
        createScoreLabels();

        loadStrings();

        // the sharing bubble only exists where sharing is available
        if (AdsService.isSharingAvailable()) {
            createSharingBubble();
        } else {
            foregroundLayer.stage.getButton("share_button").setStatic(true);
            foregroundLayer.stage.getButton("share_button").getActor().s0(false);
        }
    }

    private void setupWheels() {
        // use linear filtering on the wheel texture
        GLTexture wheelTexture = layout.getObject("wheel_left").getTextureRegion().f();
        wheelTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // grab the wheels from the scene and animate them
        wheelLeft = foregroundLayer.stage.getButton("wheel_left");
        wheelLeft
                .getActor()
                .n(b1.a_2
                    .b(
                        b1.a_2.j(-0.4f, 0.01f)
                    )
                );

        wheelRight = foregroundLayer.stage.getButton("wheel_right");
        wheelRight
                .getActor()
                .n(b1.a_2
                        .b(
                            b1.a_2.j(-0.4f, 0.01f)
                        )
                );
    }

    private void queueFonts(){
        DirectedGame.getAssetManager().W("@fonts/regular.fnt", l0.b_2.class);
        DirectedGame.getAssetManager().W("@fonts/title.fnt", l0.b_2.class);
        DirectedGame.getAssetManager().W("@fonts/tiny.fnt", l0.b_2.class);
    }

    private void computeScores() {
        scoreValues = HighScores.loadScores();
    }

    private void queueSound(){
        DirectedGame.getAssetManager().W("@sounds/click.wav", k0.d_2.class);
    }

    private void queueStrings(){
        DirectedGame.getAssetManager().W("@strings/scores.xml", Properties.class);
    }

    private void queueAssets(){
        queueFonts();
        queueSound();
    }

    private void bounceShareButton() {
        foregroundLayer.stage
                .getButton("share_button")
                    .getActor()
                        .n(new PulseAction(
                                0.25f,
                                4f
                        ));
    }

    private void updateFlashes(float delta) {
        // Roughly once a second, each ray gets a fresh 50% chance to flash. The frame that rerolls
        // does not subtract delta.
        if (flashTimer <= 0) {
            flashTimer = 1f;
            for (int i = 0; i < 13; i++) {
                if (Math.random() >= 0.5) {
                    flashes[i] = true;
                } else {
                    flashes[i] = false;
                }
            }
        } else {
            flashTimer -= delta;
        }
    }

    @Override
    public void show() {
        queueAssets();
        setupScreen();
        // Runs the Starting branch at once, so the slide-in begins on the first frame.
        updateLayers(0);
    }

    @Override
    public void updateLayers(float delta) {
        super.updateLayers(delta);
        super.updateLayers(delta);

        switch (getCurrentState()) {
            case Starting:
                // Once the slide-in has started, the screen is paused, so this setup runs only
                // once. onSlideInEnd unpauses it.
                if (!paused) {
                    wheelLeft.setStatic(true);
                    wheelRight.setStatic(true);

                    guiLayer.stage.resetButtons();
                    foregroundLayer.stage.resetButtons();

                    if (AdsService.isSharingAvailable())
                        sharingBubble.setStatic(!shareAllowed);

                    // slide the buttons in
                    guiLayer.stage.slideIn(.8f);
                    foregroundLayer.stage.slideIn(.8f);

                    // begin pausing the screen
                    pause();
                }
            // Starting has no break and falls through, so the rays flash while the buttons slide
            // in.
            case Showing:
                updateFlashes(delta);
                break;
            case Exiting:
                    DirectedGame.setScreen(
                            new MainMenuScreen(),
                            TimerAction.create(0.5f)
                    );
                break;

            case Sharing:
                // With shareTimer set to 0.5, the rays keep flashing for half a second before
                // sharing. With 0, sharing happens on the next update.
                if (shareTimer > 0) {
                    updateFlashes(delta);
                    shareTimer -= delta;
                } else {
                    // we should share this
                    FileHandle s = ShareFile.create();
                    // The shared file is removed when the JVM exits, not after the share call
                    // returns.
                    s.file().deleteOnExit();

                    AdsService.getSharingService().share(
                            strings.getProperty("sharing_target_subject"),
                            String.format(Locale.getDefault(),
                                    strings.getProperty("sharing_target_message"),
                                    "https://www.games.example/download.html"
                            ),
                            s);

                    // Sharing always returns to Showing, so the screen can be shared again or
                    // exited.
                    pushState(State.Showing);
                }
                break;
        }
    }

    @Override
    public void onSlideInEnd(SlidingButton button) {
        // Every button that finishes sliding calls this. After the first call the state is
        // Showing, so later calls do nothing.
        if (getCurrentState() == State.Starting) {
            unpause();

            if (shareAllowed) {
                pulseFirstScore();
                bounceShareButton();
            }

            pushState(State.Showing);
        }
    }

    @Override
    public void onSlideOutEnd(SlidingButton button) {
        // Only a slide-out started from Showing by the exit button leads to Exiting. After the
        // first call the state is Exiting, so later buttons are ignored and the screen stays
        // paused.
        if (getCurrentState() == State.Showing) {
            unpause();
            pushState(State.Exiting);
            pause();
        }
    }

    @Override
    public void onShow() {
        foregroundLayer
                .stage
                    .addListener("button_exit_norm",
                        new a1.g_2() {
                            @Override
                            public boolean i(a1.f_2 event, float x, float y, int pointer, int button) {

                                DirectedGame.getApplication().log(logTag, "Touch down on button_exit_norm");
                                // Touches outside Showing are still consumed but do nothing, so
                                // the exit cannot be triggered twice.
                                if (getCurrentState() == State.Showing) {
                                    pause();

                                    if (soundEnabled)
                                        clickSound.play(0.8f);

                                    guiLayer.stage.slideOut(.8f);
                                    foregroundLayer.stage.slideOut(.8f);
                                }

                                return true;
                            }
                        });

        if (AdsService.isSharingAvailable())
            foregroundLayer
                .stage
                    .addListener("share_button",
                        new a1.g_2() {
                            @Override
                            public boolean i(a1.f_2 event, float x, float y, int pointer, int button) {
                                DirectedGame.getApplication().log(logTag, "Touch down on share_button");

                                if (getCurrentState() == State.Showing) {
                                    // A disallowed share skips the flashing delay.
                                    if (shareAllowed) {
                                        shareTimer = 0.5f;

                                        if (AdsService.isSharingAvailable())
                                            sharingBubble.getActor().s0(false);
                                    } else {
                                        shareTimer = 0;
                                    }

                                    foregroundLayer.stage.getButton("share_button").getActor().r();
                                    ((SlidingButton)scoreLabels[0]).getActor().r();

                                    pushState(State.Sharing);
                                }

                                return true;
                            }
                        });
    }

    // unused callbacks for SlidingButtons
    @Override
    public void onSlideInStart(SlidingButton button) {}
    @Override
    public void onSlideOutStart(SlidingButton button) {}
    @Override
    public void hide() {}
    @Override
    public void resume() {}
    @Override
    public void dispose() {}

    @Override
    public void renderLayers(float delta) {
        // Order sets layering: rays and backdrop first, then the stars, then the stage layers on
        // top.
        clearScreen();

        drawRays(delta);

        foregroundLayer.batch.s();
        starsLeft.D(foregroundLayer.batch, delta);
        starsRight.D(foregroundLayer.batch, delta);
        foregroundLayer.batch.f();

        super.renderLayers(delta);
    }
}
