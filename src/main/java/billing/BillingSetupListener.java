package billing;

import com.android.billingclient.api.BillingResult;

public interface BillingSetupListener {
	/**
	 * @param result what was the set-up result
	 */
	void onBillingSetupFinished(BillingResult result);

	void onBillingServiceDisconnected();
}
