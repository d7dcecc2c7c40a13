package app.cache.scoped;

import javax.inject.Provider;

/**
 * A {@link Provider} that asks its delegate only once and then returns the stored value.
 */
public final class ScopedProvider implements Provider<Object> {
    public volatile Object value;
    public volatile Provider<Object> delegate;

    public static final Object UNINITIALIZED = new Object();

    /**
     * Wraps the given {@link Provider} in a scoped provider unless it already is one.
     */
    public static Provider<Object> of(Provider<Object> delegate) {
        if (delegate instanceof ScopedProvider) {
            // already scoped
            return delegate;
        }
        ScopedProvider provider = new ScopedProvider();
        provider.value = UNINITIALIZED;
        provider.delegate = delegate;
        return provider;
    }

    @Override
    public final Object get() {
        // Double-checked locking: the volatile read lets every call after the first skip the lock,
        // and the second read under the lock stops two threads from both asking the delegate.
        Object result = value;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = value;
                if (result == UNINITIALIZED) {
                    result = delegate.get();
                    // Monitors are reentrant, so delegate.get() can call back into this get() on
                    // the same thread and store a value first; the same object is accepted, a
                    // different one throws.
                    Object currentValue = value;
                    // A recursive call may already have stored a different value
                    if (currentValue != UNINITIALIZED && currentValue != result) {
                        throw new IllegalStateException("Scoped provider was invoked recursively returning different results: "
                                + currentValue + " & " + result + ". This is likely due to a circular dependency.");
                    }
                    value = result;
                    // The delegate is no longer needed once the value is stored
                    delegate = null;
                }
            }
        }
        return result;
    }
}
