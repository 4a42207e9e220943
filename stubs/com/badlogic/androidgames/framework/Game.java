// Stand-in: a small working replacement of the game framework the Android game is written
// against, made from its callers in this project only.
package com.badlogic.androidgames.framework;

import android.content.Context;

public interface Game {
    Input getInput();

    FileIO getFileIO();

    Graphics getGraphics();

    Audio getAudio();

    void setScreen(Screen screen);

    Context getContext();

    void Close(boolean reviewAsked);

    void fastClose();
}
