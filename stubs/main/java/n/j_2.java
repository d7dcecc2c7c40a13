package n;

import androidx.collection.SimpleArrayMap;

/**
 * Stand-in for androidx.collection's SimpleArrayMap, which R8 renamed. No job runs through it.
 */
public class j_2 extends SimpleArrayMap {
}
