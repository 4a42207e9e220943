package net.soltelix.libgdxutil.game;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Json;
import com.solvalin.ruletafree.control.puzzle.EncryptedFilePuzzleProvider;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import logging.GdxLogger;
import logging.Logger;
import net.soltelix.libgdxutil.file.assets.ConfigLoader;
import net.soltelix.libgdxutil.file.assets.EncryptedPuzzleLoader;
import net.soltelix.libgdxutil.file.assets.FallbackResolver;
import net.soltelix.libgdxutil.file.assets.PropertiesLoader;
import net.soltelix.libgdxutil.file.assets.SceneDefinitionLoader;
import net.soltelix.libgdxutil.file.assets.FontLoader;
import transitions.ScreenTransition;
import workingfiles.TransactionManager;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * Core main class for the game. Keeps all the base stuff but will not contain any specific code for the game: that is
 * responsibility of the {@link GameScreen}.
 *
 * It is kept as a singleton.
 *
 * It provides transitions between {@link GameScreen}s.
 */
public class DirectedGame implements com.badlogic.gdx.ApplicationListener, com.badlogic.gdx.assets.AssetErrorListener {

    public static final String TAG = "net.soltelix.libgdxutil.game.d";

    // ------------------------------------------------------------------------
    // SINGLETON
    // ------------------------------------------------------------------------
    private static DirectedGame instance;

    public static Preferences preferences;
    private com.badlogic.gdx.assets.AssetManager assetManager;
    private com.badlogic.gdx.files.FileHandle internalFiles;

    private com.badlogic.gdx.files.FileHandle cacheFiles;

    private TransactionManager transactionManager;

    private FallbackResolver assetLoader;

    private ScreenTransition transition;

    private float transitionTime;

    private GameScreen currentScreen;

    private GameScreen nextScreen;

    private com.badlogic.gdx.graphics.glutils.FrameBuffer screenBuffer;

    private com.badlogic.gdx.graphics.glutils.FrameBuffer transitionBuffer;

    private SpriteBatch spriteBatch;

    private boolean initialized;

    // The game main logger.
    private Logger logger;

    // The device language.
    private String deviceLanguage;

    // The back buffer width.
    private int screenWidth;

    // The supported screen widths, nearest to 'screenWidth' first; 'screenWidth' itself is included.
    private Integer[] screenSizes;

    // The look and feel style for the game.
    private String style;

    // ------------------------------------------------------------------------
    // CONSTRUCTORS
    // ------------------------------------------------------------------------
    /**
     * Creates and stores the game instance.
     */
    protected DirectedGame(Logger logger) {
        // The newest instance always replaces the static one. Every static accessor reads it, so
        // one must be built before any of them is called.
        this.logger = logger;
        this.logger.log(TAG, "DirectedGame(GameLogger gameLogger) constructor called");
        if (instance != null) {
            this.logger.log(TAG,
                    "WARNING: Got a request to build a new singleton but there's already one.");
            this.logger.log(TAG,
                    "New singleton will be created, this will mean that all game progress, if any, will be lost");
        }
        instance = this;
    }

    /**
     * Default constructor using default game logger.
     */
    public DirectedGame() {
        this(new GdxLogger());
    }

    // ------------------------------------------------------------------------
    // SCREEN TRANSITIONS
    // ------------------------------------------------------------------------

    /**
     * Go to a specific game screen (implementation must be provided) without any transition.
     *
     * @param screen The desired screen to transition to.
     */
    public static void setScreen(GameScreen screen) {
        setScreenWithTransition(screen, null);
    }

    /**
     * Transition to a specific game screen (implementation must be provided).
     *
     * @param screen     The desired screen to transition to.
     * @param transition The kind of transition the screen will have.
     */
    public static void setScreenWithTransition(GameScreen screen, final ScreenTransition transition) {
        // Buffers and batch are created on the first call.
        int width = com.badlogic.gdx.Gdx.graphics.getWidth();
        int height = com.badlogic.gdx.Gdx.graphics.getHeight();
        // The buffers keep the screen size of this first call. Later calls reuse them as they are.
        if (!instance.initialized) {
            instance.screenBuffer = new com.badlogic.gdx.graphics.glutils.FrameBuffer(Pixmap.Format.RGB888, width, height, false);
            instance.transitionBuffer = new com.badlogic.gdx.graphics.glutils.FrameBuffer(Pixmap.Format.RGB888, width, height, false);

            instance.spriteBatch = new SpriteBatch();

            instance.initialized = true;
        }

        // Start rendering the new next screen for the transition effect.
        instance.nextScreen = screen;
        // screen must not be null. It is entered, sized and drawn once with zero delta, so it has
        // been rendered before the main loop blends it in.
        instance.nextScreen.onEnter();
        instance.nextScreen.resizeLayers(width, height);
        instance.nextScreen.renderLayers(0f);

        // Hide and exit the current screen.
        if (instance.currentScreen != null) {
            instance.currentScreen.onExit();
        }
        instance.nextScreen.onExit();

        // The transition starts from zero.
        instance.transition = transition;
        // Resetting restarts progress even if a previous transition was still running.
        instance.transitionTime = 0;

        // Show the next screen.
        instance.nextScreen.onShow();
    }

