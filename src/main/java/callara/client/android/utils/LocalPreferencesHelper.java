/*
 * Wraps one private SharedPreferences file opened by name in the constructor. Each getter forwards
 * to the matching typed read with a fallback value. Each save, delete or clear opens a fresh
 * editor with a single change and applies it, so the in-memory values update at once and the disk
 * write follows asynchronously.
 */
package callara.client.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One named SharedPreferences file. Saves are applied in the background; commmitToDisk writes the
 * file out before it returns. Missing keys read as "", 0 or false unless a default is given.
 */
public class LocalPreferencesHelper {

    private final SharedPreferences mPreferences;

    public LocalPreferencesHelper(Context context, String name) {
        // The same name from anywhere in the app opens the same preferences, so instances with
        // equal names share their data.
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // Reading a key stored as another type throws ClassCastException, as SharedPreferences
        // does for every typed getter here.
        return mPreferences.getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    public long getLong(String key) {
        return mPreferences.getLong(key, 0L);
    }

    public long getLong(String key, long defaultValue) {
        return mPreferences.getLong(key, defaultValue);
    }

    public int getInt(String key) {
        return mPreferences.getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }

    public float getFloat(String key) {
        return mPreferences.getFloat(key, 0f);
    }

    public boolean getBoolean(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    public void saveOrUpdate(String key, String value) {
        // Every call opens its own editor, so several saves are applied one by one rather than as
        // a single batch.
        mPreferences.edit().putString(key, value).apply();
    }

    public void saveOrUpdate(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public void saveOrUpdate(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public void saveOrUpdate(String key, float value) {
        mPreferences.edit().putFloat(key, value).apply();
    }

    public void saveOrUpdate(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public void del(String key) {
        mPreferences.edit().remove(key).apply();
    }

    public void clear() {
        // Removes all keys of this named file only.
        mPreferences.edit().clear().apply();
    }

    /**
     * Writes whatever this file holds to disk now.
     */
    public void commmitToDisk() {
        // commit runs synchronously on the calling thread, unlike apply, and its boolean result is
        // dropped.
        mPreferences.edit().commit();
    }
}
