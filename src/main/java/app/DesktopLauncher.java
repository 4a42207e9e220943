/*
 * Opens the game in a 960 by 540 desktop window at up to 60 frames per second in the foreground,
 * handing a new WheelGame and this configuration to the LWJGL3 backend.
 */
package app;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Starts the libGDX game in a desktop window.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        new Lwjgl3Application(new WheelGame(), config());
    }

    public static Lwjgl3ApplicationConfiguration config() {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Wheel word game");
        config.setWindowedMode(960, 540);
        config.setForegroundFPS(60);
        return config;
    }
}
