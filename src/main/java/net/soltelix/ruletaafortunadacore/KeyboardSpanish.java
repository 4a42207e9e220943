/*
 * Spanish layout: the resolve wildcard sits at index 0 with its own area above the grid. The 27
 * letters, including Ñ, follow in a grid of 9 columns with 88-pixel cells and 81-pixel keys.
 * keyStates and keyRects are static, so building another keyboard resets the states that every
 * instance shares.
 */
package net.soltelix.ruletaafortunadacore;

import android.graphics.Rect;

public class KeyboardSpanish extends Keyboard {
	/**
	 * Wildcard touch area tested before the letter grid.
	 */
	protected static Rect resRect = new Rect(8, 128, 88, 208);
	
	
	@Override
	protected void PrepareKeys() {
		keys = new char[] {
			Keyboard.resolv,
			'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'Ñ', 'O', 'P', 'Q', 'R', 'S', 'T', 'U',
			'V', 'W', 'X', 'Y', 'Z' };
		
		// Must match keys in length (28) and order. The wildcard starts Disabled and every letter
		// starts Enabled.
		keyStates = new KeyState[] {
			KeyState.Disabled,
			KeyState.Enabled, KeyState.Enabled, KeyState.Enabled, KeyState.Enabled, KeyState.Enabled,
			KeyState.Enabled, KeyState.Enabled, KeyState.Enabled, KeyState.Enabled, KeyState.Enabled,
			KeyState.Enabled, KeyState.Enabled, KeyState.Enabled, KeyState.Enabled, KeyState.Enabled,
			KeyState.Enabled, KeyState.Enabled, KeyState.Enabled, KeyState.Enabled, KeyState.Enabled,
			KeyState.Enabled, KeyState.Enabled, KeyState.Enabled, KeyState.Enabled, KeyState.Enabled,
			KeyState.Enabled, KeyState.Enabled };
	}

    @Override
    protected void LoadKeyRects() {
        keyRects = new Rect[keys.length];

        // El comodin
        keyRects[0] = new Rect (8, 128, 89, 209);

        for (int i = 1; i < keys.length; i++) {
            // The letter grid is offset by one for the wildcard. For example, i = 10 ('J') gives
            // row 1, so y = 304 and x = 8, the first key of the second row.
            int y = ((i-1) / 9) * 88 + 216;
            int x = ((i-1) % 9) * 88 + 8;
            keyRects[i]  = new Rect(x, y, x + 81, y + 81);

        }
    }
	
	@Override
	public char GetTouchedKey(int x, int y) {
		char rtn = 0;
		int ind, row, col;
		
		// The wildcard is checked first, and a touch in its area returns 0 whenever the wildcard
		// is not Enabled.
		if(resRect.contains(x,y)) { // El rectangulo del comodin
			if (keyStates[0] == KeyState.Enabled)
				rtn = Keyboard.resolv;
		}
		else if (charRect.contains(x, y)) {	// Dentro del area de teclas
			row = (y - 216) / 88;
			col = (x - 8) / 88;
			// For example, a touch at (100, 220) gives row 0 and col 1, so ind is 2, which is 'B'.
			// Touches in the gaps between keys still map to the nearest key to the upper left.
			ind = (row * 9) + col + 1;       // Necesitamos el desfase por el comodin
			
			// Se trata solo de una tecla activa?
			if (keyStates[ind] == KeyState.Enabled)
				rtn = keys[ind];
		}
		
		return rtn;
	}


}
