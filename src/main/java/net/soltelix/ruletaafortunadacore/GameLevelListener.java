/*
 * A radio-group listener that writes the chosen difficulty into the static Settings.gameLevel.
 */
package net.soltelix.ruletaafortunadacore;

import android.widget.RadioGroup;

/** Sets the game level from the checked button: easy 1, normal 2, hard 3. */
public class GameLevelListener implements RadioGroup.OnCheckedChangeListener {

	public GameLevelListener(SettingsActivity activity) {
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any id that is neither easy nor hard, including -1 when the group is cleared, gives
		// normal, 2.
		if (checkedId == R.id.rbGameLevelEasy)
			Settings.gameLevel = 1;
		else if (checkedId == R.id.rbGameLevelHard)
			Settings.gameLevel = 3;
		else
			Settings.gameLevel = 2;
	}
}
