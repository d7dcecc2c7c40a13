package encoding;

import android.util.JsonWriter;

import com.google.firebase.encoders.ObjectEncoder;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

/**
 * Stand-in for firebase-encoders-json's JsonValueObjectEncoderContext, which R8 renamed: writes
 * values as JSON to the writer. No job runs through it.
 */
public class JsonEncoderContext {
    public final JsonWriter jsonWriter;
    public final Map objectEncoders;
    public final Map valueEncoders;
    public final ObjectEncoder fallbackEncoder;
    public final boolean ignoreNullValues;

    public JsonEncoderContext(Writer writer, Map objectEncoders, Map valueEncoders, ObjectEncoder fallbackEncoder, boolean ignoreNullValues) {
        this.jsonWriter = new JsonWriter(writer);
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
        this.ignoreNullValues = ignoreNullValues;
    }

    /**
     * The encoder maps are ignored, so anything but null, a number or a boolean becomes a string;
     * the library writes collections and maps as JSON and uses the registered encoders.
     */
    public JsonEncoderContext add(Object value) throws IOException {
        if (value == null) jsonWriter.nullValue();
        else if (value instanceof Number) jsonWriter.value((Number) value);
        else if (value instanceof Boolean) jsonWriter.value((Boolean) value);
        else jsonWriter.value(String.valueOf(value));
        return this;
    }

    public void close() throws IOException {
        jsonWriter.flush();
    }
}
