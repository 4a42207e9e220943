/*
 * Runs one game session of a word-panel game: the player swipes to spin a wheel, then picks
 * letters or solves the panel against a countdown, and totals are scored at the end. Each frame,
 * update reads back-key and touch events and runs the step handler for the current GameState,
 * while present draws the shared board and then the overlay for that same state. The handlers
 * change money, accumulated, timeLeft, endTime and the keyboard's key states, which the draw
 * methods then read. The countdown is wall-clock based: endTime is the deadline and timeLeft is
 * recomputed from it only while play is live. mainMenuScreen must be assigned before the first
 * frame, because its fonts, shaders and buttons are used for drawing and it becomes the next
 * screen on exit.
 */
package net.soltelix.ruletaafortunadacore;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.view.KeyEvent;

import com.badlogic.androidgames.framework.Game;
import com.badlogic.androidgames.framework.Graphics;
import com.badlogic.androidgames.framework.Graphics.PixmapFormat;
import com.badlogic.androidgames.framework.Input;
import com.badlogic.androidgames.framework.Input.TouchEvent;
import com.badlogic.androidgames.framework.Pixmap;
import com.badlogic.androidgames.framework.Screen;
import com.badlogic.androidgames.framework.impl.AndroidGame;

import net.soltelix.ruletaafortunadacore.Keyboard.KeyState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

// Clase que contiene la pantalla de juego
public class GameScreen extends Screen {

	/**
	 * Divisor applied to the stored solved-panel count in showChartBoost; an interstitial shows
	 * when the count is a multiple of it, so counts 0, 5 and 10 show one and 11 does not.
	 */
	private static final int CHART_BOST_POPUP_FREQ = 5;
	
	/**
	 * Every pixmap below is loaded in the constructor and released together by recycleAllBitmaps,
	 * which each exit to the menu calls right after switching screens.
	 */
	private Pixmap wheel;
	private Pixmap wheelpin;
	private Pixmap arrow;
	private Pixmap dataframes;
	private Pixmap resolv;
	private Pixmap iconWinMoney;
	private Pixmap iconBankrupt;
	private Pixmap iconWinTime;
	private Pixmap iconLostTime;
	private Pixmap finger;
	private Pixmap buttonNext;
	private Pixmap buttonBack;
	private Pixmap keyCover;
	private Pixmap peopleBkg;
	private Pixmap keyboardImg;
	/**
	 * Drawn under the solve button, one line per newline-separated piece; it is replaced at
	 * construction, at each new panel and when only vowels remain.
	 */
	private String solvePanelMsg = "";
	
	// Constantes      
	public static final int panelLeft = 330;
	/**
	 * Top edge of the first panel row on the main board; drawPanelSolvedUI uses its own local
	 * value of 195 instead.
	 */
	public static final int panelTop = 10;
	/**
	 * With the separators, each cell advances 31 + 3 = 34 px across and each row 41 + 3 = 44 px
	 * down.
	 */
	public static final int cellWidth = 31;
	public static final int cellHeight = 41;
	public static final int cellSepWidth = 3;
	public static final int cellSepHeight = 3;
	/**
	 * Charged for every vowel picked in EnterChar, and also the money level below which vowels are
	 * disabled after a money reward.
	 */
	private static final int vowelPrice = 2000;
	/**
	 * Bonus uses whole seconds only: 125400 ms left gives 125400 / 1000 = 125, times 100 = 12500.
	 */
	private static final int bonusPerSecond = 100;
	/**
	 * Static, so it is shared by every GameScreen; the constructor sets it per level and each new
	 * panel starts its clock from it.
	 */
	public static long maxTime; // Milisegundos
	/**
	 * Compared with a strict greater-than against the panel's solved ratio; a level outside 1 to 3
	 * keeps whatever value is already stored here.
	 */
	public static float minSolveRatio = 0.4f;
	
	/**
	 * Spanish or English layout, chosen in the constructor; it owns the enabled, disabled and used
	 * state of every key, including the solve key.
	 */
	Keyboard keyboard;
	// Estado de juego
	enum GameState {
		NewPanel, WheelLaunch, WheelRotating, EnterChar, 
		SolvePanel, Paused, PanelSolvedShowPanel, PanelSolvedShowScore, GameOver, BackToMenu, AskRepeatPanel
	}
	/**
	 * Drives both update dispatch and present drawing; storedState keeps the state to return to
	 * when the back-key quit prompt is dismissed.
	 */
	GameState state = GameState.NewPanel;
	GameState storedState = GameState.NewPanel;
	// Puntos de inicio
	int money = 0;         // Dinero obtenidos en el panel actual.
	int accumulated = 0;   // Dinero acumulado por paneles resueltos + bonus de tiempo
	int levelBonus = 0; // Bonificación que resultará ser negativa en el modo fácil, positiva en el difícil y cero en el normal.
	/**
	 * Only recomputed from endTime while play is live, so it stays frozen during overlays, the
	 * quit prompt and pauses.
	 */
	long timeLeft;         // Tiempo restante para rodar el siguiente panel.
	/**
	 * Subtracted for a wrong consonant, with a floor of zero; mode 2 raises it to 30000.
	 */
	int timeDiscount = 10000;  // Tiempo que se quita por pulsar una consonante errónea.
	/**
	 * Stays 0 unless Settings.addScore returns 0, and only a positive value makes showSharingScore
	 * send anything.
	 */
	int highestScore;
	/**
	 * Shared by all draw methods; each block calls reset first because earlier blocks leave
	 * shaders, alignment and scale set.
	 */
	Paint paint, strokePaint;
	// Elementos de juego
	World world;
	
	// Variables de control
	Input.TouchEvent lastTouchDown;
	/**
	 * Wall-clock time of the last touch-down, used to time the launch swipe.
	 */
	long lastTouchDownTime;
	/**
	 * Screen area of the launch arrow that a swipe has to cross to spin the wheel.
	 */
	Rect arrowBounds;
	/**
	 * Scratch rectangle reused for gesture clipping and for every text measurement, so its
	 * contents are only valid right after the call that filled it.
	 */
	Rect boundTesting;
	Random random;
	/**
	 * Wall-clock deadline; timeLeft = endTime - now, and every change to timeLeft is followed by
	 * recomputing endTime so the two stay consistent.
	 */
	long endTime;
	/**
	 * True until the wheel first spins after construction or after a solve, which hides the
	 * last-reward icon on the launch screen.
	 */
	public boolean firstLaunch;
	/**
	 * Not set by the constructor; the code that creates this screen must assign it before the
	 * first update or present.
	 */
	public MainMenuScreen mainMenuScreen;

