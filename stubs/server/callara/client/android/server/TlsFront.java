package callara.client.android.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Enumeration;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the HTTPS side of the hosts that the app and its SDKs reach (the app's log-in, web,
 * store and shop hosts, the Qiniu upload hosts, Sina's API): the JVM's HTTPS proxy (https.proxyHost
 * and https.proxyPort). It answers each CONNECT, ends the TLS itself with a certificate made for
 * those hosts, which only this JVM trusts, and relays the decrypted requests to the stand-in's HTTP
 * server, which routes them by their Host header.
 */
final class TlsFront {

    /**
     * The hosts of the certificate: the app's log-in, web, store and shop hosts, Qiniu's uc, upload
     * and log hosts, and Sina's API.
     */
    private static final String NAMES = "SAN=dns:" + Hosts.LOGIN + ",dns:" + Hosts.WEB + ",dns:" + Hosts.STORE + ",dns:" + Hosts.SHOP
            + ",dns:uc.qbox.me,dns:*.qbox.me,dns:*.qiniup.com,dns:*.qiniu.com,"
            + "dns:*.qiniucs.com,dns:api.weibo.com";
    private static final String ALIAS = "standin";
    private static final char[] PASSWORD = "standin".toCharArray();

    private final int mHttpPort;
    private final ExecutorService mExecutor;
    private final KeyManager[] mKeyManagers;
    private final ServerSocket mServerSocket;

    TlsFront(int httpPort, ExecutorService executor) throws IOException {
        mHttpPort = httpPort;
        mExecutor = executor;
        mKeyManagers = keyManagers();
        mServerSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    int getPort() {
        return mServerSocket.getLocalPort();
    }

    void start() {
        mExecutor.execute(() -> {
            while (!mServerSocket.isClosed()) {
                try {
                    Socket client = mServerSocket.accept();
                    mExecutor.execute(() -> serve(client));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    void stop() {
        try {
            mServerSocket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /**
     * One proxy connection: "CONNECT host:port", then TLS as that host, then the requests in it,
     * relayed both ways to the HTTP server.
     */
    private void serve(Socket client) {
        try {
            String head = readHead(client.getInputStream());
            if (!head.startsWith("CONNECT ")) {
                client.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                client.close();
                return;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            client.getOutputStream().flush();
            SSLSocket tls = (SSLSocket) serverContext().getSocketFactory().createSocket(client, client.getInetAddress().getHostAddress(), client.getPort(), true);
            tls.setUseClientMode(false);
            tls.startHandshake();
            Socket upstream = new Socket(InetAddress.getLoopbackAddress(), mHttpPort);
            mExecutor.execute(() -> relay(upstream, tls));
            relay(tls, upstream);
        } catch (IOException e) {
            StandInServer.log("https connection failed: " + e);
            closeQuietly(client);
        }
    }

    /**
     * Copies from one socket to the other until either ends, then closes both.
     */
    private static void relay(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) >= 0) {
                out.write(buffer, 0, count);
                out.flush();
            }
        } catch (IOException e) {
            // the other side closed
        } finally {
            closeQuietly(from);
            closeQuietly(to);
        }
    }

    /**
     * The proxy request's head, read byte by byte so that nothing of the TLS handshake after it
     * is taken; returns its first line.
     */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int matched = 0;
        int b;
        while (matched < 4 && (b = in.read()) >= 0) {
            head.write(b);
            matched = (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
        }
        String text = head.toString("ISO-8859-1");
        int end = text.indexOf("\r\n");
        return end < 0 ? text : text.substring(0, end);
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /**
     * The server side's TLS context for one connection, from the security providers in force when
     * it comes: the server may start before Robolectric puts Conscrypt first, and the JDK's own TLS,
     * first used after that, fails to start (its EC curves are then asked of Conscrypt).
     */
    private SSLContext serverContext() throws IOException {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(mKeyManagers, null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /**
     * The server's key. The first call in this JVM makes the key and certificate with the JDK's
     * keytool under target/standin-tls (a folder for each JVM, as test classes run side by side),
     * and makes this JVM trust the certificate besides the JDK's
     * own authorities: a trust store of both becomes javax.net.ssl.trustStore (which OkHttp's
     * platform trust manager reads when a client is built) and the default SSLContext and
     * HttpsURLConnection socket factory trust it too.
     */
    private static synchronized KeyManager[] keyManagers() throws IOException {
        File dir = new File("target/standin-tls/" + ProcessHandle.current().pid()).getAbsoluteFile();
        File keyStoreFile = new File(dir, "standin.p12");
        File trustStoreFile = new File(dir, "truststore.p12");
        try {
            if (!trustStoreFile.getPath().equals(System.getProperty("javax.net.ssl.trustStore"))) {
                dir.mkdirs();
                keyStoreFile.delete();
                trustStoreFile.delete();
                makeKey(keyStoreFile);
                trust(load(keyStoreFile), trustStoreFile);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(load(keyStoreFile), PASSWORD);
            return keyManagers.getKeyManagers();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static void makeKey(File keyStoreFile) throws IOException {
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "30", "-dname", "CN=stand-in server", "-ext", NAMES, "-storetype", "PKCS12",
                "-keystore", keyStoreFile.getPath(), "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        String output = new String(ProtoCodec.readAll(process.getInputStream()), StandardCharsets.UTF_8);
        try {
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    private static void trust(KeyStore keyStore, File trustStoreFile) throws IOException, GeneralSecurityException {
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        KeyStore jdkAuthorities = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(System.getProperty("java.home") + "/lib/security/cacerts")) {
            jdkAuthorities.load(in, "changeit".toCharArray());
        }
        for (Enumeration<String> aliases = jdkAuthorities.aliases(); aliases.hasMoreElements(); ) {
            String alias = aliases.nextElement();
            if (jdkAuthorities.isCertificateEntry(alias)) {
                trustStore.setCertificateEntry(alias, jdkAuthorities.getCertificate(alias));
            }
        }
        trustStore.setCertificateEntry(ALIAS, keyStore.getCertificate(ALIAS));
        try (OutputStream out = new FileOutputStream(trustStoreFile)) {
            trustStore.store(out, PASSWORD);
        }
        System.setProperty("javax.net.ssl.trustStore", trustStoreFile.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trustStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trustManagers.getTrustManagers(), null);
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    private static KeyStore load(File file) throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keyStore.load(in, PASSWORD);
        }
        return keyStore;
    }
}
