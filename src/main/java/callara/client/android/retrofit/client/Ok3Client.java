/*
 * Thin wrapper over an OkHttpClient that runs requests synchronously and can cancel calls by a
 * string tag.
 */
package callara.client.android.retrofit.client;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the adapter's requests with OkHttp. Each call carries its caller's tag, so that
 * cancel(tag) stops the running and waiting calls of that caller.
 */
public class Ok3Client {

    private final OkHttpClient mClient;

    public Ok3Client(OkHttpClient client) {
        mClient = client;
    }

    /**
     * Rebuilds the request with the tag attached and executes it on the caller's thread, blocking
     * until the answer's headers arrive or the call fails.
     */
    public Response execute(Request request, String tag) throws IOException {
        return mClient.newCall(request.newBuilder().tag(tag).build()).execute();
    }

    /**
     * Tags are compared with equals, so every call carrying an equal string is cancelled. A null
     * tag cancels nothing, and a cancelled call that is blocked in execute fails with an
     * IOException.
     */
    public void cancel(String tag) {
        if (tag == null) {
            return;
        }
        for (Call call : mClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : mClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
