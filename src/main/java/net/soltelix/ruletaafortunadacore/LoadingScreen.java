/*
 * Runs the start-up sequence as a state machine that advances one step for each update call. It
 * opens the panel database, imports panels and settings when the database is new or lacks panels
 * for some language, and refreshes panels once the update interval has passed. It then holds the
 * logo and asks once for the disclaimer to be accepted before switching to the main menu. The
 * static Settings values are read and saved at several steps, and present draws according to the
 * same state field.
 */
package net.soltelix.ruletaafortunadacore;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.format.Time;
import android.util.Log;

import com.badlogic.androidgames.framework.FileIO;
import com.badlogic.androidgames.framework.Game;
import com.badlogic.androidgames.framework.Graphics;
import com.badlogic.androidgames.framework.Input;
import com.badlogic.androidgames.framework.Pixmap;
import com.badlogic.androidgames.framework.Screen;
import com.badlogic.androidgames.framework.impl.AndroidGame;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Loading screen (before the main menu)
 */

public class LoadingScreen extends Screen {
	
	/**
	 * Loading goes to Importing, Updating or Logo. Importing always goes to Updating, Updating to
	 * Logo, and Logo to Disclaimer or Ending.
	 */
	enum LoadingState {
		Loading,
		Importing,
		Updating,
		Logo,
		Disclaimer,
		Ending
	}

	private LoadingState state;
	private Paint paint;
	private Typeface fntTitlingBold;
	/**
	 * Set in updateLoading, so the two-second logo period includes any importing and updating
	 * time. If importing takes three seconds, Logo moves on at its first update.
	 */
	private long logoEndTime;
	private static final int logoShowTime = 2000;
	private Pixmap loadingScreenBkg;
	
	public LoadingScreen(Game game) {
		super(game);		
    	state = LoadingState.Loading;
    	paint = new Paint();
    	fntTitlingBold = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    	
    	Graphics g = game.getGraphics();
    	
    	loadingScreenBkg = g.newPixmap(R.drawable.loading_screen, Graphics.PixmapFormat.RGB565);

    	// Loaded here for the constructor's needs, then reloaded after the database check or
    	// import, since importing rewrites the stored settings.
    	Settings.load(context);
	
    	Assets.click = game.getAudio().newSound("click.wav");
    	Assets.bankrupt = game.getAudio().newSound("bankrupt.ogg");
    	Assets.reward = game.getAudio().newSound("reward.ogg");
    	Assets.lessTime = game.getAudio().newSound("lessTime.ogg");
    	Assets.moreTime = game.getAudio().newSound("moreTime.ogg");
    	Assets.applause = game.getAudio().newSound("applause.ogg");    
    	Assets.boo = game.getAudio().newSound("boo.ogg");    
   		
   		Assets.intro = game.getAudio().newMusic("intro.ogg");
		Assets.gameTheme = game.getAudio().newMusic("gametheme.ogg");
		
		// Ads stay hidden for the whole loading sequence, and updateEnding shows them again.
		if(AndroidGame.AdsEnabled)
			AndroidGame.admobHandler.sendEmptyMessage(AdmobHandler.ADVIEW_HIDE);
	}

	public void update(float deltaTime) {
		List<Input.KeyEvent> keyEvents = game.getInput().getKeyEvents();
        int len = keyEvents.size();
        // Releasing the back key closes the game in any state, before that state's step runs.
        for(int i = 0; i < len; i++) {
            Input.KeyEvent event = keyEvents.get(i);           
            if(event.type == Input.KeyEvent.KEY_UP) {
            	if(event.keyCode == android.view.KeyEvent.KEYCODE_BACK)
            	{					
					game.fastClose();
            	}
            }
        }
        
        switch (state) {
			case Loading:
			updateLoading();
			break;
			case Importing:
			updateImporting();
			break;
			case Updating:
			updateUpdating();
			break;
			case Logo:
			updateLogo();
			break;
			case Disclaimer:
			updateDisclaimer();
			break;
			case Ending:
			updateEnding();
			break;
        }
	}
	
