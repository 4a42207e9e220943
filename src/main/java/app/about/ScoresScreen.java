/*
 * Shows the high-score screen: a fan of light rays over a gradient, star particles at both sides,
 * two turning wheels, and five score labels filled from saved high scores, with an exit button
 * and, where the platform allows, a share button. onEnter queues assets, builds everything in a
 * fixed order and runs one update at once. A small state machine drives the flow: Starting slides
 * all buttons in, and the end of that slide moves to Showing. The exit button slides everything
 * out, and the end of that slide moves to Exiting, which switches to the main menu. The share
 * button moves to Sharing, which waits on shareTimer, hands a created file and a localized message
 * to the sharing service, and returns to Showing. Each frame the rays and stars are drawn below
 * the base layers, and a shared flash array, changed about once a second, makes some rays stand
 * out.
 */
package app.about;

import com.badlogic.gdx.assets.loaders.ParticleEffectLoader;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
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

import effects.PulseAction;
import utils.HighScores;
import utils.TimeFormat;
import services.AdsService;
import sharing.ShareFile;
import statemachine.StateNode;
import transitions.ScreenTransition;
import app.zenvivel.SharingBubble;

public class ScoresScreen extends GameScreen<ScoresScreen.State> {
    public static enum State { Starting, Showing, Exiting, Sharing };

    public final String logTag = ScoresScreen.class.getName();

    /**
     * Color of ordinary score labels; the top score switches to a red title style when
     * shareAllowed is set.
     */
    protected static final Color DIM_COLOR = new Color(0.3f, 0.3f, 0.3f, 1f);
    /**
     * When true, the top score is highlighted, it and the share button pulse once Showing begins,
     * and sharing waits half a second with the bubble hidden; when false, sharing runs on the
     * first update in Sharing.
     */
    private final boolean shareAllowed;
    private ParticleEffect starsLeft;
    private ParticleEffect starsRight;
    private Properties strings;
    private SlidingButton sharingBubble;
    private BitmapFont regularFont;
    private BitmapFont titleFont;
    private SlidingButton wheelRight;
    private SlidingButton wheelLeft;
    private boolean soundEnabled;
    private Sound clickSound;
    private Texture backgroundTexture;
    private SceneObject backgroundLine;
    /**
     * One label per placeholder, score_pholder_1 to score_pholder_5; index 0 is the top score.
     */
    private SlidingButton[] scoreLabels = new SlidingButton[5];
    /**
     * computeScores replaces the whole array before any label is built, so its initial null
     * entries are never formatted.
     */
    private Integer scoreValues[] = new Integer[GameConfig.zeroCounts.length];
    /**
     * One flag per ray: drawRays runs from -60 to 60 degrees in steps of 10, which gives 13 rays.
     */
    private boolean flashes[] = new boolean[13];
    /**
     * Counts down to the next change of flashes; starting at 1 means the first change comes after
     * about a second.
     */
    private float flashTimer = 1f;
    /**
     * Delay before the share call in Sharing; the share button listener sets it again on every
     * press.
     */
    private float shareTimer = 0.5f;

    public ScoresScreen() {
        this(false);
    }

    public ScoresScreen(boolean shareAllowed) {
        super(State.Starting);
        this.shareAllowed = shareAllowed;

        // The nodes share currentState, and the transitions below are the only moves the screen
        // makes: Starting to Showing, Showing to Exiting or Sharing, and Sharing back to Showing.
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
        backgroundLayer.viewport.apply();
        // drawBackdrop opens and closes its own shape renderer pass before the batch begins below,
        // so the two never draw at the same time.
        drawBackdrop(delta);

        // start drawing rays
        backgroundLayer.batch.begin();
        // Index into flashes, running 0 to 12 as i runs from -60 to 60; for example, i = -60 reads
        // flashes[0] and i = 0 reads flashes[6].
        int numberOfDrawnRays = 0;

        // Each pass draws at background_line's position and size with origin (width / 2, 0), so
        // rotating by i degrees swings the ray around its bottom centre; the whole texture is
        // used, unflipped.
        for (int i = -60; i <= 60; i += 10) {
            // draw the ray
            backgroundLayer.batch.draw(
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
                    backgroundTexture.getWidth(),
                    backgroundTexture.getHeight(),
                    false,
                    false
            );

            // draw it a second time while it flashes
            if (flashes[numberOfDrawnRays] == true) {
                // The same ray drawn again over itself makes a flashing ray stand out from the
                // rest until updateFlashes next changes its flag.
                backgroundLayer.batch.draw(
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
                        backgroundTexture.getWidth(),
                        backgroundTexture.getHeight(),
                        false,
                        false
                );
            }

            numberOfDrawnRays++;
        }

        // finish drawing rays
        backgroundLayer.batch.end();
    }

