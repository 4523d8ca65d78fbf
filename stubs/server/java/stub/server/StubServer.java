// A stand-in server for every remote host the app calls, run on this machine as an HTTP proxy.
//
// start() opens a loopback port once per JVM and points the JVM's standard proxy properties
// (http.proxyHost/Port, https.proxyHost/Port) and trust store (javax.net.ssl.trustStore*) at it,
// so the app keeps its URLs: plain HTTP arrives as absolute-URI requests, HTTPS as CONNECT host:443,
// answered inside TLS with the test certificate that stubs/server/make-cert.sh makes at build
// time (system property stub.certs, default target/stub-certs). Each request goes to the handler
// of its host (see routes()); unknown hosts and paths get 404. Answers are computed from the
// request, the data files in stubs/data (Data) and the server's in-memory state (State).
//
// Tests read and seed that state over HTTP, through the proxy, at http://stub.local/_state/NAME
// (see State), which works whatever class loader a test runs in. Robolectric may load this class
// again in another sandbox: the JVM-global system property stub.server.port then tells start()
// that the server already runs, and it just returns that port.
//
// System properties read: stub.certs (certificate folder), stub.data (data folder, default
// stubs/data), stub.server.log=true (print each request to stderr).
// Manual run (after make-cert.sh): java -Dstub.certs=DIR -cp CLASSES stub.server.StubServer [port]
package stub.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class StubServer {
    public static final String PORT_PROPERTY = "stub.server.port";
    /** Password of both files that make-cert.sh writes. */
    static final String PASSWORD = "stubpass";

    private static final Map<String, Handler> ROUTES = new HashMap<>();
    private static SSLSocketFactory tls;
    private static KeyManager[] keyManagers;
    /** Conscrypt, which Robolectric installs, when this JVM can load it; null otherwise. */
    private static Provider conscrypt;

    private StubServer() {
    }

    /** Every host and its handler. A new host family: one handler file and one line here. */
    private static void routes() {
        route(new Backend(), "service.example", "app-site.example", "app-server.example", "portal.example",
                "app-host.example", "invite-host.example", "updates.example");
        route(new AppConfig(), "api.example", "appconfig.example");
        route(new Portal(), "w.portal.example", "examplesite.example");
        route(new Hanyu(), "hanyu.baidu.com");
        route(new Baike(), "baike.baidu.com");
        route(new BaiduSearch(), "www.baidu.com");
        route(new ChinaNews(), "www.chinanews.com");
        route(new AiQuery(), "ai-query.example");
        route(new Fanyi(), "fanyi-api.baidu.com");
        route(new Media(), "radio.example", "media.example");
        route(new Forum(), "bbs.example", "forum.example");
        route(new State(), "stub.local");
    }

    private static void route(Handler handler, String... hosts) {
        for (String host : hosts) ROUTES.put(host, handler);
    }

    /** Starts the server once per JVM (port 0 = any free port) and returns its port. */
    public static synchronized int start() {
        return start(0);
    }

    private static int start(int wantedPort) {
        // System properties are one object for the whole JVM, whatever loaded this class.
        synchronized (System.getProperties()) {
            String running = System.getProperty(PORT_PROPERTY);
            if (running != null) return Integer.parseInt(running);
            try {
                Path certs = Paths.get(System.getProperty("stub.certs", "target/stub-certs")).toAbsolutePath();
                Path keys = certs.resolve("stub-server.p12");
                Path trust = certs.resolve("stub-trust.p12");
                if (!Files.isRegularFile(keys) || !Files.isRegularFile(trust)) {
                    throw new IllegalStateException("no test certificate in " + certs
                            + ": run bash stubs/server/make-cert.sh " + certs);
                }
                KeyStore store = KeyStore.getInstance("PKCS12");
                try (InputStream in = Files.newInputStream(keys)) {
                    store.load(in, PASSWORD.toCharArray());
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(store, PASSWORD.toCharArray());
                keyManagers = kmf.getKeyManagers();
                conscrypt = conscrypt();
                if (conscrypt == null) {
                    SSLContext context = SSLContext.getInstance("TLS");
                    context.init(keyManagers, null, null);
                    tls = context.getSocketFactory();
                }
                routes();
                AdbDaemon.start();

                ServerSocket server = new ServerSocket();
                server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), wantedPort), 50);
                int port = server.getLocalPort();
                Thread acceptor = new Thread(() -> accept(server), "stub-server");
                acceptor.setDaemon(true);
                acceptor.start();

                String p = String.valueOf(port);
                System.setProperty("http.proxyHost", "127.0.0.1");
                System.setProperty("http.proxyPort", p);
                System.setProperty("https.proxyHost", "127.0.0.1");
                System.setProperty("https.proxyPort", p);
                System.setProperty("javax.net.ssl.trustStore", trust.toString());
                System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
                System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
                System.setProperty(PORT_PROPERTY, p);
                return port;
            } catch (IOException | java.security.GeneralSecurityException e) {
                throw new IllegalStateException("stub server failed to start", e);
            }
        }
    }

    /** Starts the server (optional first argument: the port) and blocks. */
    public static void main(String[] args) throws InterruptedException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stub server: proxy on 127.0.0.1:" + port + ", trust store "
                + System.getProperty("javax.net.ssl.trustStore"));
        Thread.currentThread().join();
    }

    private static void accept(ServerSocket server) {
        while (true) {
            try {
                Socket socket = server.accept();
                Thread t = new Thread(() -> serve(socket), "stub-server-connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** One connection: one request (inside a TLS tunnel for CONNECT), one answer, then close. */
    private static void serve(Socket socket) {
        // Each connection carries exactly one request and is then closed, where HTTP/1.1 would
        // otherwise keep it open for more. Clients know to reconnect because every answer sends
        // "Connection: close", and a CONNECT tunnel likewise serves a single request inside TLS.
        try (Socket s = socket) {
            s.setSoTimeout(30_000);
            BufferedInputStream in = new BufferedInputStream(s.getInputStream());
            Request r = Request.read(in, null);
            if (r == null) return;
            if (!r.method.equals("CONNECT")) {
                answer(r).write(s.getOutputStream(), !r.method.equals("HEAD"));
                return;
            }
            s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
            s.getOutputStream().flush();
            // Bytes the client may already have sent stay in the buffer: hand them to TLS.
            byte[] early = conscrypt != null ? new byte[0] : in.readNBytes(in.available());
            try (Socket secure = secure(s, early)) {
                Request inner = Request.read(new BufferedInputStream(secure.getInputStream()), r.host);
                if (inner == null) return;
                answer(inner).write(secure.getOutputStream(), !inner.method.equals("HEAD"));
            }
        } catch (IOException e) {
            if (Boolean.getBoolean("stub.server.log")) System.err.println("stub server: " + e);
        }
    }

    /**
     * The server side of the TLS tunnel. Robolectric puts Conscrypt first among the JVM's security
     * providers (and takes it out and in again around each test), and then the JDK's own TLS classes
     * fail to start (their EC setup asks Conscrypt for curves it lacks), so Conscrypt serves the
     * tunnel whenever this JVM can load it, whether or not it is installed just now. Conscrypt reads the
     * socket itself (no early bytes): clients send nothing before the 200 answer, so the buffer holds
     * none of their TLS bytes, while the socket may already hold their first handshake message.
     */
    private static Socket secure(Socket s, byte[] early) throws IOException {
        if (conscrypt == null) return tls.createSocket(s, new ByteArrayInputStream(early), true);
        try {
            SSLContext context = SSLContext.getInstance("TLS", conscrypt);
            context.init(keyManagers, null, null);
            SSLSocket secure = (SSLSocket) context.getSocketFactory().createSocket(s, null, s.getPort(), true);
            secure.setUseClientMode(false);
            return secure;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static Provider conscrypt() {
        try {
            return (Provider) Class.forName("org.conscrypt.Conscrypt").getMethod("newProvider").invoke(null);
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }

    static Response answer(Request r) {
        Response response;
        try {
            Handler handler = ROUTES.get(r.host);
            response = handler == null ? null : handler.handle(r);
            if (response == null) response = Response.notFound(r);
        } catch (Exception e) {
            e.printStackTrace();
            response = Response.text(500, "stub server error: " + e);
        }
        if (Boolean.getBoolean("stub.server.log")) {
            System.err.println("stub server: " + r.method + " " + r.host + r.path
                    + (r.rawQuery.isEmpty() ? "" : "?" + r.rawQuery) + " -> " + response.status);
        }
        return response;
    }
}
