/*
 * Single-method callback interface whose implementers receive one a_2 result object.
 */
package billing;

import com.android.billingclient.api.a_2;

public interface BillingResultListener {
	void onBillingResult(a_2 result);
}
