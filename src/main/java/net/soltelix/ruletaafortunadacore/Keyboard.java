package net.soltelix.ruletaafortunadacore;

import android.graphics.Rect;

/**
 * 9-column grid of 88-pixel cells starting at (8,216), with key index row*9+col. PrepareKeys must
 * fill keys and keyStates, because the constructor reads keys.length right after.
 */
public class Keyboard {
	/**
	 * Sentinel char for the comodin key.
	 */
	public static final char resolv = (char)255;
	
	enum KeyState {Enabled, Disabled, Used};
	
	protected char keys[];
	/**
	 * States and rects are static, so every instance shares them and a new keyboard resets them
	 * for all.
	 */
	protected static KeyState keyStates[];
	protected static Rect keyRects[];
	
	/**
	 * Three rows of nine cells, right edge 792 and bottom edge 472.
	 */
	protected static Rect charRect = new Rect(8, 216, 792, 472);
	
    public Keyboard () {
        PrepareKeys();
        LoadKeyRects();
	}

    protected void LoadKeyRects() {
        keyRects = new Rect[keys.length];
        for (int i = 0; i < keys.length; i++) {
            // Example: i=10 gives row 1, col 1, rect (96,304)-(177,385).
            int y = (i / 9) * 88 + 216;
            int x = (i % 9) * 88 + 8;
            keyRects[i]  = new Rect(x, y, x + 81, y + 81);
        }
    }

    public Rect GetKeyRect(int ind) {
        return keyRects[ind];
    }

	public int GetKeyCount() {
		return keys.length;
	}
	
	// Poll a key
	public char GetTouchedKey(int x, int y) {
		// Returns 0 outside the grid or for a key that isn't Enabled. Touches in the gap between
		// cells count as the cell up and to the left.
		char rtn = 0;
		int row, col, ind;
		
		if (charRect.contains(x, y)) {	// Dentro del area de teclas
			row = (y - 216) / 88;
			col = (x - 8) / 88;
			ind = (row * 9) + col;
			
			// Se trata solo de una tecla activa?
			if (keyStates[ind] == KeyState.Enabled)
				rtn = keys[ind];
		}
		
		return rtn;
	}
	
	// Cambia el estado de la tecla pasada
	public void SetKeyState(char key, KeyState state) {
		// Chars not on the keyboard are ignored.
		int ind = -1;
		for (int i = 0; i < keys.length; i++) {
			if (keys[i] == key) {
				ind = i;
				break;
			}
		}
		
		if (ind != -1) {
			keyStates[ind] = state;
		}
	}
	
	// Obtiene el estado de una tecla concreta
	public KeyState GetKeyState(char key) {
		int ind = -1;
		for (int i = 0; i < keys.length; i++) {
			if (keys[i] == key) {
				ind = i;
				break;
			}
		}
		
		// Chars not on the keyboard report Disabled.
		return ((ind != -1) ? keyStates[ind] : KeyState.Disabled);
	}
	
	// Obtiene el estado de una tecla concreta por indice
	public KeyState GetKeyState(int ind) {
		return keyStates[ind];
	}
	
	
	// Desactiva una letra
	public void DisableKey(char key) {
		// Used is sticky: enable and disable never undo it; only EnableAll does.
		if (GetKeyState(key) != KeyState.Used)
			SetKeyState(key, KeyState.Disabled);
	}
	
	// Activa una letra
	public void EnableKey(char key) {
		if (GetKeyState(key) != KeyState.Used)
			SetKeyState(key, KeyState.Enabled);
	}
	
	// Marca una tecla como usada
	public void SetKeyUsed(char key) {
		SetKeyState(key, KeyState.Used);
	}
	
	// Desactiva todas las vocales no usadas
	public void DisableVocals() {
		DisableKey('A');
		DisableKey('E');
		DisableKey('I');
		DisableKey('O');
		DisableKey('U');
	}
	
	// Activa todas las vocales no usadas
	public void EnableVocals() {
		EnableKey('A');
		EnableKey('E');
		EnableKey('I');
		EnableKey('O');
		EnableKey('U');
	}
	
	// Marca todas las consonantes como usadas
	public void SetConsonantsUsed() {
		for (int i = 0; i < keys.length; i++) {
			// Every non-vowel becomes Used, including the entry at index 0 and Ñ.
			if (!"AEIOU".contains(Character.toString(keys[i])))
				keyStates[i] = KeyState.Used;
			}		
	}

	// Activa todas las teclas (ni se comprueban consonantes usadas)
	public void EnableAll() {
		// Also enables index 0, the comodin.
		for (int i = 0; i < keyStates.length; i++) {
			keyStates[i] = KeyState.Enabled;
		}
	}
	
	// Cambia el estado del comodin
	public void SetResolvState(KeyState state) {
		// Relies on PrepareKeys putting the comodin at index 0.
		keyStates[0] = state;
	}
	
	// Obtiene el estado del comodin
	public KeyState GetResolvState() {
		return keyStates[0];
	}
	
	
	/**
	 * Este metodo es virtual. Su proposito es colocar el comodin
	 * en la primera posición del array al instanciarlo por el idioma
	 */
	protected void PrepareKeys() {
		
	}
	
}
