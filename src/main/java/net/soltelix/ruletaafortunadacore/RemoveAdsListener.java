/*
 * A checkbox listener that starts the purchase of ads_removal when the box is checked.
 */
package net.soltelix.ruletaafortunadacore;

import android.content.Context;
import android.widget.CompoundButton;

import net.soltelix.lib.android.common.billing.BillingHelper;

/**
 * A tap that checks the remove-ads box asks billing to buy ads_removal; the box then shows what
 * billing owns.
 */
public class RemoveAdsListener implements CompoundButton.OnCheckedChangeListener {
	private final SettingsActivity activity;

	public RemoveAdsListener(Context context, SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// Unchecking the box, or checking it while ads_removal is already owned, does nothing.
		if (isChecked && !BillingState.ownedItems.get("ads_removal")) {
			BillingHelper.purchase(activity, "ads_removal");
			// updateAdsUi runs straight after the purchase call returns.
			activity.updateAdsUi();
		}
	}
}