	public void updateLoading()
	{
		LuckiestWheelDataBase db = new LuckiestWheelDataBase(context, true);
		logoEndTime = System.currentTimeMillis() + logoShowTime;
		
		// Any missing language triggers a full import, which then always passes through Updating
		// as well.
		if(db.justCreated || db.panelsForAllLanguages() == false)
		{
			state = LoadingState.Importing;
			return;
		}
		else
		{
			Settings.load(context);
			if(updateTime())
			{
				state = LoadingState.Updating;
				return;
			}
		}
		
		state = LoadingState.Logo;
	}
	
	public void updateImporting()
	{
		LuckiestWheelDataBase db = new LuckiestWheelDataBase(context, true);
		populateDatabase(db, game.getFileIO());
		SettingsImporter.importSettings(context, game.getFileIO());
		
		Settings.load(context);
		
		state = LoadingState.Updating;
	}
	
	public void updateUpdating()
	{
		PanelUpdater updter = new PanelUpdater(context);
		// The timestamp is stored only when updatePanels returns more than zero. A run with no
		// updated panels leaves lastPanelsUpdate unchanged, so updateTime stays true on the next
		// launch.
		if (updter.updatePanels() > 0) {
			Time now = new Time();
			now.setToNow();
			// Stored in seconds, the same unit that updateTime compares against.
			Settings.lastPanelsUpdate = now.toMillis(true) / 1000;
			Settings.save(context);
		}
		
		state = LoadingState.Logo;
	}
	
	public void updateLogo()
	{
		// Strictly later than the deadline, so the logo state lasts at least one update.
		if(System.currentTimeMillis() > logoEndTime)
		{
			if(Settings.disclaimerShown)
				state = LoadingState.Ending;		
			else
				state = LoadingState.Disclaimer;		
		}
	}
	
	public void updateDisclaimer()
	{
		List<Input.TouchEvent> touchEvents = game.getInput().getTouchEvents();        
		game.getInput().getKeyEvents();
        int len = touchEvents.size();
        for(int i = 0; i < len; i++) {
            Input.TouchEvent event = touchEvents.get(i);
            
            if(event.type == Input.TouchEvent.TOUCH_UP) {
            	// Matches the inner grey OK box drawn in drawDisclaimerUI, not its 2-pixel white
            	// border.
            	if(inBounds(event, 650, 300, 100, 100)) {
            		Settings.disclaimerShown = true;
					Settings.save(context);
            		state = LoadingState.Ending;
            	}
            }
        }
        
	}
	
	/**
	 * Runs once, because setScreen replaces this screen, and the background is recycled only after
	 * the main menu is in place.
	 */
	public void updateEnding()
	{
		if(AndroidGame.AdsEnabled) {    	

	    	AndroidGame.admobHandler.sendEmptyMessage(AdmobHandler.ADVIEW_SHOW);			
			AndroidGame.admobHandler.sendEmptyMessage(AdmobHandler.ADVIEW_TOP_LEFT);			
		}
	    	    		
   		game.setScreen(new MainMenuScreen(game));
   		
   		recycleAllBitmaps();   		
	}

	public void present(float deltaTime) {
		Graphics g = game.getGraphics();
		switch (state) {
			case Importing:
			g.drawPixmap(loadingScreenBkg, 0, 0);
			drawImportingUI();
			break;
			case Updating:
			g.drawPixmap(loadingScreenBkg, 0, 0);
			drawUpdatingUI();
			break;
			// Nothing is drawn here because updateEnding has already recycled the background
			// pixmap.
			case Ending:
			break;
			case Disclaimer:
			drawDisclaimerUI();
			break;
			default:
			g.drawPixmap(loadingScreenBkg, 0, 0);			
			break;
		}
	}
	
