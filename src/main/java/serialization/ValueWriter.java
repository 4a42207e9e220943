/*
 * Contract for writing single values to a Gson JsonWriter; each method returns a ValueWriter so
 * calls can be chained, and writer IOExceptions propagate.
 */
package serialization;

import com.google.gson.stream.JsonWriter;
import java.io.IOException;

public interface ValueWriter {
   ValueWriter writeObject(JsonWriter json, Object value) throws IOException;

   ValueWriter writeBoolean(JsonWriter json, boolean value) throws IOException;

   ValueWriter writeLong(JsonWriter json, long value) throws IOException;

   ValueWriter writeInt(JsonWriter json, int value) throws IOException;
}
