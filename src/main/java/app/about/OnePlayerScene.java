/*
 * Runs a single-player, timed round of the wheel-and-puzzle game on top of PuzzleGameScreen. A
 * countdown of at most five minutes runs only in the LaunchWheel, EnterOneChar and SolvingPuzzle
 * states, and it forces GameOver once it reaches zero. Wheel rewards and wrong answers change the
 * remaining time or the player. Every state change passes through setState for timer, sound and
 * score bookkeeping, while animateStateTransition drives the matching animations. The allowed
 * transitions are wired in createActors. After a solve, the puzzle counter is saved in a
 * transaction and the like/dislike buttons appear. On mobile, a rating prompt can appear when the
 * solved count is a multiple of three. At game over, checkGameOver decides whether goToNextScreen
 * opens ScoresScreen.
 */
package app.about;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.solvalin.ruletafree.control.puzzle.CountedPuzzleProvider;
import com.solvalin.ruletafree.control.puzzle.FilePuzzleProvider;

import app.zenvivel.ConfirmDialog;
import app.zenvivel.GameWheel;
import app.zenvivel.WheelActor;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.audio.Music;
import words.Letter;
import effects.PulseAction;
import effects.FlashEffect;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Rectangle;
import maps.MapBuilder;
import net.soltelix.libgdxutil.game.DirectedGame;
import net.soltelix.libgdxutil.game.Layer;
import net.soltelix.libgdxutil.game.SlidingButton;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import statemachine.StateNode;
import transitions.ScreenTransition;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import utils.HighScores;
import utils.TimeFormat;
import workingfiles.TransactionManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

public class OnePlayerScene extends PuzzleGameScreen {

    /**
     * These are the only states in which tickTimer subtracts frame time. The list is filled once,
     * in the static block below.
     */
    private static ArrayList<GameState> timedStates;
    /**
     * The time label's button slides in and out together with displayTimeLeft, in showTimerArea
     * and fadeOutTimeDisplay.
     */
    protected SlidingButton timeArea;
    protected SlidingButton displayTimeLeft;
    public static final String LOG_TAG = "i5.e";

    static {

        timedStates = new ArrayList<>();
        timedStates.add(GameState.LaunchWheel);
        timedStates.add(GameState.EnterOneChar);
        timedStates.add(GameState.SolvingPuzzle);

    }

    private Button acceptButton;
    private Button cancelButton;
    private Label timeLabel;
    /**
     * Remaining seconds in the current puzzle. setState(NewPuzzle) sets it to 300. multiplyTime
     * caps it at 300, and tickTimer and onWrongAnswer clamp it at 0.
     */
    private float timeLeft;
    private SlidingButton timesUpLabel;
    /**
     * One button for each character of the eight-character name string used in
     * initGameOverElements; the array length must match that string.
     */
    private SlidingButton[] gameOverLetters = new SlidingButton[8];
    private Properties strings;
    private ConfirmDialog ratingDialog;
    private SlidingButton likeButton;
    private SlidingButton dislikeButton;
    /**
     * Target positions that showGameOverElements moves the money display and the safe area to;
     * initGameOverElements fills them.
     */
    private Vector2 safeMoneyGameOverCoords;
    private Vector2 safeLabelGameOverCoords;
    /**
     * Set by checkGameOver and read by goToNextScreen to pick the scores screen instead of the
     * default next screen.
     */
    private boolean gameOverPending = false;

    /**
     * Becomes currentFlash through useFlashEffect at game over; onFlashChanged leaves it in place
     * instead of falling back to flashEffect.
     */
    private final FlashEffect gameOverFlash = new FlashEffect(0.2f, this);

    public OnePlayerScene() {
        super("@scenes/one_player.json");
        gameOverFlash.addColor(Color.DARK_GRAY);
        gameOverFlash.addColor(Color.BLACK);
        gameOverFlash.addColor(Color.DARK_GRAY);
        // There is one player, so the index stays 0 for the whole screen.
        currentPlayerIndex = 0;
        currentPlayer = players[currentPlayerIndex];
    }

