package a2;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for androidx.work's Data, which R8 renamed: b checks that the data stays within its
 * size limit. No job runs through it.
 */
public class i_2 {
    public static final int MAX_DATA_BYTES = 10 * 1024;

    public final Map values;

    public i_2(Map values) {
        this.values = new HashMap(values);
    }

    public static void b(i_2 data) {
        // Counts the map's string characters, not WorkManager's serialized bytes.
        if (String.valueOf(data.values).length() > MAX_DATA_BYTES) {
            throw new IllegalStateException("Data cannot occupy more than " + MAX_DATA_BYTES + " bytes when serialized");
        }
    }
}
