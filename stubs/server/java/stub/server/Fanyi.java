// Part of the stand-in server for the app's remote hosts: the translation API of
// fanyi-api.baidu.com, /api/trans/vip/translate (GET or POST: q, from, to, appid, salt, sign).
// It checks the appid against fanyi-keys.txt and sign = md5(appid + q + salt + key), then
// translates q line by line from the dictionary fanyi-dict.txt (longest entry first, unknown words
// kept). from=auto detects Chinese (any CJK character) or else English. Answers as the API does:
// {"from","to","trans_result":[{"src","dst"}]}, or {"error_code","error_msg"} (54000 missing or
// empty parameter, 52003 unknown appid, 54001 bad sign, 58001 language not supported).
package stub.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Fanyi implements Handler {

    @Override
    public Response handle(Request r) throws IOException {
        if (!r.route().equals("/api/trans/vip/translate")) return null;
        String q = r.param("q"), from = r.param("from"), to = r.param("to");
        String appid = r.param("appid"), salt = r.param("salt"), sign = r.param("sign");
        if (q == null || q.isEmpty() || from == null || to == null || appid == null || salt == null || sign == null) {
            return error("54000", "PARAM_FROM_TO_OR_Q_EMPTY");
        }
        String key = null;
        for (String[] row : Data.rows("fanyi-keys.txt", 2)) {
            if (row[0].equals(appid)) key = row[1];
        }
        if (key == null) return error("52003", "UNAUTHORIZED USER");
        if (!md5(appid + q + salt + key).equalsIgnoreCase(sign)) return error("54001", "Invalid Sign");

        List<String[]> rows = Data.rows("fanyi-dict.txt", 64);
        List<String> langs = rows.isEmpty() ? List.of() : Arrays.asList(rows.get(0));
        // Auto-detection here can only give zh or en, while the Baidu API's auto mode detects many
        // languages.
        if (from.equals("auto")) from = q.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) ? "zh" : "en";
        int f = langs.indexOf(from), t = langs.indexOf(to);
        // The supported languages are only the columns named in the first row of fanyi-dict.txt,
        // so a code the Baidu API accepts still gets 58001 here if the file has no column for it.
        if (f < 0 || t < 0) return error("58001", "INVALID_TO_PARAM");

        Map<String, String> dict = new HashMap<>();
        int longest = 1;
        for (String[] row : rows.subList(1, rows.size())) {
            if (row[f].isEmpty() || row[t].isEmpty()) continue;
            dict.putIfAbsent(row[f].toLowerCase(Locale.ROOT), row[t]);
            longest = Math.max(longest, units(row[f], from).size());
        }
        List<Map<String, Object>> results = new ArrayList<>();
        for (String line : q.split("\n")) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("src", line);
            // Each line is put together from dictionary entries and any unknown word is kept as it
            // is, whereas the Baidu service translates by machine.
            item.put("dst", translate(line, from, to, dict, longest));
            results.add(item);
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("from", from);
        json.put("to", to);
        json.put("trans_result", results);
        return Response.json(json);
    }

    /** Chinese and Japanese are matched character by character, other languages word by word. */
    private static boolean joined(String lang) {
        return lang.equals("zh") || lang.equals("jp");
    }

    private static List<String> units(String text, String lang) {
        if (joined(lang)) {
            List<String> chars = new ArrayList<>();
            text.codePoints().forEach(c -> chars.add(new String(Character.toChars(c))));
            return chars;
        }
        return text.isBlank() ? List.of() : Arrays.asList(text.trim().split("\\s+"));
    }

    private static String translate(String line, String from, String to, Map<String, String> dict, int longest) {
        String sep = joined(from) ? "" : " ";
        List<String> units = units(line, from);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < units.size(); ) {
            int end = Math.min(units.size(), i + longest);
            String found = null;
            for (; end > i; end--) {
                found = dict.get(String.join(sep, units.subList(i, end)).toLowerCase(Locale.ROOT));
                if (found != null) break;
            }
            if (found == null) {
                out.add(units.get(i++));
            } else {
                out.add(found);
                i = end;
            }
        }
        return String.join(joined(to) ? "" : " ", out);
    }

    private static Response error(String code, String message) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("error_code", code);
        json.put("error_msg", message);
        return Response.json(json);
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