    /**
     * Fills width 1 by height 0.5625 (9/16 of the width, a 16:9 shape) from the origin; libGDX
     * takes the four colors as bottom-left, bottom-right, top-right, top-left, so it fades from
     * gray at the bottom to white at the top; delta is not used.
     */
    private void drawBackdrop(float delta) {
        backgroundLayer.shapeRenderer.begin();
        backgroundLayer.shapeRenderer.set(ShapeRenderer.ShapeType.Filled);
        backgroundLayer.shapeRenderer.rect(
                0f, 0f,
                1f, 0.5625f,
                Color.GRAY,
                Color.GRAY,
                Color.WHITE,
                Color.WHITE);
        backgroundLayer.shapeRenderer.end();
    }

    /**
     * Called only when Starting gives way to Showing and shareAllowed is set.
     */
    private void pulseFirstScore() {
        scoreLabels[0]
                .getActor()
                    .addAction(new PulseAction(0.25f, 6f));
    }

    /**
     * Swaps the top label from the dim style to red title text scaled to 1.15; createScoreLabels
     * calls it only after all labels exist.
     */
    private void enlargeScoreLabel() {
        ((Label)scoreLabels[0].getActor()).setStyle(new Label.LabelStyle(titleFont, Color.RED));
        ((Label)scoreLabels[0].getActor()).setFontScale(1.15f);
    }

    /**
     * If the texture lookup throws, the trace is printed and setup goes on with backgroundTexture
     * unchanged.
     */
    private void loadBackgroundLine() {
        backgroundLine = layout.getObject("background_line");
        try {
            backgroundTexture = layout.getAsset("background_line");
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void loadFonts() {
        regularFont = DirectedGame.getAssetManager().get("@fonts/regular.fnt");
        titleFont = DirectedGame.getAssetManager().get("@fonts/title.fnt");
    }

    /**
     * Places a label in each placeholder's spot, with bounds scaled from foreground to GUI layer
     * coordinates, and registers it as a GUI button under the placeholder's name so it slides with
     * the rest; scoreValues must hold at least five entries.
     */
    private void createScoreLabels() {
        for (int i = 0; i < scoreLabels.length; i++) {
            // Names are 1-based, so i = 0 uses score_pholder_1.
            String placeholderName = "score_pholder_" + Integer.toString(i + 1);
            SceneObject placeholder = layout.getObject(placeholderName);
            Label label = new Label(TimeFormat.formatLong(scoreValues[i]), new Label.LabelStyle(titleFont, DIM_COLOR));
            Rectangle bounds = Layer.scaleBoundsOf(placeholder, foregroundLayer, guiLayer);
            label.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
            label.setAlignment(Align.center);

            scoreLabels[i] = guiLayer.stage.addButton(placeholderName, label);
        }

        // if sharing is allowed, make the first
        // score label look special
        if (shareAllowed) enlargeScoreLabel();
    }

    /**
     * Loads the star effect synchronously, with its images from the packed atlas, then copies it
     * so the two sides run on their own; the left one sits at x = 0 and the right one at the stage
     * width, both halfway up.
     */
    private void createStars() {
        ParticleEffectLoader.ParticleEffectParameter starsParams = new ParticleEffectLoader.ParticleEffectParameter();
        starsParams.atlasFile = "@images/misc/packed.atlas";

        DirectedGame.getAssetManager().load("@pfx/stars.pfx", ParticleEffect.class, starsParams);
        DirectedGame.getAssetManager().finishLoadingAsset("@pfx/stars.pfx");

        starsLeft = DirectedGame.getAssetManager().get("@pfx/stars.pfx");
        starsLeft.setPosition(0, foregroundLayer.stage.getHeight() / 2f);

        starsRight = new ParticleEffect(starsLeft);
        starsRight.setPosition(foregroundLayer.stage.getWidth(), foregroundLayer.stage.getHeight() / 2f);

        starsLeft.start();
        starsRight.start();
    }

    private void loadScenes() {
        // Both layouts are set before addButtonsToScene runs; later lookups such as wheel_left and
        // background_line go to layout.
        layout = loadLayout("@scenes/scores.json");
        scene = loadLayout("@scenes/misc.json");

        addButtonsToScene();
    }

    /**
     * Copies the bubble and its text box into GUI layer coordinates and fills it with the
     * upper-cased sharing_high_score_message, so strings must be loaded first, which setupScreen
     * does.
     */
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
                new Label.LabelStyle(regularFont, Color.DARK_GRAY),
                // text
                strings.getProperty("sharing_high_score_message").toUpperCase()
        );

        sharingBubble = guiLayer.stage.addButton("sharing_bubble", sb);
    }

