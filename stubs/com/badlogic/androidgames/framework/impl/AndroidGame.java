// Stand-in: a small working replacement of the game framework the Android game is written
// against, made from its callers in this project only.
package com.badlogic.androidgames.framework.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.badlogic.androidgames.framework.Audio;
import com.badlogic.androidgames.framework.FileIO;
import com.badlogic.androidgames.framework.Game;
import com.badlogic.androidgames.framework.Graphics;
import com.badlogic.androidgames.framework.Input;
import com.badlogic.androidgames.framework.Screen;

import net.soltelix.ruletaafortunadacore.AdmobHandler;
import net.soltelix.ruletaafortunadacore.ReviewHandler;
import net.soltelix.ruletaafortunadacore.Settings;
import net.soltelix.ruletaafortunadacore.SharingHandler;

/**
 * An Activity that runs the current screen's update and present on a game-loop thread, drawing
 * into an 800x480 frame that its view scales onto the window. The subclass gives the first screen.
 */
public abstract class AndroidGame extends Activity implements Game {
    public static final int WIDTH = 800, HEIGHT = 480;

    public static boolean AdsEnabled;
    public static AdmobHandler admobHandler;
    public static SharingHandler sharingHandler;
    public static ReviewHandler reviewHandler;

    public String versionName;
    public int versionCode;
    public InterstitialAd chartBoost = new InterstitialAd();

    /** Holds the game's view; a subclass may add its own views over it. */
    protected RelativeLayout layout;
    AndroidFastRenderView renderView;
    Graphics graphics;
    Audio audio;
    AndroidInput input;
    FileIO fileIO;
    volatile Screen screen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Bitmap frameBuffer = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        renderView = new AndroidFastRenderView(this, frameBuffer);
        graphics = new AndroidGraphics(getResources(), frameBuffer);
        fileIO = new AndroidFileIO(this);
        audio = new AndroidAudio(this);
        input = new AndroidInput(renderView);
        layout = new RelativeLayout(this);
        layout.addView(renderView);
        setContentView(layout);
    }

    /** The start screen is made once the subclass's onCreate has set up what it needs. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        screen = getStartScreen();
    }

    public abstract Screen getStartScreen();

    @Override
    public void onResume() {
        super.onResume();
        screen.resume();
        renderView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        renderView.pause();
        screen.pause();
        if (isFinishing())
            screen.dispose();
    }

    /** Keys go to the screens; BACK is theirs alone and does not finish the Activity. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        input.onKey(event);
        return event.getKeyCode() == KeyEvent.KEYCODE_BACK || super.dispatchKeyEvent(event);
    }

    public Screen getCurrentScreen() {
        return screen;
    }

    /** The frame last drawn, 800x480. */
    public Bitmap getFrameBuffer() {
        return renderView.frameBuffer;
    }

    @Override
    public Input getInput() {
        return input;
    }

    @Override
    public FileIO getFileIO() {
        return fileIO;
    }

    @Override
    public Graphics getGraphics() {
        return graphics;
    }

    @Override
    public Audio getAudio() {
        return audio;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void setScreen(Screen screen) {
        if (screen == null)
            throw new IllegalArgumentException("Screen must not be null");
        this.screen.pause();
        this.screen.dispose();
        screen.resume();
        this.screen = screen;
    }

    /** Asks for a review first while it has not been shown, unless it was just asked. */
    @Override
    public void Close(boolean reviewAsked) {
        if (!reviewAsked && !Settings.reviewRequestShown)
            reviewHandler.sendEmptyMessage(0);
        else
            finish();
    }

    @Override
    public void fastClose() {
        finish();
    }
}
