// Stand-in: a small working replacement of the game framework the Android game is written
// against, made from its callers in this project only.
package com.badlogic.androidgames.framework;

public interface Music {
    /** Starts or resumes the music; after stop() it starts from the beginning. */
    void play();

    void pause();

    void stop();

    void setLooping(boolean looping);

    void setVolume(float volume);
}
