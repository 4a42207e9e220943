/*
 * Board cell holding one character and a state kept in a small graph of Disabled, Hidden and
 * Exposed nodes. setCharacter picks the state from the character: null or space gives Disabled, a
 * letter of the cell's Alphabet gives Hidden, and anything else gives Exposed. setState follows
 * the graph and pushes each new node onto a history stack.
 */
package app.puzzle;

import utils.Alphabet;

import statemachine.StateNode;
import statemachine.StateStack;

import java.util.Stack;

public class PuzzleCell {

	public enum CellState {
		Disabled,	/*Not applicable*/
		Hidden,
		Exposed		/*Flipped */
	}

	/**
	 * Alphabet related to this puzzle 
	 */
	private final Alphabet language;
	/**
	 * State management, stack holding the state history
	 */
	private Stack<StateNode<CellState>> stateStack;
	/**
	 * Starts at the Disabled node built in initStates and is replaced only by a node returned from
	 * getTransition.
	 */
	private StateNode<CellState> currentState;
	private Character character = null;

	public PuzzleCell(String languageCode) {
		initStates();
		
		// Set before setCharacter, which calls isLetter and needs the alphabet.
		language = Alphabet.alphabets.get(languageCode);

		setCharacter(null);
	}

	private void initStates() {
		currentState = new StateNode<CellState>(CellState.Disabled);
		stateStack = new StateStack<>();
		stateStack.push(currentState);

		StateNode<CellState> hiddenState = new StateNode<CellState>(CellState.Hidden, currentState);
		StateNode<CellState> exposedState = new StateNode<CellState>(CellState.Exposed, currentState);

		// Each node is given the other two as its transitions.
		currentState.addTransitions(hiddenState, exposedState);
		hiddenState.addTransitions(exposedState, currentState);
		exposedState.addTransitions(hiddenState, currentState);
	}

	private boolean isLetter(Character c) {
		return language.isLetter(c);
	}

	public boolean isMatchingGuess(Character c) {
		return language.sameLetter(character, c);
	}

	public Character getCharacter() {
		return character;
	}

	public CellState getState() {
		return currentState.value;
	}

	public void setCharacter(Character aCharacter) {
		character = aCharacter;
		// The null test must come first, because comparing the boxed character with ' ' unboxes
		// it.
		if (aCharacter == null || character == ' ')
			setState(CellState.Disabled);
		else if (isLetter(aCharacter))
			setState(CellState.Hidden);
		else
			setState(CellState.Exposed);
	}

	public void setState(CellState cellState) {
		// Setting the current state again changes nothing and adds nothing to the history.
		if (getState().equals(cellState))
			return; // Do nothing

		StateNode<CellState> newState = currentState.getTransition(cellState);
		// Thrown when the current node has no transition to the requested state; the message
		// includes the history stack.
		if (newState == null)
			throw new IllegalStateException("Stack: " + stateStack.toString() + "Req: " + cellState.toString());

		currentState = newState;
		// The history grows by one with each actual change and is never popped here.
		stateStack.add(currentState);
	}

	public String toString() {
		String ret = "";
		switch (getState()) {
			case Disabled:
				ret = "#";
				break;
			case Hidden:
				// Hidden letters print in lower case and exposed ones in upper case, so the output
				// shows which letters are still hidden.
				ret = String.valueOf(Character.toLowerCase(character));
				break;
			case Exposed:
				ret = String.valueOf(Character.toUpperCase(character));
				break;
		}
		return ret;
	}

}
