// Part of the stand-in server for the app's remote hosts: the AI helper's backend ai-query.example.
//   POST /app/query/ai/ with query=TEXT: {"result":[{"answer":..,"creator":..}, ...]}, every answer
//        to that question in data ai.txt and in the state list "taught" ([] when none)
//   POST /app/query/ai/ with json={"query":..,"answer":..,"creator":..} (what a user taught):
//        adds it to the state list "taught" and answers {"result":[that record]}
//   GET  /app/query/fortune/?sign=0..11: {"sign":NAME,"date":yyyy-MM-dd,"fortune":TEXT}, the text
//        of data fortune.txt that today picks for the sign
package stub.server;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AiQuery implements Handler {
    private static final String[] SIGNS = {"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座",
            "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座"};

    @Override
    public Response handle(Request r) throws IOException {
        if (r.route().equals("/app/query/ai")) {
            if (r.param("json") != null) return teach(r.param("json"));
            if (r.param("query") != null) return answers(r.param("query").trim());
            return Response.text(400, "expected query or json");
        }
        if (r.route().equals("/app/query/fortune")) return fortune(r.param("sign"));
        return null;
    }

    private static Response answers(String query) throws IOException {
        List<Object> result = new ArrayList<>();
        for (String[] row : Data.rows("ai.txt", 3)) {
            if (row[0].equals(query)) result.add(answer(row[1], row[2]));
        }
        for (Map<String, String> t : State.list("taught")) {
            if (query.equals(t.get("query"))) result.add(answer(t.get("answer"), t.get("creator")));
        }
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("result", result);
        return Response.json(root);
    }

    private static Map<String, Object> answer(String answer, String creator) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("answer", answer);
        if (creator != null && !creator.isEmpty()) a.put("creator", creator);
        return a;
    }

    /** The taught record is a flat JSON object of strings. */
    private static Response teach(String json) {
        String query = field(json, "query");
        String answer = field(json, "answer");
        if (query == null || answer == null || !(answer.startsWith("answ") || answer.startsWith("orde"))) {
            return Response.text(400, "expected query and answer (answ... or orde...)");
        }
        State.add("taught", "query", query.trim(), "answer", answer, "creator", field(json, "creator"));
        Map<String, Object> root = new LinkedHashMap<>();
        List<Object> result = new ArrayList<>();
        result.add(answer(answer, field(json, "creator")));
        root.put("result", result);
        return Response.json(root);
    }

    /** The string value of "key" in a flat JSON object (\", \\, \n, \t and \\uXXXX unescaped). */
    static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        if (!m.find()) return null;
        String s = m.group(1);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\' || i + 1 >= s.length()) {
                out.append(c);
                continue;
            }
            char n = s.charAt(++i);
            if (n == 'n') out.append('\n');
            else if (n == 't') out.append('\t');
            else if (n == 'r') out.append('\r');
            else if (n == 'u' && i + 4 < s.length()) {
                out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                i += 4;
            } else out.append(n);
        }
        return out.toString();
    }

    private static Response fortune(String sign) throws IOException {
        int n;
        try {
            n = Integer.parseInt(sign.trim());
        } catch (RuntimeException e) {
            return Response.text(400, "expected sign=0..11");
        }
        if (n < 0 || n >= SIGNS.length) return Response.text(400, "expected sign=0..11");
        List<String> texts = new ArrayList<>();
        for (String[] row : Data.rows("fortune.txt", 2)) if (row[0].equals(SIGNS[n])) texts.add(row[1]);
        if (texts.isEmpty()) return null;
        LocalDate today = LocalDate.now();
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("sign", SIGNS[n]);
        root.put("date", today.toString());
        root.put("fortune", texts.get(today.getDayOfYear() % texts.size()));
        return Response.json(root);
    }
}
