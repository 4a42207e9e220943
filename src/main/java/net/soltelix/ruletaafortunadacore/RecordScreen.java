/*
 * Shows the stored high scores over the main menu's background and spinning wheel, and returns to
 * the main menu on the back key or a tap on the back button. It borrows the background, wheel
 * pixmap and font from mainMenuScreen, which must be assigned before update or present runs. On
 * exit it hands its wheel angle back to that screen so the spin continues without a jump, and
 * recycles its own two pixmaps.
 */
package net.soltelix.ruletaafortunadacore;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.badlogic.androidgames.framework.Game;
import com.badlogic.androidgames.framework.Graphics;
import com.badlogic.androidgames.framework.Graphics.PixmapFormat;
import com.badlogic.androidgames.framework.Input.KeyEvent;
import com.badlogic.androidgames.framework.Input.TouchEvent;
import com.badlogic.androidgames.framework.Pixmap;
import com.badlogic.androidgames.framework.Screen;
import com.badlogic.androidgames.framework.impl.AndroidGame;

import java.util.List;

public class RecordScreen extends Screen {

    public MainMenuScreen mainMenuScreen;
	/**
	 * Wheel angle, advanced in fixed steps by updateBkgWheel and drawn in present.
	 */
	public float rotation;
	private Pixmap recordsTitle;
	private Pixmap recordsBack;
	private int[] highscores;
	/**
	 * speed is added once per tick of 0.01 s, so the wheel turns 20 units per second.
	 */
	private static final float speed = 0.2f;
	private static final float tick = 0.01f;
	private float tickTime = 0;
	/**
	 * One colour per score slot, picked by score index in present, so it covers up to ten scores.
	 */
	private int[] textColors = {Color.parseColor("#C080FF"),
								Color.parseColor("#FFFF00"),
								Color.parseColor("#00C0FF"),
								Color.parseColor("#FF0000"),
								Color.parseColor("#FF80E0"),
								Color.parseColor("#00FF00"),
								Color.parseColor("#FFC000"),
								Color.parseColor("#FF00FF"),
	        					Color.parseColor("#800000"),
	        					Color.parseColor("#008000")};

	public RecordScreen(Game game) {
		super(game);
		Graphics g = game.getGraphics();
		highscores = Settings.getScores(context);
		recordsTitle = g.newPixmap(R.drawable.records_title, PixmapFormat.ARGB8888);
		recordsBack = g.newPixmap(R.drawable.records_back, PixmapFormat.ARGB8888);
		rotation = 0;
	}

	@Override
	public void update(float deltaTime) {
		List<TouchEvent> touchEvents = game.getInput().getTouchEvents();
		List<KeyEvent> keyEvents = game.getInput().getKeyEvents();

		// Check KeyEvent.KEYCODE_BACK
		int len = keyEvents.size();
	    if (len > 0) {
	    	int i = 0;
	    	while (i < len) {
	    		KeyEvent event = keyEvents.get(i);
		        // Back key: restores the menu wheel angle, asks for the top-left ad when ads are
		        // on, switches screens and recycles this screen's bitmaps. Returning at once stops
		        // any further use of the recycled pixmaps.
		        if (event.type == KeyEvent.KEY_UP && event.keyCode == android.view.KeyEvent.KEYCODE_BACK) {
		            mainMenuScreen.rotation = rotation;
		            if (AndroidGame.AdsEnabled) AndroidGame.admobHandler.sendEmptyMessage(AdmobHandler.ADVIEW_TOP_LEFT);
		            game.setScreen(mainMenuScreen);
		            recycleAllBitmaps();
		            return;
		        }
		        i++;
	    	} 
	    }

	    updateBkgWheel(deltaTime);

		len = touchEvents.size();
		for (int i = 0; i < len; i++) {
			TouchEvent event = touchEvents.get(i);
			if (event.type == TouchEvent.TOUCH_UP) {
				// A 120 by 120 area at (667, 343), lying over the recordsBack pixmap drawn at
				// (660, 336).
				if (inBounds(event, 667, 343, 120, 120)) {
					mainMenuScreen.rotation = rotation;
		            if (AndroidGame.AdsEnabled) AndroidGame.admobHandler.sendEmptyMessage(AdmobHandler.ADVIEW_TOP_LEFT);
                    game.setScreen(mainMenuScreen);
                    recycleAllBitmaps();
					return;
				}
				
			}
		}
	} 

	@Override
	public void present(float deltaTime) {
		Graphics g = game.getGraphics();
		// A white 6-pixel stroke is drawn first and a coloured fill over it, giving outlined
		// digits.
		Paint rcdPnt = new Paint();
		Paint strokePaint = new Paint();
		rcdPnt.setTypeface(mainMenuScreen.fntTitlingBold);
		rcdPnt.setTextSize(56);
		rcdPnt.setColor(Color.rgb(0xFF, 0x00, 0xFF));
		rcdPnt.setAntiAlias(true);
		strokePaint.setColor(Color.WHITE);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(6f);
		strokePaint.setTypeface(mainMenuScreen.fntTitlingBold);
		strokePaint.setTextSize(56);
		strokePaint.setColor(Color.WHITE);
		strokePaint.setAntiAlias(true);
		Rect textBounds = new Rect();
		
		g.drawPixmap(mainMenuScreen.menuBkg, 0, 0);
		g.drawPixmap(mainMenuScreen.entradaRuleta, 50, 130, rotation);
		g.drawPixmap(recordsTitle, 150, 0);
		g.drawPixmap(recordsBack, 660, 336);

		// Scores 0 to 4 go right-aligned at x 320 and the rest at x 660. Each column runs from y
		// 160 down in steps of 60, so slot 5 restarts at y 160.
		int col = 320;
		int row = 160;
		for (int i = 0; i < highscores.length; i++) {
			if (i == 5) {
				col = 660;
				row = 160;
			}
			String strScore = Integer.toString(highscores[i]);
			// Measures the text width so the score can be right-aligned at col.
			rcdPnt.getTextBounds(strScore, 0, strScore.length(), textBounds);
			rcdPnt.setColor(textColors[i]);
			g.drawText(strScore, col-textBounds.width(), row, strokePaint);
			g.drawText(strScore, col-textBounds.width(), row, rcdPnt);
			row += 60;
		}
	}

	@Override
	public void pause() {
		// Music is paused, resumed and stopped only while musicEnabled is set.
		if (Settings.musicEnabled) {
			Assets.intro.pause();
		}
	}

	@Override
	public void resume() {
		if (Settings.musicEnabled) {
			Assets.intro.play();
		}
	}

	@Override
	public void dispose() {
		if (Settings.musicEnabled) {
			Assets.intro.stop();
		}
	}
	
	@Override
	public void recycleAllBitmaps() {
		recordsTitle.recycle();
		recordsBack.recycle();
	}
	
	/**
	 * Fixed-step update: a deltaTime of 0.035 runs three ticks (0.035, 0.025 and 0.015 are above
	 * 0.01), adds 0.6 to rotation and carries about 0.005 to the next frame.
	 */
	private void updateBkgWheel(float deltaTime) {
		tickTime += deltaTime;
		
        // Handle main menu wheel background
        while (tickTime > tick) {
        	tickTime -= tick;
        	rotation += speed;

        }
	
	}

}