    private void loadSound(){
        // Sound counts as on when no preference is stored.
        soundEnabled = DirectedGame.preferences.getBoolean("sound_enabled", true);
        clickSound = DirectedGame.getAssetManager().get("@sounds/click.wav");
    }

    private void loadStrings(){
        // Blocks until the XML queued at the start of setupScreen has loaded, then fetches it.
        DirectedGame.getAssetManager().finishLoadingAsset("@strings/scores.xml");
        strings = DirectedGame.getAssetManager().get("@strings/scores.xml");
    }

    /**
     * The layouts come first because the wheels, background line, labels and bubble look objects
     * up in them; scores come before labels, and strings before the bubble.
     */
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
        computeScores();
        createScoreLabels();

        loadStrings();

        // the sharing bubble only exists where sharing is available
        if (AdsService.isSharingAvailable()) {
            createSharingBubble();
        } else {
            foregroundLayer.stage.getButton("share_button").setFrozen(true);
            foregroundLayer.stage.getButton("share_button").getActor().setVisible(false);
        }
    }

    private void setupWheels() {
        // use linear filtering on the wheel texture
        GLTexture wheelTexture = layout.getObject("wheel_left").getTextureRegion().getTexture();
        // Linear filtering keeps the texture smooth as the wheels turn through arbitrary angles.
        wheelTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // grab the wheels from the scene and animate them
        wheelLeft = foregroundLayer.stage.getButton("wheel_left");
        // rotateBy(-0.4, 0.01) repeated forever turns about 0.4 degrees per hundredth of a second,
        // roughly 40 degrees a second clockwise.
        wheelLeft
                .getActor()
                .addAction(Actions
                    .forever(
                        Actions.rotateBy(-0.4f, 0.01f)
                    )
                );

        wheelRight = foregroundLayer.stage.getButton("wheel_right");
        wheelRight
                .getActor()
                .addAction(Actions
                        .forever(
                            Actions.rotateBy(-0.4f, 0.01f)
                        )
                );
    }

    private void queueFonts(){
        DirectedGame.getAssetManager().load("@fonts/regular.fnt", BitmapFont.class);
        DirectedGame.getAssetManager().load("@fonts/title.fnt", BitmapFont.class);
        DirectedGame.getAssetManager().load("@fonts/tiny.fnt", BitmapFont.class);
    }

    private void computeScores() {
        // The array is replaced whole, so its length comes from HighScores, not GameConfig.
        scoreValues = HighScores.loadScores();
    }

    private void queueSound(){
        DirectedGame.getAssetManager().load("@sounds/click.wav", Sound.class);
    }

    private void queueStrings(){
        DirectedGame.getAssetManager().load("@strings/scores.xml", Properties.class);
    }

    /**
     * Only queues; strings are queued separately at the start of setupScreen.
     */
    private void queueAssets(){
        queueFonts();
        queueSound();
    }

    private void bounceShareButton() {
        foregroundLayer.stage
                .getButton("share_button")
                    .getActor()
                        .addAction(new PulseAction(
                                0.25f,
                                4f
                        ));
    }

    /**
     * Subtracts delta until flashTimer reaches zero or below, then resets it to 1 and gives each
     * of the 13 rays an even chance to flash; at 60 frames a second that is about 60 calls between
     * changes, and the resetting call does not subtract delta.
     */
    private void updateFlashes(float delta) {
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
    public void onEnter() {
        queueAssets();
        setupScreen();
        // Runs the Starting branch at once, so the slide-in begins before the first frame.
        updateLayers(0);
    }

    @Override
    public void updateLayers(float delta) {
        super.updateLayers(delta);

        switch (getCurrentState()) {
            case Starting:
                // Runs once: pause() at the end sets paused, so later frames skip this block until
                // onMoveToStartEnd unpauses and leaves Starting.
                if (!paused) {
                    wheelLeft.setFrozen(true);
                    wheelRight.setFrozen(true);

                    // Everything is snapped to its end position and then slid in over 0.8 seconds;
                    // finishing that slide calls onMoveToStartEnd.
                    guiLayer.stage.snapAllToEnd();
                    foregroundLayer.stage.snapAllToEnd();

                    // The bubble responds only when shareAllowed.
                    if (AdsService.isSharingAvailable())
                        sharingBubble.setFrozen(!shareAllowed);

                    // slide the buttons in
                    guiLayer.stage.showAll(.8f);
                    foregroundLayer.stage.showAll(.8f);

                    // begin pausing the screen
                    pause();
                }
            // Starting has no break, so the flashes also change while the buttons slide in.
            case Showing:
                updateFlashes(delta);
                break;
            case Exiting:
                    DirectedGame.setScreenWithTransition(
                            new MainMenuScreen(),
                            ScreenTransition.create(0.5f)
                    );
                break;

            case Sharing:
                // With shareAllowed the rays keep flashing for the 0.5 seconds set by the
                // listener; otherwise shareTimer is 0 and the share happens on the first update
                // here.
                if (shareTimer > 0) {
                    updateFlashes(delta);
                    shareTimer -= delta;
                } else {
                    // we should share this
                    FileHandle sharedFile = ShareFile.create();
                    // The created file is handed to the sharing service and marked for deletion
                    // when the JVM exits.
                    sharedFile.file().deleteOnExit();

                    AdsService.getSharingService().share(
                            strings.getProperty("sharing_target_subject"),
                            String.format(Locale.getDefault(),
                                    strings.getProperty("sharing_target_message"),
                                    "https://www.games.example/download.html"
                            ),
                            sharedFile);

                    // Back to Showing, so each press shares once.
                    pushState(State.Showing);
                }
                break;
        }
    }

    @Override
    public void onMoveToStartEnd(SlidingButton button) {
        // Called whenever a sliding button reaches its start; only the first call, while still in
        // Starting, unpauses and moves to Showing.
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
    public void onMoveToEndEnd(SlidingButton button) {
        // Fired when the slide-out started by the exit button finishes; the state check lets only
        // the first such call move to Exiting, after which the screen pauses again.
        if (getCurrentState() == State.Showing) {
            unpause();
            pushState(State.Exiting);
            pause();
        }
    }

    @Override
    public void onShow() {
        // Each listener acts only in Showing and returns true, which in scene2d claims the touch
        // so the listener also gets its later events.
        foregroundLayer
                .stage
                    .addButtonListener("button_exit_norm",
                        new InputListener() {
                            @Override
                            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                                DirectedGame.getLogger().log(logTag, "Touch down on button_exit_norm");
                                if (getCurrentState() == State.Showing) {
                                    // Pauses, then slides everything out over 0.8 seconds;
                                    // onMoveToEndEnd takes over once they arrive.
                                    pause();

                                    if (soundEnabled)
                                        clickSound.play(0.8f);

                                    guiLayer.stage.hideAll(.8f);
                                    foregroundLayer.stage.hideAll(.8f);
                                }

                                return true;
                            }
                        });

        if (AdsService.isSharingAvailable())
            foregroundLayer
                .stage
                    .addButtonListener("share_button",
                        new InputListener() {
                            @Override
                            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                                DirectedGame.getLogger().log(logTag, "Touch down on share_button");

                                if (getCurrentState() == State.Showing) {
                                    if (shareAllowed) {
                                        // Half a second of flashing before the share, with the
                                        // bubble hidden meanwhile.
                                        shareTimer = 0.5f;

                                        if (AdsService.isSharingAvailable())
                                            sharingBubble.getActor().setVisible(false);
                                    } else {
                                        shareTimer = 0;
                                    }

                                    // Stops the pulses begun on entering Showing so they do not
                                    // run on during sharing.
                                    foregroundLayer.stage.getButton("share_button").getActor().clearActions();
                                    scoreLabels[0].getActor().clearActions();

                                    pushState(State.Sharing);
                                }

                                return true;
                            }
                        });
    }

    // unused callbacks for SlidingButtons
    @Override
    public void onMoveToStartBegin(SlidingButton button) {}
    @Override
    public void onMoveToEndBegin(SlidingButton button) {}
    @Override
    public void onHide() {}
    @Override
    public void onResume() {}
    @Override
    public void onExit() {}

    @Override
    public void renderLayers(float delta) {
        // Clears, draws the rays in the background layer and the stars in the foreground batch,
        // then lets the base layers draw on top.
        clearScreen();

        drawRays(delta);

        foregroundLayer.batch.begin();
        starsLeft.draw(foregroundLayer.batch, delta);
        starsRight.draw(foregroundLayer.batch, delta);
        foregroundLayer.batch.end();

        super.renderLayers(delta);
    }
}
