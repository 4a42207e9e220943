/*
 * Shows the game mode, difficulty level and language choices over the main menu background and
 * writes each choice straight into Settings. update turns touch releases on the rectangles into
 * new Settings values. It returns to mainMenuScreen on the back key or the back button, saving
 * Settings first. present draws an arrow above each current choice. mainMenuScreen must be
 * assigned before the screen runs, since both update and present use it.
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

public class SettingsScreen extends Screen 
{
	/**
	 * The first six rectangles come from string resources through CoordinateParser; the four flag
	 * rectangles are fixed in the constructor.
	 */
	Rect buttonGMNatural,
		 buttonGMFast, 
		 buttonGLEasy,
		 buttonGLNormal, 
		 buttonGLHard,
		 buttonBack, 
		 buttonEnglishFlag,
		 buttonSpanishFlag,
		 buttonItalianFlag,
		 buttonGermanFlag;
		 
	
	private Pixmap settingsBkg;
	private Pixmap levelArrow;
	private Pixmap englishFlag;
	private Pixmap spanishFlag;
	private Pixmap italianFlag;
	private Pixmap germanFlag;
	/**
	 * Set by the caller; its menuBkg is drawn behind this screen, and its rotation receives this
	 * screen's rotation on leaving.
	 */
	public MainMenuScreen mainMenuScreen;	
	public float rotation;
	
	
	public SettingsScreen(Game game) 
	{
		super(game);
		
		Graphics g = game.getGraphics();
		
		buttonGMNatural = CoordinateParser.parse(context.getString(R.string.rect_settings_gamemode_natural));
		buttonGMFast = CoordinateParser.parse(context.getString(R.string.rect_settings_gamemode_fast));
		buttonGLEasy = CoordinateParser.parse(context.getString(R.string.rect_settings_gamelevel_easy));
		buttonGLNormal = CoordinateParser.parse(context.getString(R.string.rect_settings_gamelevel_normal));
		buttonGLHard = CoordinateParser.parse(context.getString(R.string.rect_settings_gamelevel_hard));
		buttonBack = CoordinateParser.parse(context.getString(R.string.rect_settings_return));		

		settingsBkg = g.newPixmap(R.drawable.settings, Graphics.PixmapFormat.ARGB8888);
		levelArrow = g.newPixmap(R.drawable.level_arrow, Graphics.PixmapFormat.ARGB8888);

		englishFlag = g.newPixmap(R.drawable.english_flag, Graphics.PixmapFormat.ARGB8888);
		spanishFlag = g.newPixmap(R.drawable.spanish_flag, Graphics.PixmapFormat.ARGB8888);
		italianFlag = g.newPixmap(R.drawable.italian_flag, Graphics.PixmapFormat.ARGB8888);
		germanFlag = g.newPixmap(R.drawable.german_flag, Graphics.PixmapFormat.ARGB8888);		
		
		// Each flag box is 72 by 48 pixels, in one row from y 425 to 473, with left edges 122
		// pixels apart.
		buttonEnglishFlag = new Rect(75, 425, 147, 473);
		buttonSpanishFlag = new Rect(197, 425, 269, 473);
		buttonItalianFlag = new Rect(319, 425, 391, 473);
		buttonGermanFlag = new Rect(441, 425, 513, 473);
		
		rotation = 0;
	}

	@Override
	public void update(float deltaTime) 
	{
		// Key events are handled first, so a back key release leaves the screen even when touches
		// in the same frame would have changed settings.
		List<Input.TouchEvent> touchEvents = game.getInput().getTouchEvents();
		List<Input.KeyEvent> keyEvents = game.getInput().getKeyEvents();
		int len = keyEvents.size();
		
		for (int i = 0; i < len; i++) 
		{
			Input.KeyEvent event = keyEvents.get(i);
			if (event.type == Input.KeyEvent.KEY_UP && event.keyCode == android.view.KeyEvent.KEYCODE_BACK)
			{			
				// Leaving saves Settings, hands rotation back, shows the ad view when ads are
				// enabled, switches to mainMenuScreen and frees this screen's pixmaps. The return
				// stops any further events from being handled once the pixmaps are freed.
				Settings.refreshLastPanel(context);
				Settings.save(context);
				mainMenuScreen.rotation = rotation;
				if (AndroidGame.AdsEnabled)
					AndroidGame.admobHandler.sendEmptyMessage(AdmobHandler.ADVIEW_SHOW);
				game.setScreen(mainMenuScreen);
				recycleAllBitmaps();
				return;
			}
		}
		
		len = touchEvents.size();
		for (int i = 0; i < len; i++) 
		{
			Input.TouchEvent event = touchEvents.get(i);
			if (event.type == Input.TouchEvent.TOUCH_UP) 
			{		
				// Each touch release is tested against every rectangle with no else, so a point
				// inside two overlapping rectangles applies both.
				if (buttonGMNatural.contains(event.x, event.y))
				{
					// gameMode 1 is natural and 2 is fast; gameLevel runs 1 easy, 2 normal, 3
					// hard; the click plays at 0.7f only when sound is on.
					Settings.gameMode = 1;
					if (Settings.soundEnabled)
						Assets.click.play(0.7f);
				}
				
				if (buttonGMFast.contains(event.x, event.y))
				{
					Settings.gameMode = 2;
					if (Settings.soundEnabled)
						Assets.click.play(0.7f);
				}
				
				if (buttonGLEasy.contains(event.x, event.y))
				{
					Settings.gameLevel = 1;
					if (Settings.soundEnabled)
						Assets.click.play(0.7f);
				}	
				
				if (buttonGLNormal.contains(event.x, event.y))
				{
					Settings.gameLevel = 2;
					if (Settings.soundEnabled)
						Assets.click.play(0.7f);
				}
				
				if (buttonGLHard.contains(event.x, event.y))
				{
					Settings.gameLevel = 3;
					if (Settings.soundEnabled)
						Assets.click.play(0.7f);
				}
				
				if (buttonBack.contains(event.x, event.y))
				{
					// Same exit path as the back key.
					Settings.refreshLastPanel(context);
					Settings.save(context);
					mainMenuScreen.rotation = rotation;
					if (AndroidGame.AdsEnabled)
						AndroidGame.admobHandler.sendEmptyMessage(AdmobHandler.ADVIEW_SHOW);
					game.setScreen(mainMenuScreen);
					recycleAllBitmaps();
					return;
				}
				
				if (buttonEnglishFlag.contains(event.x, event.y))
				{
					// These codes must match the strings that present compares against.
					Settings.lang = "en";
					if (Settings.soundEnabled)
						Assets.click.play(0.7f);
				}
				if (buttonSpanishFlag.contains(event.x, event.y))
				{
					Settings.lang = "es";
					if (Settings.soundEnabled)
						Assets.click.play(0.7f);
				}
				if (buttonItalianFlag.contains(event.x, event.y))
				{
					Settings.lang = "it";
					if (Settings.soundEnabled)
						Assets.click.play(0.7f);
				}
				if (buttonGermanFlag.contains(event.x, event.y))
				{
					Settings.lang = "de";
					if (Settings.soundEnabled)
						Assets.click.play(0.7f);
				}
			}
		}
	}

	@Override
	public void present(float deltaTime) 
	{
		Graphics g = game.getGraphics();
				
		// The main menu background is drawn first at (1, 1), and the settings image over it at (0,
		// 0).
		g.drawPixmap(mainMenuScreen.menuBkg, 1, 1);
		g.drawPixmap(settingsBkg, 0, 0);
		
		int arrowX = 0;
		// Each arrow sits 20 pixels above its row and is centred on the chosen button at left +
		// width/2 - arrowWidth/2. For the English flag and a 20-pixel-wide arrow, that is 75 + 36
		// - 10 = 101.
		int arrowY = buttonGMFast.top - 20;
		
		switch (Settings.gameMode)
		{
		case 1:
			arrowX = buttonGMNatural.left + buttonGMNatural.width() / 2 - levelArrow.getWidth() / 2;
			break;
		// Any gameMode other than 1 places the arrow over Fast.
		default:
			arrowX = buttonGMFast.left + buttonGMFast.width() / 2 - levelArrow.getWidth() / 2;
			break;			
		}
		g.drawPixmap(levelArrow, arrowX, arrowY);
		
		arrowY = buttonGLEasy.top - 20;
		switch (Settings.gameLevel)
		{
		case 1:
			arrowX = buttonGLEasy.left + buttonGLEasy.width() / 2 - levelArrow.getWidth() / 2;
			break;
		case 2:
			arrowX = buttonGLNormal.left + buttonGLNormal.width() / 2 - levelArrow.getWidth() / 2;
			break;
		// Any gameLevel other than 1 or 2 places the arrow over Hard.
		default:
			arrowX = buttonGLHard.left + buttonGLHard.width() / 2 - levelArrow.getWidth() / 2;
			break;			
		}
		g.drawPixmap(levelArrow, arrowX, arrowY);
		
		g.drawPixmap(englishFlag, buttonEnglishFlag.left, buttonEnglishFlag.top);
		g.drawPixmap(spanishFlag, buttonSpanishFlag.left, buttonSpanishFlag.top);
		g.drawPixmap(italianFlag, buttonItalianFlag.left, buttonItalianFlag.top);
		g.drawPixmap(germanFlag, buttonGermanFlag.left, buttonGermanFlag.top);
		
		arrowY = buttonEnglishFlag.top - 20;
		
		// Settings.lang must not be null. When it matches none of the four codes, arrowX keeps the
		// level arrow's x, and the arrow is drawn at that column above the flag row.
		if (Settings.lang.equals("en"))
			arrowX = buttonEnglishFlag.left + buttonEnglishFlag.width() / 2 - levelArrow.getWidth() / 2;
		if (Settings.lang.equals("es"))
			arrowX = buttonSpanishFlag.left + buttonSpanishFlag.width() / 2 - levelArrow.getWidth() / 2;
		if (Settings.lang.equals("it"))
			arrowX = buttonItalianFlag.left + buttonItalianFlag.width() / 2 - levelArrow.getWidth() / 2;
		if (Settings.lang.equals("de"))
			arrowX = buttonGermanFlag.left + buttonGermanFlag.width() / 2 - levelArrow.getWidth() / 2;
		
		g.drawPixmap(levelArrow, arrowX, arrowY);

	}

	@Override
	public void pause() 
	{
		// The intro music stops on pause and dispose, and restarts on resume only when music is
		// enabled.
		Assets.intro.stop();
	}

	@Override
	public void resume() 
	{	
		if (Settings.musicEnabled)
			Assets.intro.play();	
	}

	@Override
	public void dispose() 
	{
		Assets.intro.stop();
	}

	@Override
	public void recycleAllBitmaps()
	{
	    // Frees the six pixmaps loaded in the constructor; menuBkg belongs to mainMenuScreen and
	    // is left alone.
	    settingsBkg.recycle();
	    levelArrow.recycle();
	    englishFlag.recycle();
	    spanishFlag.recycle();
	    italianFlag.recycle();
	    germanFlag.recycle();
	}
}
