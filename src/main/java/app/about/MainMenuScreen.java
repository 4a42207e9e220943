package app.about;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GLTexture;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

import java.io.FileNotFoundException;
import java.util.Properties;

import core.AdsService;
import net.soltelix.libgdxutil.game.BaseGame;
import net.soltelix.libgdxutil.game.SceneElement;
import net.soltelix.libgdxutil.game.SceneObject;
import net.soltelix.libgdxutil.game.StatefulScreen;
import statemachine.StateNode;
import transitions.ScreenTransition;

/**
 * Menu screen whose state machine runs Starting, then Showing, then either NextScreen or Exiting;
 * every button action is gated on being in Showing.
 */
public class MainMenuScreen extends StatefulScreen<MainMenuScreen.MenuState> {

    public final String logTag = MainMenuScreen.class.getName();

    public enum MenuState {
        Starting, // Loads resources, plays intro music, etc.
        Showing, // Listens for menu actions
        NextScreen,
        Exiting
    }

    private Texture backgroundTexture;
    private l0.f_2 coinsRight;
    private l0.f_2 coinsLeft;
    private float wheelAngle = 0.0f;

    private k0.c_2 introMusic;
    private boolean musicEnabled;
    private SceneElement musicToggle;

    private boolean soundEnabled;
    private SceneElement soundToggle;

    /**
     * Starts at the 0.8 s fade length; each fade resets it so the state change waits for the fade
     * to end.
     */
    private float transitionTimer = 0.8f;
    private k0.d_2 clickSound;
    private StatefulScreen nextScreen = null;

    private SceneObject backgroundTile;

    private Properties strings;

    private boolean advanceEnabled = true;

    public MainMenuScreen() {
        super(MenuState.Starting);
        // Resources load before the state graph is built, so the layout and stage exist before any
        // state code runs.
        loadResources();

        StateNode<MenuState> startingState = currentState;
        StateNode<MenuState> showingStateNode = new StateNode<MenuState>(MenuState.Showing, startingState);
        StateNode<MenuState> nextScreenNode = new StateNode<MenuState>(MenuState.NextScreen, startingState);
        StateNode<MenuState> exitingNode = new StateNode<MenuState>(MenuState.Exiting, startingState);

        // These are the only transitions wired: Starting to Showing, then Showing to NextScreen or
        // Exiting. Nothing leads back to Showing.
        startingState.addChild(showingStateNode);
        showingStateNode.addChild(nextScreenNode);
        showingStateNode.addChild(exitingNode);

        clearColor = new Color(0.0f, 0.0f, 0.0f, 1);
    }

