/*
 * Builds a directed graph of states by hand: each node lists the nodes it may move to, and
 * getTransition looks up a move by the target's value.
 */
package statemachine;

import java.util.ArrayList;

/**
 * One state of a state machine: a value, the node it was built under, and the nodes it may move to.
 * Only transitions added to a node are allowed, including the way back to its parent.
 */
public class StateNode<T> {
    public final T value;
    private final StateNode<T> parent;
    private final ArrayList<StateNode<T>> transitions = new ArrayList<>();

    public StateNode(T value) {
        this(value, null);
    }

    public StateNode(T value, StateNode<T> parent) {
        this.value = value;
        // The parent is kept only for addParentTransition; it is not added as a transition on its
        // own.
        this.parent = parent;
    }

    public void addTransition(StateNode<T> target) {
        transitions.add(target);
    }

    @SafeVarargs
    public final void addTransitions(StateNode<T>... targets) {
        for (StateNode<T> target : targets) {
            addTransition(target);
        }
    }

    public void addParentTransition() {
        addTransition(parent);
    }

    /**
     * @return the node this one may move to whose value is the given one, or null if none is allowed
     */
    public StateNode<T> getTransition(T value) {
        // Targets are searched in insertion order with equals, so of two targets with equal values
        // the one added first is returned.
        for (StateNode<T> target : transitions) {
            if (target.value.equals(value)) {
                return target;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // String.valueOf prints "null" for a null value instead of throwing.
        return String.valueOf(value);
    }
}
