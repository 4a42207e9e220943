/*
 * Exposes a Google Play services Status so callers can read an operation's outcome through one
 * method.
 */
package status;

import com.google.android.gms.common.api.Status;

public interface StatusSource {
    Status getStatus();
}
