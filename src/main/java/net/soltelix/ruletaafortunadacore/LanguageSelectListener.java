/*
 * A spinner listener that updates the static Settings.lang as the user picks a panel language.
 */
package net.soltelix.ruletaafortunadacore;

import android.view.View;
import android.widget.AdapterView;

/**
 * Sets the panel language from the selected item, whose position is its index in
 * panel_language_list_codes, and rereads that language's last panel and game-over state.
 */
public class LanguageSelectListener implements AdapterView.OnItemSelectedListener {
	private final SettingsActivity activity;

	public LanguageSelectListener(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the codes array, so the spinner's items must be listed in the same
		// order; a pick at position 2 takes the third code.
		Settings.lang = activity.getResources().getStringArray(R.array.panel_language_list_codes)[position];
		// Runs after lang has been set, so the refresh works on the newly chosen language.
		Settings.refreshLastPanel(activity);
	}

	/**
	 * Nothing changes when the selection is cleared.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