    /**
     * Passing true keeps the screen in NextScreen after a choice: the fade ends but the next
     * screen is never set.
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
    public void onPause() {
    }

    @Override
    public void onShow() {

        // The exit button gets no listener on iOS, and loadResources also disables it there.
        if (Gdx.a.getType() != Application.ApplicationType.iOS) {
            foregroundLayer.stage.addListener("button_exit", new a1.g_2() {
                @Override
                public boolean i(a1.f_2 event, float x, float y, int pointer, int button) {
                    BaseGame.getLogger().log(logTag, "Touch down on button_exit");
                    // The Showing check ignores taps during the opening fade and after a choice
                    // has been made, so a second tap cannot push another state.
                    if (getCurrentState() == MenuState.Showing) {
                        if (soundEnabled) {
                            clickSound.play(0.8f);
                        }
                        foregroundLayer.stage.fadeOut(0.8f);
                        transitionTimer = 0.8f;
                        pushState(MenuState.Exiting);
                        pause();
                    }
                    return true;
                }
            });
        }

        foregroundLayer.stage.addListener("button_one_player", new a1.g_2() {
            @Override
            public boolean i(a1.f_2 event, float x, float y, int pointer, int button) {
                BaseGame.getLogger().log(logTag, "Touch down on button_one_player");
                if (getCurrentState() == MenuState.Showing) {
                    if (soundEnabled)
                        clickSound.play(0.8f);
                    nextScreen = new OnePlayerScene();
                    foregroundLayer.stage.fadeOut(0.8f);
                    transitionTimer = 0.8f;
                    pushState(MenuState.NextScreen);
                }
                return true;
            }
        });
        foregroundLayer.stage.addListener("button_two_players", new a1.g_2() {
            @Override
            public boolean i(a1.f_2 event, float x, float y, int pointer,
                                     int button) {
                BaseGame.getLogger().log(logTag, "Touch down on button_two_players");
                startGame(2);
                return true;
            }
        });
        foregroundLayer.stage.addListener("button_three_players", new a1.g_2() {
            @Override
            public boolean i(a1.f_2 event, float x, float y, int pointer, int button) {
                BaseGame.getLogger().log(logTag, "Touch down on button_three_players");
                startGame(3);
                return true;
            }
        });
        foregroundLayer.stage.addListener("button_four_players", new a1.g_2() {
            @Override
            public boolean i(a1.f_2 event, float x, float y, int pointer, int button) {
                BaseGame.getLogger().log(logTag, "Touch down on button_four_players");
                startGame(4);
                return true;
            }
        });
        foregroundLayer.stage.addListener("button_settings", new a1.g_2() {
            @Override
            public boolean i(a1.f_2 event, float x, float y, int pointer, int button) {
                BaseGame.getLogger().log(logTag, "Touch down on button_settings");
                if (getCurrentState() == MenuState.Showing) {
                    if (soundEnabled)
                        clickSound.play(0.8f);
                    nextScreen = new SettingsScene();
                    foregroundLayer.stage.fadeOut(0.8f);
                    transitionTimer = 0.8f;
                    pushState(MenuState.NextScreen);
                }
                return true;
            }
        });
        foregroundLayer.stage.addListener("button_about", new a1.g_2() {
            @Override
            public boolean i(a1.f_2 event, float x, float y, int pointer,
                                     int button) {
                BaseGame.getLogger().log(logTag, "Touch down on button_about");
                if (getCurrentState() == MenuState.Showing) {
                    if (soundEnabled)
                        clickSound.play(0.8f);
                    nextScreen = new AboutScreen();
                    foregroundLayer.stage.fadeOut(0.8f);
                    transitionTimer = 0.8f;
                    pushState(MenuState.NextScreen);
                }
                return true;
            }
        });
        // The share listener exists only when ads are available, matching loadResources, which
        // disables and hides the button otherwise.
        if (AdsService.isAvailable()) {
            foregroundLayer.stage.addListener("share_button", new a1.g_2() {
                @Override
                public boolean i(a1.f_2 event, float x, float y, int pointer, int button) {
                    BaseGame.getLogger().log(logTag, "Touch down on share_button");
                    if (getCurrentState() == MenuState.Showing) {
                        BaseGame.getLogger().log(logTag, "Calling LuckiestWheelGame.getContentSharer().shareText");
                        AdsService.getContentSharer().shareText(strings.getProperty("sharing_target_message"), "https://downloads.example/luckiest_wheel_download.html");
                    }
                    return true;
                }
            });
        }
        foregroundLayer.stage.addListener("button_scores", new a1.g_2() {
            @Override
            public boolean i(a1.f_2 event, float x, float y, int pointer, int button) {
                BaseGame.getLogger().log(logTag, "Touch down on button_scores");
                if (getCurrentState() == MenuState.Showing) {
                    if (soundEnabled)
                        clickSound.play(0.8f);
                    nextScreen = new ScoresScreen();
                    foregroundLayer.stage.fadeOut(0.8f);
                    transitionTimer = 0.8f;
                    pushState(MenuState.NextScreen);
                }
                return true;
            }
        });
        foregroundLayer.stage.addListener("button_music", new a1.g_2() {
            @Override
            public boolean i(a1.f_2 event, float x, float y, int pointer, int button) {
                BaseGame.getLogger().log(logTag, "Touch down on button_music");
                if (getCurrentState() == MenuState.Showing) {
                    if (soundEnabled) {
                        clickSound.play(0.8f);
                    }
                    toggleMusic();
                }
                return true;
            }
        });
        foregroundLayer.stage.addListener("button_sound", new a1.g_2() {
            @Override
            public boolean i(a1.f_2 event, float x, float y, int pointer, int button) {
                BaseGame.getLogger().log(logTag, "Touch down on button_sound");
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

    private void drawBackground(float delta) {
        backgroundLayer.viewport.a();
        backgroundLayer.shapeRenderer.s();
        backgroundLayer.shapeRenderer.K(ShapeRenderer.ShapeType.Filled);
        // Fills the whole 16:9 view, which is 1 unit wide and 9/16 tall, before the tiles are
        // drawn over it.
        backgroundLayer.shapeRenderer.rect(0, 0, 1, 9f / 16f, Color.h, Color.h, Color.f, Color.f);
        backgroundLayer.shapeRenderer.f();

        // Tiles are spaced at half their drawn size, so neighbours overlap. Example: tile width
        // 0.2 gives spacing 0.1, countX = floor(1/0.1)+3 = 13 and countY = floor(0.5625/0.1)+3 =
        // 8.
        float tileWidth = backgroundTile.getWidth() / 2f;
        int countX = (int) Math.floor(1f / tileWidth) + 3;
        int countY = (int) Math.floor(9f / 16f / tileWidth) + 3;

        // Turns 45 degrees per second, one full turn every 8 s. The modulo keeps the angle below
        // 360 so the float does not grow without bound.
        wheelAngle += 45 * delta;
        wheelAngle %= 360;

        backgroundLayer.batch.s();
        for (int x = 0; x < countX; x++) {
            // Starting one spacing left of and below the origin, plus the extra columns and rows,
            // keeps the rotating tiles covering the edges.
            float xPos = x * tileWidth - tileWidth;
            for (int y = 0; y < countY; y++) {
                backgroundLayer.batch.D(backgroundTexture, xPos, y * tileWidth - tileWidth, tileWidth / 2, tileWidth / 2, backgroundTile.getWidth(), backgroundTile.getHeight(), 1, 1, wheelAngle, 1, 1, backgroundTexture.V(),
                        backgroundTexture.S(), false, false);
            }
        }
        backgroundLayer.batch.f();
    }

    private void loadBackground() {
        backgroundTile = this.layout.getObject("background_tile");
        try {
            backgroundTexture = this.layout.getAsset("background_tile");
            backgroundTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }


    private void startMusic() {
        introMusic = BaseGame.getAssets().get("@music/intro.mp3");
        introMusic.setLooping(true);
        introMusic.setVolume(0.8f);

        if (musicEnabled) {
            introMusic.play();
        }
    }

    private void loadSounds() {
        clickSound = BaseGame.getAssets().get("@sounds/click.wav");
    }

    private void loadResources() {
        // The share listener reads the menu strings, so they are loaded synchronously below. The
        // music and click sound are only queued here.
        this.layout = this.loadLayout("@scenes/main_menu.json");
        this.scene = this.loadLayout("@scenes/misc.json");

        addButtonsToScene();

        GLTexture bigWheelTexture = this.layout.getObject("big_wheel").getTextureRegion().f();
        bigWheelTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        this.foregroundLayer.stage.addAction("big_wheel", b1.a_2.b(b1.a_2.j(-0.4f, 0.01f)));

        j0.i_2.a_2 coinsParams = new j0.i_2.a_2();
        coinsParams.b = "@images/misc/packed.atlas";
        // The coin effect needs the packed atlas named in its parameters, and it is finished at
        // once because it is fetched on the next line.
        BaseGame.getAssets().loadWithParameters("@pfx/coins.pfx", l0.f_2.class, coinsParams);
        BaseGame.getAssets().finishLoadingAsset("@pfx/coins.pfx");

        coinsRight = BaseGame.getAssets().get("@pfx/coins.pfx");
        a1.b_2 info = (c1.d_2) this.foregroundLayer.stage.findElement("money_bag_right").getActor();
        coinsRight.M(info.M() + info.L() / 2f, info.O() + info.B());

        a1.b_2 info2 = (c1.d_2) this.foregroundLayer.stage.findElement("money_bag_left").getActor();
        // Built from coinsRight, so coinsRight must be fetched first.
        coinsLeft = new l0.f_2(coinsRight);
        coinsLeft.M(info2.M() + info2.L() / 2f, info2.O() + info2.B());

        loadBackground();

        musicToggle = this.foregroundLayer.stage.findElement("red_cross_music");
        musicToggle.getActor().r0(a1.i_2.disabled);
        // With no stored preference, music and sound start enabled.
        musicEnabled = BaseGame.preferences.getBoolean("music_enabled", true);
        updateMusicToggle();
        soundToggle = this.foregroundLayer.stage.findElement("red_cross_sound");
        soundToggle.getActor().r0(a1.i_2.disabled);
        soundEnabled = BaseGame.preferences.getBoolean("sound_enabled", true);
        updateSoundToggle();

        // Runs after the toggles are set up and before the buttons are disabled or hidden.
        this.foregroundLayer.stage.finishSetup();

        if (Gdx.a.getType() == Application.ApplicationType.iOS) {
            this.foregroundLayer.stage.findElement("button_exit").setDisabled(true);
        }
        if (!AdsService.isAvailable()) {
            this.foregroundLayer.stage.findElement("share_button").setDisabled(true);
            this.foregroundLayer.stage.findElement("share_button").getActor().s0(false);
        }

        this.foregroundLayer.stage.fadeIn(0.8f);
        // Matches the 0.8 s fade-in; Starting waits for this timer before moving to Showing.
        transitionTimer = 0.8f;

        // Preload menu music, sounds and strings

        BaseGame.getAssets().load("@music/intro.mp3", k0.c_2.class);
        BaseGame.getAssets().load("@sounds/click.wav", k0.d_2.class);

        BaseGame.getAssets().load("@strings/menu.xml", Properties.class);
        BaseGame.getAssets().finishLoadingAsset("@strings/menu.xml");

        strings = BaseGame.getAssets().get("@strings/menu.xml");
    }

    private void showAds() {
        ((AdsService) BaseGame.getInstance()).show();
    }

    /**
     * Shared by the two, three and four player buttons. Like the other buttons, it acts only in
     * Showing.
     */
    private void startGame(int numPlayers) {
        if (getCurrentState() == MenuState.Showing) {
            if (soundEnabled)
                clickSound.play(0.8f);
            foregroundLayer.stage.fadeOut(0.8f);
            transitionTimer = 0.8f;
            nextScreen = new MultiPlayerScene(numPlayers);
            pushState(MenuState.NextScreen);
        }
    }

