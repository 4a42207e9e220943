package serialization;

import com.google.gson.stream.JsonWriter;
import java.io.IOException;

public interface ValueWriter {
   ValueWriter writeObject(JsonWriter json, Object shared) throws IOException;

   ValueWriter writeBoolean(JsonWriter json, boolean shared) throws IOException;

   ValueWriter writeLong(JsonWriter json, long shared) throws IOException;

   ValueWriter writeInt(JsonWriter json, int shared) throws IOException;
}
