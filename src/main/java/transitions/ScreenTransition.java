/*
 * Holds a fade duration and draws one frame of a cross-fade between two textures. The caller
 * supplies the alpha for each frame.
 */
package transitions;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * A cross-fade from the current screen to the next one, drawn from the frame-buffer textures of
 * both.
 */
public class ScreenTransition {
    private final float duration;

    private ScreenTransition(float duration) {
        this.duration = duration;
    }

    public static ScreenTransition create(float duration) {
        return new ScreenTransition(duration);
    }

    public float getDuration() {
        return duration;
    }

    /**
     * Draws current and, over it, next with the given opacity, 0 to 1. Frame-buffer textures are
     * upside down, so both are drawn flipped.
     */
    public void render(SpriteBatch batch, Texture current, Texture next, float alpha) {
        // Both textures are drawn at the size of current, so next is stretched to that size if the
        // two differ.
        float w = current.getWidth();
        float h = current.getHeight();
        // Clearing to opaque black first keeps the previous frame from showing through.
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        batch.begin();
        batch.setColor(1, 1, 1, 1);
        batch.draw(current, 0, 0, w, h, 0, 0, current.getWidth(), current.getHeight(), false, true);
        // At alpha 0.25, next is drawn over current at a quarter of its full strength.
        batch.setColor(1, 1, 1, alpha);
        batch.draw(next, 0, 0, w, h, 0, 0, next.getWidth(), next.getHeight(), false, true);
        // The tint goes back to white so that later draws with this batch are not faded.
        batch.setColor(1, 1, 1, 1);
        batch.end();
    }
}
