/*
 * Runs the main menu. The constructor loads fonts and images, reads the button rectangles from
 * string resources, and starts the looping intro music. update closes the game on a back-key
 * release, turns the background wheel at a fixed step rate, and sends touch releases to the six
 * buttons. Four buttons open another screen and hand it the current wheel angle and this instance;
 * the other two toggle sound and music and save the setting. present draws the layers, and pause,
 * resume and dispose control the intro music.
 */
package net.soltelix.ruletaafortunadacore;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;

import com.badlogic.androidgames.framework.Game;
import com.badlogic.androidgames.framework.Graphics;
import com.badlogic.androidgames.framework.Input;
import com.badlogic.androidgames.framework.Pixmap;
import com.badlogic.androidgames.framework.Screen;
import com.badlogic.androidgames.framework.impl.AndroidGame;

import java.util.List;

public class MainMenuScreen extends Screen{
	/**
	 * The wheel turns speed units every tick seconds, about 20 units per second whatever the frame
	 * rate.
	 */
	private static final float tick = 0.01f;
	private static final float speed = 0.2f;
	private float tickTime = 0;
	public float rotation; 
	public Typeface fntExoBold;
	public Typeface fntExoRegular;
	public Typeface fntTitlingBold;
	private Pixmap entradaCross;
	public Pixmap entradaRuleta;
	private Pixmap entradaMenu;
	public Pixmap buttonYes;
	public Pixmap buttonNo;
	public Pixmap menuBkg;
	public LinearGradient gradient = new LinearGradient(0,350,0,481, Color.argb(96, 255, 255, 255), 
																	 Color.WHITE, Shader.TileMode.CLAMP);
	public RadialGradient genericBkgGray = new RadialGradient(400, 0, 580, 
			  																new int[] {Color.rgb(182,190,201), Color.rgb(115,125,134), Color.rgb(35,51,58)},
			  																null, Shader.TileMode.CLAMP);
	public RadialGradient genericBkgBlue = new RadialGradient(400, 0, 580, 
																			new int[] {Color.rgb(224, 255, 255), Color.rgb(0, 191, 255), Color.rgb(0, 104, 139)},
																			null, Shader.TileMode.CLAMP);

	/**
	 * Top-left positions where the cross is drawn over the sound and music icons when each is off.
	 */
	private final static Point soundCrossPos = new Point(50, 170);
	private final static Point musicCrossPos = new Point(630, 170);

	/**
	 * Hit areas parsed from string resources, so they can be changed without touching this code.
	 */
	Rect buttonPlay;
	Rect buttonScores;
	Rect buttonAbout;
	Rect buttonSettings;
	Rect buttonSound;
	Rect buttonMusic;
	
	public MainMenuScreen(Game game) {
		super(game);
		Graphics g = game.getGraphics();
		rotation = 0;
		fntExoBold = Typeface.createFromAsset(context. getAssets(), "fonts/exo_bold.otf");
		fntExoRegular = Typeface.createFromAsset(context. getAssets(), "fonts/exo_regular.otf");
		fntTitlingBold = Typeface.createFromAsset(context. getAssets(), "fonts/ubuntu_titling_bold.ttf");
		entradaCross = g.newPixmap(R.drawable.entrada_cross, Graphics.PixmapFormat.ARGB8888);
		entradaRuleta = g.newPixmap(R.drawable.entrada_ruleta, Graphics.PixmapFormat.ARGB8888);
		entradaMenu = g.newPixmap(R.drawable.entrada_menu, Graphics.PixmapFormat.ARGB8888);
		buttonYes = g.newPixmap(R.drawable.button_yes, Graphics.PixmapFormat.ARGB8888);
		buttonNo = g.newPixmap(R.drawable.button_no, Graphics.PixmapFormat.ARGB8888);
		menuBkg = g.newPixmap(R.drawable.background_menu, Graphics.PixmapFormat.ARGB8888);
		
		buttonPlay = CoordinateParser.parse(context.getString(R.string.rect_main_menu_play));
		buttonScores = CoordinateParser.parse(context.getString(R.string.rect_main_menu_scores));
		buttonAbout = CoordinateParser.parse(context.getString(R.string.rect_main_menu_about));
		buttonSettings = CoordinateParser.parse(context.getString(R.string.rect_main_menu_settings));
		buttonSound = CoordinateParser.parse(context.getString(R.string.rect_main_menu_sound));
		buttonMusic = CoordinateParser.parse(context.getString(R.string.rect_main_menu_music));
		// The intro loops at 0.6 volume; it starts here only if music is already enabled.
		Assets.intro.setLooping(true);
		Assets.intro.setVolume(0.6f);
		if(Settings.musicEnabled){
			Assets.intro.play();
		}
	} 


