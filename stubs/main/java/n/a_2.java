package n;

import androidx.collection.ArrayMap;

/**
 * Stand-in for androidx.collection's ArrayMap, which R8 renamed. No job runs through it.
 */
public class a_2 extends ArrayMap {
    public a_2(int capacity) {
        super(capacity);
    }
}
