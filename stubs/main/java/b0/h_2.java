package b0;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for androidx.core's TypefaceCompat, which R8 renamed: a is its implementation (n
 * creates a typeface from a font resource file), b the typeface cache (c puts), b(...) the cache
 * key. No job runs through it.
 */
public final class h_2 {
    /** The typeface implementation. */
    public static class Impl {
        /**
         * Always null; the real implementation loads the font file.
         */
        public Typeface n(Context context, Resources resources, int id, String path, int style) {
            return null;
        }
    }

    /** The typeface cache. */
    public static class Cache {
        /**
         * Unbounded, unlike TypefaceCompat's LruCache.
         */
        public final Map<String, Typeface> map = new HashMap<>();

        public void c(String key, Typeface typeface) {
            map.put(key, typeface);
        }
    }

    public static final Impl a = new Impl();
    public static final Cache b = new Cache();

    public static String b(Resources resources, int id, String path, int cookie, int style) {
        return resources.getResourcePackageName(id) + '-' + path + '-' + cookie + '-' + id + '-' + style;
    }
}
