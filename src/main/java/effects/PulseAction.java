/*
 * Drives the target's alpha between 1 and 0.5 with a sine of the action's progress.
 */
package effects;

import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

/**
 * Makes the actor pulse: its alpha dips and comes back, a number of times within the duration.
 */
public class PulseAction extends TemporalAction {
    private final int pulses;

    public PulseAction(float duration, float pulses) {
        super(duration);
        // Rounded to a whole count of at least one, so -2.6 gives 3.
        this.pulses = Math.max(1, Math.round(Math.abs(pulses)));
    }

    @Override
    protected void update(float percent) {
        // Each pulse is one half-period of the sine. With 2 pulses the alpha is 0.5 at a quarter
        // and at three quarters of the duration, and back to 1 at the middle and the end.
        target.getColor().a = 1f - 0.5f * (float) Math.abs(Math.sin(Math.PI * pulses * percent));
    }
}
