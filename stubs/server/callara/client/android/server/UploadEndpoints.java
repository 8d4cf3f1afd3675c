package callara.client.android.server;

import com.sun.net.httpserver.HttpExchange;

import callara.client.android.library.bean.GetUploadTokenBean;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Uploads: the upload token, the Qiniu SDK's query of its upload hosts, its form post of a file
 * (multipart: key, token, file), and the uploaded files, served back from the upload host, also
 * at the addresses of the sizes and formats the app asks for (ImageDisplayer's suffixes: the
 * stored file stands for each of them). The static map host's pictures of a place (a chat's
 * location message) are a plain map-coloured placeholder of the asked size.
 */
class UploadEndpoints {

    /** Where the Qiniu SDK asks (over HTTPS, through TlsFront) which hosts take a bucket's uploads. */
    private static final String QINIU_UC = "uc.qbox.me";

    /**
     * The hosts answer, in the shape the SDK reads: a ttl, and under "up" each of acc, src,
     * old_acc and old_src with its main (and backup) host names. The form post to any of them
     * comes to receiveUpload.
     */
    private static final String UPLOAD_HOSTS = "{\"ttl\":86400,\"up\":{"
            + "\"acc\":{\"main\":[\"upload.qiniup.com\"],\"backup\":[\"upload.qbox.me\"]},"
            + "\"src\":{\"main\":[\"up.qiniup.com\"],\"backup\":[\"up.qbox.me\"]},"
            + "\"old_acc\":{\"main\":[\"upload.qbox.me\"]},"
            + "\"old_src\":{\"main\":[\"up.qbox.me\"]}}}";

    /** The suffixes ImageDisplayer appends to a picture's address: _s60, _ss300, _webp, _webp480, _webpwh320... */
    private static final Pattern PICTURE_SUFFIX = Pattern.compile("_(ss?\\d+|webp(wh)?\\d*)$");
    private static final Pattern MAP_SIZE = Pattern.compile("(?:^|&)size=(\\d+)\\*(\\d+)");
    private static final String MAP_COLOR = "#D8E8C8";

    private final AtomicLong mFileSequence = new AtomicLong();
    private final Map<String, byte[]> mFiles = new ConcurrentHashMap<String, byte[]>();
    private final Map<String, String> mTokens = new ConcurrentHashMap<String, String>();

    void register(Dispatcher dispatcher) {
        dispatcher.common(Hosts.LOGIN, "/upload/getToken", request -> {
            request.requireUid();
            String fileId = "f" + mFileSequence.incrementAndGet() + extension(request.getInt("type"));
            String policy = "{\"scope\":\"standin:" + fileId + "\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
            GetUploadTokenBean bean = new GetUploadTokenBean();
            bean.fileId = fileId;
            bean.token = "standin:" + fileId + ":" + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
            bean.url = "http://" + Hosts.UPLOAD + "/files/" + fileId;
            mTokens.put(bean.token, fileId);
            return bean;
        });

        dispatcher.raw(QINIU_UC, "/v2/query", (exchange, path) -> {
            exchange.getResponseHeaders().set("X-Reqid", "standin");
            Dispatcher.send(exchange, 200, "application/json", UPLOAD_HOSTS.getBytes(StandardCharsets.UTF_8));
        });

        dispatcher.raw(Hosts.STATICMAP, "/staticmap", (exchange, path) -> staticMap(exchange));

        dispatcher.raw(null, "/", this::receiveUpload);

        dispatcher.raw(Hosts.UPLOAD, "/files/*", (exchange, path) -> {
            String fileId = path.substring("/files/".length());
            byte[] data = mFiles.get(fileId);
            if (data == null) {
                fileId = withoutPictureSuffix(fileId);
                data = mFiles.get(fileId);
            }
            if (data == null) {
                Dispatcher.send(exchange, 404, "text/plain", new byte[0]);
            } else {
                Dispatcher.send(exchange, 200, contentType(fileId), "HEAD".equals(exchange.getRequestMethod()) ? new byte[0] : data);
            }
        });
    }

    /** The picture's own name for an address the app made with one of ImageDisplayer's suffixes. */
    static String withoutPictureSuffix(String name) {
        return PICTURE_SUFFIX.matcher(name).replaceFirst("");
    }

    /** A plain placeholder of the asked size=W*H (at most 1024 a side), 210x135 when none is asked. */
    private static void staticMap(HttpExchange exchange) throws IOException {
        int width = 210;
        int height = 135;
        String query = exchange.getRequestURI().getRawQuery();
        Matcher size = MAP_SIZE.matcher(query == null ? "" : query.replace("%2A", "*").replace("%2a", "*"));
        if (size.find()) {
            width = Math.max(1, Math.min(1024, Integer.parseInt(size.group(1))));
            height = Math.max(1, Math.min(1024, Integer.parseInt(size.group(2))));
        }
        ShellFiles.sendFile(exchange, "image/png", ShellFiles.solidPng(width, height, MAP_COLOR));
    }

    private void receiveUpload(HttpExchange exchange, String path) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (!"POST".equals(exchange.getRequestMethod()) || contentType == null || !contentType.contains("boundary=")) {
            Dispatcher.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
        Map<String, byte[]> parts = parseMultipart(ProtoCodec.readAll(exchange.getRequestBody()), boundary);
        String token = text(parts.get("token"));
        String key = text(parts.get("key"));
        byte[] file = parts.get("file");
        if (token == null || !mTokens.containsKey(token) || file == null) {
            exchange.getResponseHeaders().set("X-Reqid", "standin");
            Dispatcher.send(exchange, 401, "application/json", "{\"error\":\"bad token\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (key == null) {
            key = mTokens.get(token);
        }
        mFiles.put(key, file);
        StandInServer.log("stored upload " + key + " (" + file.length + " bytes)");
        // This hash is the file's SHA-1 in lower-case hex, unlike Qiniu, whose upload answer gives
        // its own etag of the file in URL-safe Base64.
        String answer = "{\"hash\":\"" + sha1(file) + "\",\"key\":\"" + key + "\"}";
        exchange.getResponseHeaders().set("X-Reqid", "standin");
        Dispatcher.send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The form's parts by name: each part is its headers, an empty line and its bytes, between
     * lines of "--" and the boundary.
     */
    private static Map<String, byte[]> parseMultipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0 || headersStart > body.length) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt >= 0) {
                String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                int dataStart = headersEnd + 4;
                int dataEnd = next - 2;
                byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
                System.arraycopy(body, dataStart, data, 0, data.length);
                parts.put(name, data);
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String text(byte[] data) {
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    private static String sha1(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Upload types of the app's UploadController: 1 image, 2 voice, 3 video, 9 log. */
    private static String extension(int type) {
        switch (type) {
            case 1:
                return ".jpg";
            case 2:
                return ".mp3";
            case 3:
                return ".mp4";
            default:
                return ".bin";
        }
    }

    private static String contentType(String fileId) {
        if (fileId.endsWith(".jpg")) {
            return "image/jpeg";
        } else if (fileId.endsWith(".mp3")) {
            return "audio/mpeg";
        } else if (fileId.endsWith(".mp4")) {
            return "video/mp4";
        }
        return "application/octet-stream";
    }
}
