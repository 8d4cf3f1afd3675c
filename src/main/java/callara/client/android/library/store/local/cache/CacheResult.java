/*
 * Holds one value of type T in a public, mutable field.
 */
package callara.client.android.library.store.local.cache;

/**
 * A cached value handed back by a cache lookup; a miss is a null CacheResult, not one holding
 * null.
 */
public class CacheResult<T> {
    public T result;

    public CacheResult(T result) {
        this.result = result;
    }
}
