/*
 * WebView helpers for API level 21 and up that override CompatApiBase: they build jl0 clients,
 * choose the Material alert dialog theme, fetch the process CookieManager and build
 * WebResourceResponse objects that carry a status and headers. getCookieManager returns null in
 * two cases: when CookieSupport reports cookies disabled, and when getInstance throws, in which
 * case the error is also logged and reported under the tag ApiLevelUtil.getCookieManager.
 */
package app.ads;

import android.annotation.TargetApi;
import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;

import com.google.android.gms.internal.ads.dm;
import com.google.android.gms.internal.ads.ek0;
import com.google.android.gms.internal.ads.jl0;
import com.google.android.gms.internal.ads.mk0;
import com.google.android.gms.internal.ads.te0;

import adsinternal.AdsGlobals;

import java.io.InputStream;
import java.util.Map;

@TargetApi(21)
public class CompatWebViewFactory extends CompatApiBase {
    @Override
    public final mk0 createClient(ek0 host, dm config, boolean enabled) {
        return new jl0(host, config, enabled);
    }

    @Override
    public final int getDialogTheme() {
        return android.R.style.Theme_Material_Dialog_Alert;
    }

    @Override
    public final CookieManager getCookieManager(Context context) {
        AdsGlobals.utilities();
        if (CookieSupport.isDisabled()) {
            return null;
        }
        try {
            return CookieManager.getInstance();
        } catch (Throwable error) {
            te0.e("Failed to obtain CookieManager.", error);
            AdsGlobals.errorReporter().report(error, "ApiLevelUtil.getCookieManager");
            return null;
        }
    }

    @Override
    public final WebResourceResponse createWebResourceResponse(String mimeType, String encoding, int statusCode, String reasonPhrase, Map responseHeaders, InputStream data) {
        // The six-argument constructor with status code and reason phrase exists only from API 21,
        // which matches the class's target.
        return new WebResourceResponse(mimeType, encoding, statusCode, reasonPhrase, responseHeaders, data);
    }

    public CompatWebViewFactory() {
        super(null);
    }
}
