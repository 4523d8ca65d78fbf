// Part of the stand-in server for the app's remote hosts: the community chat room, a socket.io
// server (netty-socketio) on a loopback port of its own, started on first use. Forum hands it
// bbs.example's /socket.io/ requests. It offers long polling only (no upgrade), so every exchange
// is a plain HTTP request that the proxy passes on. Events, as the app's MyApp uses them:
//   in:  "add user" (nick), "new message" (text)
//   out: "login" {numUsers} to the one who joined, "user joined" / "user left" {username,
//        numUsers} and "new message" {username, message} to everyone else.
package stub.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class Chat {
    private static final Map<UUID, String> NICKS = new ConcurrentHashMap<>();
    private static int port;

    private Chat() {
    }

    /** Passes one socket.io request on to the chat server and gives back its answer. */
    static Response forward(Request r) throws IOException {
        URL url = new URL("http://127.0.0.1:" + port() + r.path + (r.rawQuery.isEmpty() ? "" : "?" + r.rawQuery));
        HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        c.setRequestMethod(r.method);
        c.setReadTimeout(60_000);
        if (r.header("content-type") != null) c.setRequestProperty("Content-Type", r.header("content-type"));
        if (r.body.length > 0) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(r.body);
            }
        }
        int status = c.getResponseCode();
        InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
        byte[] body = in == null ? new byte[0] : in.readAllBytes();
        String type = c.getContentType();
        return new Response(status, type == null ? "text/plain; charset=utf-8" : type, body);
    }

    private static synchronized int port() throws IOException {
        if (port != 0) return port;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            config.setPort(free.getLocalPort());
        }
        config.setTransports(Transport.POLLING);
        // The app's client reads with a 10 s timeout: pongs end each long poll well before.
        config.setPingInterval(2_000);
        config.setPingTimeout(8_000);
        SocketIOServer server = new SocketIOServer(config);
        // This differs from the socket.io chat demo, whose event names these follow, in two ways.
        // A second "add user" from the same client is not ignored: it replaces the nick and sends
        // login and "user joined" again. The demo's "typing" and "stop typing" events are never
        // relayed.
        server.addEventListener("add user", String.class, (client, nick, ack) -> {
            NICKS.put(client.getSessionId(), nick);
            client.sendEvent("login", count(null));
            server.getBroadcastOperations().sendEvent("user joined", client, count(nick));
        });
        server.addEventListener("new message", String.class, (client, text, ack) -> {
            Map<String, Object> message = new LinkedHashMap<>();
            message.put("username", NICKS.getOrDefault(client.getSessionId(), ""));
            message.put("message", text);
            server.getBroadcastOperations().sendEvent("new message", client, message);
        });
        server.addDisconnectListener(client -> {
            String nick = NICKS.remove(client.getSessionId());
            if (nick != null) server.getBroadcastOperations().sendEvent("user left", client, count(nick));
        });
        server.start();
        port = config.getPort();
        return port;
    }

    private static Map<String, Object> count(String nick) {
        Map<String, Object> json = new LinkedHashMap<>();
        if (nick != null) json.put("username", nick);
        json.put("numUsers", NICKS.size());
        return json;
    }
}
