// Stand-in: a small working replacement of the game framework the Android game is written
// against, made from its callers in this project only.
package com.badlogic.androidgames.framework;

public interface Audio {
    /** Music streamed from the named asset file. */
    Music newMusic(String fileName);

    /** A short sound loaded from the named asset file. */
    Sound newSound(String fileName);
}
