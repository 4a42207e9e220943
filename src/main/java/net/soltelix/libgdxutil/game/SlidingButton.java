package net.soltelix.libgdxutil.game;

import x0.m_2;

public class SlidingButton {
    public final String name;
    private a1.b_2 actor;
    public final m_2 startPosition;
    public final m_2 endPosition;
    private final SlideListener listener;
    private a1.i_2 savedState;
    private boolean disabled;
    /**
     * While frozen, the button ignores move and snap requests.
     */
    private boolean frozen;

    SlidingButton(String name, a1.b_2 actor, m_2 startPosition, m_2 endPosition, SlideListener listener) {
        this.name = name;
        this.actor = actor;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.listener = listener;
        frozen = false;
        disabled = false;
        savedState = actor.K();
    }

    public void moveToStart(float duration) {
        // Frozen buttons ignore moves and snaps. enable and disable still work while frozen.
        if (frozen) {
            return;
        }
        // Begin is called before the move is queued on the actor. End is called from the action
        // combined with the move.
        if (listener != null) {
            this.listener.onMoveToStartBegin(this);
        }
        b1.d_2 moveAction = b1.a_2.g(startPosition.j, startPosition.k, duration, x0.f_2.e);
        if (listener == null) {
            actor.n(moveAction);
        } else {
            // Captured because 'this' inside the anonymous class refers to that class, not the
            // button.
            SlidingButton b = this;
            actor.n(b1.a_2.o(moveAction, new a1.a_2() {
                @Override
                public boolean a(float delta) {
                    listener.onMoveToStartEnd(b);
                    return true;
                }
            }));
        }
    }

    public a1.b_2 getActor() {
        return actor;
    }

    public void moveToEnd(float duration) {
        if (frozen) {
            return;
        }
        if (listener != null) {
            this.listener.onMoveToEndBegin(this);
        }
        b1.d_2 moveAction = b1.a_2.f(endPosition.j, endPosition.k, duration);
        if (listener == null) {
            actor.n(moveAction);
        } else {
            SlidingButton b = this;
            actor.n(b1.a_2.o(moveAction, new a1.a_2() {
                @Override
                public boolean a(float delta) {
                    listener.onMoveToEndEnd(b);
                    return true;
                }
            }));
        }
    }

    public void disable() {
        // The guard keeps a second disable from saving the disabled state and losing the state
        // enable must restore.
        if (!disabled) {
            savedState = actor.K();
            actor.r0(a1.i_2.disabled);
            disabled = true;
        }
    }

    public void enable() {
        // Restores whatever state the actor had at the last disable.
        if (disabled) {
            actor.r0(savedState);
            disabled = false;
        }
    }

    public void snapToStart() {
        if (frozen) {
            return;
        }
        actor.l0(startPosition.j, startPosition.k);
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public void snapToEnd() {
        if (frozen) {
            return;
        }
        actor.l0(endPosition.j, endPosition.k);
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
