package encoding;

import com.google.firebase.encoders.ObjectEncoder;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for firebase-encoders-json's JsonDataEncoderBuilder, which R8 renamed: the encoders it
 * was configured with. No job runs through it.
 */
public class JsonEncoderConfig {
    public final Map objectEncoders = new HashMap<>();
    public final Map valueEncoders = new HashMap<>();
    public ObjectEncoder fallbackEncoder;
    public boolean ignoreNullValues;
}
