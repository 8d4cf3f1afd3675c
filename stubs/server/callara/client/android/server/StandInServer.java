package callara.client.android.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the app's servers, which cannot be had: an HTTP server on 127.0.0.1 that the app
 * reaches as the JVM's HTTP proxy (http.proxyHost and http.proxyPort, which start() sets), so the
 * hosts named in the app stay as they are, with TlsFront as its HTTPS proxy (https.proxyHost and
 * https.proxyPort), and the chat socket, whose host:port the log-in answer carries. Handlers are
 * registered in Endpoints. Tests and the start driver start it in-process.
 */
public final class StandInServer {

    private static StandInServer sInstance;

    private final ServerState mState;
    private final HttpServer mHttpServer;
    private final ExecutorService mExecutor;
    private final ChatServer mChatServer;
    private final TlsFront mTlsFront;

    private StandInServer() throws IOException {
        mState = new ServerState();
        mChatServer = new ChatServer(mState);
        mState.sessionHost = "127.0.0.1:" + mChatServer.getPort();
        Dispatcher dispatcher = new Dispatcher(mState);
        Endpoints.registerAll(dispatcher);
        mHttpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mHttpServer.createContext("/", dispatcher);
        mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "stand-in server");
                thread.setDaemon(true);
                return thread;
            }
        });
        mHttpServer.setExecutor(mExecutor);
        mTlsFront = new TlsFront(getPort(), mExecutor);
    }

    /**
     * Starts the server (once; later calls find it running) and points the JVM's HTTP and HTTPS
     * proxies at it. Returns its port.
     */
    public static synchronized int start() throws IOException {
        if (sInstance == null) {
            StandInServer server = new StandInServer();
            server.mChatServer.start();
            server.mHttpServer.start();
            server.mTlsFront.start();
            sInstance = server;
            log("listening on 127.0.0.1:" + server.getPort() + ", https proxy on 127.0.0.1:" + server.mTlsFront.getPort()
                    + ", chat socket on " + server.mState.sessionHost());
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(sInstance.getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(sInstance.mTlsFront.getPort()));
        return sInstance.getPort();
    }

    public static synchronized void stop() {
        if (sInstance != null) {
            sInstance.mTlsFront.stop();
            sInstance.mHttpServer.stop(0);
            sInstance.mExecutor.shutdownNow();
            sInstance.mChatServer.stop();
            sInstance = null;
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    /**
     * The running server's state, for tests that set up accounts or look at what was stored.
     */
    public static synchronized ServerState state() {
        return sInstance == null ? null : sInstance.mState;
    }

    private int getPort() {
        return mHttpServer.getAddress().getPort();
    }

    static void log(String message) {
        System.out.println("[stand-in server] " + message);
    }
}
