// Part of the stand-in server: stands in for the watch's own adb daemon (adbd listening on TCP),
// which com.norvolix.install.wearableshell.AdbShell connects to. StubServer.start() starts it on
// loopback port 5555, the one ConnectActivity names (localhost:5555).
// It speaks the adb transport protocol (24-byte little-endian headers; CNXN, AUTH, OPEN, OKAY,
// WRTE, CLSE):
//  - AUTH: sends a random token; a signature made with a key it already knows gets CNXN, otherwise
//    it asks again and takes the public key the client then offers, as a user tapping "allow"
//    would (state list adb_keys: name).
//  - services "shell:CMD" and "exec:CMD": "pm install -S N" reads N bytes; a zip (an APK is one) is
//    installed as /data/app/appK.apk (state list adb_installs: file, size, entries) and answered
//    "Success", anything else "Failure [INSTALL_PARSE_FAILED_NOT_APK]"; "echo ..." echoes; "ls"
//    lists the installed files; any other command answers "CMD: not found".
package stub.server;

import com.tananaev.adblib.AdbCrypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class AdbDaemon {
    public static final String PORT_PROPERTY = "stub.adb.port";
    static final int PORT = 5555;
    static final int CNXN = 0x4e584e43, AUTH = 0x48545541, OPEN = 0x4e45504f, OKAY = 0x59414b4f,
            WRTE = 0x45545257, CLSE = 0x45534c43;
    static final int MAX_DATA = 4096;

    private final Socket socket;
    private OutputStream out;
    /** Open streams by this side's id: [client id, bytes still expected by pm install]. */
    private final Map<Integer, long[]> streams = new HashMap<>();
    private final Map<Integer, ByteArrayOutputStream> uploads = new HashMap<>();
    private int nextId = 1;

    private AdbDaemon(Socket socket) {
        this.socket = socket;
    }

    /** Starts the daemon once per JVM and returns its port. */
    public static int start() {
        synchronized (System.getProperties()) {
            String running = System.getProperty(PORT_PROPERTY);
            if (running != null) return Integer.parseInt(running);
            try {
                ServerSocket server = new ServerSocket();
                server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 10);
                Thread acceptor = new Thread(() -> {
                    while (true) {
                        try {
                            Socket s = server.accept();
                            Thread t = new Thread(() -> new AdbDaemon(s).serve(), "stub-adbd-connection");
                            t.setDaemon(true);
                            t.start();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, "stub-adbd");
                acceptor.setDaemon(true);
                acceptor.start();
                System.setProperty(PORT_PROPERTY, String.valueOf(server.getLocalPort()));
                return server.getLocalPort();
            } catch (IOException e) {
                throw new IllegalStateException("stub adb daemon failed to start", e);
            }
        }
    }

    private void serve() {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            out = s.getOutputStream();
            byte[] token = new byte[20];
            while (true) {
                ByteBuffer h = ByteBuffer.wrap(readFully(in, 24)).order(ByteOrder.LITTLE_ENDIAN);
                int command = h.getInt(), arg0 = h.getInt(), arg1 = h.getInt(), length = h.getInt();
                byte[] data = readFully(in, length);
                if (command == CNXN || (command == AUTH && arg0 == 2 && !knows(token, data))) {
                    new SecureRandom().nextBytes(token);
                    send(AUTH, 1, 0, token);
                } else if (command == AUTH) {
                    if (arg0 == 3) {
                        String key = new String(data, StandardCharsets.UTF_8).replace("\0", "").trim();
                        State.add("adb_keys", "key", key.split(" ")[0], "name", key.contains(" ") ? key.split(" ", 2)[1] : "");
                    }
                    // The banner here carries only ro.product.name, while a device's adbd also
                    // lists its model, device name and features.
                    send(CNXN, 0x01000000, MAX_DATA, "device::ro.product.name=stub;\0".getBytes(StandardCharsets.UTF_8));
                } else if (command == OPEN) {
                    open(arg0, new String(data, StandardCharsets.UTF_8).replace("\0", ""));
                } else if (command == WRTE) {
                    write(arg1, data);
                } else if (command == CLSE && streams.remove(arg1) != null) {
                    send(CLSE, arg1, arg0, new byte[0]);
                }
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    /** True if the signature is the token signed with a key accepted before. */
    private static boolean knows(byte[] token, byte[] signature) {
        ByteArrayOutputStream padded = new ByteArrayOutputStream();
        padded.writeBytes(AdbCrypto.SIGNATURE_PADDING);
        padded.writeBytes(token);
        BigInteger expected = new BigInteger(1, padded.toByteArray());
        for (Map<String, String> record : State.list("adb_keys")) {
            // Android's RSA public key struct: word count, n0inv, n (little endian), rr, exponent.
            ByteBuffer b = ByteBuffer.wrap(Base64.getDecoder().decode(record.get("key"))).order(ByteOrder.LITTLE_ENDIAN);
            int words = b.getInt();
            b.getInt();
            byte[] modulus = new byte[words * 4];
            for (int i = modulus.length - 1; i >= 0; i--) modulus[i] = b.get();
            b.position(b.position() + words * 4);
            BigInteger exponent = BigInteger.valueOf(b.getInt());
            if (new BigInteger(1, signature).modPow(exponent, new BigInteger(1, modulus)).equals(expected)) return true;
        }
        return false;
    }

    private void open(int clientId, String service) throws IOException {
        int id = nextId++;
        streams.put(id, new long[] {clientId, -1});
        // A device answers over the network some milliseconds later. adblib's open() starts waiting
        // for this OKAY only after it has sent OPEN, and misses one that comes before (it then
        // waits for ever), so the stand-in waits a little too.
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        send(OKAY, id, clientId, new byte[0]);
        // Only the shell: and exec: prefixes are stripped, so any other service, such as sync:, is
        // run as a command and answered "sync:: not found", where a device would open that
        // service.
        String command = service.replaceFirst("^(shell|exec):", "").trim();
        Matcher install = Pattern.compile("^pm install .*-S (\\d+)\\s*$").matcher(command);
        if (install.find()) {
            streams.get(id)[1] = Long.parseLong(install.group(1));
            uploads.put(id, new ByteArrayOutputStream());
            if (streams.get(id)[1] == 0) write(id, new byte[0]);
        } else {
            answer(id, run(command));
        }
    }

    private void write(int id, byte[] data) throws IOException {
        long[] stream = streams.get(id);
        if (stream == null) return;
        send(OKAY, id, (int) stream[0], new byte[0]);
        ByteArrayOutputStream upload = uploads.get(id);
        if (upload == null) return;
        upload.writeBytes(data);
        if (upload.size() < stream[1]) return;
        uploads.remove(id);
        answer(id, install(upload.toByteArray()));
    }

    private static String install(byte[] apk) {
        List<String> entries = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(apk))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) entries.add(e.getName());
        } catch (IOException e) {
            entries.clear();
        }
        if (entries.isEmpty()) return "Failure [INSTALL_PARSE_FAILED_NOT_APK]\n";
        String file = "/data/app/app" + (State.list("adb_installs").size() + 1) + ".apk";
        State.add("adb_installs", "file", file, "size", String.valueOf(apk.length), "entries", String.join(",", entries));
        return "Success\n";
    }

    private static String run(String command) {
        // The text after "echo" comes back as written, quotes and variables included, so "echo
        // 'hi'" answers 'hi' with its quotes, unlike a device shell.
        if (command.equals("echo") || command.startsWith("echo ")) return command.substring(4).trim() + "\n";
        // Arguments are ignored: "ls /sdcard" gives the same list of installed files as "ls",
        // where a device would list the named directory.
        if (command.equals("ls") || command.startsWith("ls ")) {
            StringBuilder files = new StringBuilder();
            for (Map<String, String> r : State.list("adb_installs")) files.append(r.get("file")).append('\n');
            return files.toString();
        }
        return command.split(" ")[0] + ": not found\n";
    }

    /** Sends the output, then closes the stream. */
    private void answer(int id, String text) throws IOException {
        int clientId = (int) streams.remove(id)[0];
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        for (int at = 0; at < bytes.length; at += MAX_DATA) {
            send(WRTE, id, clientId, java.util.Arrays.copyOfRange(bytes, at, Math.min(bytes.length, at + MAX_DATA)));
        }
        send(CLSE, id, clientId, new byte[0]);
    }

    private synchronized void send(int command, int arg0, int arg1, byte[] data) throws IOException {
        int sum = 0;
        for (byte b : data) sum += b & 0xff;
        ByteBuffer h = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        h.putInt(command).putInt(arg0).putInt(arg1).putInt(data.length).putInt(sum).putInt(~command);
        out.write(h.array());
        out.write(data);
        out.flush();
    }

    private static byte[] readFully(DataInputStream in, int length) throws IOException {
        byte[] b = new byte[length];
        in.readFully(b);
        return b;
    }
}