	public void drawDisclaimerUI() {
		String disclaimerMsg = context.getString(R.string.app_disclaimer);
		Graphics g = game.getGraphics(); 
		// A nearly opaque black layer (alpha 240 of 255) that covers the logo background drawn in
		// earlier states.
		g.drawRect(0, 0, 801, 481, Color.argb(240, 0, 0, 0));
		paint.reset();
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        paint.setColor(Color.LTGRAY);
        paint.setTextSize(48.0f);
        paint.setTextScaleX(0.7f);
        paint.setDither(true);   				

		int x = 80;
		int y = 100;
		// Each line of the string is drawn 50 pixels below the previous one from y 100, so three
		// lines land at 100, 150 and 200.
		String[] pieces = disclaimerMsg.split("\n");
		for(String s : pieces) {
			g.drawText(s, x, y, paint);
			y += 50;
		}
		
		paint.setTypeface(fntTitlingBold);
		paint.setTextSize(56.0f);
		g.drawRect(648, 298, 104, 104, Color.WHITE);
		g.drawRect(650, 300, 100, 100, Color.DKGRAY);
		
		// The OK text uses the bold face and sits inside the 650..750 by 300..400 box.
		g.drawCenteredText("OK", 685f, 325f, paint);
	}	
	
	public void drawImportingUI() {
		Graphics g = game.getGraphics();    	
		// The shared paint is reset so that alignment and scale left by the disclaimer or an
		// earlier frame do not carry over.
		paint.reset();
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        paint.setColor(Color.rgb(245, 245, 245)); 
        paint.setTextSize(24f);
        paint.setDither(true);
        paint.setTextAlign(Paint.Align.CENTER);
        
        g.drawText(context.getString(R.string.loading_importing_settings), 400f, 380f, paint);
	}
	
	public void drawUpdatingUI() {
		Graphics g = game.getGraphics();    	
        paint.reset();
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        paint.setColor(Color.rgb(245, 245, 245)); //0xf5f5f5
        paint.setTextSize(24f);
        paint.setDither(true);
        paint.setTextAlign(Paint.Align.CENTER);
        
        g.drawText(context.getString(R.string.loading_updating_panels), 400f, 380f, paint);
	}

	public void pause() {
	}

	public void resume() {
	}

	public void dispose() {
	}

	public void recycleAllBitmaps() {
		loadingScreenBkg.recycle();
	}
	
	private void populateDatabase(LuckiestWheelDataBase ldb, FileIO fio) {		
		BufferedReader in = null;		
		List<DataBasePanel> panels = new ArrayList<DataBasePanel>();
		try {
			in = new BufferedReader(new InputStreamReader(fio.readAsset("panels.txt")));
			String line;
			
			// Lines that createFromString cannot parse are logged and skipped, while parsed panels
			// with id -1 are dropped silently.
			while ((line = in.readLine()) != null) {
				DataBasePanel testP = DataBasePanel.createFromString(line);
				if (testP != null) {
					if (testP.getId() != -1)
						panels.add(testP);					
				}
				else
					Log.w("RuletaAfortunada", "Could not add panel line " + line);
			}
		}catch (IOException e) {			
			// Rethrown unchecked with only the message, so savePanels is never reached and nothing
			// is saved after a read failure.
			throw new RuntimeException(e.getMessage());
		}finally {
			if(in != null) {
				try {
					in.close();
				}catch (IOException e) {		
				}
			}
		}
		
		// All panels collected from the file are saved in a single call, after the reader is
		// closed.
		ldb.savePanels(panels);
	}
	
	private boolean updateTime() {
		Time now = new Time();
		now.setToNow();
		
		// panelUpdateFreq, 172800 seconds, is two days. Both sides are in seconds, so a lastPanelsUpdate
		// of 1000 triggers an update once the local time passes 173800.
		long localTime = now.toMillis(true) / 1000;
		// The comparison is strict, so an update is due only once the sum is strictly below the
		// current time in seconds.
		if(Settings.lastPanelsUpdate + Settings.panelUpdateFreq < localTime)
		{
			return true;						
		}
		else
			return false;	
	}

}
