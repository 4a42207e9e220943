/*
 * Lets the player choose a one- to four-player game over the menu's background and turning wheel.
 * The constructor reads the four button areas from string resources. update handles the back key
 * first, returning to mainMenuScreen with the current rotation and showing the ad. It then
 * advances the wheel and checks touch releases against the buttons. A button starts a
 * single-player GameScreen or a MultiPlayerGameScreen for two to four players. It also moves the
 * ad to the bottom-left, stops the intro music and recycles this screen's bitmap. mainMenuScreen
 * must be assigned before update or present runs.
 */
package net.soltelix.ruletaafortunadacore;

import android.graphics.Rect;

import com.badlogic.androidgames.framework.Game;
import com.badlogic.androidgames.framework.Graphics;
import com.badlogic.androidgames.framework.Input;
import com.badlogic.androidgames.framework.Pixmap;
import com.badlogic.androidgames.framework.Screen;
import com.badlogic.androidgames.framework.impl.AndroidGame;

import java.util.List;

public class GameSelectionScreen extends Screen {
	
	private static final float speed = 0.2f;    // Velocidad de giro (grados * tick)
	private static final float tick = 1.0f/100.0f; // Cada cuanto tiempo se hace el giro (en segundos)
		
	public MainMenuScreen mainMenuScreen;
	
	private float tickTime = 0; // Tiempo acumulado mientras gira
	
	private Pixmap gameSelBkg;
	
	/**
	 * Each resource string must hold four comma-separated integers. Otherwise CoordinateParser
	 * returns null and the contains checks in update have no rectangle.
	 */
	Rect buttonOnePlayer, buttonTwoPlayers, buttonThreePlayers, buttonFourPlayers;

	public float rotation; // El giro acumulado del fondo
	
	/**
	 * Constructor
	 * @param game El juego
	 */
	
	public GameSelectionScreen(Game game) {
		super(game);
		
		Graphics g = game.getGraphics();
		
		rotation = 0;
		
		// Area de los botones
		buttonOnePlayer = CoordinateParser.parse(context.getString(R.string.rect_gamesel_one_player));
		buttonTwoPlayers = CoordinateParser.parse(context.getString(R.string.rect_gamesel_two_players));
		buttonThreePlayers = CoordinateParser.parse(context.getString(R.string.rect_gamesel_three_players));
		buttonFourPlayers = CoordinateParser.parse(context.getString(R.string.rect_gamesel_four_players));
		
		// Carga de imagen para cargar en GPU
		gameSelBkg = g.newPixmap(R.drawable.players, Graphics.PixmapFormat.ARGB8888);
	}

