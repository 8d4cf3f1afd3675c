/*
 * Serves cached media through a local HTTP proxy. The constructor binds a loopback socket on a
 * free port and starts a daemon thread that accepts connections, giving each one its own thread
 * running serve. serve reads the target URL from the request path, forwards any Range header, and
 * copies the upstream status and a few headers back to the player. It then streams the body to the
 * player and, for a full 200 answer, also writes a temp file in the cache directory. The temp file
 * is renamed to the URL's cache name only when the byte count matches Content-Length, so
 * getCachedFile sees only whole files.
 */
package callara.client.android.videocache;

import android.content.Context;

import callara.client.android.utils.code.MD5;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Keeps video and voice files fetched over HTTP in a cache directory, each under the MD5 of its
 * URL. A player given getProxyUrl reads from a server on 127.0.0.1 that fetches the original URL
 * and writes the cache file as it streams; the file gets its final name only once it is whole.
 */
public class HttpProxyCacheServer {

    /**
     * Both finished files and in-progress .tmp files are kept here.
     */
    private final File mCacheDir;
    /**
     * Null when binding failed; getProxyUrl then returns the original URL.
     */
    private ServerSocket mServerSocket;

    public HttpProxyCacheServer(Context context) {
        mCacheDir = new File(context.getCacheDir(), "video-cache");
        mCacheDir.mkdirs();
        try {
            mServerSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The loop ends only when accept throws, for example when the socket is
                    // closed. Each client runs on its own thread, so a long stream does not block
                    // new requests.
                    while (true) {
                        try {
                            final Socket socket = mServerSocket.accept();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    serve(socket);
                                }
                            }, "HttpProxyCacheServer-client").start();
                        } catch (IOException e) {
                            return;
                        }
                    }
                }
            }, "HttpProxyCacheServer");
            // A daemon thread does not keep the process alive.
            thread.setDaemon(true);
            thread.start();
        } catch (IOException e) {
            // With no socket, no thread is running and getProxyUrl bypasses the proxy.
            mServerSocket = null;
        }
    }

    /**
     * Where the url's file is kept, whether it is there yet or not.
     */
    public File getCacheFile(String url) {
        // The name is MD5.md5 of the full URL, so equal URLs share one file and different query
        // strings give different files.
        return new File(mCacheDir, MD5.md5(url));
    }

    /**
     * The url's complete cached file, or null when it is not cached.
     */
    public File getCachedFile(String url) {
        File file = getCacheFile(url);
        // Only a finished download carries this name, because partial downloads use a separate
        // temp name; the file existing therefore means it is complete.
        return file.exists() ? file : null;
    }

    /**
     * A URL on the local server that streams the url and fills its cache file; the url itself when
     * the server could not start.
     */
    public String getProxyUrl(String url) {
        if (mServerSocket == null) {
            return url;
        }
        try {
            return "http://127.0.0.1:" + mServerSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return url;
        }
    }

    /**
     * Handles one proxied request from start to close; every resource is released in finally,
     * whatever happens.
     */
    private void serve(Socket socket) {
        HttpURLConnection connection = null;
        File tmpFile = null;
        OutputStream cacheOut = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            // The request line looks like GET /<encoded url> HTTP/1.1, and its second token, minus
            // the leading slash, is decoded to the original URL. A missing line or token throws
            // and ends in the catch.
            String url = URLDecoder.decode(reader.readLine().split(" ")[1].substring(1), "UTF-8");
            String range = null;
            // Headers are read up to the blank line. Only Range is kept, matched
            // case-insensitively with Locale.US, and its value after the "range:" prefix is
            // trimmed.
            for (String line = reader.readLine(); line != null && line.length() > 0; line = reader.readLine()) {
                if (line.toLowerCase(Locale.US).startsWith("range:")) {
                    range = line.substring(6).trim();
                }
            }

            connection = (HttpURLConnection) new URL(url).openConnection();
            if (range != null) {
                // Passing Range upstream lets players seek; those answers are usually 206, and
                // they are not cached.
                connection.setRequestProperty("Range", range);
            }
            // getResponseCode sends the request; the upstream status and message are relayed
            // unchanged, error codes included.
            int code = connection.getResponseCode();
            StringBuilder head = new StringBuilder("HTTP/1.1 " + code + " " + connection.getResponseMessage() + "\r\n");
            // Only these four headers are copied, which is enough for the player to see the type,
            // length and range details.
            for (String name : new String[]{"Content-Type", "Content-Length", "Content-Range", "Accept-Ranges"}) {
                String value = connection.getHeaderField(name);
                if (value != null) {
                    head.append(name).append(": ").append(value).append("\r\n");
                }
            }
            // Connection: close matches the socket being closed after this one response.
            head.append("Connection: close\r\n\r\n");
            OutputStream out = socket.getOutputStream();
            out.write(head.toString().getBytes("UTF-8"));

            // Only a whole answer fills the cache; a range is just passed through.
            InputStream in = connection.getInputStream();
            File cacheFile = getCacheFile(url);
            if (code == HttpURLConnection.HTTP_OK) {
                // A uniquely named temp file lets several requests for one URL download at the
                // same time without writing into each other's file or the final one.
                tmpFile = File.createTempFile(cacheFile.getName(), ".tmp", mCacheDir);
                cacheOut = new FileOutputStream(tmpFile);
            }
            byte[] buffer = new byte[8192];
            long total = 0;
            // Each chunk goes to the player first and then to the cache. A player disconnect
            // therefore throws on the socket write and abandons the cache file too.
            for (int count = in.read(buffer); count != -1; count = in.read(buffer)) {
                out.write(buffer, 0, count);
                if (cacheOut != null) {
                    cacheOut.write(buffer, 0, count);
                }
                total += count;
            }
            out.flush();
            if (cacheOut != null) {
                cacheOut.close();
                cacheOut = null;
                // getContentLength is -1 when the length is unknown, and a complete stream is then
                // accepted. Otherwise the counts must match: with Content-Length 1000, reading
                // 1000 bytes renames the file, while 900 bytes leaves the temp file to be deleted.
                int length = connection.getContentLength();
                if (length < 0 || total == length) {
                    // An existing file is removed first, since renameTo may not replace a target
                    // that exists.
                    cacheFile.delete();
                    tmpFile.renameTo(cacheFile);
                }
            }
        } catch (Exception e) {
            // The player gets a closed connection; a half-written file is dropped below.
        } finally {
            if (cacheOut != null) {
                try {
                    cacheOut.close();
                } catch (IOException e) {
                }
            }
            // After a successful rename this path no longer exists, so this only removes temp
            // files left by failed or short downloads.
            if (tmpFile != null) {
                tmpFile.delete();
            }
            if (connection != null) {
                connection.disconnect();
            }
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }
}
