/*
 * Static helpers that fill play_billing builders and return the built messages, cast from the
 * untyped f() result; each call starts from a fresh builder.
 */
package billing;

import com.google.android.gms.internal.play_billing.c4_2;
import com.google.android.gms.internal.play_billing.d4_2;
import com.google.android.gms.internal.play_billing.f4_2;
import com.google.android.gms.internal.play_billing.h4_2;
import com.google.android.gms.internal.play_billing.y3_2;
import com.google.android.gms.internal.play_billing.z3_2;

import com.android.billingclient.api.BillingResult;

/**
 * Builds billing event objects from billing results and codes.
 */

public final class BillingEventFactory {
	/**
	 * The inner builder takes b() and a() from result plus detailCode, and is attached to the
	 * outer builder, which also carries eventCode.
	 */
	public static z3_2 createBillingEvent(int detailCode, int eventCode, BillingResult result) {
		y3_2 builder = z3_2.x();
		f4_2 builder2 = h4_2.x();
		builder2.q(result.b());
		builder2.p(result.a());
		builder2.r(detailCode);
		builder.p(builder2);
		builder.q(eventCode);
		return (z3_2) builder.f();
	}

	public static d4_2 createEventWithCode(int trackingCode) {
		c4_2 builder = d4_2.x();
		builder.p(trackingCode);
		return (d4_2) builder.f();
	}
}
