/*
 * Immutable pair of a BillingResult and a raw purchases list; the constructor keeps the list
 * reference as given, so later changes to that list show through getPurchases.
 */
package billing;

import com.android.billingclient.api.BillingResult;

import java.util.List;

public final class PurchasesResult {
	private final BillingResult billingResult;
	private final List purchases;

	public PurchasesResult(BillingResult billingResult, List purchases) {
		this.purchases = purchases;
		this.billingResult = billingResult;
	}

	public final BillingResult getBillingResult() {
		return billingResult;
	}

	public final List getPurchases() {
		return purchases;
	}
}
