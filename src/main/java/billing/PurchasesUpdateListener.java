package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchasesUpdateListener {
	/**
	 * @param result   what was the transaction result
	 * @param purchases the purchases reported with the result
	 */
	void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