    // ------------------------------------------------------------------------
    // PROTECTED HELPER METHODS
    // ------------------------------------------------------------------------

    private Integer[] computeScreenSizes() {
        // Orders every supported width by distance to screenWidth, nearest first. A screenWidth
        // that is not supported is put at the head. Example with 800: [800, 720, 960, 480, 360,
        // 1440, 1920].
        ArrayList<Integer> list = new ArrayList<>();
        ArrayList<Integer> supportedWidths = new ArrayList<>();
        supportedWidths.addAll(GameConfig.supportedWidths);
        int index;
        if (!supportedWidths.contains(screenWidth)) {
            list.add(screenWidth);
        }
        while (supportedWidths.size() > 0) {
            int deltaMin = Integer.MAX_VALUE;
            int newCandidate = 0;
            // Scans from the largest width down, which relies on GameConfig.supportedWidths being
            // sorted ascending.
            for (int i=supportedWidths.size()-1; i >= 0; i--) {
                int candidate = supportedWidths.get(i);
                int delta = Math.abs(candidate - screenWidth);
                // Strict '<' means the larger width wins a tie, since it is seen first. With 600,
                // 720 comes before 480.
                if (delta < deltaMin) {
                    deltaMin = delta;
                    newCandidate = i;
                }
                // The first width below screenWidth is the nearest one below it. Every width after
                // it is farther away, so the scan stops there.
                if (candidate < screenWidth) {
                    break;
                }
            }
            list.add(supportedWidths.get(index = newCandidate));
            supportedWidths.remove(index);
        }
        return list.toArray(new Integer[list.size()]);
    }


    // ------------------------------------------------------------------------
    // BACKEND METHODS
    // ------------------------------------------------------------------------

    /**
     * Returns the application type of this platform.
     *
     * @return The application type of this platform.
     */
    public static com.badlogic.gdx.Application.ApplicationType getPlatformType() {
        return com.badlogic.gdx.Gdx.app.getType();
    }

    public static com.badlogic.gdx.files.FileHandle getInternalFiles() {
        return instance.internalFiles;
    }
    public static com.badlogic.gdx.assets.AssetManager getAssetManager() {
        return instance.assetManager;
    }
    public static com.badlogic.gdx.files.FileHandle getCacheFiles() {return instance.cacheFiles;}
    public static TransactionManager getTransactionManager() {
        return instance.transactionManager;
    }

    public static String getGameLanguage() {
        String language = getDeviceLanguage();
        // A null or unlisted device language also falls back, since HashMap.containsKey(null) is
        // false for these keys.
        if (!GameConfig.languageNames.containsKey(language)) {
            language = getDefaultLanguage();
        }
        return language;
    }

    public static String getDefaultLanguage() {
        return "en";
    }

    public static String getDefaultStyle() {
        return "classic";
    }

    public static String getDeviceLanguage() {
        return instance.deviceLanguage;
    }

    protected static void setDeviceLanguage(String language) {
        instance.deviceLanguage = language;
    }

    public static int getScreenWidth() {
        return instance.screenWidth;
    }

    public static Logger getLogger() {
        return instance.logger;
    }

    public static Integer[] getScreenSizes() {
        return instance.screenSizes;
    }

    /**
     * Return the current game instance.
     *
     * @return The current game instance.
     */
    public static DirectedGame getInstance() {
        return instance;
    }

    public static String getStyle() {
        return instance.style;
    }

    // ------------------------------------------------------------------------
    // LIFECYCLE METHODS
    // ------------------------------------------------------------------------
    @Override
    public void resize(int width, int height) {
        logger.log(TAG, "resize() called");
        if (currentScreen != null) {
            currentScreen.resizeLayers(width, height);
        }
    }
    @Override
    public void dispose() {
        logger.log(TAG, "dispose() called");
        if (initialized) {
            screenBuffer.dispose();
            transitionBuffer.dispose();
            spriteBatch.dispose();
        }
        assetManager.dispose();
    }

