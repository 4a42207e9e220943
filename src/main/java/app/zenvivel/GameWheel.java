/*
 * Supplies the wheel's segments as two parallel arrays, label i paired with value i. Labels that
 * pay no amount, such as bankrupt, joker and lose_turn, carry 0.
 */
package app.zenvivel;

import net.soltelix.libgdxutil.game.Scene;

/**
 * The game's wheel: 24 segments of 15 degrees, from segment 0 on. A "money" value is paid per
 * letter found, a "time" value multiplies the clock.
 */
public class GameWheel extends WheelActor {
    public GameWheel(Scene layout, WheelListener listener) {
        super(layout, listener);
    }

    @Override
    protected WheelSegment[] createSegments() {
        String[] labels = {"money", "bankrupt", "money", "time", "money", "joker", "money", "lose_turn",
                "money", "time", "money", "money", "bankrupt", "money", "time", "money", "joker", "money",
                "lose_turn", "money", "time", "money", "money", "money"};
        // The loop runs over labels.length, so values must have at least 24 entries in matching
        // order; for example, segment 22 is money with 1000 and segment 9 is time with 0.5.
        float[] values = {100, 0, 150, 2, 200, 0, 250, 0, 300, 0.5f, 400, 500, 0, 100, 1.5f, 150, 0, 200,
                0, 250, 0.75f, 300, 1000, 50};
        WheelSegment[] segments = new WheelSegment[labels.length];
        for (int i = 0; i < labels.length; i++) {
            segments[i] = new WheelSegment(labels[i], values[i]);
        }
        return segments;
    }
}
