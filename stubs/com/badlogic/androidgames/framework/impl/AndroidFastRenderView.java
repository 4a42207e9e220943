// Stand-in: a small working replacement of the game framework the Android game is written
// against, made from its callers in this project only.
package com.badlogic.androidgames.framework.impl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/** Runs the game loop on its own thread and shows the frame buffer scaled onto the view. */
class AndroidFastRenderView extends View implements Runnable {
    final AndroidGame game;
    final Bitmap frameBuffer;
    private final Rect dst = new Rect();
    private Thread renderThread;
    private volatile boolean running;

    AndroidFastRenderView(AndroidGame game, Bitmap frameBuffer) {
        super(game);
        this.game = game;
        this.frameBuffer = frameBuffer;
    }

    void resume() {
        running = true;
        renderThread = new Thread(this, "game-loop");
        renderThread.start();
    }

    @Override
    public void run() {
        long startTime = System.nanoTime();
        while (running) {
            float deltaTime = (System.nanoTime() - startTime) / 1000000000.0f;
            startTime = System.nanoTime();
            synchronized (frameBuffer) {
                game.screen.update(deltaTime);
                game.screen.present(deltaTime);
            }
            // The frame reaches the window through invalidation and onDraw on the UI thread. The
            // framework's render view, which is a SurfaceView, draws it from the loop thread
            // instead.
            postInvalidate();
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    void pause() {
        running = false;
        if (Thread.currentThread() == renderThread)
            return;
        try {
            renderThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        dst.set(0, 0, getWidth(), getHeight());
        synchronized (frameBuffer) {
            canvas.drawBitmap(frameBuffer, null, dst, null);
        }
    }
}
