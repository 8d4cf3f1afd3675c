/*
 * Holds the read and save switches and the cache key array for runDataController.
 */
package callara.client.android.library.controller.core;

/**
 * How a data controller uses the account's HTTP cache: whether it first hands the cached result
 * to the listener, and whether it saves the new result. The entry is named by the name and the
 * values, for example ("UserInfo", uid).
 */
public class ControllerCacheParams {

    private final boolean isReadCache;

    private final boolean isSaveCache;

    private final Object[] mParams;

    public ControllerCacheParams(boolean isReadCache, boolean isSaveCache, String name, Object... values) {
        this.isReadCache = isReadCache;
        this.isSaveCache = isSaveCache;
        // The key is one slot longer than values: the name goes first and the values follow. For
        // example, ("UserInfo", 42) gives {"UserInfo", 42}, and no values gives {name}.
        mParams = new Object[values.length + 1];
        mParams[0] = name;
        System.arraycopy(values, 0, mParams, 1, values.length);
    }

    public boolean isReadCache() {
        return isReadCache;
    }

    public boolean isSaveCache() {
        return isSaveCache;
    }

    /**
     * Returns the internal array itself, so any change a caller makes to it changes the key.
     */
    public Object[] getParams() {
        return mParams;
    }
}
