/*
 * Wraps a provider so that its value is computed at most once and then cached, using
 * double-checked locking on volatile fields. The static of method returns an existing
 * DoubleCheckProvider as it is rather than wrapping it twice.
 */
package injection;

import injection.b_2;

import javax.inject.Provider;

public final class DoubleCheckProvider<T> implements Provider<T> {
    /**
     * A private sentinel distinct from every real value, so a null result is cached like any
     * other.
     */
    public static final Object UNINITIALIZED = new Object();

    public volatile Provider<T> delegate;
    public volatile Object instance = UNINITIALIZED;

    public DoubleCheckProvider(b_2 delegate) {
        this.delegate = delegate;
    }

    public static Provider of(b_2 provider) {
        return (provider instanceof DoubleCheckProvider) ? provider : new DoubleCheckProvider(provider);
    }

    /**
     * It throws only when an instance is already stored and the new one is a different object.
     */
    public static void assertSameInstance(Object instance, Object newInstance) {
        if (instance != UNINITIALIZED && instance != newInstance) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + instance + " & " + newInstance + ". This is likely due to a circular dependency.");
        }
    }

    // Double-checked locking: the delegate is asked once, then dropped.
    @Override
    public final T get() {
        Object result = this.instance;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = this.instance;
                if (result == UNINITIALIZED) {
                    result = delegate.get();
                    // delegate.get() can re-enter this provider. If that inner call already stored
                    // a value, a different result here is rejected.
                    assertSameInstance(this.instance, result);
                    this.instance = result;
                    // Once instance is set the delegate is never read again, so dropping it frees
                    // it for collection.
                    this.delegate = null;
                }
            }
        }
        return (T) result;
    }
}
