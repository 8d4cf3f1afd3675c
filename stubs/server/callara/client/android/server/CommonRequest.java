package callara.client.android.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A COMMON_REQ as a handler sees it: the JSON param, and the account of the session it came
 * with, if the session is known.
 */
public class CommonRequest {

    private final ServerState mState;
    private final JsonObject mParam;
    private final String mSessionId;
    private final Long mUid;

    CommonRequest(ServerState state, JsonObject param, String sessionId) {
        mState = state;
        mParam = param;
        mSessionId = sessionId;
        mUid = state.uidOfSession(sessionId);
    }

    public ServerState state() {
        return mState;
    }

    public JsonObject param() {
        return mParam;
    }

    public String sessionId() {
        return mSessionId;
    }

    /**
     * The uid of the session's account, or 0 when the session is not known (a visitor).
     */
    public long uid() {
        return mUid == null ? 0L : mUid;
    }

    /**
     * The uid of the session's account; a request without a known session gets NO_PERMISSION.
     */
    public long requireUid() throws ApiError {
        if (mUid == null) {
            throw new ApiError(ApiError.NO_PERMISSION, "not logged in");
        }
        return mUid;
    }

    public boolean has(String name) {
        return mParam.has(name) && !mParam.get(name).isJsonNull();
    }

    public String getString(String name) {
        return has(name) ? asString(mParam.get(name)) : null;
    }

    public long getLong(String name) {
        return has(name) ? mParam.get(name).getAsLong() : 0L;
    }

    public int getInt(String name) {
        return has(name) ? mParam.get(name).getAsInt() : 0;
    }

    private static String asString(JsonElement element) {
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }
}
