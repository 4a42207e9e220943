/*
 * Builds the Android game's activity through Robolectric and plays it as a user would, sending
 * touches and BACK to whichever window is on top. Time only moves through idle, which runs the
 * main looper and advances Robolectric's clock and real time together in 5 ms steps. Every input
 * method ends with an idle, so the game can react before the next call. The static helpers set the
 * clock and reset Settings, and must run before a driver is built.
 */
package net.soltelix.ruletaafortunadacore;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.androidgames.framework.Screen;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Starts the game's activity under Robolectric and plays it as a user would: taps, swipes and BACK. */
public class GameDriver {
	public final ActivityController<RuletaAfortunadaGame> controller;
	public final RuletaAfortunadaGame game;

	public GameDriver() {
		// Robolectric's media player plays any file once it is told how long it lasts.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		// setup takes the activity through create, start and resume, so the game is running when
		// the constructor returns.
		controller = Robolectric.buildActivity(RuletaAfortunadaGame.class).setup();
		game = controller.get();
	}

	public Screen screen() {
		return game.getCurrentScreen();
	}

	/** Lets the game loop and the UI thread run until the condition holds, for 30 s at most. */
	public void waitUntil(BooleanSupplier condition) {
		// The condition is checked before each 10 ms idle, so one that already holds returns at
		// once; after 3000 idles, about 30 s, the test fails and names the screen.
		for (int i = 0; !condition.getAsBoolean(); i++) {
			if (i > 3000)
				fail("Timed out; the screen is " + screen());
			idle(10);
		}
	}

	public <T extends Screen> T waitFor(Class<T> type) {
		waitUntil(() -> type.isInstance(screen()));
		return type.cast(screen());
	}

	/** Runs the UI thread for ms of real time; Robolectric's clock, which the game reads, goes on as much. */
	public void idle(long ms) {
		for (long t = 0; t < ms; t += 5) {
			// Runs the looper's due tasks, then advances Robolectric's clock 5 ms, then sleeps 5
			// ms of real time for the game's own thread; ms is covered in 5 ms steps, so 12 ms
			// gives three steps.
			shadowOf(Looper.getMainLooper()).idle();
			SystemClock.sleep(5);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * The window that takes touches and keys: a showing dialog's, as on a device, else the game's.
	 * The game's window is 800x480, like the game space; a dialog's is centred on it.
	 */
	View topWindow() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog counts only while it is showing; once the latest dialog is dismissed, the
		// game's window takes input again.
		return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : game.getWindow().getDecorView();
	}

	/** A tap in the 800x480 game space. */
	public void tap(int x, int y) {
		swipe(x, y, x, y, 0);
	}

	public void swipe(int x1, int y1, int x2, int y2, long ms) {
		View view = topWindow(), root = game.getWindow().getDecorView();
		// The offset of a centred dialog inside the game window, 0 for the game's own window: with
		// a root 800 wide and a dialog 600 wide, dx is 100, so a tap at x 400 lands at 300 in the
		// dialog.
		float dx = (root.getWidth() - view.getWidth()) / 2f, dy = (root.getHeight() - view.getHeight()) / 2f;
		long t = SystemClock.uptimeMillis();
		// All events share the down time t, and move and up are stamped t + ms, so the gesture's
		// speed follows from ms.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1 - dx, y1 - dy, 0));
		// A tap has ms 0 and sends no move, only down and up at the same point.
		if (ms > 0) {
			idle(ms);
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_MOVE, x2 - dx, y2 - dy, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, x2 - dx, y2 - dy, 0));
		// 150 ms lets the game handle the gesture before the next call.
		idle(150);
	}

	public void back() {
		View view = topWindow();
		// A full press of BACK, down then up, goes to the window on top.
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(150);
	}

	/** The colour the game last drew at (x, y). */
	public int pixel(int x, int y) {
		// Reads the game's frame buffer rather than the window, so a dialog over the game does not
		// change the result.
		return game.getFrameBuffer().getPixel(x, y);
	}

	/** What the window shows, the banner included, with the dialog showing over it if there is one. */
	public Bitmap shot() {
		View root = game.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		root.draw(canvas);
		View top = topWindow();
		if (top != root) {
			// The game's window is dimmed with translucent black, and the dialog is then drawn
			// centred over it, as a device shows it.
			canvas.drawColor(0x99000000);
			canvas.translate((shot.getWidth() - top.getWidth()) / 2f, (shot.getHeight() - top.getHeight()) / 2f);
			top.draw(canvas);
		}
		return shot;
	}

	/** Saves the shot as a PNG. */
	public void savePng(String file) throws IOException {
		// A short idle first, so the last step has been drawn.
		idle(100);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The quality of 100 has no effect on PNG, which is lossless.
			shot().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	public void stop() {
		controller.pause().stop().destroy();
	}

	/** Robolectric's clock starts in 1970; this sets it to today, as on a device. Call before starting the game. */
	public static void clockToToday() {
		// Takes the host's real time once; after that the clock moves only with idle.
		SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());
	}

	/** Settings' statics outlive a test and are the defaults of Settings.load: this puts back their first values. */
	public static void resetSettings() {
		// Each chained assignment sets all the listed fields to the same value.
		Settings.soundEnabled = Settings.musicEnabled = true;
		Settings.disclaimerShown = Settings.reviewRequestShown = Settings.gameOverState = false;
		Settings.gameLevel = Settings.gameMode = 2;
		Settings.lastPanel = 0;
		Settings.lastPanelsUpdate = 0;
	}

	/** Passes the loading screen, and its disclaimer if it shows, up to the main menu. */
	public MainMenuScreen toMenu() {
		// The disclaimer shows only while Settings says it has not been shown yet; a dark grey
		// pixel at 700,350 means its button is drawn, and a tap there dismisses it.
		if (!Settings.disclaimerShown) {
			waitUntil(() -> pixel(700, 350) == android.graphics.Color.DKGRAY);
			tap(700, 350);
		}
		return waitFor(MainMenuScreen.class);
	}
}
