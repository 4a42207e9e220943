/*
 * Tagged logging interface with plain, exception and key-value variants.
 */
package logging;

import java.util.Map;

public interface Logger {
    void logException(String tag, Exception e);

    void logWithParams(String tag, String message, Map<String, String> parameters);

    void log(String tag, String message);
}