    private void toggleMusic() {
        musicEnabled = !musicEnabled;
        if (musicEnabled) {
            // Turning music back on plays it again, and turning it off only pauses it while it is
            // playing.
            introMusic.play();
        } else {
            if (introMusic.isPlaying()) {
                introMusic.pause();
            }
        }
        updateMusicToggle();
        // Written and flushed at once so the choice survives a restart. The constructor reads it
        // back with true as the default.
        BaseGame.preferences.putBoolean("music_enabled", musicEnabled);
        BaseGame.preferences.flush();
    }

    private void toggleSound() {
        soundEnabled = !soundEnabled;
        updateSoundToggle();
        BaseGame.preferences.putBoolean("sound_enabled", soundEnabled);
        BaseGame.preferences.flush();
    }

    private void updateMusicToggle() {
        musicToggle.getActor().s0(!musicEnabled);
    }

    private void updateSoundToggle() {
        soundToggle.getActor().s0(!soundEnabled);
    }

    /**
     * Advances the stage so the fade keeps running, and returns true once 0.8 s of frame time has
     * passed, e.g. about 48 frames at 60 fps.
     */
    private boolean tickTransition(float delta) {
        this.foregroundLayer.stage.update(delta);
        transitionTimer -= delta;
        return transitionTimer <= 0;
    }

