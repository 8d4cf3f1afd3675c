/*
 * Starts a local HTTP server with the JDK's com.sun.net.httpserver, serving nine fixed bytes. The
 * test reads them through HttpProxyCacheServer's proxy URL and then checks the bytes and the cache
 * file that appears afterwards. The origin server is started before each test and stopped after
 * it, so each test gets a fresh port.
 */
package callara.client.android.videocache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpProxyCacheServerTest {

    private static final byte[] VOICE = {1, 2, 3, 4, 5, 6, 7, 8, 9};

    private HttpServer mOrigin;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        mOrigin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mOrigin.createContext("/voice.amr", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Declaring the exact length sends a Content-Length header instead of chunked
                // encoding.
                exchange.sendResponseHeaders(200, VOICE.length);
                OutputStream body = exchange.getResponseBody();
                body.write(VOICE);
                body.close();
            }
        });
        mOrigin.start();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        mOrigin.stop(0);
    }

    @Test
    public void proxyUrlStreamsTheOriginalAndFillsTheCache() throws Exception {
        HttpProxyCacheServer server = new HttpProxyCacheServer(RuntimeEnvironment.getApplication());
        String url = "http://127.0.0.1:" + mOrigin.getAddress().getPort() + "/voice.amr";
        // Nothing is cached before the first request.
        assertNull(server.getCachedFile(url));

        String proxyUrl = server.getProxyUrl(url);
        // The proxy URL differs from the original, so the request goes through the local proxy
        // rather than straight to the origin.
        assertNotEquals(url, proxyUrl);
        HttpURLConnection connection = (HttpURLConnection) new URL(proxyUrl).openConnection();
        InputStream in = connection.getInputStream();
        assertArrayEquals(VOICE, IOUtils.toByteArray(in));
        in.close();

        // The cache file is renamed into place just after the last byte is sent.
        File cached = null;
        // Polls up to 100 times at 20 ms, about 2 s in all, because the file is renamed into place
        // only after the client has read every byte.
        for (int i = 0; i < 100 && cached == null; i++) {
            cached = server.getCachedFile(url);
            if (cached == null) {
                Thread.sleep(20);
            }
        }
        assertNotNull(cached);
        assertArrayEquals(VOICE, Files.readAllBytes(cached.toPath()));
    }
}
