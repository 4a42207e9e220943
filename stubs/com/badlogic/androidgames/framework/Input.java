// Stand-in: a small working replacement of the game framework the Android game is written
// against, made from its callers in this project only.
package com.badlogic.androidgames.framework;

import java.util.List;

public interface Input {
    class KeyEvent {
        public static final int KEY_DOWN = 0;
        public static final int KEY_UP = 1;

        public int type;
        public int keyCode;
    }

    class TouchEvent {
        public static final int TOUCH_DOWN = 0;
        public static final int TOUCH_UP = 1;
        public static final int TOUCH_DRAGGED = 2;

        public int type;
        public int x, y;
    }

    /** The key events since the last call. */
    List<KeyEvent> getKeyEvents();

    /** The touch events since the last call, in the 800x480 game space. */
    List<TouchEvent> getTouchEvents();
}
