// Part of the stand-in server for the app's remote hosts: the app's own backend hosts
// service.example, app-site.example, app-server.example, portal.example, app-host.example,
// invite-host.example and updates.example (registration, logs, crash reports, feedback, dreams,
// notices, invite code, latest version, remote switch, legal pages).
// State lists it fills: registrations, logs, exceptions, feedback, dreams (see State).
// State lists it reads: notices, messages (tests may add records there, see State).
package stub.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class Backend implements Handler {

    @Override
    public Response handle(Request r) throws IOException {
        switch (r.host + r.route()) {
            case "service.example/app/register":
            case "app-site.example/app/register":
                return register(r);
            case "service.example/app/log":
                return log(r);
            case "service.example/app/exception":
                return exception(r);
            case "service.example/404":
            case "app-site.example/404":
                return Response.page("404", "<h1>404</h1><p>此结果没有链接。</p>");
            case "app-site.example/privacy":
                return textPage("privacy.txt");
            case "app-site.example/agreement":
                return textPage("agreement.txt");
            case "app-server.example/app/dream":
                return dream(r);
            case "app-server.example/app/latest":
                return latest();
            case "portal.example/app/feedback":
                return feedback(r);
            case "app-host.example/app/notification":
                return notices();
            case "invite-host.example/app/invite":
                return invite();
            case "updates.example/app/torsazo":
                return torsazo();
            default:
                return null;
        }
    }

    /**
     * GET /app/register/?id=VERSION&id=DEVICE; the older form with both in one parameter, joined
     * by a literal space ("id=VERSION id=DEVICE"), is understood too.
     */
    private static Response register(Request r) {
        List<String> parts = new ArrayList<>();
        for (String value : r.params("id")) {
            for (String piece : value.split(" id=")) parts.add(piece.trim());
        }
        if (parts.size() < 2 || parts.get(1).isEmpty()) {
            return Response.text(400, "expected id=VERSION id=DEVICE");
        }
        String version = parts.get(0);
        String device = parts.get(1);
        boolean again = State.has("registrations", "id", device);
        State.add("registrations", "host", r.host, "version", version, "id", device);
        return Response.page("register", "<p id=\"result\">" + (again ? "updated" : "registered") + "</p><p id=\"id\">"
                + Response.escape(device) + "</p><p id=\"version\">" + Response.escape(version) + "</p>");
    }

    /** GET or POST /app/log/ with c = one timestamped log line. */
    private static Response log(Request r) {
        String line = r.param("c");
        if (line == null) return Response.text(400, "expected c");
        State.add("logs", "c", line);
        return Response.page("log", "<p id=\"result\">" + State.list("logs").size() + "</p>");
    }

    /** GET or POST /app/exception/ with e = "id:DEVICE Message:THREAD THROWABLE". */
    private static Response exception(Request r) {
        String report = r.param("e");
        if (report == null) return Response.text(400, "expected e");
        Matcher m = Pattern.compile("^id:(\\S*) Message:").matcher(report);
        State.add("exceptions", "id", m.find() ? m.group(1) : null, "e", report);
        return Response.page("exception", "<p id=\"result\">" + State.list("exceptions").size() + "</p>");
    }

    /** GET /app/dream?c=TEXT&id=DEVICE: the text and the device as two parameters. */
    private static Response dream(Request r) {
        String text = r.param("c");
        if (text == null) return Response.text(400, "expected c");
        State.add("dreams", "text", text, "id", r.param("id"));
        return Response.page("dream", "<p id=\"result\">" + State.list("dreams").size() + "</p>");
    }

    /**
     * GET /portal.example/app/feedback/?content=<p id ="id">DEVICE</p><p id ="feedback">TEXT</p></div>
     * The content is taken from the whole query, so a '&' sent raw in the text stays in.
     */
    private static Response feedback(Request r) {
        String content = r.rawQuery.startsWith("content=")
                ? Request.decode(r.rawQuery.substring("content=".length()), true)
                : r.param("content");
        if (content == null) return Response.text(400, "expected content");
        State.add("feedback", "id", field(content, "id"), "feedback", field(content, "feedback"),
                "content", content);
        return Response.page("feedback", "<p id=\"result\">" + State.list("feedback").size() + "</p>");
    }

    /** Text of <p id ="NAME">...</p> in the feedback content (spaces around '=' allowed). */
    private static String field(String content, String name) {
        Matcher m = Pattern.compile("<p id\\s*=\\s*\"" + name + "\">(.*?)</p>", Pattern.DOTALL).matcher(content);
        return m.find() ? m.group(1) : null;
    }

    /**
     * The notice page read by utils/SyncNotification: every public notice is a block
     * <div class="content"><h4>TEXT</h4><p>EPOCH_SECONDS</p></div> (oldest first; the app shows the
     * h4 as the text and the p as its time), and every personal message is <p class="DEVICE">TEXT</p>
     * outside those blocks. Notices: data notices.txt + state "notices" (time, text). Messages:
     * data messages.txt + state "messages" (id, text); id "*" means every registered device.
     */
    private static Response notices() throws IOException {
        List<String[]> notices = new ArrayList<>(Data.rows("notices.txt", 2));
        for (Map<String, String> n : State.list("notices")) {
            notices.add(new String[] {n.getOrDefault("time", String.valueOf(System.currentTimeMillis() / 1000)),
                    n.getOrDefault("text", "")});
        }
        notices.sort((a, b) -> Long.compare(Long.parseLong(a[0]), Long.parseLong(b[0])));
        StringBuilder html = new StringBuilder("<h1>通知</h1>\n");
        for (String[] n : notices) {
            html.append("<div class=\"content\"><h4>").append(Response.escape(n[1])).append("</h4><p>")
                    .append(Response.escape(n[0])).append("</p></div>\n");
        }
        List<String[]> messages = new ArrayList<>(Data.rows("messages.txt", 2));
        for (Map<String, String> m : State.list("messages")) {
            messages.add(new String[] {m.getOrDefault("id", ""), m.getOrDefault("text", "")});
        }
        for (String[] m : messages) {
            List<String> devices = new ArrayList<>();
            if (m[0].equals("*")) {
                for (Map<String, String> reg : State.list("registrations")) {
                    if (!devices.contains(reg.get("id"))) devices.add(reg.get("id"));
                }
            } else {
                devices.add(m[0]);
            }
            for (String device : devices) {
                html.append("<p class=\"").append(Response.escape(device)).append("\">")
                        .append(Response.escape(m[1])).append("</p>\n");
            }
        }
        return Response.page("notification", html.toString());
    }

    /** The current invite code (first line of invite.txt), reversed as the app expects, in #code. */
    private static Response invite() throws IOException {
        List<String> codes = Data.lines("invite.txt");
        if (codes.isEmpty()) return Response.page("invite", "<p>没有邀请码</p>");
        String reversed = new StringBuilder(codes.get(0).trim()).reverse().toString();
        return Response.page("invite", "<p id=\"code\">" + Response.escape(reversed) + "</p>");
    }

    /** The remote switch read by ConnectActivity: <allowUse>allow|deny</allowUse> from config. */
    private static Response torsazo() throws IOException {
        String allow = Data.props("config.properties").getProperty("allowUse", "allow");
        return Response.page("torsazo", "<allowUse>" + Response.escape(allow) + "</allowUse>");
    }

    /**
     * The latest package, downloaded by utils/Update: a zip (an APK is one) whose entry
     * version.txt holds the config's version, named latest-VERSION.apk.
     */
    private static Response latest() throws IOException {
        Properties config = Data.props("config.properties");
        String version = config.getProperty("version", "0");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write((version + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return Response.bytes("application/vnd.android.package-archive", bytes.toByteArray())
                .header("Content-Disposition", "attachment; filename=\"latest-" + version + ".apk\"");
    }

    /** A legal page from a data file: first line the title, each further line a paragraph. */
    private static Response textPage(String file) throws IOException {
        List<String> lines = Data.lines(file);
        if (lines.isEmpty()) return null;
        StringBuilder html = new StringBuilder("<h1>").append(Response.escape(lines.get(0))).append("</h1>\n");
        for (String line : lines.subList(1, lines.size())) {
            html.append("<p>").append(Response.escape(line)).append("</p>\n");
        }
        return Response.page(lines.get(0), html.toString());
    }
}