	@Override
	public void update(float deltaTime) {
		List<Input.TouchEvent> touchEvents = game.getInput().getTouchEvents();
		List<Input.KeyEvent> keyEvents = game.getInput().getKeyEvents();
		
		int len = keyEvents.size();
	    for(int i = 0; i < len; i++) {
	        Input.KeyEvent event = keyEvents.get(i);
	        if(event.type == Input.KeyEvent.KEY_UP) {
	        	if(event.keyCode == android.view.KeyEvent.KEYCODE_BACK) {
	    			// Copies the angle back so the menu wheel continues without a jump.
	    			mainMenuScreen.rotation = rotation;
	    			if (AndroidGame.AdsEnabled)
	    				AndroidGame.admobHandler.sendEmptyMessage(AdmobHandler.ADVIEW_SHOW); // Mostrar el anuncio
					
	    			game.setScreen(mainMenuScreen);
	    			// Recycling happens after setScreen, and the return ends the frame so the
	    			// recycled bitmap is not drawn again.
	    			recycleAllBitmaps();
	        		return;
	        	}
	        }
	    }
		
		
		// The wheel advances only when the back key did not leave the screen.
		updateBkgWheel(deltaTime);
		
		len = touchEvents.size();
	    for(int i = 0; i < len; i++) {
	        Input.TouchEvent event = touchEvents.get(i);
	        if(event.type == Input.TouchEvent.TOUCH_UP) {
	        	
	        	
	        	// The buttons are tested in order and the first match returns. If areas overlap,
	        	// the earlier button wins.
	        	if (buttonOnePlayer.contains(event.x, event.y)) {
	        		if (Settings.soundEnabled) {
	        			Assets.click.play(0.7f);
	        		}
	        		GameScreen gameScreen;
	        		// One player uses the separate GameScreen class. The other counts pass the
	        		// player number to MultiPlayerGameScreen.
	        		gameScreen = new GameScreen(game);
	        		// The new screen gets the shared menu so that it can return there later.
	        		gameScreen.mainMenuScreen = this.mainMenuScreen;
	        		// During play the ad is moved to a corner rather than shown or hidden; the
	        		// back path on this screen sends SHOW instead.
	        		if (AndroidGame.AdsEnabled)
	        			AndroidGame.admobHandler.sendEmptyMessage(AdmobHandler.ADVIEW_BOTTOM_LEFT); // Mover el anuncio abajo a la izquierda
	        		
	        		if (Settings.musicEnabled) {    			
	        			// Intro music is stopped only when music is enabled, because it plays only
	        			// in that case in resume.
	        			Assets.intro.stop();
	        		}
	        		// The new screen is set before this bitmap is recycled, and the return skips
	        		// the remaining touch events.
	        		game.setScreen(gameScreen);
	        		recycleAllBitmaps();
	        		return;
	        	}

	        	if (buttonTwoPlayers.contains(event.x, event.y)) {
	        		if (Settings.soundEnabled) {
	        			Assets.click.play(0.7f);
	        		}
	        		MultiPlayerGameScreen gameScreen;
	        		gameScreen = new MultiPlayerGameScreen(game, 2);
	        		gameScreen.mainMenuScreen = this.mainMenuScreen;
	        		if (AndroidGame.AdsEnabled)
	        			AndroidGame.admobHandler.sendEmptyMessage(AdmobHandler.ADVIEW_BOTTOM_LEFT); // Mover el anuncio abajo a la izquierda
	        		
	        		if (Settings.musicEnabled) {    			
	        			Assets.intro.stop();
	        		}
	        		game.setScreen(gameScreen);
	        		recycleAllBitmaps();
	        		return;
	        	}
	        	
	        	if (buttonThreePlayers.contains(event.x, event.y)) {
	        		if (Settings.soundEnabled) {
	        			Assets.click.play(0.7f);
	        		}
	        		MultiPlayerGameScreen gameScreen;
	        		gameScreen = new MultiPlayerGameScreen(game, 3);
	        		gameScreen.mainMenuScreen = this.mainMenuScreen;
	        		if (AndroidGame.AdsEnabled)
	        			AndroidGame.admobHandler.sendEmptyMessage(AdmobHandler.ADVIEW_BOTTOM_LEFT); // Mover el anuncio abajo a la izquierda
	        		
	        		if (Settings.musicEnabled) {    			
	        			Assets.intro.stop();
	        		}
	        		game.setScreen(gameScreen);
	        		recycleAllBitmaps();
	        		return;
	        	}
	        	
	        	if (buttonFourPlayers.contains(event.x, event.y)) {
	        		if (Settings.soundEnabled) {
	        			Assets.click.play(0.7f);
	        		}
	        		MultiPlayerGameScreen gameScreen;
	        		gameScreen = new MultiPlayerGameScreen(game, 4);
	        		gameScreen.mainMenuScreen = this.mainMenuScreen;
	        		if (AndroidGame.AdsEnabled)
	        			AndroidGame.admobHandler.sendEmptyMessage(AdmobHandler.ADVIEW_BOTTOM_LEFT); // Mover el anuncio abajo a la izquierda
	        		
	        		if (Settings.musicEnabled) {    			
	        			Assets.intro.stop();
	        		}
	        		game.setScreen(gameScreen);
	        		recycleAllBitmaps();
	        		return;
	        	}
	        }
	    }	}

	
	/**
	 * Presenta la selección de jugadores
	 */
	@Override
	public void present(float deltaTime) {
		Graphics g = game.getGraphics();
		
		// Dibuja el menu y la selección de jugadores
		g.drawPixmap(mainMenuScreen.menuBkg, 0, 0);
	    g.drawPixmap(mainMenuScreen.entradaRuleta, 50, 130, rotation);
		g.drawPixmap(gameSelBkg, 0, 0);
	}

	@Override
	public void pause() {
		// pause and dispose stop the intro music unconditionally; resume restarts it only when
		// music is enabled.
		Assets.intro.stop();
	}

	@Override
	public void resume() {
		if (Settings.musicEnabled)
			Assets.intro.play();
	}

	@Override
	public void dispose() {
	    Assets.intro.stop();
	}
	
    @Override
    public void recycleAllBitmaps() {
    	// Recycles only this screen's own bitmap. The menu bitmaps drawn in present belong to
    	// mainMenuScreen and are not recycled here.
    	gameSelBkg.recycle();
    }
	
	/**
	 * Actualiza la rotacion del fondo
	 * @param deltaTime Tiempo transcurrido de frame a frame
	 */
	private void updateBkgWheel(float deltaTime) {
		
		tickTime += deltaTime;
		
		// Fixed 0.01 s steps of 0.2 degrees each. A 0.025 s frame adds 0.4 degrees and carries
		// 0.005 s.
		while (tickTime > tick) {
			tickTime -= tick;
			rotation += speed;
		}
	}
}