	/**
	 * Loads the graphics, picks the keyboard for the current language, starts the music and
	 * applies level and mode settings before choosing the first state.
	 */
	public GameScreen(Game game) {
		super(game);
		Graphics g = game.getGraphics();

		highestScore = 0;
		wheel = g.newPixmap(R.drawable.ruleta, PixmapFormat.ARGB8888);
		wheelpin = g.newPixmap(R.drawable.wheel_pin, PixmapFormat.ARGB8888);
		arrow = g.newPixmap(R.drawable.launch_arrow, PixmapFormat.ARGB8888);
		dataframes = g.newPixmap(R.drawable.data_frames, PixmapFormat.ARGB8888);
		resolv = g.newPixmap(R.drawable.resolv, PixmapFormat.ARGB8888);
		iconWinMoney = g.newPixmap(R.drawable.bolsa_dinero, PixmapFormat.ARGB8888);
		iconBankrupt = g.newPixmap(R.drawable.bancarrota, PixmapFormat.ARGB8888);
		iconWinTime = g.newPixmap(R.drawable.tiempo_premio, PixmapFormat.ARGB8888);
		iconLostTime = g.newPixmap(R.drawable.tiempo_pierde, PixmapFormat.ARGB8888);
		finger = g.newPixmap(R.drawable.finger, PixmapFormat.ARGB8888);
		buttonNext = g.newPixmap(R.drawable.button_next, PixmapFormat.ARGB8888);
		buttonBack = g.newPixmap(R.drawable.button_back, PixmapFormat.ARGB8888);
		keyCover = g.newPixmap(R.drawable.key_cover, PixmapFormat.ARGB8888);
		peopleBkg = g.newPixmap(R.drawable.people_background, PixmapFormat.ARGB8888);
		// Any language other than "es" falls back to the English keyboard and its image.
		if (Settings.lang.equals("es")) {
			keyboard = new KeyboardSpanish();
			keyboardImg = g.newPixmap(R.drawable.keyboard_es, PixmapFormat.ARGB8888);
		} else {
			keyboard = new KeyboardEnglish();
			keyboardImg = g.newPixmap(R.drawable.keyboard_en, PixmapFormat.ARGB8888);
		}
		paint = new Paint();
		strokePaint = new Paint();

		world = new World(game);
		lastTouchDown = new Input.TouchEvent();
		lastTouchDown.x = 0;
		lastTouchDown.y = 0;
		lastTouchDownTime = 0;
		arrowBounds = new Rect();
		arrowBounds.left = 307;
		arrowBounds.top = 237;
		arrowBounds.right = 437;
		arrowBounds.bottom = 397;
		boundTesting = new Rect();

		random = new Random();
		endTime = System.currentTimeMillis() + maxTime;
		keyboard.EnableAll();
		firstLaunch = true;

		// The theme loops at 30% volume; it is stopped on game over and on every exit to the menu.
		if (Settings.musicEnabled) {
			Assets.gameTheme.setLooping(true);
			Assets.gameTheme.setVolume(0.3f);
			Assets.gameTheme.play();
		}
		
		world.finger.rotation = 0;
		solvePanelMsg = context.getString(R.string.game_solve_panel_non_forced);  // ...si se paga por resolver el panel.
		
		// The 5-minute value applies when gameLevel matches no case below.
		maxTime = 5 * 60 * 1000;
		switch(Settings.gameLevel) {
		case 1: // Fácil;
			maxTime = 8 * 60 * 1000;    // 8 minutos para resolver el panel y rodar CR.
			minSolveRatio = 0.1f;       // Porcentaje del panel a resolvar antes de poder pagar por resolver el panel
			break;
		case 2: // Normal
			maxTime = 5 * 60 * 1000;
			minSolveRatio = 0.3f;
			break;
		case 3: // Difícil
			maxTime = 3 * 60 * 1000;
			minSolveRatio = 0.5f;
			break;
		}
		// si estamos en el minigame, irá más rápido.
		if (Settings.gameMode == 2)
			timeDiscount = 30000;
		
		// A flag left by a lost game makes the next session first ask whether to repeat that
		// panel; it is cleared here so the question is asked only once.
		if (Settings.gameOverState)
		{
			Settings.gameOverState = false;
			state = GameState.AskRepeatPanel;	
		}
		else
			state = GameState.NewPanel;
	}

	// Actualiza los marcos de animación
	@Override
	public void update(float deltaTime) {
		// Back-key handling runs first and may leave the screen, so state handlers run only when
		// it did not return.
		Wheel wheel = world.wheel;
		List<TouchEvent> touchEvents = game.getInput().getTouchEvents();
		List<Input.KeyEvent> keyEvents = game.getInput().getKeyEvents();

		int len = keyEvents.size();
		for(int i = 0; i < len; i++) {
			Input.KeyEvent event = keyEvents.get(i);
			// Back toggles the quit prompt: on the game-over screen it leaves at once, and
			// otherwise it either opens the prompt or closes it and restores the saved state.
			if(event.type == Input.KeyEvent.KEY_UP && event.keyCode == KeyEvent.KEYCODE_BACK) {
				if(state == GameState.GameOver) {
					if (Settings.musicEnabled) Assets.gameTheme.stop();

					mainMenuScreen.rotation = wheel.rotation;
					if (AndroidGame.AdsEnabled)
					{
						// The same ADVIEW_TOP_LEFT message is sent on every exit to the menu.
						AndroidGame.admobHandler.sendEmptyMessage(AdmobHandler.ADVIEW_TOP_LEFT);
					}
					// Sharing a new top score and showing an interstitial never happen on the same
					// exit.
					if (!showSharingScore())
					{
						showChartBoost();
					}							
					game.setScreen(mainMenuScreen);
					// Bitmaps are recycled only after setScreen, and the method returns so no code
					// of this screen runs after they are released.
					recycleAllBitmaps();
					return;
				}
				else if (state == GameState.BackToMenu) {
					// The clock was frozen while the prompt was open, so the deadline is rebuilt
					// from the frozen timeLeft; the paused time is not lost.
					endTime = System.currentTimeMillis() + timeLeft;
					state = storedState;
				}
				else {
					// Remembers where play was so closing the prompt can return there.
					storedState = state;
					state = GameState.BackToMenu;
				}
			}
		}

		// The clock runs only in WheelLaunch, WheelRotating, EnterChar and Paused; in every other
		// state timeLeft keeps its last value.
		if (state != GameState.SolvePanel && state != GameState.PanelSolvedShowPanel && 
			state != GameState.PanelSolvedShowScore && state != GameState.GameOver &&
			state != GameState.NewPanel && state != GameState.BackToMenu && state != GameState.AskRepeatPanel) {
			timeLeft = endTime - System.currentTimeMillis();
		}

		// Checked every frame, whatever the state, so running out of time during a spin or letter
		// choice ends the game immediately.
		if (timeLeft < 0) {
			timeLeft = 0;
			if (Settings.musicEnabled) Assets.gameTheme.stop();
			if (Settings.soundEnabled) Assets.boo.play(1);

			// A return of 0 keeps the total in highestScore so it is offered for sharing on exit.
			if (Settings.addScore(context, accumulated) == 0) {
				highestScore = accumulated;
			}
			Settings.gameOverState = true;
			state = GameState.GameOver ;
		}

		if (AndroidGame.AdsEnabled)
		{
			// The banner is hidden while the keyboard or the new-panel overlay is on screen and
			// shown otherwise; the message is sent on every frame.
			if (state == GameState.EnterChar || state == GameState.SolvePanel || state == GameState.NewPanel)
				HideAdmob();
			else
				ShowAdmob();
			
		}
		// Actualizar estados.
		if (state == GameState.NewPanel) updateNewPanel(touchEvents);
		// These are separate ifs, not else-ifs, so a handler that changes state lets the next
		// matching handler run in the same frame with the same event list.
		if (state == GameState.WheelLaunch) updateWheelLaunch(touchEvents, deltaTime);
		if (state == GameState.WheelRotating) updateWheelRotating(deltaTime);
		if (state == GameState.EnterChar) updateEnterChar(touchEvents);
		if (state == GameState.SolvePanel) updateSolvePanel(touchEvents);
		if (state == GameState.PanelSolvedShowPanel || state == GameState.PanelSolvedShowScore) updatePanelSolved(touchEvents);
		if (state == GameState.Paused) updatePaused(touchEvents);
		if (state == GameState.GameOver) updateGameOver(touchEvents);
		if (state == GameState.BackToMenu) updateBackToMenu(touchEvents);
		if (state == GameState.AskRepeatPanel) updateAskRepeatPanel(touchEvents);
	}
	/**
	 * Shown after a lost game: Yes plays the same panel again, No advances to the next panel
	 * first, and both lead to the new-panel overlay.
	 */
	private void updateAskRepeatPanel(List<TouchEvent> touchEvents) {
		int len = touchEvents.size();
		for (int i = 0; i < len; i++) {
			Input.TouchEvent event = touchEvents.get(i);

			if (event.type == Input.TouchEvent.TOUCH_UP) {
				// Yes button hit box, 100 by 100 at (250, 220), matching where
				// drawAskRepeatPanelUI draws it.
				if (inBounds(event, 65 * 1 + 185, 60 * 3 + 40, 100, 100)) {
					state = GameState.NewPanel;
				}
				// No button hit box at (450, 220), same size.
				if (inBounds(event, 450, 60 * 3 + 40, 100, 100)) {
					world.panel.Next();
					state = GameState.NewPanel;
				}
			}
		}
		
	}

