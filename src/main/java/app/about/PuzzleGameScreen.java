/*
 * Runs one round-based letter-puzzle game: a spinning wheel sets a reward, the player picks
 * letters on an on-screen keyboard, matched cells on the board add pending money, and solving or
 * finishing a turn banks it. The GameState machine drives everything. Wheel, keyboard, flash and
 * sliding-button callbacks call setState. setState records the state, plays the matching slide and
 * fade animations, then runs per-state side effects. Each frame, updateLayers advances the timers
 * for the current state. onEnter must run first: it loads scenes and assets, builds every actor
 * and stores the references that the later callbacks use.
 */
package app.about;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.solvalin.ruletafree.control.puzzle.EncryptedFilePuzzleProvider;
import com.solvalin.ruletafree.control.puzzle.FilePuzzleProvider;
import com.solvalin.ruletafree.control.puzzle.Puzzle;
import com.solvalin.ruletafree.control.puzzle.PuzzleProvider;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import app.zenvivel.AlternatingImage;
import app.zenvivel.LetterPuzzleActor;
import app.zenvivel.PuzzleBoard;
import app.zenvivel.ShinePathActor;
import app.zenvivel.WheelActor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import effects.FlashEffect;
import effects.PulseAction;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import words.Letter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import transitions.ScreenTransition;
import utils.PlayerScore;
import utils.TimeFormat;
import net.soltelix.libgdxutil.game.DirectedGame;
import net.soltelix.libgdxutil.game.GameScreen;
import net.soltelix.libgdxutil.game.Layer;
import net.soltelix.libgdxutil.game.Scene;
import net.soltelix.libgdxutil.game.SceneObject;
import net.soltelix.libgdxutil.game.SlidingButton;

/**
 * Subclasses supply the abstract steps (createActors, createBoard, createWheel, initializeActors,
 * startNewPuzzle, onRewardStart, onCountdownEnd, updateEnterChar, drawOverlay). This class orders
 * those steps through its constructor, onEnter and setState.
 */
