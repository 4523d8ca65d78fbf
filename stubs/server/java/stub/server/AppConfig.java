// Part of the stand-in server for the app's remote hosts: the app's configuration hosts
// api.example (JSON config, holiday of a date, account check) and appconfig.example (the older
// HTML form of the same config). Data: config.properties, holidays.txt, bans.txt.
// State lists it reads: holidays (d = MMDD, Name, Url), accounts (forum accounts, field id =
// device id, filled by the forum handler or by tests) and bans (field id = device id).
package stub.server;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class AppConfig implements Handler {
    /** The JSON config's keys, as MainActivity reads them: strings, then JSON booleans. */
    private static final String[] STRING_KEYS = {"photo", "version", "UID", "clear", "transparent", "all_right",
        "translate", "Daily", "upload", "exec"};
    private static final String[] BOOLEAN_KEYS = {"sExec", "bbs_open"};

    @Override
    public Response handle(Request r) throws IOException {
        switch (r.host + r.route()) {
            case "api.example/app/query/holiday":
                return Response.json(holiday(r.param("d")));
            case "api.example/app/query/config.json":
                return Response.json(configJson());
            case "api.example/app/query":
                return "isExist".equals(r.param("type")) ? isExist(r.param("id")) : null;
            case "appconfig.example/app/configuration":
                return configHtml();
            default:
                return null;
        }
    }

    /**
     * The holiday of date MMDD from state "holidays" (fields d, Name, Url) or else holidays.txt,
     * as {"Name", "Url"} (Url only if set), or null.
     */
    static Map<String, Object> holiday(String mmdd) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (Map<String, String> h : State.list("holidays")) {
            rows.add(new String[] {h.getOrDefault("d", ""), h.getOrDefault("Name", ""), h.getOrDefault("Url", "")});
        }
        rows.addAll(Data.rows("holidays.txt", 3));
        for (String[] row : rows) {
            if (row[0].equals(mmdd)) {
                Map<String, Object> h = new LinkedHashMap<>();
                h.put("Name", row[1]);
                if (!row[2].isEmpty()) h.put("Url", row[2]);
                return h;
            }
        }
        return null;
    }

    /** config.properties as the JSON object MainActivity reads (only the keys present there). */
    private static Map<String, Object> configJson() throws IOException {
        Properties p = Data.props("config.properties");
        Map<String, Object> json = new LinkedHashMap<>();
        for (String key : STRING_KEYS) {
            if (p.getProperty(key) != null) json.put(key, p.getProperty(key));
        }
        for (String key : BOOLEAN_KEYS) {
            if (p.getProperty(key) != null) json.put(key, Boolean.parseBoolean(p.getProperty(key)));
        }
        return json;
    }

    /**
     * {"b": "1" if the device is banned else "0", "exist": "true" if it has a forum account}:
     * bans from bans.txt and state "bans", accounts from state "accounts".
     */
    private static Response isExist(String id) throws IOException {
        if (id == null) return Response.text(400, "expected id");
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("b", bannedIds().contains(id) ? "1" : "0");
        json.put("exist", String.valueOf(State.has("accounts", "id", id)));
        return Response.json(json);
    }

    /**
     * The HTML config NavActivity reads by element id: #photo (img src), #c ("1" = clear data),
     * #up (crash report switch), #UID, #transparent, #apk (three digit children), #daily, #apkUrl,
     * #upload, #all_right (children: allow|deny, t = translation off), #part_right (one child per
     * banned device, id = device id, with #right deny), #holiday (a + img, today's holiday only).
     */
    private static Response configHtml() throws IOException {
        Properties p = Data.props("config.properties");
        StringBuilder html = new StringBuilder();
        if (p.getProperty("photo") != null) {
            html.append("<img id=\"photo\" src=\"").append(Response.escape(p.getProperty("photo"))).append("\">\n");
        }
        if (p.getProperty("clear") != null) element(html, "c", "true".equals(p.getProperty("clear")) ? "1" : "0");
        element(html, "up", p.getProperty("exception"));
        element(html, "UID", p.getProperty("UID"));
        element(html, "transparent", p.getProperty("transparent"));
        String version = p.getProperty("version");
        if (version != null) {
            html.append("<div id=\"apk\">");
            for (char digit : version.toCharArray()) html.append("<span>").append(digit).append("</span>");
            html.append("</div>\n");
        }
        element(html, "daily", p.getProperty("Daily"));
        element(html, "apkUrl", p.getProperty("apkUrl"));
        element(html, "upload", p.getProperty("upload"));
        if (p.getProperty("all_right") != null) {
            html.append("<div id=\"all_right\"><span>").append(Response.escape(p.getProperty("all_right")))
                    .append("</span><span>").append("deny".equals(p.getProperty("translate")) ? "t" : "f")
                    .append("</span></div>\n");
        }
        html.append("<div id=\"part_right\">");
        for (String id : bannedIds()) {
            html.append("<div id=\"").append(Response.escape(id)).append("\"><span id=\"right\">deny</span></div>");
        }
        html.append("</div>\n");
        LocalDate today = LocalDate.now();
        Map<String, Object> holiday = holiday(String.format("%02d%02d", today.getMonthValue(), today.getDayOfMonth()));
        if (holiday != null) {
            Object name = holiday.get("Name");
            Object url = holiday.getOrDefault("Url", name);
            html.append("<div id=\"holiday\"><a href=\"").append(Response.escape(url.toString())).append("\">")
                    .append(Response.escape(name.toString())).append("</a><img src=\"")
                    .append(Response.escape(p.getProperty("photo", ""))).append("\"></div>\n");
        }
        return Response.page("configuration", html.toString());
    }

    /** Device ids banned by bans.txt or state "bans". */
    private static List<String> bannedIds() throws IOException {
        List<String> ids = Data.lines("bans.txt");
        ids.replaceAll(String::trim);
        for (Map<String, String> ban : State.list("bans")) {
            if (ban.get("id") != null && !ids.contains(ban.get("id"))) ids.add(ban.get("id"));
        }
        return ids;
    }

    private static void element(StringBuilder html, String id, String text) {
        if (text != null) html.append("<p id=\"").append(id).append("\">").append(Response.escape(text)).append("</p>\n");
    }
}
