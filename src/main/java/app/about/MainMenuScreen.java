/*
 * Builds and runs the main menu: it loads two scene layouts, the coin particle effects, the
 * rotating tile background and the menu audio, then drives a small state machine through Starting,
 * Showing, NextScreen and Exiting. updateLayers advances that machine each frame, with
 * transitionTimer timing every fade, while renderLayers draws the gradient, the rotating tiles,
 * the stage and, only in Showing, the coin effects. Button listeners registered in onShow act only
 * in Showing; they pick nextScreen, hide the stage and push the next state. Music and sound on/off
 * states are read from and written back to DirectedGame.preferences.
 */
package app.about;

import com.badlogic.gdx.assets.loaders.ParticleEffectLoader;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GLTexture;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import java.io.FileNotFoundException;
import java.util.Properties;

import services.AdsService;
import net.soltelix.libgdxutil.game.DirectedGame;
import net.soltelix.libgdxutil.game.SlidingButton;
import net.soltelix.libgdxutil.game.SceneObject;
import net.soltelix.libgdxutil.game.GameScreen;
import statemachine.StateNode;
import transitions.ScreenTransition;

public class MainMenuScreen extends GameScreen<MainMenuScreen.MenuState> {

    /**
     * Tag passed to every DirectedGame logger call made by this screen.
     */
    public final String logTag = MainMenuScreen.class.getName();

    public enum MenuState {
        Starting, // Loads resources, plays intro music, etc.
        Showing, // Listens for menu actions
        NextScreen,
        Exiting
    }

    private Texture backgroundTexture;
    private ParticleEffect coinsRight;
    private ParticleEffect coinsLeft;
    /**
     * Rotation in degrees shared by all background tiles, advanced in drawBackground and kept
     * within 0 to 360.
     */
    private float wheelAngle = 0.0f;

    private Music introMusic;
    private boolean musicEnabled;
    private SlidingButton musicToggle;

    private boolean soundEnabled;
    private SlidingButton soundToggle;

    /**
     * Seconds left in the current show or hide animation; it is reset to 0.8 wherever showAll or
     * hideAll is called with 0.8, so the state change waits for the animation to end.
     */
    private float transitionTimer = 0.8f;
    private Sound clickSound;
    /**
     * Screen chosen by a menu button; it is read only in the NextScreen branch of updateLayers.
     */
    private GameScreen nextScreen = null;

    private SceneObject backgroundTile;

    private Properties strings;

    /**
     * When false, the NextScreen state never hands over to nextScreen, so the menu stays up after
     * its hide animation.
     */
    private boolean advanceEnabled = true;

    /**
     * Resources are loaded first, then the state graph is built: Starting can only go to Showing,
     * and Showing can go to NextScreen or Exiting.
     */
    public MainMenuScreen() {
        super(MenuState.Starting);
        loadResources();

        StateNode<MenuState> startingState = currentState;
        StateNode<MenuState> showingStateNode = new StateNode<MenuState>(MenuState.Showing, startingState);
        StateNode<MenuState> nextScreenNode = new StateNode<MenuState>(MenuState.NextScreen, startingState);
        StateNode<MenuState> exitingNode = new StateNode<MenuState>(MenuState.Exiting, startingState);

        startingState.addTransition(showingStateNode);
        showingStateNode.addTransition(nextScreenNode);
        showingStateNode.addTransition(exitingNode);

        clearColor = new Color(0.0f, 0.0f, 0.0f, 1);
    }

