// Stand-in: a small working replacement of the game framework the Android game is written
// against, made from its callers in this project only.
package com.badlogic.androidgames.framework;

import android.graphics.Paint;

public interface Graphics {
    enum PixmapFormat {
        ARGB8888, ARGB4444, RGB565
    }

    Pixmap newPixmap(int resId, PixmapFormat format);

    void drawPixmap(Pixmap pixmap, int x, int y);

    /** Draws the pixmap turned by rotation degrees about its centre. */
    void drawPixmap(Pixmap pixmap, int x, int y, float rotation);

    /** Draws the pixmap turned by rotation degrees about its centre moved by (px, py). */
    void drawPixmap(Pixmap pixmap, int x, int y, float rotation, float px, float py);

    void drawRect(int x, int y, int width, int height, int color);

    void drawRect(int x, int y, int width, int height, Paint paint);

    void drawText(String text, float x, float y, Paint paint);

    /** Draws the text with its centre at (x, y). */
    void drawCenteredText(String text, float x, float y, Paint paint);

    void drawPaint(Paint paint);
}
