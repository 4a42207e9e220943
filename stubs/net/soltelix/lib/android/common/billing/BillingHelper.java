// Stand-in for the billing helper of the app store: it reaches no store, so a purchase stays
// unpaid and no activity result is billing's.
package net.soltelix.lib.android.common.billing;

import android.app.Activity;
import android.content.Intent;

public class BillingHelper {
	/** Whether the result belonged to a purchase flow; there is none here. */
	public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** Asks to buy the item; the answer is unpaid, so nothing becomes owned. */
	public static void purchase(Activity activity, String item) {
	}
}
