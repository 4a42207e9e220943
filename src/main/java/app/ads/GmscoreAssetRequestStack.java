/*
 * Request stack that may answer a request through gz before handing it to the wrapped HTTP stack
 * in va. A request qualifies only if its zza() is 0, its l() matches the regex stored in setting
 * wq.F3, and me0.u passes for version 13400000. A null result from gz is logged and also falls
 * back. createRequestQueue builds an ma over a cb on the admob_volley folder in the app cache,
 * with this stack and the count 4, then calls d() on it before returning it.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.internal.ads.cb;
import com.google.android.gms.internal.ads.fa;
import com.google.android.gms.internal.ads.gz;
import com.google.android.gms.internal.ads.ib;
import com.google.android.gms.internal.ads.ja;
import com.google.android.gms.internal.ads.ma;
import com.google.android.gms.internal.ads.me0;
import com.google.android.gms.internal.ads.ua;
import com.google.android.gms.internal.ads.va;
import com.google.android.gms.internal.ads.wq;
import com.google.android.gms.internal.ads.zzall;

import adsclient.AdsInitializer;
import adsclient.AdsSettings;

import java.io.File;
import java.util.regex.Pattern;

public final class GmscoreAssetRequestStack extends va {
    private final Context appContext;

    private GmscoreAssetRequestStack(Context context, ua hurlStack) {
        super(hurlStack);
        appContext = context;
    }

    public static ma createRequestQueue(Context context) {
        // 20971520 is 20 × 1024 × 1024, i.e. 20 MiB.
        ma queue = new ma(new cb(new File(context.getCacheDir(), "admob_volley"), 20971520), new GmscoreAssetRequestStack(context, new ib(null, null)), 4);
        queue.d();
        return queue;
    }

    @Override
    public final fa a(ja request) throws zzall {
        // Pattern.matches anchors the regex at both ends, so the whole l() string must match, not
        // just part of it.
        if (request.zza() == 0 && Pattern.matches((String) AdsSettings.getInstance().getValue(wq.F3), request.l())) {
            AdsInitializer.getInstance();
            if (me0.u(appContext, 13400000)) {
                fa result = new gz(appContext).a(request);
                // A null result is not final: it is logged below, and control falls through to
                // super.a.
                if (result != null) {
                    AdLog.debug("Got gmscore asset response: ".concat(String.valueOf(request.l())));
                    return result;
                }
                AdLog.debug("Failed to get gmscore asset response: ".concat(String.valueOf(request.l())));
            }
        }
        // Reached for every request not answered above, including when me0.u returns false.
        return super.a(request);
    }
}