    private boolean isAdvanceEnabled() {
        return advanceEnabled;
    }

    @Override
    public void onMoveToStartBegin(SceneElement button) {
    }

    @Override
    public void onMoveToStartEnd(SceneElement button) {
    }

    @Override
    public void onMoveToEndBegin(SceneElement button) {
    }

    @Override
    public void onMoveToEndEnd(SceneElement button) {
    }

    @Override
    public void onEnter() {
        // Runs one zero-length step so the Starting work happens before the first rendered frame.
        updateLayers(0);
    }

    @Override
    public void updateLayers(float delta) {
        super.updateLayers(delta);

        switch (getCurrentState()) {
            case Starting:
                // Blocks until the queued music and click sound are loaded; the two calls after it
                // fetch those assets.
                BaseGame.getAssets().finishLoading();
                startMusic();
                loadSounds();
                // Stays in Starting until the fade-in timer has run out.
                if (tickTransition(delta)) {
                    pushState(MenuState.Showing);
                }
                break;
            case Showing:
                showAds();
                
                this.foregroundLayer.stage.update(delta);
                break;
            case NextScreen:
                // Music stops as soon as a choice is made, while the fade-out is still running.
                introMusic.stop();
                // The screen changes only when the fade has ended and advancing is enabled;
                // otherwise the state stays in NextScreen.
                if (tickTransition(delta) && isAdvanceEnabled()) {
                    BaseGame.setScreen(nextScreen, ScreenTransition.create(0.5f));
                }
                break;
            case Exiting:
                introMusic.stop();
                if (tickTransition(delta)) {
                    Gdx.a.exit();
                }
		default:
			break;
        }
    }

    @Override
    public void renderLayers(float delta) {
        clearScreen();
        drawBackground(delta);

        foregroundLayer.stage.draw();

        // The coin effects advance every frame but are drawn only in Showing.
        coinsRight.O(delta);
        coinsLeft.O(delta);

        if (getCurrentState() == MenuState.Showing) {
            foregroundLayer.batch.s();
            coinsRight.y(foregroundLayer.batch);
            coinsLeft.y(foregroundLayer.batch);
            foregroundLayer.batch.f();
        }
    }

}
