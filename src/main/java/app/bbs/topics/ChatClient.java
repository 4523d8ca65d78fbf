package app.bbs.topics;

import org.json.JSONObject;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;
import java.util.function.BiConsumer;
import java.util.function.IntConsumer;

/**
 * The chat room's socket.io connection behind MyApp's chat members: it joins under the community
 * nick, and passes the participant count and the others' messages to the listeners.
 */
public class ChatClient {
    public static final String CHAT_URL = "https://bbs.example";
    public static int participants;
    public IntConsumer countChangeListener;
    public BiConsumer<String, String> newMessageListener;
    private Socket socket;

    public Socket connect(String nick) {
        if (socket == null) {
            try {
                socket = IO.socket(CHAT_URL);
            } catch (URISyntaxException e) {
                throw new IllegalStateException(e);
            }
            socket.on(Socket.EVENT_CONNECT, args -> socket.emit("add user", nick));
            for (String event : new String[]{"login", "user joined", "user left"})
                socket.on(event, args -> {
                    participants = ((JSONObject) args[0]).optInt("numUsers");
                    if (countChangeListener != null) countChangeListener.accept(participants);
                });
            socket.on("new message", args -> {
                JSONObject data = (JSONObject) args[0];
                if (newMessageListener != null)
                    newMessageListener.accept(data.optString("username"), data.optString("message"));
            });
            socket.connect();
        }
        return socket;
    }
}