    /**
     * Only timed states lose time, but the zero check runs in every state. Once timeLeft is 0, any
     * call moves to GameOver. Example: timeLeft 0.01, delta 0.016 gives -0.006, which is clamped
     * to exactly 0, so the == 0 test holds and GameOver follows. Called from updateEnterChar and
     * updateWheelTimer.
     */
    private void tickTimer(float delta) {
        GameState state = getCurrentState();
        if (timedStates.contains(state)) {
            timeLeft -= delta;
            if (timeLeft < 0) {
                timeLeft = 0;
            }
            timeLabel.setText(TimeFormat.formatMinutesSeconds(timeLeft));
        }
        if (timeLeft == 0) {
            setState(GameState.GameOver);
        }
    }

    /**
     * Applied after a failed full solve, e.g. 120 s becomes 60 s; halving never leaves the 0..300
     * range.
     */
    private void halveTime() {
        timeLeft /= 2;
    }

    /**
     * Besides sliding the buttons out, this makes their actors untouchable, so their touchDown
     * listeners from onShow stop receiving taps until enableLikeButtons runs.
     */
    private void disableLikeButtons() {
        likeButton.moveToEnd(0.25f);
        dislikeButton.moveToEnd(0.25f);
        likeButton.getActor().setTouchable(Touchable.disabled);
        dislikeButton.getActor().setTouchable(Touchable.disabled);
    }

    /**
     * Needs the coordinates from initGameOverElements. Each move takes 0.25 s, matching the slide
     * duration of the label and letters.
     */
    private void showGameOverElements() {
        timesUpLabel.moveToStart(0.25f);
        for (SlidingButton button : gameOverLetters) {
            button.moveToStart(0.25f);
        }
        totalScoreDisplay.getActor().addAction(Actions.moveTo(safeMoneyGameOverCoords.x, safeMoneyGameOverCoords.y, 0.25f));
        safeArea.getActor().addAction(Actions.moveTo(safeLabelGameOverCoords.x, safeLabelGameOverCoords.y, 0.25f));
    }

    private void showTimerArea() {
        displayTimeLeft.moveToStart(0.25f);
        timeArea.moveToStart(0.25f);
    }

    /**
     * iOS gets the App Store wording; every other platform gets the Google Play wording. The
     * property keys must exist, since toUpperCase on a missing key's null throws
     * NullPointerException. acceptButton and cancelButton must already exist. The listener
     * re-enables both stages that promptRating disabled. Accepting stores game_rated, which the
     * MoneyTransfer branch checks to stop further prompts, flushes preferences and opens the
     * download page. The dialog starts hidden.
     */
    private void createRatingDialog() {
        String text = DirectedGame.getPlatformType() == ApplicationType.iOS ?
                strings.getProperty("ask_rating_dialog_text_apple_app_store") :
                strings.getProperty("ask_rating_dialog_text_google_play");
        ratingDialog = new ConfirmDialog(guiLayer,
                strings.getProperty("ask_rating_dialog_title").toUpperCase(),
                text.toUpperCase(),
                acceptButton, cancelButton, titleFont, regularFont,
                new ConfirmDialog.ConfirmListener() {

                    @Override
                    public void onResult(boolean result) {
                        guiLayer.stage.enableAll();
                        foregroundLayer.stage.enableAll();
                        if (result) {
                            DirectedGame.preferences.putBoolean("game_rated", true);
                            DirectedGame.preferences.flush();
                            Gdx.net.openURI("https://downloads.example/luckiest_wheel_download.html");
                        }
                    }
                });
        ratingDialog.setVisible(false);
        guiLayer.stage.addButton("ask_to_rate_dialog", ratingDialog);
    }

    /**
     * Both buttons are generated from scene objects and added to guiLayer, with sizes scaled from
     * foregroundLayer by Layer.addScaledButton.
     */
    private void createButtons() {
        acceptButton = scene.getObject("button_accept").genButton();
        cancelButton = scene.getObject("button_cancel").genButton();

        Layer.addScaledButton(scene.getObject("button_accept"),
                acceptButton, foregroundLayer, guiLayer);
        Layer.addScaledButton(scene.getObject("button_cancel"),
                cancelButton, foregroundLayer, guiLayer);
    }

    /**
     * substring(i, i + 1) picks the i-th character of the eight-character string as a button name,
     * so i = 0..7 covers the whole array. The money coordinates are used as stored in the layout,
     * while the label coordinates are converted from foregroundLayer to guiLayer.
     */
    private void initGameOverElements() {
        timesUpLabel = foregroundLayer.stage.getButton("times_up");
        for (int i = 0; i < gameOverLetters.length; i++) {
            String letterName = "gameovxr".substring(i, i + 1);
            gameOverLetters[i] = foregroundLayer.stage.getButton(letterName);
        }
        safeMoneyGameOverCoords = layout.getObject("safe_money_game_over").getCoords();
        safeLabelGameOverCoords = Layer.scaleCoordsOf(layout.getObject("safe_label_game_over"),
                foregroundLayer, guiLayer);
    }

