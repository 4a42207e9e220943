package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.f_2;

import java.util.List;

public interface ProductDetailsListener {
	/**
	 * @param result what was the transaction result
	 */
	void onProductDetailsResponse(BillingResult result, List<f_2> details);
}
