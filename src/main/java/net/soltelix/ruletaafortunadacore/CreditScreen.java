/*
 * Draws the credits over the main menu's background and its turning wheel, then adds a panel count
 * read from the database and a version line. The back key or a touch release on the close area
 * hands the current wheel rotation back to mainMenuScreen, so the wheel continues from the same
 * angle. It then shows the ad, switches screens and recycles the credits bitmap. mainMenuScreen
 * must be assigned before update or present runs, because both use it without a check.
 */
package net.soltelix.ruletaafortunadacore;

import android.graphics.Color;
import android.graphics.Paint;

import com.badlogic.androidgames.framework.Game;
import com.badlogic.androidgames.framework.Graphics;
import com.badlogic.androidgames.framework.Input;
import com.badlogic.androidgames.framework.Pixmap;
import com.badlogic.androidgames.framework.Screen;
import com.badlogic.androidgames.framework.impl.AndroidGame;

import java.util.List;

public class CreditScreen extends Screen {
	
	private static final float speed = 0.2f;    // Velocidad de giro (grados * tick)
	private static final float tick = 1.0f/100.0f; // Cada cuanto tiempo se hace el giro (en segundos)
	
	public MainMenuScreen mainMenuScreen;
	
	/**
	 * Leftover time below one tick, carried between frames so that no fraction of time is lost.
	 */
	private float tickTime = 0; // Tiempo acumulado mientras gira
	
	private Pixmap creditos;
	public float rotation; // El giro acumulado del fondo

    private String versionStr;
    private Paint versionPaint;

	
	/**
	 * Constructor
	 * @param game El juego
	 */
	public CreditScreen(Game game) {
		super(game);
		Graphics g = game.getGraphics();
	
		// Carga de imagen para cargar en GPU
		creditos = g.newPixmap(R.drawable.creditos, Graphics.PixmapFormat.ARGB8888);
		
		rotation = 0;

		// The cast requires game to be an AndroidGame, which supplies the version name and code.
		AndroidGame gm = (AndroidGame)game;

        String versionName = gm.versionName;
        String versionCode = String.valueOf(gm.versionCode);
		versionStr = "Version " + versionName + " (" + versionCode + ")";

        versionPaint = new Paint();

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
	    			// Copies the angle back before switching, so the menu wheel does not jump.
	    			mainMenuScreen.rotation = rotation;
	    			if (AndroidGame.AdsEnabled)
	    				AndroidGame.admobHandler.sendEmptyMessage(AdmobHandler.ADVIEW_SHOW); // Mostrar el anuncio
					
	    			game.setScreen(mainMenuScreen);
	    			// The credits bitmap is recycled only after the screen switch. The return
	    			// stops any later event in this frame from running on this screen.
	    			recycleAllBitmaps();
	        		return;
	        	}
	        }
	    }
		
		
		// The wheel advances only when the back key did not leave the screen in this frame.
		updateBkgWheel(deltaTime);
		
		len = touchEvents.size();
	    for(int i = 0; i < len; i++) {
	        Input.TouchEvent event = touchEvents.get(i);
	        if(event.type == Input.TouchEvent.TOUCH_UP) {
	        	
	        	// Only a touch release inside this fixed region closes the screen; other touches
	        	// are ignored.
	        	if (inBounds(event, 667, 343, 120, 120)) {
	    			mainMenuScreen.rotation = rotation;
	    			if (AndroidGame.AdsEnabled)
	    				AndroidGame.admobHandler.sendEmptyMessage(AdmobHandler.ADVIEW_SHOW); // Mostrar el anuncio
	    			
	    			game.setScreen(mainMenuScreen);
	    			recycleAllBitmaps();
	        		return;
	        	}
	        }
	    }	}

	
	/**
	 * Presenta los credits
	 */
	@Override
	public void present(float deltaTime) {
		Graphics g = game.getGraphics();
		
		// Dibuja el menu y los creditos
		g.drawPixmap(mainMenuScreen.menuBkg, 0, 0);
	    g.drawPixmap(mainMenuScreen.entradaRuleta, 50, 130, rotation);
		g.drawPixmap(creditos, 0, 0);

        // The Paint is shared across frames, so reset clears earlier settings before the text
        // style is set again each frame.
        versionPaint.reset();
        versionPaint.setTypeface(mainMenuScreen.fntExoBold);
        versionPaint.setTextSize(24);
        versionPaint.setColor(Color.rgb(245, 245, 245));
        versionPaint.setAntiAlias(true);

        // A database object is created, and the panel count queried, on every present call. The
        // count on screen therefore follows changes to the database.
        LuckiestWheelDataBase db = new LuckiestWheelDataBase(this.context);
        int panelCount = db.getPanelCount();
        g.drawText(String.format(this.context.getString(R.string.about_panel_count), panelCount), 20f, 440f, versionPaint);

        g.drawText(versionStr, 20f,465f, versionPaint);
	}

	@Override
	public void pause() {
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
    	creditos.recycle();
    }
	
	/**
	 * Actualiza la rotacion del fondo
	 * @param deltaTime Tiempo transcurrido de frame a frame
	 */
	private void updateBkgWheel(float deltaTime) {
		
		tickTime += deltaTime;
		
		// Advances the wheel in fixed steps whatever the frame rate. For example, a deltaTime of
		// 0.035 s runs three steps, adding 0.6 degrees and keeping 0.005 s. Because the comparison
		// is strict, exactly 0.01 s left over waits for the next frame.
		while (tickTime > tick) {
			tickTime -= tick;
			rotation += speed;
		}
	}
}