    /**
     * Writes into a temporary path reserved under a fresh transaction id, then commits. Only a
     * FilePuzzleProvider writes anything; the commit runs either way. An IOException is logged and
     * swallowed, so the PuzzleSolved transition that calls this continues.
     */
    private void savePuzzle() {
        FileHandle savePath = DirectedGame.
                getTransactionManager().
                getAssetLoader().
                resolve(String.format("@puzzles/%s.dat", language));
        TransactionManager transaction = DirectedGame.getTransactionManager();
        try {
            long operationId = transaction.newTransactionId();
            FileHandle tempFile = transaction.reserveTempPath(operationId, savePath);
            if (puzzleProvider instanceof FilePuzzleProvider) {
                ((FilePuzzleProvider) puzzleProvider).save(tempFile);
            }
            transaction.commitTransaction(operationId);
        } catch (IOException e) {
            DirectedGame.getLogger().logException(LOG_TAG, e);
        }
    }

    private void enableLikeButtons() {
        likeButton.moveToStart(0.25f);
        dislikeButton.moveToStart(0.25f);
        likeButton.getActor().setTouchable(Touchable.enabled);
        dislikeButton.getActor().setTouchable(Touchable.enabled);
    }

    /**
     * Swaps the active flash for the three-colour game-over flash.
     */
    private void useFlashEffect() {
        currentFlash = gameOverFlash;
    }

    /**
     * Letters at indices 0, 2, 4 and 6 move by -0.015 first and the odd ones by +0.015, so
     * neighbours bob in opposite directions. Each leg lasts 0.25 s, and repeat(-1) loops the
     * sequence with no end.
     */
    private void animateGameOverLetters() {
        int count = 0;
        float distance = 0.015f;
        float duration = 0.25f;
        for (SlidingButton sl : gameOverLetters) {
            float dist = count == 0 || count == 2 ||
                    count == 4 || count == 6 ? -distance : distance;
            sl.getActor().addAction(Actions.repeat(-1, Actions.sequence(Actions.moveBy(0, dist, duration), Actions.moveBy(0, -dist, duration))));
            count++;
        }
    }

    /**
     * Example: 200 s × 2 = 400 is capped to 300; 200 s × 0.5 = 100. There is no lower cap, so a
     * product of 0 reaches tickTimer's GameOver check on the next tick.
     */
    private void multiplyTime(float multiplier) {
        timeLeft *= multiplier;
        if (timeLeft >= 5 * 60) {
            timeLeft = 5 * 60;
        }
    }

    /**
     * Marks the game over as pending only when the banked amount is not already in HighScores and
     * rankOf returns 0 for it.
     */
    private void checkGameOver() {
        if (!HighScores.containsScore(currentPlayer.getBanked()) &&
                HighScores.rankOf(currentPlayer.getBanked()) == 0) {
            gameOverPending = true;
        }
    }


    @Override
    protected void loadMusicAsset() {
        super.loadMusicAsset();
        if (isMusicEnabled()) {
            DirectedGame.getAssetManager().load("@music/gameover.mp3", Music.class);
        }
    }

    @Override
    protected void onCountdownEnd() {
        guiLayer.deactivate();
        setState(GameState.NewPuzzle);
    }