    /**
     * Game is initializing.
     */
    @Override
    public void create() {
        logger.log(TAG, "build() called");

        // Created only for the side effects of its constructor.
        new Json();

        internalFiles = com.badlogic.gdx.Gdx.files.internal("");
        cacheFiles = com.badlogic.gdx.Gdx.files.local("cache");
        // Must be set before computeScreenSizes, which reads it.
        screenWidth = com.badlogic.gdx.Gdx.app.getGraphics().getBackBufferWidth();
        screenSizes = computeScreenSizes();
        deviceLanguage = Locale.getDefault().getLanguage();
        logger.log(TAG, "deviceLang: "+deviceLanguage);
        style = getDefaultStyle();
        // Every loader registered below resolves files through this same assetLoader.
        assetLoader = new FallbackResolver(internalFiles, cacheFiles);
        assetManager = new com.badlogic.gdx.assets.AssetManager(assetLoader);
        assetManager.setErrorListener(this);
        assetManager.setLoader(Scene.class, new SceneDefinitionLoader(assetLoader));
        assetManager.setLoader(EncryptedFilePuzzleProvider.class, new EncryptedPuzzleLoader(assetLoader));
        assetManager.setLoader(com.badlogic.gdx.graphics.g2d.BitmapFont.class, new FontLoader(assetLoader));
        assetManager.setLoader(Properties.class, new PropertiesLoader(assetLoader));
        assetManager.setLoader(app.cache.CacheVersionMigrator.VersionMeta.class, new ConfigLoader(assetLoader));
        transactionManager = new TransactionManager();

        // The file is named after the runtime subclass, so each game subclass keeps its own
        // preferences. GameScreen.isMusicEnabled and isSoundEnabled need this to have run first.
        preferences = com.badlogic.gdx.Gdx.app.getPreferences(this.getClass().getSimpleName());

    }

    @Override
    public void error(com.badlogic.gdx.assets.AssetDescriptor descriptor, Throwable error) {
        // Load failures are only logged and are not rethrown.
        com.badlogic.gdx.Gdx.app.error(TAG, String.format("Error loading asset '%s'", descriptor.fileName), error);
    }

    /**
     * Game main loop.
     */
    @Override
    public void render() {

        // Delta time is capped at 1/60 s.
        float deltaTime = Math.min(com.badlogic.gdx.Gdx.graphics.getDeltaTime(), 1.0f / 60.0f);

        // If no transition required just update and draw the current screen only.
        if (nextScreen == null) {
            if (currentScreen != null) {
                currentScreen.updateLayers(deltaTime);
                currentScreen.renderLayers(deltaTime);
            }
            // Transition was required. Draw the current and the next screen.
        } else {
            // Without a transition the duration is 0, so the else branch below swaps screens on
            // the very first frame.
            float duration = transition != null ? transition.getDuration() : 0;

            // Clamped so that progress never exceeds 1. At 1/60 s per frame, a 0.5 s transition
            // takes 30 frames.
            transitionTime = Math.min(transitionTime + deltaTime, duration);

            // Render the current and the next screen into their own buffers.
            if (transition != null && !(transitionTime >= duration)) {
                com.badlogic.gdx.graphics.glutils.HdpiUtils.setMode(com.badlogic.gdx.graphics.glutils.HdpiMode.Pixels);

                screenBuffer.begin();
                if (currentScreen != null) {
                    currentScreen.renderLayers(deltaTime);
                }
                screenBuffer.end();

                transitionBuffer.begin();
                nextScreen.renderLayers(deltaTime);
                transitionBuffer.end();
                com.badlogic.gdx.graphics.glutils.HdpiUtils.setMode(com.badlogic.gdx.graphics.glutils.HdpiMode.Logical);

                // Apply the transition to the buffers of the current and the next screen.
                transition.render(spriteBatch, screenBuffer.getColorBufferTexture(), transitionBuffer.getColorBufferTexture(), transitionTime / duration);
                // No transition defined or completed. Get rid of the old screen use the next.
            } else {
                // The old screen is hidden before the new one resumes. Clearing nextScreen ends
                // the transition, so later frames take the plain update path.
                if (currentScreen != null) {
                    currentScreen.onHide();
                }
                nextScreen.onResume();
                currentScreen = nextScreen;
                nextScreen = null;
                transition = null;
            }
        }
    }

    @Override
    public void pause() {
        logger.log(TAG, "pause() called");
        // onExit also serves as the pause notification, and resume pairs it with onResume.
        if (currentScreen != null) {
            currentScreen.onExit();
        }
    }

    @Override
    public void resume() {
        logger.log(TAG, "resume() called");
        if (currentScreen != null) {
            currentScreen.onResume();
        }
    }
}
