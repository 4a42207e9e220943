package net.soltelix.libgdxutil.game;

/**
 * Implementers receive the onStart2 and onStop2 callbacks, which take no arguments.
 */
public interface LifecycleListener {

    void onStart2();
    void onStop2();
}