    @Override
    protected void animateStateTransition(GameState previousState, GameState currentState) {
        // The superclass animation runs first; the cases below add one-player effects keyed on the
        // new state and, for some, on the state it came from.
        super.animateStateTransition(previousState, currentState);
        switch (currentState) {
            // Clears every gameplay element, swaps in the game-over flash and shows the bobbing
            // letters.
            case GameOver:
                if (isMusicEnabled()) {
                    music.stop();
                }
                hideHelpFinger();
                fadeOutWheelArea();
                fadeOutHud();
                fadeOutScores();
                fadeOutMoney();
                fadeOutKeyboard();
                disableSolveButton();
                fadeOutTimeDisplay();
                hideSpotLights();
                useFlashEffect();
                showGameOverElements();
                animateGameOverLetters();
                break;
            case LaunchWheel:
                // The timer area slides back in here only when returning from a solve attempt.
                if (previousState == GameState.SolvingPuzzle) {
                    showTimerArea();
                }
                break;
            case NewPuzzle:
                // showNewPuzzle runs only for the first puzzle, reached from Opening; later
                // puzzles arrive from MoneyTransfer and skip it.
                if (previousState == GameState.Opening) {
                    showNewPuzzle();
                }
                break;
            case PuzzleSolved:
                ((CountedPuzzleProvider) puzzleProvider).incCounter(currentPuzzle.getId());
                savePuzzle();
                // From SolvingPuzzle the timer was already hidden by setState, so only the
                // EnterOneChar path hides scores and time here.
                if (previousState == GameState.EnterOneChar) {
                    fadeOutScores();
                    fadeOutTimeDisplay();
                }
                enableLikeButtons();
                break;
            case MoneyTransfer:
                // Only the path from PuzzleSolved rearranges the screen. The prompt needs an
                // unrated game, a positive count divisible by three (3, 6, 9; not 0 or 4) and an
                // Android or iOS device. The wheel then comes back rotating backwards.
                if (previousState == GameState.PuzzleSolved) {
                    if (!DirectedGame.preferences.getBoolean("game_rated", false)) {
                        int count = ((CountedPuzzleProvider) puzzleProvider).puzzlesSolved();
                        if (count > 0 && count % 3 == 0) {
                            if (DirectedGame.getPlatformType() == ApplicationType.Android ||
                                    DirectedGame.getPlatformType() == ApplicationType.iOS) {
                                promptRating();
                            }
                        }
                    }
                    movePanelToCorner();
                    fadeOutWheelArea();

                    showWheelArea();
                    wheel.setState(WheelActor.WheelState.RotatingBackwards);

                    showMoneyAreas();
                    showScores();
                    showExitButton();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void startNewPuzzle() {
        wheel.resetRotation();
        enableExitButton();
        loadNextPuzzle();
        setState(GameState.LaunchWheel);
    }

    @Override
    public void setState(GameState newState) {
        super.setState(newState);

        switch (newState) {
            case CloseGame:
                checkGameOver();
                break;
            case GameOver:
                if (isMusicEnabled() && music.isPlaying()) {
                    music.stop();
                }
                if (isSoundEnabled()) {
                    failSound.play();
                }
                checkGameOver();
                break;
            case SolvingPuzzle:
                fadeOutTimeDisplay();
                break;
            case MoneyTransfer:
                disableLikeButtons();
                showTimerArea();
                break;
            case NewPuzzle:
                // Each new puzzle restarts the clock at 300 seconds; leftover time never carries
                // over.
                timeLeft = 5 * 60; // 5 minutes.
                break;
            default:
                break;
        }

    }

    @Override
    protected void updateEnterChar(float delta) {
        tickTimer(delta);
    }

    @Override
    protected void updateWheelTimer(float delta) {
        super.updateWheelTimer(delta);
        tickTimer(delta);
    }

    @Override
    public void onMoveToStartEnd(SlidingButton slidingButton) {

    }

    @Override
    protected void goToNextScreen() {
        if (!gameOverPending) {
            super.goToNextScreen();
        } else {
            DirectedGame.setScreenWithTransition(new ScoresScreen(true),
                    ScreenTransition.create(0.5f));
        }
    }

    @Override
    protected void onRewardStart() {
        switch (reward.getLabel()) {
            case "money":
                if (isSoundEnabled()) {
                    winSound.play(0.8f);
                }
                setState(GameState.EnterOneChar);
                break;
            case "bankrupt":
                if (isSoundEnabled()) {
                    lossSound.play(0.8f);
                }
                startFlash(Color.BLACK);
                pulseMoney();
                resetCurrentPlayer();
                setState(GameState.LaunchWheel);
                break;
            case "time":
                if (reward.getValue() > 1) {
                    if (isSoundEnabled()) {
                        winSound.play(0.8f);
                    }
                } else {
                    if (isSoundEnabled()) {
                        lossSound.play(0.8f);
                    }
                    startFlash(Color.GRAY);
                }
                multiplyTime(reward.getValue());
                pulseTimeLabel();
                setState(GameState.LaunchWheel);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onWrongAnswer(Letter input) {
        super.onWrongAnswer(input);

        GameState state = getCurrentState();
        if (state == GameState.SolvingPuzzle) {
            if (this.keyboardPendingFlag) {
                setState(GameState.GameOver);
            } else {
                resetCurrentPlayer();
                halveTime();
                pulseMoney();
                showScores();
                setState(GameState.LaunchWheel);
            }
        } else {
            timeLeft -= 30;
            if (timeLeft < 0) {
                timeLeft = 0;
            }
            pulseTimeLabel();
            fadeOutKeyboard();
            disableSolveButton();
            showScores();
            setState(GameState.LaunchWheel);
        }
    }


    /**
     * Input on both stages stays off until the dialog listener re-enables it.
     */
    protected void promptRating() {
        guiLayer.stage.disableAll();
        foregroundLayer.stage.disableAll();
        ratingDialog.setVisible(true);
    }

    /**
     * Briefly scales the time label so that a time change from a reward or a wrong letter stands
     * out.
     */
    protected void pulseTimeLabel() {
        timeLabel.addAction(new PulseAction(0.2f, 2.0f));
    }

    /**
     * Falls back to flashEffect only when the reported flash is neither flashEffect nor this
     * screen's own gameOverFlash, so the game-over flash set by useFlashEffect is kept.
     */
    @Override
    public void onFlashChanged(FlashEffect flash) {
        if (flash != flashEffect && flash != gameOverFlash) {
            currentFlash = flashEffect;
        }
    }

    @Override
    public void onShow() {
        super.onShow();

        // Like/dislike buttons.
        foregroundLayer.stage.addButtonListener(likeButton.name,
                new InputListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        DirectedGame.getLogger().logWithParams(LOG_TAG, "liked_puzzle",
                                new MapBuilder<>().put("puzzle_id", Integer.toString(currentPuzzle.getId())));
                        disableLikeButtons();
                        setState(GameState.MoneyTransfer);
                        return true;
                    }
                });

        foregroundLayer.stage.addButtonListener(dislikeButton.name,
                new InputListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer,
                                            int button) {
                        DirectedGame.getLogger().logWithParams(LOG_TAG, "disliked_puzzle",
                                new MapBuilder<>().put("puzzle_id", Integer.toString(currentPuzzle.getId())));
                        disableLikeButtons();
                        setState(GameState.MoneyTransfer);
                        setState(GameState.MoneyTransfer);
                        return true;
                    }
                });

    }

    @Override
    protected void setupExitButton() {
        super.setupExitButton();
        likeButton = foregroundLayer.stage.getButton("button_like");
        dislikeButton = foregroundLayer.stage.getButton("button_dislike");
    }

    @Override
    protected void loadMainAssets() {
        // Queues the one-player strings that initializeActors reads from the asset manager.
        super.loadMainAssets();
        DirectedGame.getAssetManager().load("@strings/one_player.xml", Properties.class);
    }

    /**
     * Order matters. strings must load before createRatingDialog reads it, and createButtons must
     * run before it because the dialog takes acceptButton and cancelButton.
     */
    @Override
    protected void initializeActors() {

        strings = DirectedGame.getAssetManager()
                .get("@strings/one_player.xml");

        // This button is fetched from the foreground stage and slides together with timeArea.
        displayTimeLeft = foregroundLayer.stage.getButton("display_time_left");

        // The layout rectangle is given in foreground terms and is scaled because the label is
        // added to the GUI stage.
        Rectangle timeCoords = Layer.scaleRect(layout.getObject("time_area").getBounds(),
                foregroundLayer, guiLayer);

        // Shows a placeholder until tickTimer writes the first formatted time.
        timeLabel = new Label("00:00", new Label.LabelStyle(regularFont, backgroundColor));

        timeLabel.setBounds(timeCoords.x, timeCoords.y,
                timeCoords.width, timeCoords.height);
        timeLabel.setAlignment(Align.right);

        timeArea = guiLayer.stage.addButton("time_area", timeLabel);

        initGameOverElements();
        createButtons();
        createRatingDialog();
    }

    @Override
    protected void createActors() {
        StateNode<GameState> rootNode = currentState;
        StateNode<GameState> NewPuzzle = new StateNode<>(GameState.NewPuzzle, rootNode);
        StateNode<GameState> LaunchWheel = new StateNode<>(GameState.LaunchWheel, currentState);
        StateNode<GameState> WheelRotating = new StateNode<>(GameState.WheelRotating, currentState);
        StateNode<GameState> WheelBlinking = new StateNode<>(GameState.WheelBlinking, currentState);
        StateNode<GameState> WheelOnReward = new StateNode<>(GameState.WheelOnReward, currentState);
        StateNode<GameState> EnterOneChar = new StateNode<>(GameState.EnterOneChar, currentState);
        StateNode<GameState> SolvingPuzzle = new StateNode<>(GameState.SolvingPuzzle, currentState);
        StateNode<GameState> PuzzleSolved = new StateNode<>(GameState.PuzzleSolved, currentState);
        StateNode<GameState> MoneyTransfer = new StateNode<>(GameState.MoneyTransfer, currentState);
        StateNode<GameState> GameOver = new StateNode<>(GameState.GameOver, currentState);
        StateNode<GameState> CloseGame = new StateNode<>(GameState.CloseGame, currentState);
        StateNode<GameState> ExitingGame = new StateNode<>(GameState.ExitingGame, currentState);

        // Can get out of the current node to...
        rootNode.addTransitions(NewPuzzle, CloseGame);
        NewPuzzle.addTransitions(LaunchWheel, CloseGame);
        LaunchWheel.addTransitions(WheelRotating, CloseGame, GameOver);
        WheelRotating.addTransitions(WheelBlinking, CloseGame, GameOver);
        WheelBlinking.addTransitions(WheelOnReward, CloseGame, GameOver);
        WheelOnReward.addTransitions(EnterOneChar, LaunchWheel, CloseGame, GameOver);
        EnterOneChar.addTransitions(SolvingPuzzle, PuzzleSolved, LaunchWheel, MoneyTransfer, CloseGame, GameOver);
        SolvingPuzzle.addTransitions(LaunchWheel, PuzzleSolved, CloseGame, GameOver);
        PuzzleSolved.addTransitions(LaunchWheel, MoneyTransfer, CloseGame, GameOver);
        MoneyTransfer.addTransitions(NewPuzzle, CloseGame, GameOver);
        GameOver.addTransitions(CloseGame);
        CloseGame.addTransitions(rootNode, NewPuzzle, LaunchWheel,
                WheelRotating, WheelBlinking, EnterOneChar, GameOver, ExitingGame);
    }

    @Override
    protected void drawOverlay(float delta) {
    }

    /**
     * Makes these actors visible, advances both stages by 0.25 s, then hides the same actors
     * again, so they start the first puzzle hidden.
     */
    protected void showNewPuzzle() {

        // Show the necessary actors...
        solveButton.getActor().setVisible(true);
        exitButton.getActor().setVisible(true);
        likeButton.getActor().setVisible(true);
        dislikeButton.getActor().setVisible(true);
        timesUpLabel.getActor().setVisible(true);

        for (SlidingButton sl : gameOverLetters) {
            sl.getActor().setVisible(true);
        }

        exitButton.getActor().setVisible(true);

        foregroundLayer.stage.act(0.25f);
        guiLayer.stage.act(0.25f);

        // ...then hide them again once the stages have been updated.
        solveButton.getActor().setVisible(false);
        exitButton.getActor().setVisible(false);
        likeButton.getActor().setVisible(false);
        dislikeButton.getActor().setVisible(false);
        exitButton.getActor().setVisible(false);
        timesUpLabel.getActor().setVisible(false);

        for (SlidingButton sl : gameOverLetters) {
            sl.getActor().setVisible(false);
        }

    }

    @Override
    protected void createWheel() {
        wheel = new GameWheel(layout, this);
        wheelArea = foregroundLayer.stage.addButton("game_wheel", wheel);
    }

    /**
     * Slides the panel and both of its labels out over 0.25 s.
     */
    protected void fadeOutHud() {
        panelActor.moveToEnd(0.25f);
        panelHintLabelActor.moveToEnd(0.25f);
        panelLabelActor.moveToEnd(0.25f);
    }

    /**
     * Called on entering SolvingPuzzle, on game over and on some solves; showTimerArea reverses
     * it.
     */
    protected void fadeOutTimeDisplay() {
        displayTimeLeft.moveToEnd(0.25f);
        timeArea.moveToEnd(0.25f);
    }

    @Override
    protected void createBoard() {
        puzzleProvider = getPuzzleProvider();
    }

    /**
     * Hides every spotlight image; used only in the game-over transition.
     */
    protected void hideSpotLights() {
        for (Image slot : spotLights) {
            slot.setVisible(false);
        }
    }

}