    /**
     * Runs the default constructor first, so every resource and the state graph exist before the
     * flag is set.
     */
    public MainMenuScreen(boolean disableAdvance) {
        this();
        if (disableAdvance) {
            advanceEnabled = false;
        } else {
            advanceEnabled = true;
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onExit() {
    }

    @Override
    public void onShow() {

        // On iOS no exit listener is added, and loadResources freezes the exit button there.
        if (Gdx.app.getType() != Application.ApplicationType.iOS) {
            foregroundLayer.stage.addButtonListener("button_exit", new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    DirectedGame.getLogger().log(logTag, "Touch down on button_exit");
                    if (getCurrentState() == MenuState.Showing) {
                        if (soundEnabled) {
                            clickSound.play(0.8f);
                        }
                        // Hides the stage over 0.8 s and pauses; the Exiting branch of
                        // updateLayers quits once that time has passed.
                        foregroundLayer.stage.hideAll(0.8f);
                        transitionTimer = 0.8f;
                        pushState(MenuState.Exiting);
                        pause();
                    }
                    return true;
                }
            });
        }

        foregroundLayer.stage.addButtonListener("button_one_player", new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                DirectedGame.getLogger().log(logTag, "Touch down on button_one_player");
                if (getCurrentState() == MenuState.Showing) {
                    if (soundEnabled)
                        clickSound.play(0.8f);
                    nextScreen = new OnePlayerScene();
                    foregroundLayer.stage.hideAll(0.8f);
                    transitionTimer = 0.8f;
                    pushState(MenuState.NextScreen);
                }
                return true;
            }
        });
        foregroundLayer.stage.addButtonListener("button_two_players", new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer,
                                     int button) {
                DirectedGame.getLogger().log(logTag, "Touch down on button_two_players");
                // The two, three and four player buttons share startGame, which differs only in
                // the player count passed to MultiPlayerScene.
                startGame(2);
                return true;
            }
        });
        foregroundLayer.stage.addButtonListener("button_three_players", new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                DirectedGame.getLogger().log(logTag, "Touch down on button_three_players");
                startGame(3);
                return true;
            }
        });
        foregroundLayer.stage.addButtonListener("button_four_players", new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                DirectedGame.getLogger().log(logTag, "Touch down on button_four_players");
                startGame(4);
                return true;
            }
        });
        foregroundLayer.stage.addButtonListener("button_settings", new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                DirectedGame.getLogger().log(logTag, "Touch down on button_settings");
                if (getCurrentState() == MenuState.Showing) {
                    if (soundEnabled)
                        clickSound.play(0.8f);
                    nextScreen = new SettingsScene();
                    foregroundLayer.stage.hideAll(0.8f);
                    transitionTimer = 0.8f;
                    pushState(MenuState.NextScreen);
                }
                return true;
            }
        });
        foregroundLayer.stage.addButtonListener("button_about", new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer,
                                     int button) {
                DirectedGame.getLogger().log(logTag, "Touch down on button_about");
                if (getCurrentState() == MenuState.Showing) {
                    if (soundEnabled)
                        clickSound.play(0.8f);
                    nextScreen = new AboutScreen();
                    foregroundLayer.stage.hideAll(0.8f);
                    transitionTimer = 0.8f;
                    pushState(MenuState.NextScreen);
                }
                return true;
            }
        });
        // The share listener exists only when the ads service is available; otherwise
        // loadResources freezes and hides the button.
        if (AdsService.isAvailable()) {
            foregroundLayer.stage.addButtonListener("share_button", new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    DirectedGame.getLogger().log(logTag, "Touch down on share_button");
                    if (getCurrentState() == MenuState.Showing) {
                        DirectedGame.getLogger().log(logTag, "Calling LuckiestWheelGame.getContentSharer().shareText");
                        // The message text comes from the strings file, which loadResources loads
                        // synchronously, so strings is set before any tap.
                        AdsService.getContentSharer().shareText(strings.getProperty("sharing_target_message"), "https://downloads.example/luckiest_wheel_download.html");
                    }
                    return true;
                }
            });
        }
        foregroundLayer.stage.addButtonListener("button_scores", new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                DirectedGame.getLogger().log(logTag, "Touch down on button_scores");
                if (getCurrentState() == MenuState.Showing) {
                    if (soundEnabled)
                        clickSound.play(0.8f);
                    nextScreen = new ScoresScreen();
                    foregroundLayer.stage.hideAll(0.8f);
                    transitionTimer = 0.8f;
                    pushState(MenuState.NextScreen);
                }
                return true;
            }
        });
        foregroundLayer.stage.addButtonListener("button_music", new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                DirectedGame.getLogger().log(logTag, "Touch down on button_music");
                if (getCurrentState() == MenuState.Showing) {
                    if (soundEnabled) {
                        clickSound.play(0.8f);
                    }
                    // introMusic is set by startMusic during Starting, and this branch runs only
                    // in Showing, so the toggle has a Music instance to play or pause.
                    toggleMusic();
                }
                return true;
            }
        });
        foregroundLayer.stage.addButtonListener("button_sound", new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                DirectedGame.getLogger().log(logTag, "Touch down on button_sound");
                if (getCurrentState() == MenuState.Showing) {
                    if (soundEnabled) {
                        clickSound.play(0.8f);
                    }
                    toggleSound();
                }
                return true;
            }
        });
    }

    @Override
    public void onHide() {
    }

    /**
     * Fills the 1 by 9/16 world area with a vertical gray gradient, then covers it with the
     * rotating tile texture. Tiles are spaced half a tile width apart and drawn at full size, so
     * they overlap. For a tile 0.2 wide, tileWidth is 0.1, countX is floor(10) + 3 = 13 and countY
     * is floor(5.625) + 3 = 8, starting one step left of and below the origin so edges stay
     * covered while tiles spin.
     */
    private void drawBackground(float delta) {
        backgroundLayer.viewport.apply();
        backgroundLayer.shapeRenderer.begin();
        backgroundLayer.shapeRenderer.set(ShapeRenderer.ShapeType.Filled);
        backgroundLayer.shapeRenderer.rect(0, 0, 1, 9f / 16f, Color.DARK_GRAY, Color.DARK_GRAY, Color.LIGHT_GRAY, Color.LIGHT_GRAY);
        backgroundLayer.shapeRenderer.end();

        float tileWidth = backgroundTile.getWidth() / 2f;
        int countX = (int) Math.floor(1f / tileWidth) + 3;
        int countY = (int) Math.floor(9f / 16f / tileWidth) + 3;

        // 45 degrees per second: at 60 fps delta is about 1/60, giving 0.75 degrees per frame and
        // a full turn every 8 seconds.
        wheelAngle += 45 * delta;
        wheelAngle %= 360;

        backgroundLayer.batch.begin();
        for (int x = 0; x < countX; x++) {
            float xPos = x * tileWidth - tileWidth;
            for (int y = 0; y < countY; y++) {
                // Each tile spins about the point tileWidth/2 in from its lower-left corner, using
                // the whole texture as its source region.
                backgroundLayer.batch.draw(backgroundTexture, xPos, y * tileWidth - tileWidth, tileWidth / 2, tileWidth / 2, backgroundTile.getWidth(), backgroundTile.getHeight(), 1, 1, wheelAngle, 1, 1, backgroundTexture.getWidth(),
                        backgroundTexture.getHeight(), false, false);
            }
        }
        backgroundLayer.batch.end();
    }

    private void loadBackground() {
        backgroundTile = this.layout.getObject("background_tile");
        try {
            backgroundTexture = this.layout.getAsset("background_tile");
            backgroundTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches the already loaded intro track and loops it at 0.8 volume; it starts playing only
     * when music is enabled.
     */
    private void startMusic() {
        introMusic = DirectedGame.getAssetManager().get("@music/intro.mp3");
        introMusic.setLooping(true);
        introMusic.setVolume(0.8f);

        if (musicEnabled) {
            introMusic.play();
        }
    }

    private void loadSounds() {
        clickSound = DirectedGame.getAssetManager().get("@sounds/click.wav");
    }

    /**
     * Layout, stage buttons and effects are set up here; music and the click sound are only queued
     * and are finished later in the Starting state.
     */
    private void loadResources() {
        this.layout = this.loadLayout("@scenes/main_menu.json");
        this.scene = this.loadLayout("@scenes/misc.json");

        addButtonsToScene();

        GLTexture bigWheelTexture = this.layout.getObject("big_wheel").getTextureRegion().getTexture();
        bigWheelTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // Rotates the big wheel by -0.4 degrees every 0.01 s, about -40 degrees per second, for as
        // long as the screen exists.
        this.foregroundLayer.stage.addButtonAction("big_wheel", Actions.forever(Actions.rotateBy(-0.4f, 0.01f)));

        ParticleEffectLoader.ParticleEffectParameter coinsParams = new ParticleEffectLoader.ParticleEffectParameter();
        coinsParams.atlasFile = "@images/misc/packed.atlas";
        // The coins effect is loaded synchronously with its sprites from the packed atlas, because
        // it is used immediately below.
        DirectedGame.getAssetManager().load("@pfx/coins.pfx", ParticleEffect.class, coinsParams);
        DirectedGame.getAssetManager().finishLoadingAsset("@pfx/coins.pfx");

        coinsRight = DirectedGame.getAssetManager().get("@pfx/coins.pfx");
        Actor rightBag = this.foregroundLayer.stage.getButton("money_bag_right").getActor();
        // Emits from the top center of the right money bag actor.
        coinsRight.setPosition(rightBag.getX() + rightBag.getWidth() / 2f, rightBag.getY() + rightBag.getHeight());

        Actor leftBag = this.foregroundLayer.stage.getButton("money_bag_left").getActor();
        // The left effect is a copy of the loaded one, so the two effects can be placed and
        // updated independently.
        coinsLeft = new ParticleEffect(coinsRight);
        coinsLeft.setPosition(leftBag.getX() + leftBag.getWidth() / 2f, leftBag.getY() + leftBag.getHeight());

        loadBackground();

        musicToggle = this.foregroundLayer.stage.getButton("red_cross_music");
        // The red cross only shows the muted state; making it untouchable keeps it from taking
        // touches meant for the button under it.
        musicToggle.getActor().setTouchable(Touchable.disabled);
        // Both settings default to enabled when no preference has been saved yet.
        musicEnabled = DirectedGame.preferences.getBoolean("music_enabled", true);
        updateMusicToggle();
        soundToggle = this.foregroundLayer.stage.getButton("red_cross_sound");
        soundToggle.getActor().setTouchable(Touchable.disabled);
        soundEnabled = DirectedGame.preferences.getBoolean("sound_enabled", true);
        updateSoundToggle();

        // Snaps every stage element to its end position before showAll animates the stage in over
        // 0.8 s, timed by transitionTimer.
        this.foregroundLayer.stage.snapAllToEnd();

        if (Gdx.app.getType() == Application.ApplicationType.iOS) {
            this.foregroundLayer.stage.getButton("button_exit").setFrozen(true);
        }
        if (!AdsService.isAvailable()) {
            this.foregroundLayer.stage.getButton("share_button").setFrozen(true);
            this.foregroundLayer.stage.getButton("share_button").getActor().setVisible(false);
        }

        this.foregroundLayer.stage.showAll(0.8f);
        transitionTimer = 0.8f;

        // Preload menu music, sounds and strings

        DirectedGame.getAssetManager().load("@music/intro.mp3", Music.class);
        DirectedGame.getAssetManager().load("@sounds/click.wav", Sound.class);

        // Unlike music and sound, the strings are finished at once so strings is set before the
        // constructor returns.
        DirectedGame.getAssetManager().load("@strings/menu.xml", Properties.class);
        DirectedGame.getAssetManager().finishLoadingAsset("@strings/menu.xml");

        strings = DirectedGame.getAssetManager().get("@strings/menu.xml");
    }

    /**
     * Calls show on the game instance cast to AdsService; updateLayers calls this on every frame
     * spent in Showing.
     */
    private void showAds() {
        ((AdsService) DirectedGame.getInstance()).show();
    }

    /**
     * Acts only in Showing: plays the click if enabled, starts the 0.8 s hide, prepares a
     * MultiPlayerScene for numPlayers and moves to NextScreen.
     */
    private void startGame(int numPlayers) {
        if (getCurrentState() == MenuState.Showing) {
            if (soundEnabled)
                clickSound.play(0.8f);
            foregroundLayer.stage.hideAll(0.8f);
            transitionTimer = 0.8f;
            nextScreen = new MultiPlayerScene(numPlayers);
            pushState(MenuState.NextScreen);
        }
    }

    /**
     * Flips the music flag, plays or pauses the track to match, updates the red cross and saves
     * the choice with an immediate flush.
     */
    private void toggleMusic() {
        musicEnabled = !musicEnabled;
        if (musicEnabled) {
            introMusic.play();
        } else {
            // Pauses only a track that is actually playing, so a disabled, silent track is left
            // untouched.
            if (introMusic.isPlaying()) {
                introMusic.pause();
            }
        }
        updateMusicToggle();
        DirectedGame.preferences.putBoolean("music_enabled", musicEnabled);
        DirectedGame.preferences.flush();
    }

    /**
     * Only the flag changes here; each click handler checks soundEnabled before playing, so the
     * change applies to the next tap.
     */
    private void toggleSound() {
        soundEnabled = !soundEnabled;
        updateSoundToggle();
        DirectedGame.preferences.putBoolean("sound_enabled", soundEnabled);
        DirectedGame.preferences.flush();
    }

    private void updateMusicToggle() {
        // The red cross is visible exactly when music is off.
        musicToggle.getActor().setVisible(!musicEnabled);
    }

    private void updateSoundToggle() {
        soundToggle.getActor().setVisible(!soundEnabled);
    }

    /**
     * Returns true once 0.8 s of frame time has passed, e.g. about 48 frames at 60 fps.
     */
    private boolean tickTransition(float delta) {
        transitionTimer -= delta;
        return transitionTimer <= 0;
    }

    /**
     * Read only by the NextScreen branch of updateLayers, which hands over to nextScreen only when
     * this is true.
     */
    private boolean isAdvanceEnabled() {
        return advanceEnabled;
    }

    @Override
    public void onMoveToStartBegin(SlidingButton button) {
    }

    @Override
    public void onMoveToStartEnd(SlidingButton button) {
    }

    @Override
    public void onMoveToEndBegin(SlidingButton button) {
    }

    @Override
    public void onMoveToEndEnd(SlidingButton button) {
    }

    /**
     * Runs the Starting branch once with a zero delta, so assets finish loading and music starts
     * before any frame time counts against the timer.
     */
    @Override
    public void onEnter() {
        updateLayers(0);
    }

    @Override
    public void updateLayers(float delta) {
        super.updateLayers(delta);

        // Starting finishes all queued assets, starts music, loads the click sound and moves to
        // Showing once the 0.8 s show timer runs out; Showing requests ads each frame.
        switch (getCurrentState()) {
            case Starting:
                DirectedGame.getAssetManager().finishLoading();
                startMusic();
                loadSounds();
                if (tickTransition(delta)) {
                    pushState(MenuState.Showing);
                }
                break;
            case Showing:
                showAds();
                break;
            case NextScreen:
                // Music is stopped on every NextScreen frame; after the 0.8 s hide, the new screen
                // is set with a 0.5 s transition, if advancing is enabled.
                introMusic.stop();
                if (tickTransition(delta) && isAdvanceEnabled()) {
                    DirectedGame.setScreenWithTransition(nextScreen, ScreenTransition.create(0.5f));
                }
                break;
            case Exiting:
                // Exiting stops the music and quits the application once the 0.8 s hide has run.
                introMusic.stop();
                if (tickTransition(delta)) {
                    Gdx.app.exit();
                }
		default:
			break;
        }
    }

    /**
     * Particles are updated on every frame but drawn only in Showing, so they stop appearing
     * during the hide animations and the intro.
     */
    @Override
    public void renderLayers(float delta) {
        clearScreen();
        drawBackground(delta);

        foregroundLayer.stage.draw();

        coinsRight.update(delta);
        coinsLeft.update(delta);

        if (getCurrentState() == MenuState.Showing) {
            foregroundLayer.batch.begin();
            coinsRight.draw(foregroundLayer.batch);
            coinsLeft.draw(foregroundLayer.batch);
            foregroundLayer.batch.end();
        }
    }

}
