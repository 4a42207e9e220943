/*
 * Keeps a running time that update advances and getCurrentColor turns into a blend of two
 * neighbouring colours from the list. getCurrentColor returns the same Color object every time, so
 * a caller holding it sees it change on the next call.
 */
package effects;

import java.util.ArrayList;

import com.badlogic.gdx.graphics.Color;

/**
 * Blends through a list of colours, one step of the list every 'rate' seconds, and starts over at
 * the end. The listener hears each time the list has been run through.
 */
public class FlashEffect {

    public interface Listener {
        void onFlashChanged(FlashEffect flash);
    }

    private final float rate;
    private final Listener listener;
    private final ArrayList<Color> colors = new ArrayList<>();
    private final Color current = new Color();
    /**
     * Seconds since the last reset by clear or update.
     */
    private float time;

    public FlashEffect(float rate, Listener listener) {
        this.rate = rate;
        this.listener = listener;
    }

    public void addColor(Color color) {
        // A copy is stored, so later changes to the caller's Color do not reach the list.
        colors.add(new Color(color));
    }

    public void addColors(Color color, int count) {
        for (int i = 0; i < count; i++) {
            addColor(color);
        }
    }

    public void clear() {
        colors.clear();
        time = 0;
    }

    public Color getCurrentColor() {
        if (colors.isEmpty()) {
            return current;
        }
        // With rate 0.5 and time 1.2, step is 2 and the colour is 0.4 of the way from colour 2 to
        // colour 3, both indices wrapped by the list size.
        int step = (int) (time / rate);
        Color from = colors.get(step % colors.size());
        Color to = colors.get((step + 1) % colors.size());
        return current.set(from).lerp(to, time / rate - step);
    }

    public void update(float delta) {
        time += delta;
        // The time resets once it reaches rate times one less than the colour count; with three
        // colours and rate 0.5 that happens at 1 second.
        if (!colors.isEmpty() && time >= rate * (colors.size() - 1)) {
            time = 0;
            listener.onFlashChanged(this);
        }
    }
}
