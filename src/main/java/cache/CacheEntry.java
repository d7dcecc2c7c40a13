package cache;

/** A cached value with the time it was saved. */
public final class CacheEntry {

    public final long savedAt;
    public final Object value;

    public CacheEntry(long savedAt, Object value) {
        this.savedAt = savedAt;
        this.value = value;
    }
}
