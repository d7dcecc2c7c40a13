package serialization;

import com.google.gson.JsonParseException;

/**
 * Stand-in for Gson's JsonIOException (final there) under the name R8 gave it. No job runs
 * through it.
 */
public class SerializationException extends JsonParseException {
    public SerializationException(String message) {
        super(message);
    }
}
