// Stand-in: a small working replacement of the game framework the Android game is written
// against, made from its callers in this project only.
package com.badlogic.androidgames.framework.impl;

import android.view.MotionEvent;
import android.view.View;

import com.badlogic.androidgames.framework.Input;

import java.util.ArrayList;
import java.util.List;

/** Collects touches, moved into the 800x480 game space, and keys until the screens poll them. */
class AndroidInput implements Input, View.OnTouchListener {
    private final List<TouchEvent> touchEvents = new ArrayList<>();
    private final List<KeyEvent> keyEvents = new ArrayList<>();

    AndroidInput(View view) {
        view.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        TouchEvent touch = new TouchEvent();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touch.type = TouchEvent.TOUCH_DOWN;
                break;
            case MotionEvent.ACTION_MOVE:
                touch.type = TouchEvent.TOUCH_DRAGGED;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touch.type = TouchEvent.TOUCH_UP;
                break;
            // Further fingers' pointer-down and pointer-up actions land here and are dropped, and
            // the coordinates come from the first pointer only, unlike the framework's multi-touch
            // handler, which reports each pointer under its own index.
            default:
                return true;
        }
        touch.x = (int) (event.getX() * AndroidGame.WIDTH / v.getWidth());
        touch.y = (int) (event.getY() * AndroidGame.HEIGHT / v.getHeight());
        synchronized (this) {
            touchEvents.add(touch);
        }
        return true;
    }

    void onKey(android.view.KeyEvent event) {
        if (event.getAction() == android.view.KeyEvent.ACTION_MULTIPLE)
            return;
        KeyEvent key = new KeyEvent();
        key.keyCode = event.getKeyCode();
        key.type = event.getAction() == android.view.KeyEvent.ACTION_DOWN ? KeyEvent.KEY_DOWN : KeyEvent.KEY_UP;
        synchronized (this) {
            keyEvents.add(key);
        }
    }

    @Override
    public synchronized List<KeyEvent> getKeyEvents() {
        List<KeyEvent> events = new ArrayList<>(keyEvents);
        keyEvents.clear();
        return events;
    }

    @Override
    public synchronized List<TouchEvent> getTouchEvents() {
        List<TouchEvent> events = new ArrayList<>(touchEvents);
        touchEvents.clear();
        return events;
    }
}
