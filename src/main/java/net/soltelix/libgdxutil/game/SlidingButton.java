/*
 * Holds a stage actor with a start and an end position and moves it between them, either animated
 * with scene2d actions or instantly. When a listener is given, its Begin callback runs as soon as
 * a move is requested, and its End callback runs from an action sequenced after the move. While
 * frozen, move and snap calls return immediately. disable and enable switch the actor's touchable
 * state off and then back to the value it had before.
 */
package net.soltelix.libgdxutil.game;

import com.badlogic.gdx.math.Vector2;

public class SlidingButton {
    public final String name;
    private com.badlogic.gdx.scenes.scene2d.Actor actor;
    public final Vector2 startPosition;
    public final Vector2 endPosition;
    private final SlideListener listener;
    /**
     * Captured only when disable runs from the enabled state, so repeated disable calls cannot
     * overwrite it with the disabled value.
     */
    private com.badlogic.gdx.scenes.scene2d.Touchable savedState;
    private boolean disabled;
    /**
     * While frozen, the button ignores move and snap requests.
     */
    private boolean frozen;

    SlidingButton(String name, com.badlogic.gdx.scenes.scene2d.Actor actor, Vector2 startPosition, Vector2 endPosition, SlideListener listener) {
        this.name = name;
        this.actor = actor;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.listener = listener;
        frozen = false;
        disabled = false;
        savedState = actor.getTouchable();
    }

    public void moveToStart(float duration) {
        if (frozen) {
            return;
        }
        if (listener != null) {
            this.listener.onMoveToStartBegin(this);
        }
        // The slide to start eases with fade interpolation, while moveToEnd moves linearly.
        com.badlogic.gdx.scenes.scene2d.actions.MoveToAction moveAction = com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo(startPosition.x, startPosition.y, duration, com.badlogic.gdx.math.Interpolation.fade);
        if (listener == null) {
            actor.addAction(moveAction);
        } else {
            SlidingButton b = this;
            // The extra action returns true, so it finishes on its first act and the End callback
            // fires once per move, after the move action has completed.
            actor.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(moveAction, new com.badlogic.gdx.scenes.scene2d.Action() {
                @Override
                public boolean act(float delta) {
                    listener.onMoveToStartEnd(b);
                    return true;
                }
            }));
        }
    }

    public com.badlogic.gdx.scenes.scene2d.Actor getActor() {
        return actor;
    }

    public void moveToEnd(float duration) {
        if (frozen) {
            return;
        }
        if (listener != null) {
            this.listener.onMoveToEndBegin(this);
        }
        com.badlogic.gdx.scenes.scene2d.actions.MoveToAction moveAction = com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo(endPosition.x, endPosition.y, duration);
        if (listener == null) {
            actor.addAction(moveAction);
        } else {
            SlidingButton b = this;
            actor.addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(moveAction, new com.badlogic.gdx.scenes.scene2d.Action() {
                @Override
                public boolean act(float delta) {
                    listener.onMoveToEndEnd(b);
                    return true;
                }
            }));
        }
    }

    public void disable() {
        if (!disabled) {
            savedState = actor.getTouchable();
            actor.setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
            disabled = true;
        }
    }

    public void enable() {
        if (disabled) {
            actor.setTouchable(savedState);
            disabled = false;
        }
    }

    public void snapToStart() {
        if (frozen) {
            return;
        }
        // Jumps immediately, without notifying the listener and without removing move actions
        // already running on the actor.
        actor.setPosition(startPosition.x, startPosition.y);
    }

    public void setFrozen(boolean frozen) {
        // Freezing blocks only later requests; actions already added keep running.
        this.frozen = frozen;
    }

    public void snapToEnd() {
        if (frozen) {
            return;
        }
        actor.setPosition(endPosition.x, endPosition.y);
    }

    @Override
    public String toString() {
        return name;
    }

    public interface SlideListener {
        public void onMoveToStartBegin(SlidingButton b);
        public void onMoveToStartEnd(SlidingButton b);
        public void onMoveToEndBegin(SlidingButton b);
        public void onMoveToEndEnd(SlidingButton b);
    }
}
