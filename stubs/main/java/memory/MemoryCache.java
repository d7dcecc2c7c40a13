package memory;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Stand-in for Picasso's LruCache (final there), which R8 renamed: a bitmap cache of at most the
 * given number of bytes. No job runs through it.
 */
public class MemoryCache extends LruCache<String, Bitmap> {
    public MemoryCache(int maxBytes) {
        super(maxBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getAllocationByteCount();
    }
}
