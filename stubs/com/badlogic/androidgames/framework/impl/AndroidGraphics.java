// Stand-in: a small working replacement of the game framework the Android game is written
// against, made from its callers in this project only.
package com.badlogic.androidgames.framework.impl;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.badlogic.androidgames.framework.Graphics;
import com.badlogic.androidgames.framework.Pixmap;

class AndroidGraphics implements Graphics {
    private final Resources resources;
    private final Canvas canvas;
    private final Paint paint = new Paint();

    AndroidGraphics(Resources resources, Bitmap frameBuffer) {
        this.resources = resources;
        this.canvas = new Canvas(frameBuffer);
    }

    /** Loads a drawable at its own size, whatever the screen density. */
    @Override
    public Pixmap newPixmap(int resId, PixmapFormat format) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inPreferredConfig = format == PixmapFormat.RGB565 ? Bitmap.Config.RGB_565
                : format == PixmapFormat.ARGB4444 ? Bitmap.Config.ARGB_4444 : Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resId, options);
        if (bitmap == null)
            throw new RuntimeException("Couldn't load bitmap " + resId);
        return new AndroidPixmap(bitmap);
    }

    @Override
    public void drawPixmap(Pixmap pixmap, int x, int y) {
        canvas.drawBitmap(((AndroidPixmap) pixmap).bitmap, x, y, null);
    }

    @Override
    public void drawPixmap(Pixmap pixmap, int x, int y, float rotation) {
        drawPixmap(pixmap, x, y, rotation, 0, 0);
    }

    @Override
    public void drawPixmap(Pixmap pixmap, int x, int y, float rotation, float px, float py) {
        Bitmap bitmap = ((AndroidPixmap) pixmap).bitmap;
        canvas.save();
        canvas.rotate(rotation, x + bitmap.getWidth() / 2f + px, y + bitmap.getHeight() / 2f + py);
        canvas.drawBitmap(bitmap, x, y, null);
        canvas.restore();
    }

    @Override
    public void drawRect(int x, int y, int width, int height, int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(x, y, x + width - 1, y + height - 1, paint);
    }

    @Override
    public void drawRect(int x, int y, int width, int height, Paint paint) {
        canvas.drawRect(x, y, x + width - 1, y + height - 1, paint);
    }

    @Override
    public void drawText(String text, float x, float y, Paint paint) {
        canvas.drawText(text, x, y, paint);
    }

    @Override
    public void drawCenteredText(String text, float x, float y, Paint paint) {
        canvas.drawText(text, x - paint.measureText(text) / 2, y - (paint.ascent() + paint.descent()) / 2, paint);
    }

    @Override
    public void drawPaint(Paint paint) {
        canvas.drawPaint(paint);
    }

    private static class AndroidPixmap implements Pixmap {
        final Bitmap bitmap;

        AndroidPixmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public int getWidth() {
            return bitmap.getWidth();
        }

        @Override
        public void recycle() {
            bitmap.recycle();
        }
    }
}