	@Override
	public void update(float deltatime) {
		
		// Keys Chequing
		List<Input.KeyEvent> keyEvents = game.getInput().getKeyEvents();
		
		int len = keyEvents.size();
		try{
			for(int i=0;i<len;i++){
				Input.KeyEvent event = keyEvents.get(i);
				// key released (1) on the back key (4)
				if(event.type==Input.KeyEvent.KEY_UP){
					if(event.keyCode==android.view.KeyEvent.KEYCODE_BACK){
						game.Close(false);
					}
				}
			}
		} catch (final IndexOutOfBoundsException ioobe){}

		updateBkgWheel(deltatime);
		List<Input.TouchEvent> touchEvents = game.getInput().getTouchEvents();
		game.getInput().getKeyEvents();
		len = touchEvents.size();
		
		GameSelectionScreen gameSelScreen;
		RecordScreen recScr;
		CreditScreen credScr;
		SettingsScreen setScr;

		for(int i=0; i<len; i++){
			Input.TouchEvent e = touchEvents.get(i);
			
			// touch up
			if(e.type == Input.TouchEvent.TOUCH_UP){
				// Checks Buttons
				if((new Rect(buttonPlay)).contains(e.x, e.y)){
					if(Settings.soundEnabled) Assets.click.play(0.7f);
					gameSelScreen = new GameSelectionScreen(game);
					// Passing rotation lets the next screen keep the wheel at the same angle, so
					// the spin looks continuous.
					gameSelScreen.rotation=rotation;
					gameSelScreen.mainMenuScreen=this;
					if(AndroidGame.AdsEnabled) AndroidGame.admobHandler.sendEmptyMessage(AdmobHandler.ADVIEW_HIDE);
					game.setScreen(gameSelScreen); 
					return;
				} else if ((new Rect(buttonScores)).contains(e.x, e.y)) {
					if(Settings.soundEnabled) Assets.click.play(0.7f);
					recScr = new RecordScreen(game);
					recScr.rotation=rotation;
					recScr.mainMenuScreen=this;
					// Scores shows the ad banner at the bottom left, while the other three screens
					// hide it.
					if(AndroidGame.AdsEnabled) AndroidGame.admobHandler.sendEmptyMessage(AdmobHandler.ADVIEW_BOTTOM_LEFT);
					game.setScreen(recScr);
					return;
				} else if ((new Rect(buttonAbout)).contains(e.x, e.y)) {
					if(Settings.soundEnabled) Assets.click.play(0.7f);
					credScr = new CreditScreen(game);
					credScr.rotation=rotation;
					credScr.mainMenuScreen=this;
					if(AndroidGame.AdsEnabled) AndroidGame.admobHandler.sendEmptyMessage(AdmobHandler.ADVIEW_HIDE);
					game.setScreen(credScr); 
					return;
				} else if ((new Rect(buttonSettings)).contains(e.x, e.y)) {
					if(Settings.soundEnabled) Assets.click.play(0.7f);
					setScr = new SettingsScreen(game);
					setScr.rotation=rotation;
					setScr.mainMenuScreen=this;
					if(AndroidGame.AdsEnabled) AndroidGame.admobHandler.sendEmptyMessage(AdmobHandler.ADVIEW_HIDE);
					game.setScreen(setScr);
					return;
				} else if ((new Rect(buttonSound)).contains(e.x, e.y)) {
					// The toggle is saved at once, and the moreTime sound plays only when sound
					// has just been turned on.
					Settings.soundEnabled = !Settings.soundEnabled;
					Settings.save(context);
					if(Settings.soundEnabled)
						Assets.moreTime.play(1.0f);
					return;
				} else if ((new Rect(buttonMusic)).contains(e.x, e.y)) {
					// When canEnableMusic is false, a tap on the music button does nothing. Music
					// is paused rather than stopped, so turning it back on continues the intro.
					if(Settings.canEnableMusic) {
						Settings.musicEnabled = !Settings.musicEnabled;
						Settings.save(context);
						if(Settings.musicEnabled) {
							Assets.intro.play();
						} else {
					        Assets.intro.pause();
						}
					}
					return;
				}
			}
		}

	}

	@Override
	public void present(float deltatime) {
		Graphics g = game.getGraphics();
		
		// Draw order sets the layers: background, rotated wheel, menu overlay, then crosses on top
		// for disabled sound or music.
		g.drawPixmap(menuBkg, 1, 1);
		g.drawPixmap(entradaRuleta, 50, 130, rotation);
		g.drawPixmap(entradaMenu, 0, 0);
		if(!Settings.soundEnabled) g.drawPixmap(entradaCross, soundCrossPos.x, soundCrossPos.y);
		if(!Settings.musicEnabled) g.drawPixmap(entradaCross, musicCrossPos.x, musicCrossPos.y);
	}

	
	/**
	 * Settings are saved whenever the screen pauses, along with pausing the intro if it was
	 * playing.
	 */
	@Override
	public void pause() {
		if (Settings.musicEnabled) 
			Assets.intro.pause();
		Settings.save(context);		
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
	
	/**
	 * Fixed steps carry the leftover time forward. For example, deltatime 0.035 runs three steps,
	 * adds about 0.6 to rotation, and keeps about 0.005 for the next frame.
	 */
	private void updateBkgWheel(float deltatime){
		tickTime += deltatime;
		while (tickTime > tick) {
			tickTime -= tick;
			rotation += speed;
		}
	}


	@Override
	public void recycleAllBitmaps() {
	}
	
}
