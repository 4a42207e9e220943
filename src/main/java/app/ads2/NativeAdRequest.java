/*
 * Ad request subclass whose constructor takes the ten base arguments plus a trailing internalData
 * value from an internal ads package, and passes only the ten base arguments to AdRequestBase.
 */
package app.ads2;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.internal.ads.st;

public class NativeAdRequest extends AdRequestBase {
    public NativeAdRequest(final Context context, final String data, final Bundle parameters, final Bundle extras, final boolean enabled, final Location location, final int firstSetting, final int secondSetting, final String firstLabel, final String secondLabel, final st internalData) {
        super(context, data, parameters, extras, enabled, location, firstSetting, secondSetting, firstLabel, secondLabel);
    }
}
