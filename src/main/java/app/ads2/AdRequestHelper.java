/*
 * Class whose only member is a constructor taking an adType and a Bundle.
 */
package app.ads2;

import android.os.Bundle;

public class AdRequestHelper {
    public AdRequestHelper(final com.google.android.gms.ads.a_2 adType, final Bundle bundle) {
    }
}
