package statemachine;

import java.util.Stack;

/**
 * The history of the states a state machine has been in, oldest first.
 */
public class StateStack<E> extends Stack<E> {
}