public abstract class PuzzleGameScreen extends GameScreen<PuzzleGameScreen.GameState> implements WheelActor.WheelListener,
		LetterPuzzleActor.LetterPressListener, FlashEffect.Listener {

	public static final String TAG = "i5.b";

	/**
	 * Declaration order has no effect on behaviour here. Transitions are decided only by setState
	 * callers and the callbacks below.
	 */
	public enum GameState {
		Opening, NewPuzzle, NextPlayer, LaunchWheel, WheelRotating, WheelBlinking, WheelOnReward, EnterOneChar, SolvingPuzzle, PuzzleSolved,
		MoneyTransfer, ShowScores, GameOver, CloseGame, ExitingGame,
	}

	private SceneObject backgroundLineObject;
	private Texture backgroundLineImage;
	private TextureAtlas panelCellsAtlas;
	protected BitmapFont regularFont;
	protected BitmapFont titleFont;

	protected SlidingButton wheelArea;
	protected SlidingButton panelActor;
	protected SlidingButton panelHintLabelActor;
	protected SlidingButton panelLabelActor;
	protected SlidingButton keyboardActor;
	protected SlidingButton displayPuzzleMoney;
	protected SlidingButton totalScoreDisplay;
	protected SlidingButton moneyArea;
	protected SlidingButton safeArea;

	private Label moneyLabel;
	private Label hintLabel;
	private Label safeLabel;

	protected Sound clickSound;
	protected Sound winSound;
	protected Sound lossSound;
	private Sound solvedSound;
	protected Sound failSound;
	protected Sound rightSound;
	protected Sound wrongSound;

	protected Music music;

	protected PuzzleBoard panel;
	protected WheelActor wheel;
	protected LetterPuzzleActor keyboardController;

	protected PuzzleProvider puzzleProvider;
	protected SlidingButton solveButton;
	protected SlidingButton exitButton;

	private AlternatingImage exitButtons;
	protected WheelActor.WheelSegment reward;

	/**
	 * The looping background flash. Its eight colours are added in the constructor, and
	 * onFlashChanged returns to it after any other flash reports a change.
	 */
	protected final FlashEffect flashEffect = new FlashEffect(30f, this);

	/**
	 * A short flash rebuilt by startFlash each time. It is current only until it notifies
	 * onFlashChanged.
	 */
	private final FlashEffect softFlashEffect = new FlashEffect(0.2f, this);

	protected ShinePathActor helpFinger;
	protected Scene keyboardScene;
	protected String language = "en";

	private Vector2 solvingMoneyArea;
	private Vector2 solvingMoneyCoords;

	/**
	 * The flash that drawBackground and updateLayers read each frame. It is either flashEffect or
	 * softFlashEffect.
	 */
	protected FlashEffect currentFlash = flashEffect;
	protected Image[] spotLights = new Image[2];

	private String sceneName = "@scenes/one_player.json";

	protected Puzzle currentPuzzle;

	/**
	 * Set once the board reports isBlocked. While it is set, vowels stay enabled during solving
	 * and a missed vowel costs nothing (see updateVowelKeys and onWrongAnswer).
	 */
	protected boolean keyboardPendingFlag = false;

	protected PlayerScore[] players = null;
	protected PlayerScore currentPlayer = null;
	/**
	 * Starts at -1 so that the first selectNextPlayer lands on index 0.
	 */
	protected int currentPlayerIndex = -1;

	/**
	 * Reused by drawBackground every frame so that no Color is allocated per frame.
	 */
	private Color tmpColor = new Color();

	private float blinkTimer = 1f;

	/**
	 * One flag per background ray. The 13 entries match the rays drawn for angles -60 to 60 in
	 * steps of 10.
	 */
	private boolean[] blinkFlags = new boolean[13];

	/**
	 * Per-axis speed of each spot light in world units per second. Only the sign flips when a
	 * spot's centre reaches an edge.
	 */
	private float[][] spotVelocities = new float[][] { { 0.05f, 0.05f }, { -0.05f, -0.05f } };

	/**
	 * Used as the text colour of the money, safe and hint labels, not only as a background.
	 */
	protected static final Color backgroundColor = new Color(0.3f, 0.3f, 0.3f, 1f);
	/**
	 * Seconds the Opening state lasts before onCountdownEnd is called.
	 */
	private float countdown = 0.75f;

	/**
	 * The states in which every wheel and keyboard callback below returns at once, so input during
	 * closing or exiting cannot restart play.
	 */
	private static final ArrayList<GameState> ignoredStates = new ArrayList<PuzzleGameScreen.GameState>(
			Arrays.asList(new GameState[] { GameState.GameOver, GameState.CloseGame, GameState.ExitingGame }));

	/**
	 * Seconds of idle LaunchWheel time before the help finger appears. setState resets it to 5 on
	 * each entry to LaunchWheel.
	 */
	private float wheelTimer = 5f;

	/**
	 * Becomes true the first time the wheel stops. After that the help finger never reappears,
	 * since nothing here clears the flag.
	 */
	private boolean helpSuppressed = false;

	@Override
	public void onFlashChanged(FlashEffect flash) {
		if (flash != flashEffect) {
			currentFlash = flashEffect;
		}
	}

	@Override
	public void onLetterPressed(Letter input) {
		if (ignoredStates.contains(this.getCurrentState())) {
			return;
		}
		input.setState(Letter.LetterState.Disabled);
		input.markUsed();

		ArrayList<Integer> revealed = this.panel.findCellsWithLetter(input.letter);

		if (revealed.size() == 0) {
			// no revealed cells, wrong answer!
			onWrongAnswer(input);
		} else {
			this.panel.highlightCells(revealed);
			handleLetter(input, revealed);
		}
		updateVowelKeys();
	}

	@Override
	public void onLaunched() {
		if (ignoredStates.contains(getCurrentState())) {
			return;
		}
		setState(GameState.WheelRotating);
	}

	@Override
	public void onStopped() {
		if (ignoredStates.contains(getCurrentState())) {
			return;
		}
		this.helpSuppressed = true;
		this.hideHelpFinger();
	}

	@Override
	public void onSegmentChanged(WheelActor.WheelSegment segment) {
		if (ignoredStates.contains(getCurrentState())) {
			return;
		}

		if (isSoundEnabled()) {
			clickSound.play(0.4f);
		}
	}

	@Override
	public void onBlink(WheelActor.WheelSegment segment) {
		if (ignoredStates.contains(getCurrentState())) {
			return;
		}
		setState(GameState.WheelBlinking);
	}

	@Override
	public void onReward(WheelActor.WheelSegment segment) {
		if (ignoredStates.contains(getCurrentState())) {
			return;
		}
		this.reward = segment;
		setState(GameState.WheelOnReward);
	}

	@Override
	public void onLaunchStarted() {
		if (ignoredStates.contains(getCurrentState())) {
			return;
		}
		setState(GameState.NewPuzzle);
	}

	@Override
	public void onLaunchFailed() {
		if (ignoredStates.contains(getCurrentState())) {
			return;
		}
		setState(GameState.LaunchWheel);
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
		if (getCurrentState() == GameState.CloseGame) {
			unpause();
			setState(GameState.ExitingGame);
		}
	}

	/**
	 * Single-player variant of the two-argument constructor.
	 */
	public PuzzleGameScreen(String sceneName) {
		this(sceneName, 1);
	}

	/**
	 * createActors is called during construction, so a subclass's implementation runs before that
	 * subclass's own field initializers. At that moment sceneName still holds its default, because
	 * it is assigned afterwards. Player names are read from preferences here, before any scene is
	 * loaded.
	 */
	public PuzzleGameScreen(String sceneName, int numPlayers) {
		super(GameState.Opening);

		// gather all our flashes
		flashEffect.addColor(Color.ORANGE);
		flashEffect.addColor(Color.GOLD);
		flashEffect.addColor(Color.OLIVE);
		flashEffect.addColor(Color.GREEN);
		flashEffect.addColor(Color.PURPLE);
		flashEffect.addColor(Color.PINK);
		flashEffect.addColor(Color.VIOLET);
		flashEffect.addColor(Color.CYAN);

		createActors();

		guiLayer.deactivate();
		clearColor = new Color(0, 0, 0, 1f);

		this.sceneName = sceneName;

		this.players = this.createPlayers(numPlayers);
	}

	/**
	 * Centres the panel on x = 0.5 and on the vertical middle of the foreground world while
	 * growing it to 1.5 times its size over 0.25 s. The hint labels are re-centred at the same
	 * time.
	 */
	private void animatePuzzleSolvedPanel() {
		float moveDuration = 0.25f;
		float panelScale = 1.5f;
		panel.addAction(Actions.parallel(
				Actions.moveTo(0.5f - (panel.getWidth() / 2f),
						foregroundLayer.viewport.getWorldHeight() / 2f - panel.getHeight() / 2f, moveDuration),
				Actions.scaleTo(panelScale, panelScale, moveDuration)));

		layoutHintLabels();
	}

	/**
	 * Bounces each spot light so that its centre stays inside the foreground world, reversing one
	 * axis at a time. In PuzzleSolved it does nothing, which leaves the spot lights where
	 * layoutPlayers moved them.
	 */
	private void animateSpotLights(float delta) {
		if (getCurrentState() == GameState.PuzzleSolved) {
			return;
		}
		for (int i = 0; i < spotLights.length; ++i) {
			Image spot = spotLights[i];
			float[] velocity = spotVelocities[i];

			if (velocity[0] < 0) {
				if ((spot.getX() + (spot.getWidth() / 2.0f)) <= 0) {
					velocity[0] = 0.05f;
				}
			} else {
				if ((spot.getX() + (spot.getWidth() / 2.0f)) >= foregroundLayer.viewport.getWorldWidth()) {
					velocity[0] = -0.05f;
				}
			}

			if (velocity[1] < 0) {
				if ((spot.getY() + (spot.getHeight() / 2.0f)) <= 0) {
					velocity[1] = 0.05f;
				}
			} else {
				if ((spot.getY() + (spot.getHeight() / 2.0f)) >= foregroundLayer.viewport.getWorldHeight()) {
					velocity[1] = -0.05f;
				}
			}

			spot.moveBy(velocity[0] * delta, velocity[1] * delta);
		}
	}

	/**
	 * Slides the two money displays to their solving positions. Each actor moves with coordinates
	 * in its own layer's units (see setupMoneyAreas).
	 */
	private void animateMoneyAreas() {
		float moveDuration = 0.25f;
		displayPuzzleMoney.getActor().addAction(Actions.moveTo(solvingMoneyCoords.x, solvingMoneyCoords.y, moveDuration,
				Interpolation.fade));

		moneyArea.getActor().addAction(Actions.moveTo(solvingMoneyArea.x, solvingMoneyArea.y, moveDuration,
				Interpolation.fade));
	}

	protected abstract void onCountdownEnd();

	/**
	 * Once per second, each of the 13 ray flags is reset to on or off with even odds. Between
	 * resets the timer just counts down by the frame delta.
	 */
	private void updateBlink(float delta) {
		if (blinkTimer <= 0) {
			blinkTimer = 1f;
			for (int i = 0; i < blinkFlags.length; ++i) {
				double rand = Math.random();
				if (rand >= 0.5) {
					blinkFlags[i] = true;
				} else {
					blinkFlags[i] = false;
				}
			}
		} else {
			blinkTimer -= delta;
		}

	}

	/**
	 * Puts every sliding button on both stages at its end position, so that later moveToStart
	 * calls reveal them.
	 */
	private void resetStages() {
		guiLayer.stage.snapAllToEnd();
		foregroundLayer.stage.snapAllToEnd();
	}

	@Override
	public void onHide() {

	}

	/**
	 * Registers the two button handlers. This relies on exitButton and solveButton having been
	 * created in onEnter (setupExitButton).
	 */
	@Override
	public void onShow() {
		// register global event handler
		guiLayer.stage.addButtonListener(exitButton.name, new InputListener() {

			@Override
			public boolean touchDown(InputEvent event, float localX, float localY, int pointer, int button) {
				DirectedGame.getLogger()
						.log(TAG, "Touch down on " + PuzzleGameScreen.this.exitButton.name);

				if (isSoundEnabled()) {
					clickSound.play(0.8f);
				}

				// check confirmation
				if (getCurrentState() == GameState.GameOver || getCurrentState() == GameState.ShowScores) {
					DirectedGame.getLogger()
							.log(TAG, "Touch down on " + PuzzleGameScreen.this.exitButton.name
									+ " after GameOver or ShowScores does not need confirmation");
					// no confirmation needed, just exit
					foregroundLayer.stage.hideAll(0.75f);
					PuzzleGameScreen.this.setState(GameState.CloseGame);
				} else {
					if (exitButtons.tryFlip()) {
						DirectedGame.getLogger()
								.log(TAG, "Touch down on " + PuzzleGameScreen.this.exitButton.name + "confirmed!");
						foregroundLayer.stage.hideAll(0.75f);
						PuzzleGameScreen.this.setState(GameState.CloseGame);
					} else {
						DirectedGame.getLogger().log(TAG,
								"Touch down on " + PuzzleGameScreen.this.exitButton.name + "confirmation pending");
					}
				}

				return true;
			}
		});

		foregroundLayer.stage.addButtonListener(solveButton.name, new InputListener() {

			@Override
			public boolean touchDown(InputEvent event, float localX, float localY, int pointer, int button) {

				DirectedGame.getLogger().log(TAG, "Touch down on " + solveButton.name);

				if (isSoundEnabled()) {
					clickSound.play(0.8f);
				}

				// Touch is disabled before the state change, and keyboardPendingFlag is cleared,
				// so vowels while solving depend only on pending money until the board blocks
				// again.
				solveButton.getActor().setTouchable(Touchable.disabled);
				disableSolveButton();
				keyboardPendingFlag = false;
				setState(GameState.SolvingPuzzle);
				return true;
			}
		});

	}

	@Override
	public void onExit() {

	}

	protected abstract void initializeActors();

	@Override
	public void onResume() {

	}

	/**
	 * Only queues the loads. Callers must finish loading (onEnter calls finishLoading) before
	 * loadLayoutAssets reads them back.
	 */
	protected void loadMainAssets() {
		DirectedGame.getAssetManager().load("@images/panel_cells.atlas", TextureAtlas.class);

		DirectedGame.getAssetManager().load("@fonts/regular.fnt", BitmapFont.class);
		DirectedGame.getAssetManager().load("@fonts/title.fnt", BitmapFont.class);
	}

	protected abstract void updateEnterChar(float delta);

	@Override
	public void updateLayers(float delta) {
		super.updateLayers(delta);
		updateBlink(delta);

		currentFlash.update(delta);

		this.animateSpotLights(delta);

		switch (getCurrentState()) {
		case LaunchWheel:
			updateWheelTimer(delta);
			break;
		case EnterOneChar:
			updateEnterChar(delta);
			break;
		case Opening:
			updateCountdown(delta);
			break;
		case ExitingGame:
			goToNextScreen();
			break;
		case WheelRotating:
			checkRewardTransition(delta);
			break;
		case MoneyTransfer:
			transferPendingMoney(delta);
			break;
		default:
			// nothing to do...
			break;
		}
	}

	/**
	 * The countdown is never reset here. If onCountdownEnd leaves the state at Opening, it is
	 * called again on every following frame.
	 */
	private void updateCountdown(float delta) {
		countdown -= delta;
		if (countdown <= 0) {
			this.onCountdownEnd();
		}
	}

	/**
	 * Polls the wheel as a fallback to onBlink. Repeated calls are harmless because setState
	 * ignores a request for the current state.
	 */
	private void checkRewardTransition(float delta) {
		if (wheel.getState() == WheelActor.WheelState.OnReward) {
			setState(GameState.WheelBlinking);

		}
	}

	/**
	 * Short-circuiting means wheelTimer only drops while help is allowed and the finger is hidden.
	 * With the default 5 s, at 60 fps the finger shows after about 300 idle frames.
	 */
	protected void updateWheelTimer(float delta) {
		// show the help finger when the wheel has not been launched in time
		if (!helpSuppressed && !helpFinger.isVisible() && (wheelTimer -= delta) <= 0) {
			helpFinger.setVisible(true);
		}
	}

	protected void goToNextScreen() {
		DirectedGame.setScreenWithTransition(new MainMenuScreen(), ScreenTransition.create(0.5f));
	}

	/**
	 * Vowel keys are enabled when the player holds at least 1500 pending, the same sum
	 * onWrongAnswer charges for a missed vowel. While solving, keyboardPendingFlag also enables
	 * them. currentPlayer must already be chosen.
	 */
	protected void updateVowelKeys() {
		if (getCurrentState() == GameState.SolvingPuzzle) {
			if (keyboardPendingFlag) {
				keyboardController.vowelKeys.enable();
			} else {
				if (currentPlayer.getPending() >= 1500) {
					keyboardController.vowelKeys.enable();
				} else {
					keyboardController.vowelKeys.disable();
				}
			}
		} else {
			if (currentPlayer.getPending() >= 1500) {
				keyboardController.vowelKeys.enable();
			} else {
				keyboardController.vowelKeys.disable();
			}
		}

	}

	protected abstract void createBoard();

	protected abstract void createWheel();

	protected String getPuzzlePath() {
		return "@puzzles/" + language + ".dat";
	}

	protected abstract void createActors();

	protected abstract void onRewardStart();

	/**
	 * Centres the panel hint actor on x = 0.5 in foreground units and the hint label on half the
	 * GUI world width. Each keeps its start-position height.
	 */
	private void layoutHintLabels() {
		float moveDuration = 0.25f;
		panelHintLabelActor.getActor().addAction(Actions.moveTo(0.5f - (panelHintLabelActor.getActor().getWidth() / 2f),
				panelHintLabelActor.startPosition.y, moveDuration, Interpolation.fade));

		hintLabel.addAction(Actions.moveTo(
				(guiLayer.viewport.getWorldWidth() / 2f) - (hintLabel.getWidth() / 2), panelLabelActor.startPosition.y,
				moveDuration, Interpolation.fade));
	}

	/**
	 * Each frame, while money is pending, it hands a slice to bank. Above 10 the slice is 75% of
	 * pending per second, otherwise 100%. For example, with 1000 pending and delta 0.016 the slice
	 * is round(12.0) = 12. With 100 pending the slice is round(1.2) = 1, which is at most 1, so
	 * all 100 goes at once and the wheel is told to stop backwards.
	 */
	private void transferPendingMoney(float delta) {
		if (currentPlayer.getPending() > 0) {
			int deduction;
			if (currentPlayer.getPending() > 10) {
				deduction = Math.round(currentPlayer.getPending() * 0.75f * delta);
			} else {
				deduction = Math.round(currentPlayer.getPending() * delta);
			}
			if (deduction <= 1) {
				deduction = currentPlayer.getPending();
				wheel.setState(WheelActor.WheelState.StoppingBackwards);
			}
			currentPlayer.bank(deduction);
			updateMoneyLabel();
			updateSafeText();
		}
	}

	protected void updateMoneyLabel() {
		String moneyText = TimeFormat.formatLong(currentPlayer.getPending());
		moneyLabel.setText(moneyText);
	}

	private void updateSafeText() {
		safeLabel.setText(TimeFormat.formatLong(currentPlayer.getBanked()));
	}

	private void updateHintText() {
		hintLabel.setText(currentPuzzle.getHint());
		showHintPulse();
	}

	protected abstract void startNewPuzzle();

	/**
	 * Vowel keys are reset before the puzzle changes. The board is loaded before the hint and the
	 * cell refresh, since both read the new puzzle.
	 */
	protected void loadNextPuzzle() {
		keyboardController.vowelKeys.reset();
		currentPuzzle = puzzleProvider.next();
		panel.loadPuzzle(currentPuzzle);
		updateHintText();
		panel.refreshCellStates();
		panel.exposeCells();
	}

	/**
	 * Runs after pushState, so the from state is the one just left. The 0.35 progress threshold
	 * decides whether the solve button is offered on entering EnterOneChar and withdrawn on
	 * entering SolvingPuzzle.
	 */
	protected void animateStateTransition(GameState from, GameState to) {
		DirectedGame.getLogger().log(TAG,
				"Requested animateStateTransition from " + from + " to " + to);
		switch (to) {
		case NewPuzzle:
			break;
		case LaunchWheel:
			if (from == GameState.SolvingPuzzle) {
				fadeOutKeyboard();
				showPanel();
				showWheelArea();
				showMoneyAreas();
			}
			break;
		case WheelOnReward:
			break;
		case SolvingPuzzle:
			if (panel.getProgress() >= 0.35f) {
				disableSolveButton();
			}

			fadeOutWheelArea();
			fadeOutScores();
			layoutSolvingPanel();
			animateMoneyAreas();

			break;
		case PuzzleSolved:
			if (from == GameState.SolvingPuzzle) {
				fadeOutKeyboard();
				animatePuzzleSolvedPanel();
			} else if (from == GameState.EnterOneChar) {
				fadeOutWheelArea();
				fadeOutKeyboard();
				disableSolveButton();
				animatePuzzleSolvedPanel();
			}

			break;
		case EnterOneChar:
			if (from == GameState.WheelOnReward) {
				showKeyboard();
				fadeOutScores();
				if (panel.getProgress() >= 0.35f) {
					showSolveButton();
				}
			}
			break;
		case CloseGame:
			guiLayer.deactivate();
			hideHelpFinger();
			foregroundLayer.stage.hideAll(0.75f);
			break;
		default:
			break;
		}
	}

	protected void showPanel() {
		panelActor.moveToStart(0.25f);
		panelHintLabelActor.moveToStart(0.25f);
		panelLabelActor.moveToStart(0.25f);
	}

	/**
	 * Restores the panel to scale 1 and its start position over 0.125 s. This undoes
	 * animatePuzzleSolvedPanel and movePanelToCorner.
	 */
	protected void fadeInPanel() {

		float moveDuration = 0.125f;

		panel.addAction(Actions.parallel(
				Actions.scaleTo(1f, 1f, moveDuration),
				Actions.moveTo(panelActor.startPosition.x, panelActor.startPosition.y, moveDuration)));

		panelHintLabelActor.moveToStart(0.25f);
		panelLabelActor.moveToStart(0.25f);

	}

	protected void showKeyboard() {
		keyboardActor.moveToStart(0.25f);
		keyboardController.setState(LetterPuzzleActor.PuzzleState.WaitingInput);
	}

	protected void showScores() {
		totalScoreDisplay.moveToStart(0.25f);
		safeArea.moveToStart(0.25f);
	}

	protected void movePanelToCorner() {

		float moveDuration = 0.125f;
		panel.addAction(Actions.parallel(
				Actions.scaleTo(1f, 1f, moveDuration),
				Actions.moveTo(panelActor.endPosition.x, panelActor.endPosition.y, moveDuration)));

		panelHintLabelActor.moveToEnd(0.25f);
		panelLabelActor.moveToEnd(0.25f);

	}

	protected void fadeOutMoney() {
		displayPuzzleMoney.moveToEnd(0.25f);
		moneyArea.moveToEnd(0.25f);
	}

	protected void fadeOutScores() {
		totalScoreDisplay.moveToEnd(0.25f);
		safeArea.moveToEnd(0.25f);
	}

	protected void fadeOutKeyboard() {
		keyboardActor.moveToEnd(0.25f);
	}

	private void showSolveButton() {
		solveButton.moveToStart(0.25f);
		solveButton.getActor().setTouchable(Touchable.enabled);
	}

	protected void showMoneyAreas() {

		displayPuzzleMoney.moveToStart(0.25f);
		moneyArea.moveToStart(0.25f);

	}

	protected void showExitButton() {
		exitButton.moveToStart(0.25f);
	}

	public void disableExitButton() {
		exitButton.getActor().setTouchable(Touchable.disabled);
	}

	public void enableExitButton() {
		exitButton.getActor().setTouchable(Touchable.enabled);
	}

	protected void fadeOutWheelArea() {
		wheelArea.moveToEnd(0.25f);
	}

	protected void showWheelArea() {
		wheelArea.moveToStart(0.25f);
	}

	protected void disableSolveButton() {
		solveButton.getActor().setTouchable(Touchable.disabled);
		solveButton.moveToEnd(0.25f);
	}

	protected void pulseMoney() {
		moneyLabel.addAction(new PulseAction(0.2f, 2f));
	}

	protected void showHintPulse() {
		hintLabel.addAction(new PulseAction(0.2f, 2f));
	}

	/**
	 * Builds a four-step flash: the colour now showing, the given colour twice, then the colour
	 * now showing again. The fade therefore starts and ends without a jump. It stays current until
	 * onFlashChanged restores the main flash.
	 */
	protected void startFlash(Color color) {
		this.softFlashEffect.clear();
		this.softFlashEffect.addColor(currentFlash.getCurrentColor());
		this.softFlashEffect.addColors(color, 2);
		this.softFlashEffect.addColor(currentFlash.getCurrentColor());
		this.currentFlash = this.softFlashEffect;
	}

	@Override
	public void renderLayers(float delta) {
		clearScreen();
		this.drawBackground(delta);
		drawOverlay(delta);

		super.renderLayers(delta);

	}

	protected abstract void drawOverlay(float delta);

	/**
	 * Fills a 1 by 0.5625 rectangle with the flash colour at the top and the same colour at 0.25
	 * alpha at the bottom. Blending is switched on only around that fill. Then 13 rays are drawn,
	 * rotated about their bottom centre from -60 to 60 degrees in steps of 10. A ray whose blink
	 * flag is set is drawn twice on the same spot.
	 */
	private void drawBackground(float delta) {
		backgroundLayer.viewport.apply();

		ShapeRenderer shapes = backgroundLayer.shapeRenderer;

		shapes.begin();
		Gdx.gl20.glEnable(GL20.GL_BLEND);
		Gdx.gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

		Color flashColor = currentFlash.getCurrentColor();
		Color gradientColor = tmpColor;
		gradientColor.r = flashColor.r;
		gradientColor.g = flashColor.g;
		gradientColor.b = flashColor.b;
		gradientColor.a = 0.25f;

		shapes.set(ShapeRenderer.ShapeType.Filled);
		shapes.rect(0f, 0f, 1f, 0.5625f, gradientColor, gradientColor, flashColor, flashColor);
		shapes.end();
		Gdx.gl20.glDisable(GL20.GL_BLEND);

		backgroundLayer.batch.begin();
		int blinkIndex = 0;
		for (int i = -60; i <= 60; i += 10) {
			float lineAngle = i;
			backgroundLayer.batch.draw(backgroundLineImage, this.backgroundLineObject.getX(), this.backgroundLineObject.getY(),
					backgroundLineObject.getWidth() / 2f, 0,
					this.backgroundLineObject.getWidth(), this.backgroundLineObject.getHeight(), 1, 1, lineAngle, 0, 0,
					backgroundLineImage.getWidth(),
					backgroundLineImage.getHeight(), false, false);
			if (this.blinkFlags[blinkIndex]) {
				backgroundLayer.batch.draw(backgroundLineImage, this.backgroundLineObject.getX(), this.backgroundLineObject.getY(),
						backgroundLineObject.getWidth() / 2f, 0,
						this.backgroundLineObject.getWidth(), this.backgroundLineObject.getHeight(), 1, 1, lineAngle, 0,
						0, backgroundLineImage.getWidth(),
						backgroundLineImage.getHeight(), false, false);
			}
			++blinkIndex;
		}
		backgroundLayer.batch.end();
	}

	@Override
	public void onEnter() {

		loadScenes();

		loadMainAssets(); // load fonts and images...

		loadPuzzleAssets();

		loadMusicAsset();

		loadSounds();

		// wait until assets are loaded
		DirectedGame.getAssetManager().finishLoading();

		loadLayoutAssets(); // get references from cache
		createBoard();
		setupBackground();
		setupPanel();
		setupMoneyAreas();
		createWheel();
		setupHelpFinger();
		setupKeyboard();
		setupExitButton();

		playMusic();

		loadSoundReferences();
		initializeActors();

		resetStages();
		disableExitButton();
	}

	/**
	 * The sounds are queued only when sound is on. loadSoundReferences and every play call make
	 * the same check, so the Sound fields stay null otherwise.
	 */
	private void loadSounds() {
		if (isSoundEnabled()) {
			DirectedGame.getAssetManager().load("@sounds/click.wav", Sound.class);

			DirectedGame.getAssetManager().load("@sounds/win.wav", Sound.class);
			DirectedGame.getAssetManager().load("@sounds/loss.wav", Sound.class);
			DirectedGame.getAssetManager().load("@sounds/solved.wav", Sound.class);
			DirectedGame.getAssetManager().load("@sounds/fail.wav", Sound.class);

			DirectedGame.getAssetManager().load("@sounds/right.wav", Sound.class);
			DirectedGame.getAssetManager().load("@sounds/wrong.wav", Sound.class);

		}
	}

	/**
	 * Names come from preferences keys player_name_1, player_name_2 and so on, defaulting to
	 * "PLAYER 1", "PLAYER 2". A count of 0 yields an empty array.
	 */
	private PlayerScore[] createPlayers(int count) {
		PlayerScore[] players = new PlayerScore[count];
		for (int i = 0; i < count; ++i) {
			String pkey = "player_name_" + Integer.toString(i + 1);
			String pname = DirectedGame.preferences.getString(pkey, "PLAYER " + Integer.toString(i + 1));
			players[i] = new PlayerScore(pname);
		}
		return players;
	}

	protected void loadMusicAsset() {
		if (isMusicEnabled()) {
			DirectedGame.getAssetManager().load("@music/playing.mp3", Music.class);
		}
	}

	/**
	 * Linear filtering is set on the font textures so that scaled text stays smooth rather than
	 * blocky.
	 */
	protected void loadLayoutAssets() {
		panelCellsAtlas = DirectedGame.getAssetManager().get("@images/panel_cells.atlas");
		regularFont = DirectedGame.getAssetManager().get("@fonts/regular.fnt");
		regularFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		titleFont = DirectedGame.getAssetManager().get("@fonts/title.fnt");
		titleFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
	}

	/**
	 * The ray sprite's position and size come from the layout object. Its texture comes from the
	 * layout asset of the same name. Both spot lights are foreground stage buttons whose actors
	 * are Images.
	 */
	protected void setupBackground() {
		backgroundLineObject = layout.getObject("background_line");
		try {
			backgroundLineImage = layout.getAsset("background_line");
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		backgroundLineImage.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		spotLights[0] = (Image) foregroundLayer.stage.getButton("spot_light").getActor();
		spotLights[1] = (Image) foregroundLayer.stage.getButton("spot_light_2").getActor();
	}

	private void loadSoundReferences() {
		if (isSoundEnabled()) {
			clickSound = DirectedGame.getAssetManager().get("@sounds/click.wav");
			winSound = DirectedGame.getAssetManager().get("@sounds/win.wav");
			lossSound = DirectedGame.getAssetManager().get("@sounds/loss.wav");
			solvedSound = DirectedGame.getAssetManager().get("@sounds/solved.wav");
			failSound = DirectedGame.getAssetManager().get("@sounds/fail.wav");
			rightSound = DirectedGame.getAssetManager().get("@sounds/right.wav");
			wrongSound = DirectedGame.getAssetManager().get("@sounds/wrong.wav");
		}
	}

	/**
	 * The money and safe labels live on the GUI stage, so their foreground layout bounds are
	 * rescaled to GUI units. The solving target for moneyArea is rescaled the same way.
	 * displayPuzzleMoney stays on the foreground stage, so its solving target keeps raw layout
	 * coordinates.
	 */
	protected void setupMoneyAreas() {

		Rectangle moneyBounds = Layer.scaleBoundsOf(layout.getObject("money_area"), this.foregroundLayer,
				this.guiLayer);
		Label.LabelStyle moneyStyle = new Label.LabelStyle(regularFont, backgroundColor);
		moneyLabel = new Label("0", moneyStyle);
		moneyLabel.setBounds(moneyBounds.x, moneyBounds.y, moneyBounds.width, moneyBounds.height);
		moneyLabel.setAlignment(Align.right);

		moneyArea = guiLayer.stage.addButton("money_area", moneyLabel);

		moneyBounds = Layer.scaleBoundsOf(layout.getObject("safe_area"), this.foregroundLayer, this.guiLayer);
		safeLabel = new Label("0", new Label.LabelStyle(regularFont, backgroundColor));
		safeLabel.setBounds(moneyBounds.x, moneyBounds.y, moneyBounds.width, moneyBounds.height);
		safeLabel.setAlignment(Align.right);

		safeArea = guiLayer.stage.addButton("safe_area", safeLabel);

		displayPuzzleMoney = foregroundLayer.stage.getButton("display_puzzle_money");
		totalScoreDisplay = foregroundLayer.stage.getButton("total_score_display");

		// solving money areas, pre-layout
		SceneObject moneyObject = layout.getObject("solving_display_puzzle_money");

		solvingMoneyArea = Layer.scaleCoordsOf(layout.getObject("solving_money_area"), this.foregroundLayer, this.guiLayer);
		solvingMoneyCoords = moneyObject.getCoords();

	}

	/**
	 * The keyboard scene must already be loaded (loadScenes), and this screen receives every key
	 * press via onLetterPressed.
	 */
	protected void setupKeyboard() {
		keyboardController = new LetterPuzzleActor(language, keyboardScene, this);

		keyboardActor = foregroundLayer.stage.addButton("game_keyboard", keyboardController);
	}

	protected void setupHelpFinger() {
		SceneObject finger = layout.getObject("help_finger");
		TextureAtlas.AtlasRegion asset = ((TextureAtlas) finger.getAsset()).findRegion(finger.getId());
		helpFinger = new ShinePathActor(finger, asset);
		helpFinger.setVisible(false);
		foregroundLayer.stage.addButton("help_finger", helpFinger);

	}

	protected void hideHelpFinger() {
		helpFinger.setVisible(false);
	}

	/**
	 * The exit button pairs a normal image and a confirm image inside one AlternatingImage. That
	 * pairing is what tryFlip toggles in the onShow handler.
	 */
	protected void setupExitButton() {

		solveButton = foregroundLayer.stage.getButton("button_solve");
		solveButton.getActor().setZIndex(layout.getObject("button_solve").getDrawOrder());

		exitButtons = new AlternatingImage(layout.getObject("button_exit_norm").genButton(),
				layout.getObject("button_exit_comf").genButton());

		Layer.addScaledButton(layout.getObject("button_exit_norm"), exitButtons, foregroundLayer, guiLayer);
		exitButton = guiLayer.stage.addButton("button_exit", exitButtons);
	}

	/**
	 * Builds the board from a language-specific model. The hint label goes on the GUI stage with
	 * rescaled bounds, while its backing panel hint actor stays on the foreground stage.
	 */
	protected void setupPanel() {

		app.puzzle.PuzzleBoard puzzleModel = new app.puzzle.PuzzleBoard(language);
		SceneObject panelRegion = layout.getObject("panel");

		SceneObject panelTitle = layout.getObject("panel_title");

		panel = new PuzzleBoard(puzzleModel, panelCellsAtlas, regularFont, panelRegion, panelTitle);

		panelActor = foregroundLayer.stage.addButton("game_panel", panel);

		Rectangle hintDisplayLayout = Layer.scaleBoundsOf(layout.getObject("panel_hint_display"), foregroundLayer,
				guiLayer);
		Label.LabelStyle hintLabelStyle = new Label.LabelStyle(regularFont, backgroundColor);
		hintLabel = new Label("", hintLabelStyle);
		hintLabel.setBounds(hintDisplayLayout.x, hintDisplayLayout.y, hintDisplayLayout.width, hintDisplayLayout.height);
		hintLabel.setAlignment(Align.center, Align.center);

		panelLabelActor = guiLayer.stage.addButton("game_panel_label", hintLabel);

		panelHintLabelActor = foregroundLayer.stage.getButton("panel_hint_display");

	}

	/**
	 * layout comes from the scene passed to the constructor. misc and keyboards are always loaded
	 * alongside it.
	 */
	protected void loadScenes() {
		layout = loadLayout(sceneName);
		scene = loadLayout("@scenes/misc.json");
		keyboardScene = loadLayout("@scenes/keyboards.json");

		addButtonsToScene();
	}

	/**
	 * A request is ignored while paused or when it names the current state. Otherwise the state is
	 * pushed first, so getCurrentState in the handlers below already returns the new state.
	 * Animations run next, then side effects. CloseGame pauses the screen, which is why
	 * onMoveToEndEnd unpauses before requesting ExitingGame.
	 */
	public void setState(GameState state) {
		GameState previous = this.getCurrentState();
		if (this.paused || previous.equals(state)) {
			return; // do nothing
		}
		super.pushState(state);
		animateStateTransition(previous, state);

		switch (state) {
		case NewPuzzle:
			startNewPuzzle();
			break;
		case LaunchWheel:
			wheelTimer = 5f;
			wheel.setState(WheelActor.WheelState.Launch);
			break;
		case WheelOnReward:
			this.onRewardStart();
			break;
		case SolvingPuzzle:
			updateVowelKeys();
			break;
		case PuzzleSolved:
			if (isSoundEnabled()) {
				solvedSound.play();
			}
			layoutPlayers();
			break;
		case CloseGame:
			if (isMusicEnabled()) {
				music.stop();
			}
			this.pause();
			break;
		default:
			// nothing to do
			break;
		}
	}

	protected void selectNextPlayer() {
		currentPlayerIndex = nextPlayerIndex();
		currentPlayer = players[currentPlayerIndex];
	}

	/**
	 * Wraps to 0 after the last player. For example, with two players the sequence starting from
	 * -1 is 0, 1, 0.
	 */
	protected int nextPlayerIndex() {
		int index = currentPlayerIndex;
		++index;
		if (index >= players.length) {
			index = 0;
		}
		return index;
	}

	protected void resetCurrentPlayer() {
		currentPlayer.resetPending();
		updateMoneyLabel();
		updateVowelKeys();
	}

	/**
	 * Moves the two spot lights to one third and two thirds of the stage width at mid height and
	 * pulses them. For example, a 1200-wide stage puts their left edges at 400 and 800 minus half
	 * a spot's width.
	 */
	protected void layoutPlayers() {
		float centerY = foregroundLayer.stage.getHeight() / 2f - spotLights[0].getHeight() / 2f;
		float centerX1 = foregroundLayer.stage.getWidth() / 3f - spotLights[0].getWidth() / 2f;
		float centerX2 = centerX1 + foregroundLayer.stage.getWidth() / 3f;

		float duration = 0.25f;

		spotLights[0].addAction(Actions.parallel(Actions.moveTo(centerX1, centerY, duration), new PulseAction(0.2f, 5f)));
		spotLights[1].addAction(Actions.parallel(Actions.moveTo(centerX2, centerY, duration), new PulseAction(0.2f, 5f)));

	}

	/**
	 * The music asset was already queued by loadMusicAsset. finishLoadingAsset makes sure it is
	 * ready before get.
	 */
	private void playMusic() {
		// initialize music
		if (isMusicEnabled()) {
			DirectedGame.getAssetManager().finishLoadingAsset("@music/playing.mp3");
			music = DirectedGame.getAssetManager().get("@music/playing.mp3");
			music.setLooping(true);
			music.setVolume(0.7f);
			music.play();
		}
	}

	/**
	 * Only a missed vowel costs 1500, and only before the board has blocked. A missed consonant is
	 * free.
	 */
	protected void onWrongAnswer(Letter input) {
		if (isSoundEnabled()) {
			wrongSound.play(0.8f);
		}
		// a missed vowel costs its price unless only vowels are left
		if (input.isVowel() && !keyboardPendingFlag) {
			currentPlayer.deduct(1500);
			updateMoneyLabel();
		}
	}

	/**
	 * Adds the reward value for each revealed cell, so 3 cells on a 500 segment add 1500. This
	 * needs reward set by onReward. From EnterOneChar, a solved board ends the puzzle, a blocked
	 * board switches to solving with vowels unlocked, and otherwise the turn returns to the wheel.
	 * Any state other than EnterOneChar or SolvingPuzzle throws.
	 */
	protected void handleLetter(Letter input, ArrayList<Integer> revealed) {
		if (isSoundEnabled()) {
			rightSound.play(0.8f);
		}
		pulseMoney();
		panel.refreshCells(revealed);
		currentPlayer.addPending((int) (revealed.size() * reward.getValue()));
		updateMoneyLabel();
		if (getCurrentState() == GameState.EnterOneChar) {
			if (panel.isSolved()) {
				setState(GameState.PuzzleSolved);
			} else if (panel.isBlocked()) {
				keyboardPendingFlag = true;
				keyboardController.vowelKeys.unlock();
				keyboardController.setState(LetterPuzzleActor.PuzzleState.WaitingInput);
				setState(GameState.SolvingPuzzle);
			} else {
				fadeOutKeyboard();
				disableSolveButton();
				showScores();
				setState(GameState.LaunchWheel);
			}
		} else {
			if (getCurrentState() != GameState.SolvingPuzzle) {
				throw new IllegalStateException(
						"onKeyboardPressed called with invalid state: " + getCurrentState().toString());
			}
			if (panel.isSolved()) {
				keyboardPendingFlag = false;
				setState(GameState.PuzzleSolved);
			} else if (!keyboardPendingFlag && panel.isBlocked()) {
				keyboardPendingFlag = true;
				keyboardController.vowelKeys.unlock();
				keyboardController.setState(LetterPuzzleActor.PuzzleState.WaitingInput);
			} else {
				keyboardController.setState(LetterPuzzleActor.PuzzleState.WaitingInput);
			}
		}
	}

	/**
	 * Keeps the panel at its start height while centring it on x = 0.5 for solving.
	 */
	protected void layoutSolvingPanel() {
		panel.addAction(Actions.moveTo(0.5f - panel.getWidth() / 2f, panelActor.startPosition.y, 0.25f, Interpolation.fade));
		layoutHintLabels();
	}

	/**
	 * Falls back to the game language when no puzzle_language preference is stored. finishLoading
	 * is called here so the puzzle file is ready even before onEnter's own finishLoading.
	 */
	protected void loadPuzzleAssets() {
		language = DirectedGame.preferences.getString("puzzle_language",
				DirectedGame.getGameLanguage());

		DirectedGame.getAssetManager().load(getPuzzlePath(), EncryptedFilePuzzleProvider.class);
		DirectedGame.getAssetManager().finishLoading();
	}

	/**
	 * Uses the same path as loadPuzzleAssets, so language must not change between loading and this
	 * call.
	 */
	protected FilePuzzleProvider getPuzzleProvider() {
		return DirectedGame.getAssetManager().get(getPuzzlePath());
	}

}
