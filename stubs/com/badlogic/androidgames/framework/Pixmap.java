// Stand-in: a small working replacement of the game framework the Android game is written
// against, made from its callers in this project only.
package com.badlogic.androidgames.framework;

public interface Pixmap {
    int getWidth();

    void recycle();
}
