/*
 * Logger that writes through libGDX's Gdx.app. Every method does nothing while Gdx.app is null,
 * such as when no libGDX application is running.
 */
package logging;

import com.badlogic.gdx.Gdx;

import java.util.Map;

public class GdxLogger implements Logger {
    @Override
    public void logException(String tag, Exception e) {
        // Logs only the exception's toString, without a stack trace.
        if (Gdx.app != null) Gdx.app.log(tag, e.toString());
    }

    @Override
    public void logWithParams(String tag, String message, Map<String, String> parameters) {
        if (Gdx.app != null) {
            if (parameters == null) Gdx.app.log(tag, message);
            else {
                StringBuilder strBuilder = new StringBuilder();
                // Example: message "saved" with {slot=2} logs "saved\nslot=2\n". Each pair ends
                // with a newline and follows the map's entry order.
                for (Map.Entry<String, String> entry : parameters.entrySet())
                    strBuilder.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
                Gdx.app.log(tag, message + '\n' + strBuilder.toString());
            }
        }
    }

    @Override
    public void log(String tag, String message) {
        if (Gdx.app != null) Gdx.app.log(tag, message);
    }
}
