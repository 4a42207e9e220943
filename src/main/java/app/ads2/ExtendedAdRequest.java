/*
 * Ad request subclass whose constructor takes an extra adLoaderConfig argument before secondLabel
 * and passes the other ten arguments on to AdRequestBase.
 */
package app.ads2;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

public class ExtendedAdRequest extends AdRequestBase {
    public ExtendedAdRequest(final Context context, final String data, final Bundle parameters, final Bundle extras, final boolean enabled, final Location location, final int firstSetting, final int secondSetting, final String firstLabel, final w1.f_2 adLoaderConfig, final String secondLabel) {
        super(context, data, parameters, extras, enabled, location, firstSetting, secondSetting, firstLabel, secondLabel);
    }
}
