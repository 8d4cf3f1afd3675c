package callara.client.android.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.ByteString;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import callara.client.android.library.http.gpb.FYPB;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Routes each request by host and path to the handler registered for it (see Endpoints). The app
 * reaches the server as its HTTP proxy, so a request names the host it was meant for. A host of
 * null matches any host.
 */
public class Dispatcher implements HttpHandler {

    /** A COMMON_REQ endpoint: its answer is the result, written as JSON into COMMON_RESP. */
    public interface CommonEndpoint {
        Object call(CommonRequest request) throws ApiError;
    }

    /** An endpoint that reads and answers the whole envelope (log-in, register, SMS). */
    public interface EnvelopeEndpoint {
        FYPB.FY_CLIENT call(FYPB.FY_CLIENT request) throws ApiError;
    }

    /** An endpoint that answers the HTTP exchange itself (uploads, files). */
    public interface RawEndpoint {
        void handle(HttpExchange exchange, String path) throws IOException;
    }

    private static final Gson GSON = new Gson();

    private final ServerState mState;
    private final Map<String, EnvelopeEndpoint> mEnvelopeEndpoints = new ConcurrentHashMap<String, EnvelopeEndpoint>();
    private final List<Object[]> mRawEndpoints = new ArrayList<Object[]>();

    Dispatcher(ServerState state) {
        mState = state;
    }

    public ServerState state() {
        return mState;
    }

    public void common(String host, String path, final CommonEndpoint endpoint) {
        envelope(host, path, new EnvelopeEndpoint() {
            @Override
            public FYPB.FY_CLIENT call(FYPB.FY_CLIENT request) throws ApiError {
                FYPB.COMMON_REQ commonReq = request.getCommonReq();
                String param = commonReq.getParam().toStringUtf8();
                JsonObject json = param.isEmpty() || "null".equals(param) ? new JsonObject() : new JsonParser().parse(param).getAsJsonObject();
                Object result = endpoint.call(new CommonRequest(mState, json, commonReq.getClientInfo().getSessionId()));
                return FYPB.FY_CLIENT.newBuilder().setCommonResp(FYPB.COMMON_RESP.newBuilder()
                        .setCommonResult(ok())
                        .setResult(ByteString.copyFromUtf8(result == null ? "" : GSON.toJson(result)))).build();
            }
        });
    }

    public void envelope(String host, String path, EnvelopeEndpoint endpoint) {
        mEnvelopeEndpoints.put(key(host, path), endpoint);
    }

    /**
     * The path, or with a path ending in "/*" every path under it.
     */
    public synchronized void raw(String host, String path, RawEndpoint endpoint) {
        mRawEndpoints.add(new Object[] {host, path, endpoint});
    }

    public static FYPB.COMMON_RESULT ok() {
        return FYPB.COMMON_RESULT.newBuilder().setErrCode(200).setErrMsg("").build();
    }

    public static FYPB.COMMON_RESULT error(ApiError error) {
        return FYPB.COMMON_RESULT.newBuilder().setErrCode(error.getCode()).setErrMsg(error.getMessage()).build();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                String hostHeader = exchange.getRequestHeaders().getFirst("Host");
                host = hostHeader == null ? "" : hostHeader.replaceAll(":\\d+$", "");
            }
            host = host.toLowerCase(Locale.ROOT);
            String path = uri.getPath();

            EnvelopeEndpoint envelopeEndpoint = mEnvelopeEndpoints.get(key(host, path));
            if (envelopeEndpoint == null) {
                envelopeEndpoint = mEnvelopeEndpoints.get(key(null, path));
            }
            if (envelopeEndpoint != null && "POST".equals(exchange.getRequestMethod())) {
                answerEnvelope(exchange, host, path, envelopeEndpoint);
                return;
            }
            RawEndpoint rawEndpoint = findRaw(host, path);
            if (rawEndpoint != null) {
                rawEndpoint.handle(exchange, path);
                return;
            }
            StandInServer.log("no handler for " + exchange.getRequestMethod() + " http://" + host + path);
            send(exchange, 404, "text/plain", ("no handler for " + host + path).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            StandInServer.log("failed on " + exchange.getRequestURI() + ": " + e);
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void answerEnvelope(HttpExchange exchange, String host, String path, EnvelopeEndpoint endpoint) throws IOException {
        FYPB.FY_CLIENT request = ProtoCodec.decode(ProtoCodec.readAll(exchange.getRequestBody()));
        FYPB.FY_CLIENT response;
        try {
            response = endpoint.call(request);
        } catch (ApiError error) {
            StandInServer.log(host + path + " -> " + error.getCode() + " " + error.getMessage());
            response = errorResponse(request, error);
        }
        send(exchange, 200, "application/x-protobuf", ProtoCodec.encode(response));
    }

    /**
     * The error in the response message that answers the request's kind.
     */
    private static FYPB.FY_CLIENT errorResponse(FYPB.FY_CLIENT request, ApiError error) {
        FYPB.FY_CLIENT.Builder builder = FYPB.FY_CLIENT.newBuilder();
        FYPB.COMMON_RESULT result = error(error);
        if (request.hasLoginReq()) {
            builder.setLoginResp(FYPB.LOGIN_RESP.newBuilder().setCommonResult(result));
        } else if (request.hasRegistrReq()) {
            builder.setRegistrResp(FYPB.REGISTR_RESP.newBuilder().setCommonResult(result));
        } else if (request.hasGetSmsReq()) {
            builder.setGetSmsResp(FYPB.GETSMSCODE_RESP.newBuilder().setCommonResult(result));
        } else if (request.hasCheckSmsReq()) {
            builder.setCheckSmsResp(FYPB.CHECKSMSCODE_RESP.newBuilder().setCommonResult(result));
        } else {
            builder.setCommonResp(FYPB.COMMON_RESP.newBuilder().setCommonResult(result));
        }
        return builder.build();
    }

    private synchronized RawEndpoint findRaw(String host, String path) {
        for (Object[] entry : mRawEndpoints) {
            String entryHost = (String) entry[0];
            String entryPath = (String) entry[1];
            boolean pathMatches = entryPath.endsWith("/*")
                    ? path.startsWith(entryPath.substring(0, entryPath.length() - 1))
                    : path.equals(entryPath);
            if ((entryHost == null || entryHost.equals(host)) && pathMatches) {
                return (RawEndpoint) entry[2];
            }
        }
        return null;
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static String key(String host, String path) {
        return (host == null ? "*" : host.toLowerCase(Locale.ROOT)) + path;
    }
}
