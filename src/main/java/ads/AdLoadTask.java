/*
 * Runnable that stores a context, an ad unit id, a request and a callback, and when run hands them
 * to an e00 load call. An IllegalStateException from that call is reported through s70 under the
 * label InterstitialAd.load instead of leaving run; other exceptions propagate.
 */
package ads;

import android.content.Context;

import com.google.android.gms.internal.ads.e00;
import com.google.android.gms.internal.ads.s70;

import w1.e_2;

public final class AdLoadTask implements Runnable {
	public final b_2 callback;
	public final Context context;
	public final e_2 request;
	public final String adUnitId;

	public AdLoadTask(final Context paramContext, final String adUnitId, final e_2 adRequest, final b_2 loadCallback) {
		context = paramContext;
		this.adUnitId = adUnitId;
		request = adRequest;
		callback = loadCallback;
	}

	@Override
	public final void run() {
		try {
			new e00(context, adUnitId).f(request.a(), callback);
		} catch (final IllegalStateException illegalStateException) {
			s70.c(context).a(illegalStateException, "InterstitialAd.load");
		}
	}
}
