/*
 * Background task that asks DebugAdIdChecker whether the advertising id is faked for debug
 * logging, passes the answer to se0.j and logs it. If any of the four caught exceptions occurs,
 * the failure is logged and false is passed on.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.internal.ads.se0;
import com.google.android.gms.internal.ads.te0;

import adid.DebugAdIdChecker;

import java.io.IOException;

final class AdDebugLoggingUpdater extends BackgroundTask {
    private final Context context;

    AdDebugLoggingUpdater(Context ctx) {
        context = ctx;
    }

    @Override
    public final void runTask() {
        // Starts false so that se0.j still gets a definite value when the lookup throws.
        boolean enabled = false;
        try {
            enabled = DebugAdIdChecker.isAdIdFakeForDebugLogging(context);
        } catch (IOException | IllegalStateException | GooglePlayServicesNotAvailableException
                | GooglePlayServicesRepairableException e) {
            te0.e("Fail to get isAdIdFakeForDebugLogging", e);
        }
        se0.j(enabled);
        te0.g("Update ad debug logging enablement as " + enabled);
    }
}
