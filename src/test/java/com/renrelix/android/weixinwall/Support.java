/*
 * Shared test helpers: setters for device state on Robolectric shadows (storage, network, the
 * WeChat package, the first run), driving of the main looper (idle, await), and a local HTTP or
 * HTTPS Server that records requests. The Server's handler runs on HttpServer's own threads, which
 * is why the request lists are copy-on-write and can be read from the test thread. proxy() sets
 * JVM-wide system properties that close() clears, so a test that proxies must close its server,
 * for example with try-with-resources, or later tests keep going through it. await polls with
 * sleeps because the app works on other threads and posts its results to the main looper.
 */
package com.renrelix.android.weixinwall;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.renrelix.android.fw2.utils.ActivityHelper;
import com.renrelix.android.weixinwall.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Device state, a local server and waiting, shared by the tests. */
public final class Support {

    /** One request the local server received. */
    public static final class Request {
        /**
         * userAgent1 comes from the header named exactly "User-Agent1".
         */
        public String method, uri, userAgent1, contentType;
        public byte[] body;

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /**
         * Splits on "&" and then at the first "=", decoding both sides. For example, "a=1&b=x%20y"
         * gives {a=1, b=x y}. Every pair must contain "=", and an empty body does not; a repeated
         * key keeps its last value.
         */
        public Map<String, String> form() throws IOException {
            Map<String, String> form = new HashMap<>();
            for (String pair : text().split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
            return form;
        }
    }

    /** A server on 127.0.0.1 that records each request and answers with the given status and body. */
    public static final class Server implements AutoCloseable {
        /**
         * Appended by the server's threads in the order requests arrive.
         */
        public final List<Request> requests = new CopyOnWriteArrayList<>();
        /** The request line of each CONNECT that reached the tunnel to an HTTPS server. */
        public final List<String> tunnelled = new CopyOnWriteArrayList<>();
        private final HttpServer server;
        /**
         * Stays null unless proxy() runs on an HTTPS server.
         */
        private ServerSocket tunnel;

        public Server(int status, byte[] answer) throws IOException {
            // Port 0 lets the system pick a free port, which url() then reads back.
            this(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0), status, answer);
        }

        private Server(HttpServer server, int status, byte[] answer) {
            this.server = server;
            // The single "/" context takes every path and method, and gives all of them the same
            // status and body.
            server.createContext("/", exchange -> {
                Request request = new Request();
                request.method = exchange.getRequestMethod();
                request.uri = exchange.getRequestURI().toString();
                request.userAgent1 = exchange.getRequestHeaders().getFirst("User-Agent1");
                request.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                request.body = readAll(exchange.getRequestBody());
                // The request is recorded before the answer goes out, so a client that has its
                // response will find the request already in the list.
                requests.add(request);
                // A length of 0, from an empty answer, makes HttpExchange send a chunked body
                // rather than declaring no body.
                exchange.sendResponseHeaders(status, answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            });
            server.start();
        }

        public Server(int status, String answer) throws IOException {
            this(status, answer.getBytes(StandardCharsets.UTF_8));
        }

        /** An HTTPS server with the key that surefire gives the tests as their trust store (pom.xml). */
        public static Server secure(int status, String answer) throws Exception {
            // Both trust-store properties must be set. The same PKCS12 file is loaded as the
            // server's key store, so a client that trusts that store accepts this server's
            // certificate.
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                store.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, password);
            SSLContext context = SSLContext.getInstance("TLS");
            // Only key managers are given: the server presents its key and checks no client
            // certificate.
            context.init(keys.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(context));
            return new Server(server, status, answer.getBytes(StandardCharsets.UTF_8));
        }

        public String url(String path) {
            return "http://127.0.0.1:" + server.getAddress().getPort() + path;
        }

        /**
         * Points the app's fixed addresses at this server, through the proxy settings; https ones
         * through a CONNECT tunnel, as a proxy would.
         */
        public void proxy() throws IOException {
            // HTTPS clients send CONNECT to their proxy, so a tunnel socket forwards their bytes
            // to the server. Plain HTTP clients send the whole request to the proxy, and the
            // catch-all handler answers it directly.
            if (server instanceof HttpsServer) {
                tunnel = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
                // The accept loop runs on its own thread until close() closes the tunnel socket
                // and accept throws.
                new Thread(this::tunnel).start();
                System.setProperty("https.proxyHost", "127.0.0.1");
                System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
            } else {
                System.setProperty("http.proxyHost", "127.0.0.1");
                System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
            }
        }

        private void tunnel() {
            try {
                while (true) {
                    Socket client = tunnel.accept();
                    InputStream in = client.getInputStream();
                    StringBuilder head = new StringBuilder();
                    // Reads one byte at a time up to the blank line that ends the CONNECT head, so
                    // no byte beyond the head is taken from the stream before piping starts.
                    for (int c; !head.toString().endsWith("\r\n\r\n") && (c = in.read()) != -1; ) {
                        head.append((char) c);
                    }
                    tunnelled.add(head.substring(0, head.indexOf("\r\n")));
                    // After this reply the client starts TLS, and its bytes flow through
                    // unchanged.
                    client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                    Socket target = new Socket("127.0.0.1", server.getAddress().getPort());
                    // One pipe for each direction, each on its own thread. Whichever ends first
                    // closes both sockets, which ends the other.
                    pipe(in, target.getOutputStream(), client, target);
                    pipe(target.getInputStream(), client.getOutputStream(), client, target);
                }
            } catch (IOException closed) {
                // the tunnel's socket closed with the server
            }
        }

        private static void pipe(InputStream in, OutputStream out, Socket... ends) {
            new Thread(() -> {
                try {
                    in.transferTo(out);
                } catch (IOException ignored) {
                    // the other end closed
                }
                for (Socket end : ends) {
                    try {
                        end.close();
                    } catch (IOException ignored) {
                        // already closed
                    }
                }
            }).start();
        }

        @Override
        public void close() throws IOException {
            // Clears both schemes whether or not proxy() set them.
            for (String scheme : new String[] {"http", "https"}) {
                System.clearProperty(scheme + ".proxyHost");
                System.clearProperty(scheme + ".proxyPort");
            }
            if (tunnel != null) {
                tunnel.close();
            }
            // A delay of 0 stops the server without waiting for open exchanges.
            server.stop(0);
        }
    }

    private Support() {
    }

    /**
     * Copies in 4096-byte chunks until end of stream and leaves the stream open.
     */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** AsyncTasks run at once on the calling thread. */
    public static void runTasksInline() {
        // Every AsyncTask then runs on the caller's thread before execute returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A connected Wi-Fi network, or none. */
    public static void network(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the app sees as no connection.
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    public static void mountStorage() {
        // Without this, downloads end in the missing-card toast, as PictureTest shows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    public static void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        // Makes the package manager report com.tencent.mm as installed, so the app's checks find
        // WeChat.
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** MainActivity started after the first run. */
    public static MainActivity startMain() {
        // Cleared before the build, so the activity does not redirect to help and finish.
        ActivityHelper.setIsFirstRun(false);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static void idle() {
        // Runs every task posted to the main looper so far.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as the app's threads finish their work. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before any sleep, so one that already holds returns at once.
        // Otherwise it waits at most 500 rounds of 20 ms, about 10 s, before failing with "timed
        // out".
        for (int tries = 0; !condition.getAsBoolean(); tries++) {
            assertTrue("timed out", tries < 500);
            Thread.sleep(20);
            idle();
        }
    }
}
