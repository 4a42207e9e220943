package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchasesResponseListener {
	/**
	 * @param result what was the transaction result
	 */
	void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases);
}
