/*
 * Fills the keyboard's parallel key and state arrays for English.
 */
package net.soltelix.ruletaafortunadacore;

/**
 * 27 keys filling the 9x3 grid: the comodin in the first cell, then the 26 letters A to Z.
 * keyStates must match keys in length and order.
 */
public class KeyboardEnglish extends Keyboard {

	@Override
	protected void PrepareKeys() {
		keys = new char[] {
			Keyboard.resolv,
			'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U',
			'V', 'W', 'X', 'Y', 'Z' };
		
		// Sized from keys, so both arrays always have the same length, 27 here. Only index 0
		// starts disabled; every letter starts enabled.
		keyStates = new KeyState[keys.length];
		keyStates[0] = KeyState.Disabled;
		for (int i = 1; i < keys.length; i++)
			keyStates[i] = KeyState.Enabled;
	}

}
