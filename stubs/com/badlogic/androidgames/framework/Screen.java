// Stand-in: a small working replacement of the game framework the Android game is written
// against, made from its callers in this project only.
package com.badlogic.androidgames.framework;

import android.content.Context;

public abstract class Screen {
    protected final Game game;
    protected Context context;

    public Screen(Game game) {
        this.game = game;
        this.context = game.getContext();
    }

    public abstract void update(float deltaTime);

    public abstract void present(float deltaTime);

    public abstract void pause();

    public abstract void resume();

    public abstract void dispose();

    public abstract void recycleAllBitmaps();

    /** True when the event lies in the w x h box whose top-left corner is (x, y). */
    protected boolean inBounds(Input.TouchEvent event, int x, int y, int w, int h) {
        return event.x > x && event.x < x + w - 1 && event.y > y && event.y < y + h - 1;
    }
}
