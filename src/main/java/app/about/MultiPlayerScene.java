/*
 * Runs a turn-based multi-player round of a wheel-and-puzzle game on top of PuzzleGameScreen. The
 * constructor sizes the per-player joker flags, initializeActors builds the name, joker, stats,
 * podium and next-player widgets from layout objects, and createActors wires the state graph.
 * setState changes game data: it selects the next player, banks pending money and counts down
 * puzzlesLeft. animateStateTransition slides widgets in and out depending on both the previous and
 * the new state. Wheel rewards and wrong answers decide whether the current player's joker absorbs
 * a loss or the turn passes, and the accept button advances the game until a podium shows at most
 * three players ranked by total.
 */
package app.about;

import com.badlogic.gdx.assets.loaders.ParticleEffectLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.solvalin.ruletafree.control.puzzle.CountedPuzzleProvider;
import com.solvalin.ruletafree.control.puzzle.ListPuzzleProvider;
import com.solvalin.ruletafree.control.puzzle.RandomPuzzleProvider;

import effects.PulseAction;
import words.Letter;
import app.zenvivel.GameWheel;
import net.soltelix.libgdxutil.game.DirectedGame;
import net.soltelix.libgdxutil.game.Layer;
import net.soltelix.libgdxutil.game.SceneObject;
import net.soltelix.libgdxutil.game.SlidingButton;
import statemachine.StateNode;
import utils.PlayerScore;
import utils.TextEllipsizer;
import utils.TimeFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MultiPlayerScene extends PuzzleGameScreen {
	/**
	 * Used as the tag for the accept-button touch log written in onShow.
	 */
	public final static String LOG_TAG = "i5.d";

	/**
	 * Decremented each time PuzzleSolved is set; the accept button goes to ShowScores instead of
	 * NewPuzzle once this reaches 0, so starting at 5 puts the podium after the fifth solved
	 * puzzle.
	 */
	private int puzzlesLeft = 5;

	/**
	 * Fetched from the asset manager by loadTitleFont, which initializeActors calls before
	 * createNextPlayerActors reads it for the next-player label style.
	 */
	private BitmapFont titleFont2;

	/**
	 * The area is the gui-layer button wrapping nextPlayerNameText, while the display is fetched
	 * from the foreground stage; both slide together in showNextPlayerName and
	 * fadeOutNextPlayerName.
	 */
	private SlidingButton nextPlayerNameArea;
	private SlidingButton nextPlayerNameDisplay;
	private Label nextPlayerNameText;

	private SlidingButton jokerIcon;

	/**
	 * Unscaled layout coordinates of "solving_joker_icon"; the joker icon lives on the foreground
	 * stage, so moveSolvingJoker uses them without layer scaling.
	 */
	private Vector2 solvingJokerPos;

	/**
	 * The display sits on the foreground stage and keeps raw layout coordinates, while the label
	 * sits on the gui stage, so its target is scaled from the foreground layer to the gui layer.
	 */
	private Vector2 solvingNameDisplayCoords;
	private Vector2 solvingNameLabelPos;

	private ParticleEffect starsEffect;
	private Music podiumMusic;

	/**
	 * One entry per player, indexed by currentPlayerIndex; TRUE means the player holds a joker
	 * that absorbs the next bankrupt, lose-turn or wrong answer. initJokerFlags fills every slot
	 * with FALSE, so the unboxing in isJokerPending and updateJokerVisibility never meets null.
	 */
	private Boolean[] jokerFlags;

	private SlidingButton playerNameArea;
	private SlidingButton playerNameDisplay;
	private Label playerNameText;

	/**
	 * Four slots each; showStats, fadeOutStats and updateStatsNames index them by player, so they
	 * rely on the player count being at most four. Row i shows the player with the i-th highest
	 * total.
	 */
	private SlidingButton[] statsDisplays = new SlidingButton[4];
	private Label[] statsNameTexts = new Label[4];
	private Label[] statsMoneyTexts = new Label[4];
	private Vector2[] statsNamePositions = new Vector2[4];
	private Vector2[] statsMoneyPositions = new Vector2[4];
	private SlidingButton[] statsNameAreas = new SlidingButton[4];
	private SlidingButton[] statsMoneyAreas = new SlidingButton[4];

	/**
	 * Shared by every name label to shorten text so it fits the label's width in its own font.
	 */
	private final TextEllipsizer formatter = new TextEllipsizer();

	private SlidingButton acceptButton;

	private Rectangle playerNameBounds;

	/**
	 * Three slots each, with index 0 for the highest total as ordered by sortedPlayers.
	 */
	private SlidingButton[] podiumNameTexts = new SlidingButton[3];
	private SlidingButton[] podiumDisplays = new SlidingButton[3];
	private SlidingButton[] podiumScoreTexts = new SlidingButton[3];
	private SlidingButton[] podiumStands = new SlidingButton[3];
	private SlidingButton[] podiumDummies = new SlidingButton[3];


	/**
	 * The joker flags must be sized here to the same player count handed to the superclass, since
	 * they are indexed by currentPlayerIndex.
	 */
	public MultiPlayerScene(int numberOfPlayers) {
		super("@scenes/multi_player.json", numberOfPlayers);

		initJokerFlags(numberOfPlayers);
	}

	/**
	 * Plays a pulse and hides the icon only after it ends; used when a joker is spent.
	 */
	private void pulseJokerIcon() {
		jokerIcon.getActor().addAction(Actions.sequence(
				new PulseAction(0.2f, 1.2f),
				Actions.hide()
		));
	}

	/**
	 * Slides the icon to the solving-panel spot over 0.25 with a fade interpolation.
	 */
	private void moveSolvingJoker() {
		jokerIcon.getActor().addAction(Actions.moveTo(
				solvingJokerPos.x, solvingJokerPos.y, 0.25f, Interpolation.fade
		));
	}

	/**
	 * show() runs before the pulse so the icon is visible while it animates.
	 */
	private void fadeInJokerIcon() {
		jokerIcon.getActor().addAction(Actions.sequence(
				Actions.show(),
				new PulseAction(0.2f, 1.0f)
		));
	}

	/**
	 * Spends only the current player's joker; the other players' flags are untouched.
	 */
	private void clearJokerState() {
		jokerFlags[currentPlayerIndex] = Boolean.FALSE;
		pulseJokerIcon();
	}

	/**
	 * selectNextPlayer must run first because every refresh step reads the current player and
	 * currentPlayerIndex.
	 */
	private void resetPuzzleState() {
		selectNextPlayer();
		refreshDisplays();
	}

	private void enterOpening() {
		showExitButton();
	}

	/**
	 * Each helper here sends its widgets to their end positions with duration 0.25; the matching
	 * show helpers send them back to their start positions.
	 */
	private void fadeOutPanelActors() {
		panelActor.moveToEnd(0.25f);
		panelHintLabelActor.moveToEnd(0.25f);
		panelLabelActor.moveToEnd(0.25f);
	}

	private void fadeOutJokerIcon() {
		jokerIcon.moveToEnd(0.25f);
	}

	private void fadeOutNextPlayerName() {
		nextPlayerNameDisplay.moveToEnd(0.25f);
		nextPlayerNameArea.moveToEnd(0.25f);
	}

	private void fadeOutPlayerName() {
		playerNameDisplay.moveToEnd(0.25f);
		playerNameArea.moveToEnd(0.25f);
	}

	/**
	 * Loops over players rather than all four slots, so unused rows stay where they are.
	 */
	private void fadeOutStats() {
		for (int i = 0; i < players.length; i++) {
			statsDisplays[i].moveToEnd(0.25f);
			statsNameAreas[i].moveToEnd(0.25f);
			statsMoneyAreas[i].moveToEnd(0.25f);
		}
	}

	/**
	 * Every step reads the current player, so this runs after the player is changed.
	 */
	private void refreshDisplays() {
		updateJokerVisibility();
		updatePlayerName();
		updateMoneyLabel();
		updateVowelKeys();
	}

	/**
	 * Moves the display with raw layout coordinates and the label with gui-scaled ones, because
	 * they live on different stages.
	 */
	private void updateSolvingPlayerName() {
		playerNameDisplay.getActor().addAction(Actions.moveTo(
				solvingNameDisplayCoords.x, solvingNameDisplayCoords.y, 0.25f, Interpolation.fade
		));
		playerNameText.addAction(Actions.moveTo(
				solvingNameLabelPos.x, solvingNameLabelPos.y, 0.25f, Interpolation.fade
		));
	}

	private void onRoundStart() {
	}

	/**
	 * Runs on each entry to NextPlayer from setState; the announced name is set after
	 * resetPuzzleState so it shows the newly selected player.
	 */
	private void startNextPlayerTurn() {
		resetPuzzleState();
		updateNextPlayerName();
	}

	/**
	 * The button slides in before it becomes touchable.
	 */
	private void enableAcceptButton() {
		acceptButton.moveToStart(0.25f);
		acceptButton.getActor().setTouchable(Touchable.enabled);
	}

	/**
	 * Touch is disabled before the button slides out, so a tap during the outgoing slide is
	 * ignored.
	 */
	private void disableAcceptButton() {
		acceptButton.getActor().setTouchable(Touchable.disabled);
		acceptButton.moveToEnd(0.25f);
	}

	/**
	 * Each spotlight repeats its pulse forever; nothing shown here removes these actions.
	 */
	private void animateScoreboard() {
		for (Image lightActor : spotLights) {
			lightActor.addAction(
					Actions.repeat(RepeatAction.FOREVER,
							new PulseAction(0.25f, -1.0f)));
		}
	}

	/**
	 * Fills at most three slots in descending total order: with 2 players podiumSize is 2; with 4
	 * or more it is 3.
	 */
	private void populatePodium() {
		List<PlayerScore> sortedPlayers = sortedPlayers();
		// For example, a list of size 3 gives 3, and a list of size 5 gives 3.
		int podiumSize = sortedPlayers.size() < 4 ? sortedPlayers.size() : 3;
		for (int i = 0; i < podiumSize; i++) {
			Label nameLabel = (Label) podiumNameTexts[i].getActor();
			nameLabel.setText(formatter.getEllipsized(
					nameLabel.getStyle().font, sortedPlayers.get(i).getName(), nameLabel.getWidth()));

			Label scoreLabel = (Label) podiumScoreTexts[i].getActor();
			scoreLabel.setText(TimeFormat.formatLong(sortedPlayers.get(i).getTotal()));
		}
	}

	/**
	 * Uses the same count as populatePodium, since sortedPlayers holds every player: 2 players
	 * show 2 stands, 6 show 3.
	 */
	private void showPodium() {
		int podiumSize = 3;
		if (players.length <= 3) {
			podiumSize = players.length;
		}
		for (int i = 0; i < podiumSize; i++) {
			podiumStands[i].moveToStart(0.25f);
			podiumDummies[i].moveToStart(0.25f);
			podiumNameTexts[i].moveToStart(0.25f);
			podiumDisplays[i].moveToStart(0.25f);
			podiumScoreTexts[i].moveToStart(0.25f);
		}
	}

	private void showPanelActors() {
		panelActor.moveToStart(0.25f);
		panelHintLabelActor.moveToStart(0.25f);
		panelLabelActor.moveToStart(0.25f);
	}

	private void showJokerIcon() {
		jokerIcon.moveToStart(0.25f);
	}

	private void showNextPlayerName() {
		nextPlayerNameDisplay.moveToStart(0.25f);
		nextPlayerNameArea.moveToStart(0.25f);
	}

	private void showPlayerName() {
		playerNameDisplay.moveToStart(0.25f);
		playerNameArea.moveToStart(0.25f);
	}

	private void showStats() {
		for (int i = 0; i < players.length; i++) {
			statsDisplays[i].moveToStart(0.25f);
			statsNameAreas[i].moveToStart(0.25f);
			statsMoneyAreas[i].moveToStart(0.25f);
		}
	}

	/**
	 * Visibility follows the current player's flag, so a player without a joker keeps the icon
	 * hidden even after it slides in.
	 */
	private void updateJokerVisibility() {
		jokerIcon.getActor().setVisible(jokerFlags[currentPlayerIndex]);
	}

	private void updateNextPlayerName() {
		nextPlayerNameText.setText(formatter.getEllipsized(
				nextPlayerNameText.getStyle().font, currentPlayer.getName(), nextPlayerNameText.getWidth()));
	}

	private void updatePlayerName() {
		playerNameText.setText(formatter.getEllipsized(
				playerNameText.getStyle().font, currentPlayer.getName(), playerNameText.getWidth()));
	}

	/**
	 * Reorders all rows by total on each call, so a rank change moves names between rows. Ties
	 * keep the order of the players array because Collections.sort is stable.
	 */
	private void updateStatsNames() {
		List<PlayerScore> sorted = sortedPlayers();

		for (int i = 0; i < sorted.size(); i++) {
			String name = formatter.getEllipsized(
					statsNameTexts[i].getStyle().font, sorted.get(i).getName(), statsNameTexts[i].getWidth());
			statsNameTexts[i].setText(name);
			statsMoneyTexts[i].setText(TimeFormat.formatLong(sorted.get(i).getTotal()));
		}
	}

	/**
	 * The turn only passes to NextPlayer after the money pulse finishes, because the state change
	 * sits at the end of the action sequence. The stats are refreshed first so the ranking
	 * reflects resetCurrentPlayer.
	 */
	private void handleBankrupt() {
		resetCurrentPlayer();
		updateStatsNames();
		moneyArea.getActor().addAction(Actions.sequence(
				new PulseAction(0.2f, 1.0f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						setState(GameState.NextPlayer);
					}
				})
		));
	}

	/**
	 * Toggles the joker: landing on a joker while already holding one spends it, otherwise it
	 * grants one and shows the icon.
	 */
	private void handleJoker() {
		if (isJokerPending()) {
			clearJokerState();
		}
		else {
			jokerFlags[currentPlayerIndex] = Boolean.TRUE;
			fadeInJokerIcon();
		}
	}

	private boolean isJokerPending() {
		return jokerFlags[currentPlayerIndex];
	}

	/**
	 * Stands, dummies and displays are looked up on the foreground stage by the names suffixed 1
	 * to 3. The name and score labels are created on the gui stage with bounds scaled from the
	 * foreground layout, and are registered there under the layout object's name.
	 */
	private void createPodiumActors() {
		for (int i = 0; i < 3; i++) {
			String index = Integer.toString(i + 1);

			String standName = "podium_stand_" + index;
			podiumStands[i] = foregroundLayer.stage.getButton(standName);

			String dummyName = "podium_dummy_" + index;
			podiumDummies[i] = foregroundLayer.stage.getButton(dummyName);

			//Name caption
			String nameAreaName = "podium_name_" + index;
			SceneObject nameArea = layout.getObject(nameAreaName);

			Label nameText = new Label("", new Label.LabelStyle(regularFont, backgroundColor));
			nameText.setAlignment(Align.center);
			Rectangle nameCoords = Layer.scaleBoundsOf(nameArea, foregroundLayer, guiLayer);
			nameText.setBounds(nameCoords.x, nameCoords.y, nameCoords.width, nameCoords.height);
			podiumNameTexts[i] = guiLayer.stage.addButton(nameAreaName, nameText);

			String displayName = "podium_display_" + index;
			podiumDisplays[i] = foregroundLayer.stage.getButton(displayName);

			//Score number caption
			String scoreAreaName = "podium_score_" + index;
			SceneObject scoreArea = layout.getObject(scoreAreaName);

			Label scoreText = new Label("", new Label.LabelStyle(regularFont, backgroundColor));
			scoreText.setAlignment(Align.right);
			Rectangle scoreCoords = Layer.scaleBoundsOf(scoreArea, foregroundLayer, guiLayer);
			scoreText.setBounds(scoreCoords.x, scoreCoords.y, scoreCoords.width, scoreCoords.height);
			podiumScoreTexts[i] = guiLayer.stage.addButton(scoreAreaName, scoreText);
		}
	}

	/**
	 * The icon starts hidden; updateJokerVisibility later shows it only for a player holding a
	 * joker.
	 */
	private void createJokerActors() {
		jokerIcon = foregroundLayer.stage.getButton("joker_icon");
		jokerIcon.getActor().setVisible(false);

		SceneObject joker = layout.getObject("solving_joker_icon");
		solvingJokerPos = new Vector2(joker.getX(), joker.getY());
	}

	/**
	 * The label uses titleFont2, so loadTitleFont must have run first.
	 */
	private void createNextPlayerActors() {
		SceneObject nameArea = layout.getObject("next_player_name_area");
		Rectangle nameRect = Layer.scaleRect(nameArea.getBounds(), foregroundLayer, guiLayer);

		nextPlayerNameText = new Label("", new Label.LabelStyle(titleFont2, backgroundColor));
		nextPlayerNameText.setBounds(nameRect.x, nameRect.y, nameRect.width, nameRect.height);
		nextPlayerNameText.setAlignment(Align.center);
		nextPlayerNameArea = guiLayer.stage.addButton("next_player_name_area", nextPlayerNameText);

		nextPlayerNameDisplay = foregroundLayer.stage.getButton("next_player_name_display");
	}

	/**
	 * Placed at the foreground stage centre and started once; drawOverlay draws it only while in
	 * ShowScores.
	 */
	private void createStarsEffect() {
		starsEffect = DirectedGame.getAssetManager().get("@pfx/stars.pfx");
		starsEffect.setPosition(foregroundLayer.stage.getWidth() / 2f, foregroundLayer.stage.getHeight() / 2f);
		starsEffect.start();
	}

	/**
	 * Boxed FALSE is written into every slot because a new Boolean array starts out as nulls.
	 */
	private void initJokerFlags(int numberOfPlayers) {
		jokerFlags = new Boolean[numberOfPlayers];
		for (int i = 0; i < numberOfPlayers; i++) {
			jokerFlags[i] = Boolean.FALSE;
		}
	}

	/**
	 * Besides the turn-time name widgets, this records where the name widgets move to when
	 * solving: a gui-scaled position for the label and raw coordinates for the display.
	 */
	private void createPlayerNameActors() {
		SceneObject nameArea = layout.getObject("player_name_area");
		playerNameBounds = Layer.scaleBoundsOf(nameArea, foregroundLayer, guiLayer);

		playerNameText = new Label("", new Label.LabelStyle(regularFont, backgroundColor));
		playerNameText.setBounds(playerNameBounds.x, playerNameBounds.y,
				playerNameBounds.width, playerNameBounds.height);
		playerNameText.setAlignment(Align.center);
		playerNameArea = guiLayer.stage.addButton("player_name_area", playerNameText);

		playerNameDisplay = foregroundLayer.stage.getButton("display_player_name");

		SceneObject nameLabel = layout.getObject("solving_player_name_label");
		SceneObject nameDisplay = layout.getObject("solving_player_name_display");

		solvingNameLabelPos = Layer.scaleCoordsOf(nameLabel, foregroundLayer, guiLayer);
		solvingNameDisplayCoords = nameDisplay.getCoords();
	}

	/**
	 * Set to loop at volume 0.8; it is played when entering ShowScores and stopped on CloseGame.
	 */
	private void createMusic() {
		podiumMusic = DirectedGame.getAssetManager().get("@music/podium.mp3");
		podiumMusic.setLooping(true);
		podiumMusic.setVolume(0.8f);
	}

	/**
	 * All four slots are built whatever the player count; only the first players.length rows are
	 * shown.
	 */
	private void createStatsActors() {

		for (int i = 0; i < statsDisplays.length; i++) {
			String index = Integer.toString(i + 1);

			String displayName = "stats_display_" + index;
			statsDisplays[i] = foregroundLayer.stage.getButton(displayName);

			//Name caption
			String nameAreaName = "stats_name_area_" + index;
			statsNameTexts[i] = new Label("", new Label.LabelStyle(regularFont, backgroundColor));
			SceneObject nameArea = layout.getObject(nameAreaName);
			Rectangle nameCoords = Layer.scaleBoundsOf(nameArea, foregroundLayer, guiLayer);
			statsNameTexts[i].setBounds(nameCoords.x, nameCoords.y, nameCoords.width, nameCoords.height);
			statsNameAreas[i] = guiLayer.stage.addButton(nameAreaName, statsNameTexts[i]);
			statsNamePositions[i] = new Vector2(nameCoords.x, nameCoords.y);

			//Money caption
			String moneyAreaName = "stats_money_area_" + index;
			statsMoneyTexts[i] = new Label("", new Label.LabelStyle(regularFont, backgroundColor));
			SceneObject moneyArea = layout.getObject(moneyAreaName);
			Rectangle moneyCoords = Layer.scaleBoundsOf(moneyArea, foregroundLayer, guiLayer);
			statsMoneyTexts[i].setBounds(moneyCoords.x, moneyCoords.y, moneyCoords.width, moneyCoords.height);
			statsMoneyTexts[i].setAlignment(Align.right);
			statsMoneyAreas[i] = guiLayer.stage.addButton(moneyAreaName, statsMoneyTexts[i]);
			statsMoneyPositions[i] = new Vector2(moneyCoords.x, moneyCoords.y);
		}

	}

	private void loadTitleFont() {
		titleFont2 = DirectedGame.getAssetManager().get("@fonts/title.fnt");
	}

	/**
	 * Runs every frame; in NextPlayer it calls onRoundStart once per frame for as long as that
	 * state lasts.
	 */
	@Override
	public void updateLayers(float delta) {
		super.updateLayers(delta);

		switch (getCurrentState()) {
		case NextPlayer:
			onRoundStart();
			break;
		default:
			break;
		}
	}

	/**
	 * The gui layer is activated before the first puzzle so its widgets can take input.
	 */
	@Override
	protected void onCountdownEnd() {
		guiLayer.activate();

		setState(GameState.NewPuzzle);
	}

	/**
	 * Handles visuals only; the target state is reached from several screens, so each case checks
	 * the previous state. For example, NextPlayer reached from SolvingPuzzle hides the keyboard,
	 * while NextPlayer reached from EnterOneChar or WheelOnReward hides the wheel area, scores and
	 * stats instead.
	 */
	@Override
	protected void animateStateTransition(GameState previousState, GameState newState) {
		super.animateStateTransition(previousState, newState);

		switch (newState) {
		case NewPuzzle:
			if (previousState == GameState.Opening) {
				enterOpening();
			}
			else if (previousState == GameState.PuzzleSolved) {

				movePanelToCorner();
				fadeOutMoney();
			}
			break;
		case NextPlayer:
			if (previousState == GameState.SolvingPuzzle) {
				fadeOutKeyboard();
				fadeOutPanelActors();
				fadeOutMoney();
				fadeOutPlayerName();
			}
			else if (previousState == GameState.EnterOneChar || previousState == GameState.WheelOnReward) {
				fadeOutPanelActors();
				fadeOutWheelArea();
				fadeOutMoney();
				fadeOutScores();
				fadeOutPlayerName();
				fadeOutStats();
			}
			// These run for every entry into NextPlayer, whatever the previous state.
			fadeOutJokerIcon();
			showNextPlayerName();
			enableAcceptButton();
			break;
		case LaunchWheel:
			if (previousState == GameState.NextPlayer) {
				disableAcceptButton();
				fadeOutNextPlayerName();
				showWheelArea();
				showPanelActors();
				showScores();
				showMoneyAreas();
				showPlayerName();
				showExitButton();
				showStats();
				showJokerIcon();
				// Runs after showJokerIcon so a player without a joker keeps the icon hidden once
				// it slides back.
				updateJokerVisibility();
			}
			else if (previousState == GameState.EnterOneChar) {
				showStats();
				showScores();
			}
			else if (previousState == GameState.SolvingPuzzle) {
				showPlayerName();
				showScores();
				showJokerIcon();
				showStats();
			}
			break;
		case EnterOneChar:
			fadeOutStats();
			break;
		case SolvingPuzzle:
			// The two checks cannot both match, since the previous state is either EnterOneChar or
			// NextPlayer.
			if (previousState == GameState.EnterOneChar) {
				updateSolvingPlayerName();
				moveSolvingJoker();
				fadeOutStats();
			}
			if (previousState == GameState.NextPlayer) {
				fadeOutNextPlayerName();
				disableAcceptButton();
				showKeyboard();
				layoutSolvingPanel();
				updateSolvingPlayerName();
			}
			break;
		case PuzzleSolved:
			fadeOutPlayerName();
			fadeOutMoney();
			fadeOutJokerIcon();
			enableAcceptButton();
			break;
		case ShowScores:
			// Background music is swapped for podium music only when music is enabled.
			if (isMusicEnabled()) {
				music.stop();
				podiumMusic.play();
			}
			disableAcceptButton();
			movePanelToCorner();
			fadeOutPlayerName();
			fadeOutMoney();
			populatePodium();
			showPodium();
			animateScoreboard();
			break;
		default:
			break;
		}
	}

	/**
	 * Loads the next puzzle before entering NextPlayer, whose setState handling then picks the
	 * player for it.
	 */
	@Override
	protected void startNewPuzzle() {
		wheel.resetRotation();
		enableExitButton();
		loadNextPuzzle();
		setState(GameState.NextPlayer);
	}

	@Override
	public void setState(GameState newState) {
		// The superclass runs first so getCurrentState already reports the new state in the cases
		// below.
		super.setState(newState);

		switch (newState) {
		case NextPlayer:
			startNextPlayerTurn();
			break;
		case PuzzleSolved:
			// Each player's pending money is banked and every joker is cleared, so jokers never
			// carry over to the next puzzle.
			for (int i = 0; i < players.length; i++) {
				players[i].bankPending();
				jokerFlags[i] = Boolean.FALSE;
			}
			updateStatsNames();
			updateJokerVisibility();
			// Starting from 5, the fifth solve brings this to 0, and the next accept tap opens the
			// scores.
			puzzlesLeft--;
			break;
		case CloseGame:
			// Checked so podium music is stopped only when it was started.
			if (podiumMusic.isPlaying()) { podiumMusic.stop(); }
			break;
		default:
			break;
		}
	}

	@Override
	protected void drawOverlay(float deltaTime) {
		// Stars are drawn only on the scores screen, between begin and end of the foreground
		// batch.
		if (getCurrentState() == GameState.ShowScores) {
			foregroundLayer.batch.begin();
			starsEffect.draw(foregroundLayer.batch, deltaTime);
			foregroundLayer.batch.end();
		}
	}

	/**
	 * Any money change also refreshes the stats rows, so the ranking follows the totals.
	 */
	@Override
	protected void updateMoneyLabel() {
		super.updateMoneyLabel();
		updateStatsNames();
	}

	/**
	 * Branches on the reward's label string, and unknown labels do nothing. For bankrupt and
	 * lose_turn, a held joker is spent and the same player spins again through LaunchWheel.
	 * Without a joker, bankrupt passes the turn after the money pulse, while lose_turn passes it
	 * at once.
	 */
	@Override
	protected void onRewardStart() {
		switch (reward.getLabel()) {
			case "bankrupt":
				if (isSoundEnabled()) {
					lossSound.play(0.8f);
				}
				if (isJokerPending()) {
					clearJokerState();
					setState(GameState.LaunchWheel);
				}
				else {
					startFlash(Color.BLACK);
					handleBankrupt();
				}
				break;
			case "joker":
				if (isSoundEnabled()) { winSound.play(0.8f); }
				startFlash(Color.RED);
				// After a joker reward the same player always spins again.
				handleJoker();
				setState(GameState.LaunchWheel);
				break;
			case "money":
				if (isSoundEnabled()) { winSound.play(0.8f); }
				setState(GameState.EnterOneChar);
				break;
			case "lose_turn":
				if (isSoundEnabled()) { lossSound.play(0.8f); }
				if (isJokerPending()) {
					clearJokerState();
					setState(GameState.LaunchWheel);
				}
				else {
					startFlash(Color.DARK_GRAY);
					setState(GameState.NextPlayer);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * With a joker held, it is spent. While solving, the state only changes to LaunchWheel when
	 * keyboardPendingFlag is false; in other states the keyboard closes and the player spins
	 * again. Without a joker, a wrong solve is handled like bankrupt, and any other wrong guess
	 * passes the turn at once.
	 */
	@Override
	protected void onWrongAnswer(Letter result) {
		super.onWrongAnswer(result);

		if (isJokerPending()) {
			//Clear joker
			clearJokerState();
			if (getCurrentState() == GameState.SolvingPuzzle) {
				if (!keyboardPendingFlag) {
					setState(GameState.LaunchWheel);
				}
			}
			else {
				fadeOutKeyboard();
				disableSolveButton();
				setState(GameState.LaunchWheel);
			}
		}
		else {
			if (getCurrentState() == GameState.SolvingPuzzle) {
				if (!keyboardPendingFlag) {
					fadeOutKeyboard();
					disableSolveButton();
				}
				handleBankrupt();
			}
			else {
				updateStatsNames();
				fadeOutKeyboard();
				disableSolveButton();
				setState(GameState.NextPlayer);
			}
		}
	}

	/**
	 * Sorts a copy, so the players array keeps its order. The comparator returns -1, 1 or 0 rather
	 * than subtracting totals, which avoids int overflow; totals 300, 900, 500 come out as 900,
	 * 500, 300.
	 */
	List<PlayerScore> sortedPlayers() {
		List<PlayerScore> sortedPlayers = new ArrayList<PlayerScore>( Arrays.asList(players) );
		Collections.sort(sortedPlayers, new Comparator<PlayerScore>() {
			@Override
			public int compare(PlayerScore lhs, PlayerScore rhs) {
				int lhsPoints = lhs.getTotal();
				int rhsPoints = rhs.getTotal();
				return (lhsPoints > rhsPoints) ? -1 : ((lhsPoints < rhsPoints) ? 1 : 0);
			}
		});
		return sortedPlayers;
	}

	/**
	 * Registers the accept-button listener on each show; touchDown returns true so the touch is
	 * consumed whatever the state.
	 */
	@Override
	public void onShow() {
		super.onShow();

		foregroundLayer.stage.addButtonListener(acceptButton.name, new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				DirectedGame.getLogger().log(LOG_TAG, "Touch down on " + acceptButton.name +
				" whilst state is " + getCurrentState());

				if (isSoundEnabled()) {
					clickSound.play(0.8f);
				}

				switch (getCurrentState()) {
				case NextPlayer:
					// When keyboardPendingFlag is set, the player goes straight to solving instead
					// of spinning.
					if (keyboardPendingFlag) {
						setState(GameState.SolvingPuzzle);
					}
					else {
						setState(GameState.LaunchWheel);
					}
					break;
				case PuzzleSolved:
					if (puzzlesLeft > 0) {
						setState(GameState.NewPuzzle);
					}
					else {
						setState(GameState.ShowScores);
					}
					break;
				case ShowScores:
						setState(GameState.CloseGame);
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	/**
	 * acceptButton is looked up here; the onShow listener and the enable and disable helpers use
	 * it.
	 */
	@Override
	protected void setupExitButton() {
		super.setupExitButton();
		acceptButton = foregroundLayer.stage.getButton("button_accept");
	}

	/**
	 * loadTitleFont comes first because createNextPlayerActors builds its label style from
	 * titleFont2; every asset fetched here must already have been queued by loadMainAssets and
	 * finished loading.
	 */
	@Override
	protected void initializeActors() {
		loadTitleFont();
		createPlayerNameActors();
		createJokerActors();
		createStatsActors();
		createPodiumActors();
		createNextPlayerActors();
		createMusic();
		createStarsEffect();
	}

	/**
	 * Builds one node per GameState and passes to addTransitions the targets each node allows. The
	 * setState calls in this scene follow these lists: PuzzleSolved lists both newPuzzle and
	 * showScores for the accept button, and WheelOnReward lists launchWheel for the joker case.
	 */
	@Override
	protected void createActors() {
		//Main
		StateNode<GameState> main = currentState;
		StateNode<GameState> newPuzzle = new StateNode<GameState>(GameState.NewPuzzle, currentState);
		StateNode<GameState> nextPlayer = new StateNode<GameState>(GameState.NextPlayer, currentState);
		StateNode<GameState> launchWheel = new StateNode<GameState>(GameState.LaunchWheel, currentState);
		StateNode<GameState> wheelRotating = new StateNode<GameState>(GameState.WheelRotating, currentState);
		StateNode<GameState> wheelBlinking = new StateNode<GameState>(GameState.WheelBlinking, currentState);
		StateNode<GameState> wheelOnReward = new StateNode<GameState>(GameState.WheelOnReward, currentState);
		StateNode<GameState> enterOneChar = new StateNode<GameState>(GameState.EnterOneChar, currentState);
		StateNode<GameState> solvingPuzzle = new StateNode<GameState>(GameState.SolvingPuzzle, currentState);
		StateNode<GameState> puzzleSolved = new StateNode<GameState>(GameState.PuzzleSolved, currentState);
		StateNode<GameState> showScores = new StateNode<GameState>(GameState.ShowScores, currentState);
		StateNode<GameState> gameOver = new StateNode<GameState>(GameState.GameOver, currentState);
		StateNode<GameState> closeGame = new StateNode<GameState>(GameState.CloseGame, currentState);
		StateNode<GameState> exitingGame = new StateNode<GameState>(GameState.ExitingGame, currentState);

		//Set and add main transitions
		main.addTransitions(
				newPuzzle,
				closeGame
		);

		//NewPuzzle transitions
		newPuzzle.addTransitions(
				launchWheel,
				nextPlayer,
				closeGame
		);

		//NextPlayer transitions
		nextPlayer.addTransitions(
				launchWheel,
				solvingPuzzle,
				closeGame
		);

		//LaunchWheel transitions
		launchWheel.addTransitions(
				wheelRotating,
				closeGame,
				gameOver
		);

		//WheelRotating transitions
		wheelRotating.addTransitions(
				wheelBlinking,
				closeGame,
				gameOver
		);

		//WheelBlinking transitions
		wheelBlinking.addTransitions(
				wheelOnReward,
				closeGame,
				gameOver
		);

		//WheelOnReward transitions
		wheelOnReward.addTransitions(
				enterOneChar,
				nextPlayer,
				launchWheel,
				closeGame,
				gameOver
		);

		//EnterOneChar transitions
		enterOneChar.addTransitions(
				solvingPuzzle,
				nextPlayer,
				puzzleSolved,
				launchWheel,
				showScores,
				closeGame,
				gameOver
		);

		//SolvingPuzzle transitions
		solvingPuzzle.addTransitions(
				launchWheel,
				nextPlayer,
				puzzleSolved,
				closeGame,
				gameOver
		);

		//PuzzleSolved transitions
		puzzleSolved.addTransitions(
				launchWheel,
				newPuzzle,
				showScores,
				closeGame,
				gameOver
		);

		//ShowScores transitions
		showScores.addTransitions(
				closeGame,
				gameOver
		);

		//CloseGame transitions
		closeGame.addTransitions(
				main,
				nextPlayer,
				newPuzzle,
				launchWheel,
				wheelRotating,
				wheelBlinking,
				enterOneChar,
				gameOver,
				exitingGame
		);
	}

	/**
	 * The wheel receives the layout and this scene, and is added to the foreground stage as
	 * "game_wheel".
	 */
	@Override
	protected void createWheel() {
		wheel = new GameWheel(layout, this);
		wheelArea = foregroundLayer.stage.addButton("game_wheel", wheel);
	}

	@Override
	protected void createBoard() {
 		// The counted provider's puzzles are taken without counters, put into a ListPuzzleProvider
 		// and wrapped in a RandomPuzzleProvider with the argument 5.
 		CountedPuzzleProvider puzzleProvider = getPuzzleProvider();
		this.puzzleProvider = new RandomPuzzleProvider(new ListPuzzleProvider(puzzleProvider.getPuzzlesWithoutCounters()), 5);
	}

	@Override
	protected void loadMainAssets() {
		// These only queue assets; loadTitleFont, createMusic and createStarsEffect fetch them
		// with get once loading has finished.
		super.loadMainAssets();

		DirectedGame.getAssetManager().load("@fonts/title.fnt", BitmapFont.class);
		DirectedGame.getAssetManager().load("@music/podium.mp3", Music.class);

		// The star effect's images are resolved from the packed atlas named in this parameter.
		ParticleEffectLoader.ParticleEffectParameter packed = new ParticleEffectLoader.ParticleEffectParameter();
		packed.atlasFile = "@images/misc/packed.atlas";
		DirectedGame.getAssetManager().load("@pfx/stars.pfx", ParticleEffect.class, packed);
	}

	@Override
	protected void updateEnterChar(float delta) {
	}
}
