package net.soltelix.libgdxutil.game;

/**
 * Implementers receive the onStart and onStop callbacks, which take no arguments.
 */
public interface LifecycleListener {

    void onStart();
    void onStop();
}
