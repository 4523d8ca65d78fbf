// Part of the stand-in server for the app's remote hosts: the web search www.baidu.com.
//   /s?ie=utf-8&wd=QUERY   the result page in the shape SearchActivity reads: div#content_left, one
//                          child per result with an h3 (its a href = the link, its text = the
//                          title) and a sibling div (the snippet, an img for a picture)
// Results come from the data sets the other hosts serve, each titled with the suffix of the part
// of the app it leads to: encyclopedia terms (baike.txt, "_百度百科"), dictionary entries
// (hanyu-words/idioms/poems.txt, "_百度汉语"), dictionary words (fanyi-dict.txt, " - 百度翻译"),
// encyclopedia pictures ("_百度图片") and news (news.txt, "_中国新闻网"). An entry matches when its
// name contains the query or the query contains its name (news: the title or the text contains
// the query). A request without a well-formed BAIDUID cookie (32 hex digits + ":FG=1") gets the
// security check page, which has no #content_left. Sent uncompressed. The app encodes the query
// itself and the served jsoup (1.15.4) escapes its '%' signs again, so a wd that still holds
// %XX escapes after decoding is decoded once more.
package stub.server;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BaiduSearch implements Handler {
    private static final Pattern BAIDUID = Pattern.compile("(?:^|;)\\s*BAIDUID=([0-9A-Fa-f]{32}:FG=1)(?:;|$)");

    @Override
    public Response handle(Request r) throws IOException {
        if (!r.route().equals("/s") || r.param("wd") == null) return null;
        String cookie = r.header("cookie");
        if (cookie == null || !BAIDUID.matcher(cookie).find()) {
            return Response.page("百度安全验证", "<div class=\"timeout\"><p>网络不给力，请稍后重试</p>"
                    + "<p>请完成下方验证后继续操作</p></div>");
        }
        String q = r.param("wd").trim();
        // The live search decodes wd only once, so text there that only looks like a %XX escape is
        // searched as typed; here such a query is decoded a second time and the decoded text is
        // searched instead.
        if (q.matches(".*%[0-9A-Fa-f]{2}.*")) q = Request.decode(q, true).trim();
        StringBuilder html = new StringBuilder("<div id=\"content_left\">\n");
        if (!q.isEmpty()) {
            baike(q, html);
            hanyu(q, html);
            translate(q, html);
            news(q, html);
            seeded(q, html);
        }
        return Response.page(q + "_百度搜索", html.append("</div>").toString());
    }

    private static boolean matches(String name, String q) {
        return !name.isEmpty() && (name.contains(q) || q.contains(name));
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** Results seeded into the state list baidu_results for this query (q, title, link, text, img). */
    private static void seeded(String q, StringBuilder html) {
        for (Map<String, String> s : State.list("baidu_results")) {
            if (q.equals(s.get("q"))) result(html, s.get("title"), s.get("link"), s.getOrDefault("text", ""), s.get("img"));
        }
    }

    private static void result(StringBuilder html, String title, String link, String snippet, String image) {
        html.append("<div class=\"result c-container\"><h3 class=\"t\"><a href=\"").append(Response.escape(link))
                .append("\">").append(Response.escape(title)).append("</a></h3><div class=\"c-abstract\">")
                .append(Response.escape(snippet));
        if (image != null) html.append("<img src=\"").append(Response.escape(image)).append("\">");
        html.append("</div></div>\n");
    }

    /** The first meaning of each matching term (its description), then its first picture. */
    private static void baike(String q, StringBuilder html) throws IOException {
        Set<String> seen = new LinkedHashSet<>();
        List<String[]> pictures = new ArrayList<>();
        String term = null;
        String id = null;
        String description = "";
        String picture = null;
        List<String> lines = new ArrayList<>(Data.lines("baike.txt"));
        lines.add("[/]");
        for (String line : lines) {
            if (line.startsWith("[") && line.endsWith("]")) {
                if (term != null && matches(term, q) && seen.add(term)) {
                    result(html, term + "_百度百科", "https://baike.baidu.com/item/" + enc(term) + "/" + id,
                            description, picture);
                    if (picture != null) pictures.add(new String[] {term, picture});
                }
                String[] name = line.substring(1, line.length() - 1).split("/", -1);
                term = name[0];
                id = name.length > 1 ? name[1] : "";
                description = "";
                picture = null;
            } else if (line.startsWith("description: ")) {
                description = line.substring(13).trim();
            } else if (line.startsWith("section: ") && picture == null) {
                Matcher m = Pattern.compile("\\|img:([^|]+)").matcher(line);
                if (m.find()) picture = m.group(1).trim();
            }
        }
        for (String[] p : pictures) result(html, p[0] + "的图片_百度图片", p[1], p[0] + "的相关图片", p[1]);
    }

    /** Characters and words, idioms and poems: name, and the first line of their meaning or text. */
    private static void hanyu(String q, StringBuilder html) throws IOException {
        for (String[] w : Data.rows("hanyu-words.txt", 4)) {
            if (matches(w[1], q)) {
                result(html, w[1] + "_百度汉语", "https://hanyu.baidu.com/s?wd=" + enc(w[1]), w[2] + " " + w[3], null);
            }
        }
        for (String[] i : Data.rows("hanyu-idioms.txt", 3)) {
            if (matches(i[0], q)) {
                result(html, i[0] + "_百度汉语", "https://hanyu.baidu.com/s?wd=" + enc(i[0]), i[1] + " " + i[2], null);
            }
        }
        for (String[] p : Data.rows("hanyu-poems.txt", 3)) {
            if (matches(p[0], q)) {
                result(html, p[0] + "_百度汉语", "https://hanyu.baidu.com/s?from=poem&wd=" + enc(p[0]),
                        p[1] + " " + p[2].split("\\|")[0], null);
            }
        }
    }

    /** The dictionary row with a word equal to the query, else one with a word inside the query. */
    private static void translate(String q, StringBuilder html) throws IOException {
        List<String[]> rows = Data.rows("fanyi-dict.txt", 4);
        String[] found = null;
        String word = null;
        for (int pass = 0; pass < 2 && found == null; pass++) {
            for (String[] row : rows.subList(Math.min(1, rows.size()), rows.size())) {
                for (String w : row) {
                    if (found == null && !w.isEmpty() && (pass == 0 ? w.equalsIgnoreCase(q) : q.contains(w))) {
                        found = row;
                        word = w;
                    }
                }
            }
        }
        if (found == null) return;
        result(html, word + " - 百度翻译", "https://fanyi.baidu.com/#auto/zh/" + enc(word),
                String.join("；", found), null);
    }

    /** News whose title or text holds the query: the article on www.chinanews.com. */
    private static void news(String q, StringBuilder html) throws IOException {
        for (String[] n : Data.rows("news.txt", 5)) {
            if (n[3].contains(q) || n[4].contains(q)) {
                String date = n[2].length() >= 10 ? n[2].substring(0, 4) + "/" + n[2].substring(5, 10) : "";
                result(html, n[3] + "_中国新闻网", "http://www.chinanews.com/" + n[0] + "/" + date + "/" + n[1] + ".shtml",
                        n[4].replace('|', ' '), null);
            }
        }
    }
}
