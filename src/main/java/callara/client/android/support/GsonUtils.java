/*
 * Lazily created singleton exposing one Gson that all callers share, with thin helpers over toJson
 * and fromJson.
 */
package callara.client.android.support;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * One shared Gson. The parse methods let Gson's errors through; the parseIfNull methods give null
 * instead, and also for null or empty input.
 */
public class GsonUtils {

    public static GsonUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final GsonUtils INSTANCE = new GsonUtils();
    }

    private final Gson mGson = new Gson();

    private GsonUtils() {
    }

    public Gson getGson() {
        return mGson;
    }

    public String parse(Object object) {
        return mGson.toJson(object);
    }

    /**
     * The generic result is unchecked: if T does not match the given type, the ClassCastException
     * appears at the caller's assignment.
     */
    public <T> T parse(Type type, String json) {
        return mGson.fromJson(json, type);
    }

    /**
     * The object as JSON, or null for null or when it cannot be written.
     */
    public String parseIfNull(Object object) {
        if (object == null) {
            return null;
        }
        try {
            return mGson.toJson(object);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public <T> T parseIfNull(Class<T> clazz, String json) {
        // The cast selects the Type overload; without it this call would resolve to this same
        // method and recurse.
        return parseIfNull((Type) clazz, json);
    }

    /**
     * The JSON read as the type, or null for null or empty JSON or when it does not parse.
     */
    public <T> T parseIfNull(Type type, String json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            // Failures are printed and turned into null, so a null result cannot tell bad JSON
            // apart from the literal null.
            return mGson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
