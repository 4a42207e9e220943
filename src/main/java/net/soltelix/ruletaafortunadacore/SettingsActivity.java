/*
 * Presents the game settings screen. onCreate attaches listener objects to the mode and level
 * radio groups, the panel-language spinner and the remove-ads checkbox, then sets each control
 * from the static Settings values. The ad options follow BillingState on every resume, and billing
 * activity results go to BillingHelper first. Pausing pauses the intro music when music is enabled
 * and saves Settings; onDestroy clears AppState.settingsActivityShown.
 */
package net.soltelix.ruletaafortunadacore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import net.soltelix.lib.android.common.ScreenUtils;
import net.soltelix.lib.android.common.billing.BillingHelper;

import java.util.Arrays;

public class SettingsActivity extends Activity
{
	private RadioGroup		gameModeGroup		= null;
	private RadioGroup		gameLevelGroup		= null;
	private Spinner			languageSpinner		= null;
	private CheckBox		removeAdsCheckBox	= null;
	private TextView		improvementsText	= null;
	private ScrollView		scrollView			= null;


	/**
	 * Maps 1 to easy and 3 to hard; any other value, such as 2 or 0, falls back to normal.
	 */
	private void selectGameLevel(int level)
	{
		switch (level)
		{
			case 1:
				gameLevelGroup.check(R.id.rbGameLevelEasy);
				break;
			case 3:
				gameLevelGroup.check(R.id.rbGameLevelHard);
				break;
			default:
				gameLevelGroup.check(R.id.rbGameLevelNormal);
				break;
		}
	}


	private void selectLanguage(String language)
	{
		String[] languageCodes = this.getResources().getStringArray(R.array.panel_language_list_codes);
		// The spinner entries come from panel_language_list_names, so this code array must list
		// codes in the same order as the names for the found position to match.
		languageSpinner.setSelection(Arrays.asList(languageCodes).indexOf(language));
	}


	private void selectGameMode(int mode)
	{
		// Only 1 selects natural mode; every other value selects fast.
		if (mode == 1)
		{
			gameModeGroup.check(R.id.rbGameModeNatural);
		}
		else
		{
			gameModeGroup.check(R.id.rbGameModeFast);
		}
	}


	protected void updateAdsUi()
	{
		if (!BillingState.billingSupported)
		{
			// INVISIBLE rather than GONE keeps the layout space of both views.
			improvementsText.setVisibility(View.INVISIBLE);
			removeAdsCheckBox.setVisibility(View.INVISIBLE);
		}
		else
		{
			// An owned removal is shown checked and disabled, so the user cannot toggle it again;
			// otherwise the box is unchecked and enabled.
			if (BillingState.ownedItems.get("ads_removal"))
			{
				removeAdsCheckBox.setChecked(true);
				removeAdsCheckBox.setEnabled(false);
			}
			else
			{
				removeAdsCheckBox.setChecked(false);
				removeAdsCheckBox.setEnabled(true);
			}
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Pass on the activity result to the helper for handling
		if (!BillingHelper.handleActivityResult(requestCode, resultCode, data))
		{
			// not handled, so handle it ourselves
			super.onActivityResult(requestCode, resultCode, data);
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		scrollView = findViewById(R.id.svMain);
		scrollView.setPadding(ScreenUtils.toPixels(20), ScreenUtils.toPixels(100), 0, 0);

		improvementsText = findViewById(R.id.tvImprovements);

		// Modo de juego
		gameModeGroup = findViewById(R.id.rgGameMode);
		gameModeGroup.setOnCheckedChangeListener(new GameModeListener(this));

		// Nivel de juego
		gameLevelGroup = findViewById(R.id.rgGameLevel);
		gameLevelGroup.setOnCheckedChangeListener(new GameLevelListener(this));

		// Lenguajes
		ArrayAdapter<CharSequence> languageAdapter = ArrayAdapter.createFromResource(this, R.array.panel_language_list_names, android.R.layout.simple_spinner_item);
		languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		languageSpinner = findViewById(R.id.spPanelLang);
		languageSpinner.setAdapter(languageAdapter);
		languageSpinner.setOnItemSelectedListener(new LanguageSelectListener(this));

		// Eliminar anuncios
		removeAdsCheckBox = findViewById(R.id.cbRemoveAds);
		removeAdsCheckBox.setOnCheckedChangeListener(new RemoveAdsListener(this, this));

		// The stored values are applied after the listeners are set, so RadioGroup.check calls
		// here can notify those listeners.
		selectGameMode(Settings.gameMode);
		selectLanguage(Settings.lang);
		selectGameLevel(Settings.gameLevel);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}


	@Override
	public void onDestroy()
	{
		super.onDestroy();
		AppState.settingsActivityShown = false;
	}


	@Override
	public void onPause()
	{
		super.onPause();
		if (Settings.musicEnabled)
		{
			Assets.intro.pause();
		}
		// Saving on every pause writes Settings before the activity can be stopped, using the
		// application context rather than the activity.
		Settings.save(this.getApplicationContext());
	}


	@Override
	public void onResume()
	{
		super.onResume();
		if (Settings.musicEnabled)
		{
			Assets.intro.play();
		}
		// Refreshed on each resume so the ad options match BillingState after returning from
		// another screen.
		updateAdsUi();
	}
}
