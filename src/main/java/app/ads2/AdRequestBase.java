/*
 * Base for the ad request types in this package; it keeps only the Context passed to its
 * constructor, in a final field.
 */
package app.ads2;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

public class AdRequestBase {
    private final Context context;

    public AdRequestBase(final Context context, final String data, final Bundle parameters, final Bundle extras, final boolean enabled, final Location location, final int firstSetting, final int secondSetting, final String firstLabel, final String secondLabel) {
        this.context = context;
    }
}