	/**
	 * Turns a swipe across the arrow into a wheel launch whose speed comes from how far and how
	 * fast the finger moved inside the arrow area.
	 */
	private void updateWheelLaunch(List<TouchEvent> touchEvents, float deltaTime) {
		int len = touchEvents.size();
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				Input.TouchEvent event = touchEvents.get(i);

				// The down position and time are kept across frames so a swipe may start and end
				// in different frames.
				if (event.type == Input.TouchEvent.TOUCH_DOWN) {
					lastTouchDown.x = event.x;
					lastTouchDown.y = event.y;
					lastTouchDownTime = System.currentTimeMillis();
				}
				if (event.type == Input.TouchEvent.TOUCH_UP) {
					// Ver si el gesto ha sido efectuado
					boundTesting.set(arrowBounds);
					// The swipe must change both x and y and must overlap the arrow when read as a
					// rectangle from (up.x, down.y) to (down.x, up.y); that reading fits a swipe
					// from upper right to lower left.
					if (event.x != lastTouchDown.x && event.y != lastTouchDown.y &&
							boundTesting.intersects(event.x, lastTouchDown.y, lastTouchDown.x, event.y)
					)
					{
						// Clips that rectangle to the arrow area; a swipe in another direction
						// gives a reversed rectangle here, and the width or height check below
						// rejects it.
						boundTesting.left = (boundTesting.left > event.x) ? boundTesting.left : event.x;
						boundTesting.top = (boundTesting.top > lastTouchDown.y) ? boundTesting.top : lastTouchDown.y;
						boundTesting.right = (boundTesting.right < lastTouchDown.x) ? boundTesting.right : lastTouchDown.x;
						boundTesting.bottom = (boundTesting.bottom < event.y) ? boundTesting.bottom : event.y;
						int width = boundTesting.right - boundTesting.left;
						int height = boundTesting.bottom - boundTesting.top;
						// Example: down (420, 250), up (330, 380) after 300 ms clips to (330,
						// 250)-(420, 380), so width 90 and height 130, length about 158.1, time
						// 30, speed about 5.27.
						if (width >= 0 && height >= 0) {
							float launchLen = (float)Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2)); // Length of vector.
							// Milliseconds are divided by 10 in long arithmetic, so a swipe under
							// 10 ms gives 0 and, with a positive length, an infinite speed that
							// the clamp below turns into 9.
							float launchTime = (System.currentTimeMillis() - lastTouchDownTime) / 10L;    // Time of movement
							float speed = launchLen / launchTime;
							// Speed is held between 5 and 9 before the random change, so the wheel
							// gets between 4 and 9 (times 4 in mode 2).
							if (speed < 5) speed = 5;
							if (speed > 9) speed = 9;
							int spmodif = random.nextInt(2) - 1;  // Valores entre -1 y 0
							speed += spmodif;   // Variación en la velocidad.
							float decel = 0.03f;
							// En el miniMenu la ruleta gira 4 veces más rápido y decelera más bruscamente
							if (Settings.gameMode == 2) {
								speed = speed * 4;
								decel = 0.8f;
							}
							world.wheel.Launch(speed, decel);
							state = GameState.WheelRotating;
						}
					}
				}
			}
		} 
		else {
			// The hint finger moves only on frames that have no touch events at all.
			world.updateFinger(deltaTime);  // Mover el dedo para indicar que hay que lanzar la ruleta.
		}
	}
	/**
	 * Advances the wheel while it still moves; once it stops, applies the reward it landed on and
	 * picks the next state.
	 */
	private void updateWheelRotating(float deltaTime) {
		Panel panel = world.panel;
		// Cleared on every spinning frame, so the launch screen shows the last-reward icon from
		// now on.
		firstLaunch = false;
		// The wheel keeps spinning while its speed is positive; the reward is read only after it
		// has fully stopped.
		if (world.wheel.speed > 0) {
			world.wheel.Click();
			world.updateWheel(deltaTime);
		} else {
			// Recompensa
			Wheel.Reward reward = world.wheel.reward;
			switch (reward.type) {
			case Money:
				if (Settings.soundEnabled) Assets.reward.play(1);
				// Example: money 1500 is below 2000, so vowels are disabled, unless only vowels
				// remain on the panel, in which case they stay enabled.
				if (money < vowelPrice && !panel.OnlyVocals())
				{
					keyboard.DisableVocals();
				}
				else
				{
					keyboard.EnableVocals();
				}
				// The solve key is offered only once more than minSolveRatio of the panel is
				// revealed, e.g. 0.35 revealed on normal (0.3) enables it.
				if (panel.GetSolvedRatio() > minSolveRatio)
					keyboard.SetResolvState(KeyState.Enabled);
				else
					keyboard.SetResolvState(KeyState.Disabled);
				state = GameState.EnterChar;
				break;
			// Bankrupt clears only this panel's money; accumulated from earlier panels is kept.
			case Bankrupt:
				if (Settings.soundEnabled) Assets.bankrupt.play(1);
				money = 0; // Bancarrota
				state = GameState.WheelLaunch;
				world.finger.rotation = 0;
				break;
			// An amount of 2 doubles the remaining time; any other amount halves it, e.g. 90000 ms
			// becomes 45000 ms, and endTime is rebuilt each time.
			case TimeMul:
				if (reward.amount == 2) {
					timeLeft *= 2;
					endTime = System.currentTimeMillis() + timeLeft;
					if (Settings.soundEnabled) Assets.moreTime.play(1);
				} else {
					timeLeft /= 2;
					endTime = System.currentTimeMillis() + timeLeft;
					if (Settings.soundEnabled) Assets.lessTime.play(1);
				}
				state = GameState.WheelLaunch;
				world.finger.rotation = 0;
				break;
			}
		}
	}
	
	/**
	 * Reads one key press per frame, charges vowels, pays for found letters and moves to scoring,
	 * solving, or back to launching.
	 */
	private void updateEnterChar(List<TouchEvent> touchEvents) {
		Wheel wheel = world.wheel;
		int len = touchEvents.size();
		int tx = 0, ty = 0;
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				Input.TouchEvent event = touchEvents.get(i);
				// Only the last touch-up of the frame is used; earlier ones are ignored.
				if (event.type == Input.TouchEvent.TOUCH_UP) {
					tx = event.x;
					ty = event.y;
				}
			}
			// Clearing the events stops the same tap from being read again by the SolvePanel
			// handler, which can run in this same frame after a state change.
			touchEvents.clear();
			char letter = keyboard.GetTouchedKey(tx, ty);
			if (letter != 0) {
				// Se ha pulsado una tecla
				if (letter == Keyboard.resolv)
				{
					// Selected resolv key.
					keyboard.SetResolvState(KeyState.Disabled);
					// Vowels are enabled because in solve mode any letter may be needed, whatever
					// money is left.
					keyboard.EnableVocals();
					state = GameState.SolvePanel;
					return;
				}
				// Si es vocal.
				if ("AEIOU".contains(Character.toString(letter)))
					money-=vowelPrice;
				// A vowel has already cost 2000 at this point, even if it is not on the panel;
				// when only vowels remain they stay enabled below the price, so money can fall
				// below zero.
				Panel panel = world.panel;
				// Returns how many cells the letter revealed; 0 means a miss.
				int letters = panel.EnableLetter(letter); 
				if (letters > 0) {
					if (Settings.soundEnabled) Assets.reward.play(1);
					// Addicionar recompensa al dinero.
					money += wheel.reward.amount * letters;
					// Example on hard: money 3000 and 125400 ms left give 3000 + 12500 = 15500,
					// bonus 7750, so accumulated grows by 23250; on easy it grows by 15500 - 7750
					// = 7750.
					if (panel.IsSolved()) {
						accumulated += money;
						accumulated += timeLeft / 1000 * bonusPerSecond;
						// The level bonus is half of this panel's money plus time bonus, truncated
						// toward zero by the int division.
						int levelAccumulate = (int)(money + timeLeft / 1000 * bonusPerSecond);
						// Calcular bonificación/penalización según dificultad.
						switch(Settings.gameLevel){
						case 1: // Level Easy
							levelBonus = -(levelAccumulate / 2);  // Penaliza la mitad del acumulado.
							break;
						default: // Level Normal.
							levelBonus = 0;
							break;
						case 3: // Level hard.
							levelBonus = levelAccumulate / 2;   // Bonifica la mitad del acumulado.
							break;
						}
						accumulated += levelBonus;
						if (Settings.soundEnabled) Assets.applause.play(1);
						// Set so the launch screen on the next panel shows no icon left over from
						// this panel's last reward.
						firstLaunch = true;
						state = GameState.PanelSolvedShowPanel;
					}
					else
					{
						// With no consonants left, the consonant keys are used up and play moves
						// straight to solving.
						if (panel.OnlyVocals())
						{
							keyboard.SetConsonantsUsed();
							keyboard.EnableVocals();
							solvePanelMsg = context.getString(R.string.game_solve_panel_only_vowels);
							state = GameState.SolvePanel;
						}
						else
						{
							state = GameState.WheelLaunch;
							world.finger.rotation = 0;
						}
					}
				} else {
					// A miss costs timeDiscount, e.g. 8000 ms left minus 10000 floors at 0, which
					// the timeout check then turns into game over.
					if (Settings.soundEnabled) Assets.lessTime.play(1);
					timeLeft -= timeDiscount;
					if (timeLeft < 0) timeLeft = 0;          // Se reduce el tiempo al hacer una jugada mal.
					endTime = System.currentTimeMillis() + timeLeft;
					state = GameState.WheelLaunch;
					world.finger.rotation = 0;
				}
				// Marked used after every outcome, so the same letter cannot be chosen again on
				// this panel.
				keyboard.SetKeyUsed(letter);  // Set used key
			}
		}
	}
	/**
	 * Solving mode: correct letters reveal cells but add no money, and the first miss either
	 * halves time and money or, when only vowels remain, ends the game.
	 */
	private void updateSolvePanel(List<TouchEvent> touchEvents) {
		int len = touchEvents.size();
		int tx = 0, ty = 0;
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				Input.TouchEvent event = touchEvents.get(i);
				if (event.type == Input.TouchEvent.TOUCH_UP) {
					tx = event.x;
					ty = event.y;
				}
			}
			touchEvents.clear();
			char letter = keyboard.GetTouchedKey(tx, ty);
			if (letter != 0) {
				// Se ha pulsado una tecla
				Panel panel = world.panel;
				// EnableLetter on a letter already revealed, or not on the panel, returns 0 and
				// counts as a miss.
				int letters = panel.EnableLetter(letter); 
				if (letters > 0) {
					// Scoring matches updateEnterChar, using the money earned before the solve
					// attempt.
					if (panel.IsSolved()) {
						accumulated += money;
						accumulated += timeLeft / 1000 * bonusPerSecond;
						int levelAccumulate = (int)(money + timeLeft / 1000 * bonusPerSecond);
						// Calcular bonificación/penalización según dificultad.
						switch(Settings.gameLevel){
						case 1: // Level Easy
							levelBonus = -(levelAccumulate / 2);  // Penaliza la mitad del acumulado.
							break;
						default: // Level Normal.
							levelBonus = 0;
							break;
						case 3: // Level hard.
							levelBonus = levelAccumulate / 2;   // Bonifica la mitad del acumulado.
							break;
						}
						accumulated += levelBonus;
						if (Settings.soundEnabled) Assets.applause.play(1);
						firstLaunch = true;
						state = GameState.PanelSolvedShowPanel;
					}
					else
					{
						// The message changes but the state stays SolvePanel, so the player keeps
						// entering letters.
						if (panel.OnlyVocals())
						{
							keyboard.SetConsonantsUsed();
							solvePanelMsg = context.getString(R.string.game_solve_panel_only_vowels);
						}
					}
				} else {
					// When only vowels are left, a wrong letter ends the game and saves the score,
					// just like a timeout.
					if (panel.OnlyVocals())
					{
						if (Settings.musicEnabled) Assets.gameTheme.stop();
						if (Settings.soundEnabled) Assets.boo.play(1);
						if (Settings.addScore(context, accumulated) == 0) {
							highestScore = accumulated;
						}
						Settings.gameOverState = true;
						state = GameState.GameOver;
					} else {
						// Example: 90000 ms and 5001 money become 45000 ms and 2500, then play
						// goes back to launching the wheel.
						if (Settings.soundEnabled) Assets.lessTime.play(1);
						timeLeft /= 2;
						endTime = System.currentTimeMillis() + timeLeft;  // Perder la mitad de CR
						money /= 2;  // Tambien perder la mitad de dinero.
						state = GameState.WheelLaunch;
						world.finger.rotation = 0;
					}
				}
				keyboard.SetKeyUsed(letter);  // Set used key
			}
		}
	}
	private void updatePaused(List<TouchEvent> touchEvents) {
	}
	// Actualiza el estado de juego acabado.
	private void updateGameOver(List<TouchEvent> touchEvents) {
		Wheel wheel = world.wheel;
		int len = touchEvents.size();
		for (int i = 0; i < len; i++) {
			Input.TouchEvent event = touchEvents.get(i);
			if (event.type != Input.TouchEvent.TOUCH_UP) continue;

			// Back button hit box, 120 by 120 at (667, 343), over the button drawn at (660, 336).
			if (inBounds(event, 667, 343, 120, 120)) {
				if (!showSharingScore()) { 
					showChartBoost();
				}
				if (Settings.musicEnabled) Assets.gameTheme.stop();
				mainMenuScreen.rotation = wheel.rotation;
				if (AndroidGame.AdsEnabled)
				{
					AndroidGame.admobHandler.sendEmptyMessage(AdmobHandler.ADVIEW_TOP_LEFT);
				}
				game.setScreen(mainMenuScreen);
				recycleAllBitmaps();
				return;
			}
		}
	}
	/**
	 * First tap on the button moves from showing the solved panel to the score summary; the second
	 * loads the next panel and opens the new-panel overlay.
	 */
	private void updatePanelSolved(List<TouchEvent> touchEvents) {
		Panel panel = world.panel;
        int len = touchEvents.size();
        for (int i = 0; i < len; i++) {
           Input.TouchEvent event = touchEvents.get(i);
           if (event.type != Input.TouchEvent.TOUCH_UP) continue;

           if (inBounds(event, 667, 343, 120, 120))
           {
        	   if (state == GameState.PanelSolvedShowPanel) {
        		   state = GameState.PanelSolvedShowScore;
        	   } else {
        		   // Next on Panel Solved
        		   panel.Next();
        		   // Called before the state changes; it shows an interstitial only when the
        		   // stored solved count is a multiple of 5.
        		   showChartBoost();
        		   state = GameState.NewPanel;
        	   }
           }
        }
	}
	/**
	 * Starting a panel resets this panel's money, the clock and every key, and enables the solve
	 * key.
	 */
	private void updateNewPanel(List<TouchEvent> touchEvents) {
		int len = touchEvents.size();
		for (int i = 0; i < len; i++) {
			Input.TouchEvent event = touchEvents.get(i);
			if (event.type != Input.TouchEvent.TOUCH_UP) continue;

			if (inBounds(event, 667, 343, 120, 120)) {
				// Replaces the message set in the constructor, so from the first panel on the
				// half-time text is shown.
				solvePanelMsg = context.getString(R.string.game_solving_half_time);
				money = 0;
				timeLeft = maxTime;
				endTime = System.currentTimeMillis() + timeLeft;
				keyboard.EnableAll();
				keyboard.SetResolvState(KeyState.Enabled);
				state = GameState.WheelLaunch;
				world.finger.rotation = 0;
			}
		}
	}


	/**
	 * Yes saves the score and leaves for the menu; No rebuilds the deadline from the frozen
	 * timeLeft and restores the saved state.
	 */
	private void updateBackToMenu(List<TouchEvent> touchEvents) {
		Wheel wheel = world.wheel;
		int len = touchEvents.size();
		for (int i = 0; i < len; i++) {
			Input.TouchEvent event = touchEvents.get(i);
			if (event.type != Input.TouchEvent.TOUCH_UP) continue;

			if (inBounds(event, 65 * 1 + 185, 60 * 3 + 40, 100, 100)) {
				if (Settings.musicEnabled) Assets.gameTheme.stop();
				mainMenuScreen.rotation = wheel.rotation;
				if (AndroidGame.AdsEnabled)
				{
					AndroidGame.admobHandler.sendEmptyMessage(AdmobHandler.ADVIEW_TOP_LEFT);
				}
				// Leaving from a solved-panel screen advances the panel, as the Next button would
				// have.
				if (storedState == GameState.PanelSolvedShowScore || storedState == GameState.PanelSolvedShowPanel) { 
					world.panel.Next();
				}
				if (Settings.addScore(context, accumulated) == 0) {
					highestScore = accumulated;
				}
				if (!showSharingScore()) 
				{
					showChartBoost();
				}
				game.setScreen(mainMenuScreen);
				recycleAllBitmaps();
				return;
			}
			// Same as pressing back again from the prompt.
			if (inBounds(event, 450, 60 * 3 + 40, 100, 100)) {
				endTime = System.currentTimeMillis() + timeLeft;
				state = storedState;
			}
		}
	}
	// Dibuja la pantalla según el estado de juego
	@Override
	public void present(float deltaTime) {
		// The board is always drawn first and the state overlay on top of it.
		drawWorld(world);
		if (state == GameState.WheelLaunch)
			drawWheelLaunchUI();
		if (state == GameState.WheelRotating)
			drawWheelRotatingUI();
		if (state == GameState.EnterChar)
			drawEnterCharUI();
		if (state == GameState.SolvePanel)
			drawSolvePanelUI();
		if (state == GameState.PanelSolvedShowPanel || state == GameState.PanelSolvedShowScore)
			drawPanelSolvedUI();
		if (state == GameState.Paused) 
			drawPausedUI();
		if (state == GameState.GameOver) 
			drawGameOverUI();
		if (state == GameState.NewPanel)
			drawNewPanelUI();
		if (state == GameState.BackToMenu)
			drawBackToMenuUI();
		if (state == GameState.AskRepeatPanel)
			drawAskRepeatPanelUI();
	}
	/**
	 * Dims the board and asks whether to repeat the panel, with Yes and No buttons at the
	 * positions updateAskRepeatPanel tests.
	 */
	private void drawAskRepeatPanelUI() {
		Graphics g = game.getGraphics();
		g.drawRect(0, 0, 801, 481, Color.argb(221, 0, 0, 0));
		paint.reset();
		paint.setAntiAlias(true);
		paint.setTypeface(mainMenuScreen.fntTitlingBold);
		paint.setColor(Color.WHITE);
		paint.setTextSize(60);
		paint.setTextScaleX(0.7f);
		paint.setTextAlign(Align.CENTER);
		String question = context.getString(R.string.game_repeat_last_panel_question);
		// Vertical gradient from y 100 to 160, which covers the question text drawn on baseline
		// 160.
		Shader yellowGradient = new LinearGradient(0, 100, 0, 160,
				new int[] { Color.rgb(218, 165, 32), Color.YELLOW },
				null, TileMode.CLAMP);
		paint.setShader(yellowGradient);
		paint.setStyle(Style.FILL);
		g.drawText(question, 400, 160, paint);

		g.drawPixmap(mainMenuScreen.buttonYes, 65 * 1 + 185, 60 * 3 + 40);
		g.drawPixmap(mainMenuScreen.buttonNo, 450, 60 * 3 + 40);
	}

	// Dibuja el mundo en cada estado del juego.
	private void drawWorld(World world) {
		// Draws the background, wheel, panel cells, money, clock, progress bar and subject; every
		// state's overlay goes on top of this.
		Graphics g = game.getGraphics();
		Wheel wheel = world.wheel;
		
		paint.reset();
		// After reset the paint has no shader, so this holds null and is used to clear the
		// background shader.
		Shader defShader = paint.getShader();
		Paint cellPaint = new Paint();
		Shader cellShader = null;
		Panel panel = world.panel;

		paint.setShader(mainMenuScreen.genericBkgGray);
		// drawPaint fills the whole canvas with the menu's gray background shader.
		g.drawPaint(paint);
		
		g.drawPixmap(peopleBkg, 389, 274);
		
		paint.setShader(defShader);
		g.drawPixmap(dataframes, 0 + 5, 0 + 5);
		// The wheel bitmap is drawn at the wheel model's current rotation, so spinning shows
		// through this draw.
		g.drawPixmap(this.wheel, 0 + 5, 75 + 5,  wheel.rotation);
		g.drawPixmap(wheelpin, 170 + 5, 47 + 5);
		g.drawPixmap(arrow, 333 + 5, 232 + 5);

		// Dibujar el panel

		paint.reset();
		paint.setTypeface(mainMenuScreen.fntTitlingBold);
		paint.setTextSize(31);
		paint.setColor(Color.DKGRAY);
		paint.setAntiAlias(true);
		cellPaint.reset();
		cellPaint.setAntiAlias(true);
		cellPaint.setStyle(Style.FILL);
		// Draw panel
		int panelCenter = 565;
		
		// Rows are centred on x 565: a 14-cell row is 34 * 14 = 476 px wide and starts at 565 -
		// 238 = 327; row 1 starts at y 10 + 44 = 54.
		for (int i = 0; i < panel.rows.length; i++) {
			Panel.PanelRow panelRow = panel.rows[i];
			int rtx = 0;
			int rty = 0;
			int panelCols = panelRow.cells.length;
			int rowLenght = (cellWidth + cellSepWidth) * panelCols;
			rty = panelTop + i * (cellHeight + cellSepHeight);
			rtx = panelCenter - (rowLenght / 2);
			for (int j = 0; j < panelRow.cells.length; j++) {
				Panel.PanelCell panelCell = panelRow.cells[j];
				
				// Select state
				switch(panelCell.state)
				{
				case disabled:
					cellShader = new LinearGradient(rtx, rty, rtx + cellWidth - 1, rty + cellHeight - 1,
						new int[] { Color.rgb(46, 139, 87), Color.rgb(0, 100, 0) },
						null, TileMode.CLAMP);
					break;
				case enabled:
					cellShader = new LinearGradient(rtx, rty, rtx + cellWidth - 1, rty + cellHeight - 1,
						new int[] { Color.rgb(211, 211, 211), Color.rgb(190, 190, 190) },
						null, TileMode.CLAMP);
					break;
				case active:
					cellShader = new LinearGradient(rtx, rty, rtx + cellWidth - 1, rty + cellHeight - 1,
						new int[] { Color.rgb(255, 250, 250), Color.rgb(238, 233, 233) },
						null, TileMode.CLAMP);
					break;
				}

				cellPaint.setShader(cellShader);
				g.drawRect(rtx, rty, cellWidth, cellHeight, cellPaint);
				// Only revealed cells show a letter; hidden and non-letter cells show just their
				// gradient.
				if (panelCell.state == Panel.PanelCell.CellState.active) {
					paint.getTextBounds(Character.toString(panelCell.letter), 0, 1, boundTesting);
					// Integer division centres the glyph: a glyph 20 px wide gets (31 - 20) / 2 =
					// 5 px of left margin.
					float centerXOffset = (cellWidth - boundTesting.width()) / 2;
					float tx = rtx +  centerXOffset;
					float ty = rty + cellHeight - (boundTesting.height() / 2);
					if (panelCell.letter == 'Ñ')
						ty += 4;  // Ajustar la Ñ al estar muy a tras.
					g.drawText(Character.toString(panelCell.letter), tx, ty, paint);
				}
				rtx += cellWidth + cellSepWidth;
			}
		}
		// Dibujar el dinero acumulado en este panel.
		paint.setTypeface(mainMenuScreen.fntTitlingBold);
		// The money figure is right-aligned to x 190 by subtracting its measured width.
		paint.setColor(Color.rgb(236, 220, 92));
		paint.setTextSize(28);
		Shader orangeGradient = new LinearGradient(0, 20, 0, 35,
				new int[] { Color.rgb(255, 165, 0), Color.rgb(102, 51, 0) },
				null, TileMode.CLAMP);
		paint.setShader(orangeGradient);
		paint.setStyle(Style.FILL);
		String moneystr = Integer.toString(money);
		paint.getTextBounds(moneystr, 0, moneystr.length(), boundTesting);
		float tx =  190 - boundTesting.width();
		float ty =  35;
		g.drawText(moneystr, tx, ty, paint);
		// Dibujar el tiempo restante
		SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
		// timeLeft is formatted as an instant in UTC with the pattern mm:ss, so only its minute
		// and second fields are shown, whatever the device's time zone.
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Example: 125400 ms is shown as "02:05".
		String timestr = formatter.format(new Date(timeLeft));
		paint.getTextBounds(timestr, 0, timestr.length(), boundTesting);
		tx =  340 - boundTesting.width();
		ty =  35;
		g.drawText(timestr, tx, ty, paint);
		// Dibujar Barra de progreso.
		paint.reset();
		paint.setColor(Color.DKGRAY);
		paint.setStyle(Style.FILL);
		
		// Gray track 403 px wide; the filled part turns green once the solved ratio passes
		// minSolveRatio.
		g.drawRect(361, 190, 403, 4, paint);
		float solvedRatio = panel.GetSolvedRatio();
		// Cambiar el color para notificar que se ha conseguido el % para resolver el panel.
		if (solvedRatio > minSolveRatio)
			paint.setColor(Color.GREEN);
		else
			paint.setColor(Color.YELLOW);
		// Example: a ratio of 0.37 gives round(149.11) = 149 px; a length of 0 draws no fill.
		int barLenght = Math.round(403 * solvedRatio);
		if (barLenght > 0) 
			g.drawRect(361, 190, barLenght, 4, paint);
		
		// Dibujar el subject
		paint.reset();
		paint.setAntiAlias(true);
		paint.setTypeface(mainMenuScreen.fntTitlingBold);
		paint.setColor(Color.WHITE);
		paint.setTextSize(50);
		paint.setTextScaleX(0.7f);
		paint.setAntiAlias(true);
		
		// The subject is drawn twice, thick black outline first and white fill over it, so it
		// reads on any background.
		strokePaint.reset();
		strokePaint.setColor(Color.BLACK);
		strokePaint.setStyle(Style.STROKE);
		strokePaint.setStrokeWidth(6);
		strokePaint.setTypeface(mainMenuScreen.fntTitlingBold);
		strokePaint.setTextSize(50);
		strokePaint.setTextScaleX(0.7f);
		strokePaint.setAntiAlias(true);
		
		String subjectString = panel.GetSubject();
		paint.getTextBounds(subjectString, 0, subjectString.length(), boundTesting);
		// Centred on x 570 using the width measured with the fill paint.
		tx =  570 - (boundTesting.width() / 2);
		ty =  250;
		g.drawText(subjectString, tx, ty, strokePaint);
		g.drawText(subjectString, tx, ty, paint);
	}
	// Dibuja el dedo para lanzar la ruleta y el icono de la última recompensa.
	private void drawWheelLaunchUI() {
		Graphics g = game.getGraphics();
		// The hint finger, rotated by the world's finger animation.
		g.drawPixmap(finger, 380, 222, world.finger.rotation, -230, 0);
		// After the first spin, the last reward's icon is shown; money rewards have no icon here
		// because EnterChar shows its own.
		if (!firstLaunch) {
			Pixmap icon = null;
			Wheel.Reward reward = world.wheel.reward;
			switch (reward.type) {
			case Money:
				break;
			case Bankrupt:
				icon = iconBankrupt;
				g.drawPixmap(icon, 210, 60);
				break;
			case TimeMul:
				if (reward.amount == 2)
					icon = iconWinTime;
				else {
					icon = iconLostTime;
				}
				g.drawPixmap(icon, 210, 60);
				break;
			}
		}
	}
	/**
	 * While the wheel is fast it shows a row of dots; once it slows below 6 it shows the reward
	 * under the pin.
	 */
	private void drawWheelRotatingUI() {
		Graphics g = game.getGraphics();
        Wheel wheel = world.wheel;
        paint.reset();
        paint.setAntiAlias(true);
		paint.setTypeface(mainMenuScreen.fntTitlingBold);

		paint.setColor(Color.WHITE);
		paint.setTextSize(80);
		paint.setTextScaleX(0.5f);
		paint.setAntiAlias(true);
		
		strokePaint.reset();
		strokePaint.setColor(Color.WHITE);
		strokePaint.setStyle(Style.STROKE);
		strokePaint.setStrokeWidth(6);
		strokePaint.setTypeface(mainMenuScreen.fntTitlingBold);
		strokePaint.setTextSize(80);
		strokePaint.setTextScaleX(0.5f);
		strokePaint.setColor(Color.WHITE);
		strokePaint.setAntiAlias(true);
		
		Rect textBounds = new Rect();
		String text = "";
		// Below speed 6 the reward is shown early, as the sector under the pin, before the wheel
		// fully stops.
		if (wheel.speed < 6) {
			switch (wheel.reward.type) {
			case Money:
				text = String.format(context.getString(R.string.game_money_format), (int)wheel.reward.amount);
				paint.setColor(Color.rgb(228, 200, 68));
				break;
			case Bankrupt:
				text = context.getString(R.string.game_bankrupt);
				paint.setColor(Color.BLACK);
				break;
			case TimeMul:
				if (wheel.reward.amount == 2) {
					paint.setColor(Color.rgb(0, 128, 0));
					text = context.getString(R.string.game_double_time);
				} else {
					paint.setColor(Color.BLACK);
					text = context.getString(R.string.game_half_time);
				}
				break;
			}
		} else {
			paint.setColor(Color.BLACK);
			// One dot per started 60 units of rotation: 130 gives 3 dots, 120 gives 2.
			for (int i = 0; i < wheel.rotation / 60f; i++)
				text += ". ";
		}
		paint.getTextBounds(text, 0, text.length(), textBounds);
		int textWidth = textBounds.width();
		// Centred on x 570 by half the measured width.
		float tx = 570 - (textWidth / 2);
		float ty = 360;
		g.drawText(text, tx, ty, strokePaint);
		g.drawText(text, tx, ty, paint);
	}

	// Dibuja el teclado para elegir una letra
	private void drawEnterCharUI() {
		// Shows the money-reward icon and the keyboard, covering every key that is not currently
		// enabled.
		Graphics g = game.getGraphics();

		// icono de Reward
		g.drawPixmap(iconWinMoney, 210, 60);
		// Dibuja el teclado
		g.drawPixmap(keyboardImg, 0, 0);
		for(int i = 0; i < keyboard.GetKeyCount(); i++)
		{
			// Used, disabled and any other non-enabled keys all get the same cover.
			if (keyboard.GetKeyState(i) != KeyState.Enabled)
			{
				Rect rect = keyboard.GetKeyRect(i);
				// The cover is offset 6 px up and left from the key rectangle.
				g.drawPixmap(keyCover, rect.left-6, rect.top-6);
			}
		}
	}
	/**
	 * Same keyboard as EnterChar plus the solve button and the current message.
	 */
	private void drawSolvePanelUI() {
		Graphics g = game.getGraphics();
		paint.reset();
		// Dibuja el teclado
		g.drawPixmap(keyboardImg, 0, 0);
		for(int i = 0; i < keyboard.GetKeyCount(); i++)
		{
			if (keyboard.GetKeyState(i) != KeyState.Enabled)
			{
				Rect rect = keyboard.GetKeyRect(i);
				g.drawPixmap(keyCover, rect.left-6, rect.top-6);
			}
		}
		// Resolver botón
		g.drawPixmap(resolv, 8, 67);

		// Texto
		paint.setAntiAlias(true);
		paint.setTypeface(mainMenuScreen.fntExoBold);
		paint.setColor(Color.rgb(51, 51, 51));
		paint.setTextSize(24);
		paint.setTextScaleX(0.75f);
		int x = 18;
		int y = 132;
		// Lines are spaced 28 px apart, starting at baseline 132.
		String[] msgs = solvePanelMsg.split("\n");
		for(String msg: msgs)
		{
			g.drawText(msg, x, y, paint);
			y += 28;
		}
	}
	private void drawPausedUI() {
	}
	/**
	 * Dims the board and draws the title as a white outline and then a black-to-red gradient fill.
	 */
	private void drawGameOverUI() {
		Graphics g = game.getGraphics();
		g.drawRect(0, 0, 801, 481, Color.argb(208, 0, 0, 0));
		g.drawPixmap(buttonBack, 660, 336);

		paint.reset();
		paint.setTypeface(mainMenuScreen.fntExoBold);
		paint.setTextSize(100);
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(10);
		paint.setTextAlign(Align.CENTER);
		g.drawText(context.getString(R.string.game_over), 400, 250, paint);
		Shader redGradient = new LinearGradient(0, 150, 0, 250,
				new int[] { Color.BLACK, Color.RED },
				null, TileMode.CLAMP);
		paint.setShader(redGradient);
		paint.setStyle(Style.FILL);
		g.drawText(context.getString(R.string.game_over), 400, 250, paint);
	}
	/**
	 * Shows the title, then either the fully revealed panel with subject and author or the score
	 * summary, depending on the solved sub-state.
	 */
	private void drawPanelSolvedUI() {
		Graphics g = game.getGraphics();
		g.drawRect(0, 0, 801, 481, Color.argb(208, 0, 0, 0));
		g.drawPixmap(buttonNext, 660, 336);

		paint.reset();
		paint.setTypeface(mainMenuScreen.fntExoBold);
		paint.setTextSize(100);
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(10);
		paint.setTextAlign(Align.CENTER);
		g.drawText(context.getString(R.string.game_panel_solved), 400, 100, paint);
		Shader greenGradient = new LinearGradient(0, 0, 0, 100,
				new int[] { Color.rgb(0, 51, 0), Color.rgb(34, 139, 34) },
				null, TileMode.CLAMP);
		paint.setShader(greenGradient);
		paint.setStyle(Style.FILL);
		g.drawText(context.getString(R.string.game_panel_solved), 400, 100, paint);
		
		Shader cellShader = null;
		Paint cellPaint = new Paint();
		Panel panel = world.panel;
		
		if (state == GameState.PanelSolvedShowPanel)
		{
			// Mostrar el panel.
			paint.reset();
			paint.setTypeface(mainMenuScreen.fntTitlingBold);
			paint.setTextSize(31);
			paint.setColor(Color.DKGRAY);
			paint.setAntiAlias(true);
			cellPaint.reset();
			cellPaint.setAntiAlias(true);
			cellPaint.setStyle(Style.FILL);

			// Draw panel
			int panelCenter = 400;
			// Local value that shadows the field, moving the panel into the middle of the overlay.
			int panelTop = 195;
			for (int i = 0; i < panel.rows.length; i++) {
				Panel.PanelRow panelRow = panel.rows[i];
				int rtx = 0;
				int rty = 0;
				int panelCols = panelRow.cells.length;
				int rowLenght = (cellWidth + cellSepWidth) * panelCols;
				rty = panelTop + i * (cellHeight + cellSepHeight);
				rtx = panelCenter - (rowLenght / 2);
				for (int j = 0; j < panelRow.cells.length; j++) {
					Panel.PanelCell panelCell = panelRow.cells[j];
					// Select state
					switch(panelCell.state)
					{
					case disabled:
						cellShader = new LinearGradient(rtx, rty, rtx + cellWidth - 1, rty + cellHeight - 1,
							new int[] { Color.rgb(46, 139, 87), Color.rgb(0, 100, 0) },
							null, TileMode.CLAMP);
						break;
					case enabled:
						cellShader = new LinearGradient(rtx, rty, rtx + cellWidth - 1, rty + cellHeight - 1,
							new int[] { Color.rgb(211, 211, 211), Color.rgb(190, 190, 190) },
							null, TileMode.CLAMP);
						break;
					case active:
						cellShader = new LinearGradient(rtx, rty, rtx + cellWidth - 1, rty + cellHeight - 1,
							new int[] { Color.rgb(255, 250, 250), Color.rgb(238, 233, 233) },
							null, TileMode.CLAMP);
						break;
					}
					cellPaint.setShader(cellShader);
					g.drawRect(rtx, rty, cellWidth, cellHeight, cellPaint);
					if (panelCell.state == Panel.PanelCell.CellState.active) {
						paint.getTextBounds(Character.toString(panelCell.letter), 0, 1, boundTesting);
						float centerXOffset = (cellWidth - boundTesting.width()) / 2;
						float tx = rtx +  centerXOffset;
						float ty = rty + cellHeight - (boundTesting.height() / 2);
						if (panelCell.letter == 'Ñ')
							ty += 4;  // Ajustar la Ñ al estar muy a tras
						g.drawText(Character.toString(panelCell.letter), tx, ty, paint);
					}
					rtx += cellWidth + cellSepWidth;
				}
			}
			paint.reset();
			paint.setAntiAlias(true);
			paint.setTypeface(mainMenuScreen.fntTitlingBold);
			paint.setColor(Color.WHITE);
			paint.setTextSize(50);
			paint.setTextScaleX(0.7f);
			paint.setAntiAlias(true);
			
			strokePaint.reset();
			strokePaint.setColor(Color.BLACK);
			strokePaint.setStyle(Style.STROKE);
			strokePaint.setStrokeWidth(6);
			strokePaint.setTypeface(mainMenuScreen.fntTitlingBold);
			strokePaint.setTextSize(50);
			strokePaint.setTextScaleX(0.7f);
			strokePaint.setAntiAlias(true);
			
			String subjectString = panel.GetSubject();
			paint.getTextBounds(subjectString, 0, subjectString.length(), boundTesting);
			float tx =  400 - (boundTesting.width() / 2);
			float ty =  180;
			g.drawText(subjectString, tx, ty, strokePaint);
			g.drawText(subjectString, tx, ty, paint);

			paint.setTextSize(24);
			paint.setTextScaleX(1);
			paint.setTextAlign(Align.CENTER);
			// The id is zero-padded to 5 digits, e.g. 42 becomes "00042".
			String panelInfo = world.panel.GetAuthor() + " (" + String.format("%05d", world.panel.GetId()) + ")";
			g.drawText(panelInfo, 400, 400, paint);
		}
		else {
			// Mostrar indicadores.
			paint.reset();
			paint.setAntiAlias(true);
			paint.setTypeface(mainMenuScreen.fntExoRegular);
			paint.setColor(Color.WHITE);
			paint.setTextSize(32);
			// The level bonus row is skipped on normal level, where the bonus is always 0.
			if (Settings.gameLevel != 2) {
				String bonusstr = Long.toString(levelBonus);
				paint.getTextBounds(bonusstr, 0, bonusstr.length(), boundTesting);
				g.drawText(context.getString(R.string.game_sumarize_level_bonus), 260, 280, paint);
				g.drawText(bonusstr, 630 - boundTesting.width(), 280, paint);
			}
			
			String moneystr = Integer.toString(money);
			// timeLeft stays frozen in the solved states, so this matches the time bonus added
			// when the panel was solved.
			String bonussec = Long.toString(timeLeft / 1000 * bonusPerSecond);
			String panelsolvedstr = Long.toString(accumulated);
			paint.setTextAlign(Align.RIGHT);
			g.drawText(context.getString(R.string.game_sumarize_money), 400, 205, paint);
			g.drawText(context.getString(R.string.game_sumarize_time), 400, 240, paint);
			g.drawText(context.getString(R.string.game_sumarize_accumulated), 400, 320, paint);
			paint.setTextAlign(Align.LEFT);
			paint.getTextBounds(moneystr, 0, moneystr.length(), boundTesting);
			g.drawText(moneystr, 630 - boundTesting.width(), 205, paint);
			paint.getTextBounds(bonussec, 0, bonussec.length(), boundTesting);
			g.drawText(bonussec, 630 - boundTesting.width(), 240, paint);
			paint.setColor(Color.YELLOW);
			paint.getTextBounds(panelsolvedstr, 0, panelsolvedstr.length(), boundTesting);
			g.drawText(panelsolvedstr, 630 - boundTesting.width(), 320, paint);
		}
	}
	/**
	 * Shows the title, the panel's subject and its author and id, with the Next button that starts
	 * the clock.
	 */
	private void drawNewPanelUI() {
		Graphics g = game.getGraphics();
		g.drawRect(0, 0, 801, 481, Color.argb(208, 0, 0, 0));
		g.drawPixmap(buttonNext, 660, 336);

		paint.reset();
		paint.setTypeface(mainMenuScreen.fntExoBold);
		paint.setTextSize(100);
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(10);
		paint.setTextAlign(Align.CENTER);
		g.drawText(context.getString(R.string.game_new_panel), 400, 250, paint);
		Shader greenGradient = new LinearGradient(0, 130, 0, 250,
				new int[] { Color.rgb(0, 51, 0), Color.rgb(34, 139, 34) },
				null, TileMode.CLAMP);
		paint.setShader(greenGradient);
		paint.setStyle(Style.FILL);
		g.drawText(context.getString(R.string.game_new_panel), 400, 250, paint);
		
		paint.reset();
		paint.setAntiAlias(true);
		paint.setTypeface(mainMenuScreen.fntTitlingBold);
		paint.setTextSize(80);
		paint.setTextScaleX(0.6f);
		paint.setTextAlign(Align.CENTER);
		Shader yellowGradient = new LinearGradient(0, 250, 0, 330,
				new int[] { Color.rgb(218, 165, 32), Color.YELLOW },
				null, TileMode.CLAMP);
		paint.setShader(yellowGradient);
		paint.setStyle(Style.FILL);
		String panelSubject = world.panel.GetSubject();
		g.drawText(panelSubject, 400, 330, paint);

		paint.reset();
		paint.setAntiAlias(true);
		paint.setTypeface(mainMenuScreen.fntTitlingBold);
		paint.setColor(Color.WHITE);
		paint.setTextSize(24);
		paint.setTextScaleX(1);
		paint.setTextAlign(Align.CENTER);
		String panelInfo = world.panel.GetAuthor() + " (" + String.format("%05d", world.panel.GetId()) + ")";
		g.drawText(panelInfo, 400, 370, paint);
	}
	/**
	 * Quit prompt over the frozen game, with the Yes and No buttons that updateBackToMenu tests.
	 */
	private void drawBackToMenuUI() {
		Graphics g = game.getGraphics();
		g.drawRect(0, 0, 801, 481, Color.argb(221, 0, 0, 0));
		paint.reset();
		paint.setAntiAlias(true);
		paint.setTypeface(mainMenuScreen.fntTitlingBold);
		paint.setColor(Color.WHITE);
		paint.setTextSize(80);
		paint.setTextScaleX(0.7f);
		paint.setTextAlign(Align.CENTER);
		Shader orangeGradient = new LinearGradient(0, 90, 0, 160,
				new int[] { Color.rgb(255, 165, 0), Color.rgb(255, 69, 0) },
				null, TileMode.CLAMP);
		paint.setShader(orangeGradient);
		paint.setStyle(Style.FILL);
		String question = context.getString(R.string.game_quit_question);
		g.drawText(question, 400, 160, paint);

		g.drawPixmap(mainMenuScreen.buttonYes, 65 * 1 + 185, 60 * 3 + 40);
		g.drawPixmap(mainMenuScreen.buttonNo, 450, 60 * 3 + 40);
	}
	@Override
	public void pause() {
		// Only the music is paused; the clock is handled in resume.
		if (Settings.musicEnabled) Assets.gameTheme.pause();

	}
	@Override
	public void resume() {
		if (Settings.musicEnabled) Assets.gameTheme.play();
		// The deadline is rebuilt from the last timeLeft, so time spent paused does not count
		// against the player.
		endTime = timeLeft + System.currentTimeMillis();
	}
	@Override
	public void dispose() {
		if (Settings.musicEnabled) Assets.gameTheme.stop();
	}
	
	/**
	 * Sent every frame from update, whether or not the banner is already visible.
	 */
	private void ShowAdmob() {
		if (AndroidGame.AdsEnabled)
			AndroidGame.admobHandler.sendEmptyMessage(AdmobHandler.ADVIEW_SHOW);		

	}
	private void HideAdmob() {
		if (AndroidGame.AdsEnabled)
			AndroidGame.admobHandler.sendEmptyMessage(AdmobHandler.ADVIEW_HIDE);		

	}
	/**
	 * Reads the stored solved-panel count and shows an interstitial when it is a multiple of 5;
	 * nothing happens when ads are off.
	 */
	private void showChartBoost() 
	{
		if (AndroidGame.AdsEnabled) 
		{
			LuckiestWheelDataBase db = new LuckiestWheelDataBase(context);
			int solvedPanels = db.getSolvedPanels(null);
			// Example: 10 solved panels shows one, 11 does not.
			if ( solvedPanels % CHART_BOST_POPUP_FREQ == 0)
			{
				AndroidGame g = (AndroidGame)game;			
				g.chartBoost.showInterstitial();		
			}			
		}
	}
	/**
	 * Releases every pixmap loaded in the constructor; the menu's shared buttons and fonts are not
	 * touched.
	 */
	@Override
	public void recycleAllBitmaps() {
		arrow.recycle();
		dataframes.recycle();
		wheel.recycle();
		wheelpin.recycle();
		finger.recycle();		
		iconBankrupt.recycle();
		iconWinTime.recycle();
		iconLostTime.recycle();
		iconWinMoney.recycle();
		keyboardImg.recycle();
		resolv.recycle();
		buttonNext.recycle();
		buttonBack.recycle();
		keyCover.recycle();
		peopleBkg.recycle();
	}

	/**
	 * Sends the new top score as the message code and returns true; with highestScore at 0 nothing
	 * is sent and the caller may show an interstitial instead.
	 */
	private boolean showSharingScore() {
		boolean retval = false;
		if (highestScore > 0) {
			AndroidGame.sharingHandler.sendEmptyMessage(highestScore);
			retval = true;
		}
		return retval;
	}
	
}
