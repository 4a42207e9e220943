/*
 * A radio-group listener that stores the chosen mode in the static Settings.gameMode.
 */
package net.soltelix.ruletaafortunadacore;

import android.widget.RadioGroup;

/** Sets the game mode from the checked button: natural 1, fast 2. */
public class GameModeListener implements RadioGroup.OnCheckedChangeListener {

	public GameModeListener(SettingsActivity activity) {
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Every id except the natural button's, including -1 for a cleared group, counts as fast.
		Settings.gameMode = checkedId == R.id.rbGameModeNatural ? 1 : 2;
	}
}
