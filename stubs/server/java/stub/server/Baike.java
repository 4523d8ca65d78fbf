// Part of the stand-in server for the app's remote hosts: the encyclopedia baike.baidu.com.
//   /search/word?word=TERM     the article page of the term's first meaning (data baike.txt), its
//                              other meanings in the polysemant list; an unknown term gets the
//                              not-found page (its title holds "全球最大中文")
//   /item/TERM[/ID]            the article page of that meaning
//   POST /api/vbaike/knowledgelist, /api/vbaike/list (form count, page): a page of the little
//                              knowledge items (data vbaike.txt), a JSON array
//   /tashuo/browse/content?id=ID, /vbaike/TITLE/ID: a little knowledge item's page
//   /cms/home/eventsOnHistory/MM.json: the month's events, day by day (data history.txt and the
//                              state list "history")
package stub.server;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Baike implements Handler {

    @Override
    public Response handle(Request r) throws IOException {
        String route = r.route();
        if (route.equals("/search/word")) return search(r.param("word"));
        if (route.startsWith("/item/")) {
            // Clients that encode an already encoded address leave escapes after one decoding.
            String[] parts = Request.decode(route.substring(6), false).split("/");
            return article(parts[0], parts.length > 1 ? parts[1] : null);
        }
        if (route.equals("/api/vbaike/knowledgelist")) return vbaikeList(r, false);
        if (route.equals("/api/vbaike/list")) return vbaikeList(r, true);
        if (route.equals("/tashuo/browse/content")) return tashuo(r.param("id"));
        if (route.startsWith("/vbaike/")) return picture(route.substring(route.lastIndexOf('/') + 1));
        if (route.matches("/cms/home/eventsOnHistory/\\d\\d\\.json")) return history(route.substring(26, 28));
        return null;
    }

    /** One meaning of a term: the block [TERM/ID] of baike.txt. */
    private static final class Entry {
        String term;
        String id;
        final Map<String, String> fields = new LinkedHashMap<>();
        final List<String> sections = new ArrayList<>();
    }

    private static List<Entry> entries() throws IOException {
        List<Entry> out = new ArrayList<>();
        Entry e = null;
        for (String line : Data.lines("baike.txt")) {
            if (line.startsWith("[") && line.endsWith("]")) {
                String[] name = line.substring(1, line.length() - 1).split("/");
                e = new Entry();
                e.term = name[0];
                e.id = name[1];
                out.add(e);
            } else if (e != null && line.contains(": ")) {
                String key = line.substring(0, line.indexOf(": ")).trim();
                String value = line.substring(line.indexOf(": ") + 2).trim();
                if (key.equals("section")) e.sections.add(value);
                else e.fields.put(key, value);
            }
        }
        return out;
    }

    private static List<Entry> meanings(String term) throws IOException {
        List<Entry> out = new ArrayList<>();
        for (Entry e : entries()) if (e.term.equals(term)) out.add(e);
        return out;
    }

    private static Response search(String word) throws IOException {
        if (word == null) return null;
        List<Entry> found = meanings(word.trim());
        if (found.isEmpty()) return notFound(word.trim());
        return articlePage(found.get(0), found);
    }

    private static Response article(String term, String id) throws IOException {
        List<Entry> found = meanings(term);
        for (Entry e : found) {
            if (id == null || e.id.equals(id)) return articlePage(e, found);
        }
        return found.isEmpty() ? notFound(term) : null;
    }

    private static Response notFound(String word) {
        return Response.page("百度百科_全球最大中文百科全书", "<div class=\"no-result\"><p>抱歉，百度百科尚未收录词条“"
                + Response.escape(word) + "”</p></div>");
    }

    private static String itemPath(Entry e) {
        return "/item/" + e.term + "/" + e.id;
    }

    /**
     * The article in the page shape the app reads: meta description third among the metas with
     * content; the meanings under div.polysemant-list; the title in .lemmaWgt-lemmaTitle-title;
     * div.main-content with the summary (if any), the info box and, per section, an anchor, the
     * "para-title level-2" header (h2 with the term in its span), the paragraphs and a closing
     * div; one more div ends main-content.
     */
    private static Response articlePage(Entry e, List<Entry> all) {
        String meaning = e.fields.getOrDefault("meaning", "");
        String title = e.term + (meaning.isEmpty() ? "" : "（" + meaning + "）");
        StringBuilder h = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>")
                .append(Response.escape(title)).append("_百度百科</title>\n")
                .append("<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\">\n")
                .append("<meta name=\"keywords\" content=\"").append(Response.escape(e.term)).append("\">\n")
                .append("<meta name=\"description\" content=\"")
                .append(Response.escape(e.fields.getOrDefault("description", ""))).append("\">\n")
                .append("</head><body>\n<div class=\"body-wrapper\">\n<div class=\"before-content\">\n");
        if (all.size() > 1) {
            h.append("<div class=\"polysemant-list polysemant-list-normal\"><ul>");
            for (Entry m : all) {
                String name = m.fields.getOrDefault("meaning", m.term);
                if (m == e) {
                    h.append("<li class=\"item\"><span class=\"selected\">").append(Response.escape(name)).append("</span></li>");
                } else {
                    h.append("<li class=\"item\"><a href=\"").append(itemPath(m)).append("\">")
                            .append(Response.escape(name)).append("</a></li>");
                }
            }
            h.append("</ul></div>\n");
        }
        h.append("</div>\n<div class=\"content-wrapper\"><div class=\"content\"><div class=\"main-content\">\n")
                .append("<dl class=\"lemmaWgt-lemmaTitle\"><dd class=\"lemmaWgt-lemmaTitle-title\"><h1>")
                .append(Response.escape(e.term)).append("</h1>");
        if (!meaning.isEmpty()) h.append("<h2>（").append(Response.escape(meaning)).append("）</h2>");
        h.append("</dd></dl>\n");
        if (e.fields.containsKey("summary")) h.append("<div class=\"lemma-summary\"><div class=\"para\">")
                .append(Response.escape(e.fields.get("summary"))).append("</div></div>\n");
        String info = e.fields.get("info");
        if (info != null) {
            h.append("<div class=\"basic-info cmn-clearfix\"><dl class=\"basicInfo-block\">");
            for (String pair : info.split("\\|")) {
                String[] kv = pair.split("=", 2);
                h.append("<dt class=\"basicInfo-item name\">").append(Response.escape(kv[0]))
                        .append("</dt><dd class=\"basicInfo-item value\">")
                        .append(Response.escape(kv.length > 1 ? kv[1] : "")).append("</dd>");
            }
            h.append("</dl></div>\n");
        }
        int n = 0;
        for (String section : e.sections) {
            String[] parts = section.split("\\|");
            n++;
            h.append("<div class=\"anchor-list\"><a name=\"").append(n).append("\"></a></div>\n")
                    .append("<div class=\"para-title level-2\"><h2 class=\"title-text\"><span class=\"title-prefix\">")
                    .append(Response.escape(e.term)).append("</span>").append(Response.escape(parts[0]))
                    .append("</h2></div>\n");
            for (int i = 1; i < parts.length; i++) h.append(paragraph(parts[i], true)).append('\n');
            h.append("<div class=\"clear\"></div>\n");
        }
        h.append("<div class=\"album-list\"></div>\n</div></div></div>\n</div></body></html>\n");
        return Response.html(h.toString());
    }

    /** A paragraph (or a picture for img:URL), as the article (lazy data-src) or tashuo page has it. */
    private static String paragraph(String text, boolean article) {
        if (text.startsWith("img:")) {
            String src = Response.escape(text.substring(4));
            return article ? "<div class=\"para\"><div class=\"lemma-picture\"><img data-src=\"" + src + "\"></div></div>"
                    : "<p><img src=\"" + src + "\"></p>";
        }
        return article ? "<div class=\"para\">" + Response.escape(text) + "</div>" : "<p>" + Response.escape(text) + "</p>";
    }

    /** Rows of vbaike.txt: kind, id, title, text, body. */
    private static List<String[]> items(boolean pictures) throws IOException {
        List<String[]> out = new ArrayList<>();
        for (String[] row : Data.rows("vbaike.txt", 5)) {
            if (row[0].equals("pic") == pictures) out.add(row);
        }
        return out;
    }

    private static String[] item(String id) throws IOException {
        for (String[] row : Data.rows("vbaike.txt", 5)) if (row[1].equals(id)) return row;
        return null;
    }

    /**
     * POST count=C&page=P: items (P-1)*C to P*C-1 of the feed, wrapping round its end (at most one
     * full round). Text items: desc and link; pictures: title and itemId.
     */
    private static Response vbaikeList(Request r, boolean pictures) throws IOException {
        if (!r.method.equals("POST")) return Response.text(405, "POST only");
        List<String[]> rows = items(pictures);
        int count;
        int page;
        try {
            count = Integer.parseInt(r.param("count").trim());
            page = Integer.parseInt(r.param("page").trim());
        } catch (RuntimeException e) {
            return Response.text(400, "expected count and page");
        }
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < Math.min(count, rows.size()); i++) {
            String[] row = rows.get(Math.floorMod((page - 1) * count + i, rows.size()));
            Map<String, Object> item = new LinkedHashMap<>();
            if (pictures) {
                item.put("title", row[2]);
                item.put("itemId", row[1]);
            } else {
                item.put("desc", row[3]);
                item.put("link", row[0].equals("tashuo")
                        ? "https://baike.baidu.com/tashuo/browse/content?id=" + row[1]
                        : "https://baike.baidu.com/item/" + URLEncoder.encode(row[2], StandardCharsets.UTF_8));
            }
            out.add(item);
        }
        return Response.json(out);
    }

    /** A text item's page: div#article with div.caption and one p per paragraph or picture. */
    private static Response tashuo(String id) throws IOException {
        String[] row = id == null ? null : item(id);
        if (row == null || !row[0].equals("tashuo")) return null;
        StringBuilder h = new StringBuilder("<div id=\"article\"><div class=\"caption\">")
                .append(Response.escape(row[2])).append("</div>\n");
        for (String p : row[4].split("\\|")) h.append(paragraph(p, false)).append('\n');
        return Response.page(row[2], h.append("</div>").toString());
    }

    /** A picture item's page: div.content with h1, p and div.gallary (lazy images: data-src). */
    private static Response picture(String id) throws IOException {
        String[] row = item(id);
        if (row == null || !row[0].equals("pic")) return null;
        StringBuilder h = new StringBuilder("<div class=\"content\"><h1>").append(Response.escape(row[2]))
                .append("</h1>\n<p>").append(Response.escape(row[3])).append("</p>\n<div class=\"gallary\">");
        for (String src : row[4].split("\\|")) {
            h.append("<img src=\"\" data-src=\"").append(Response.escape(src)).append("\">");
        }
        return Response.page(row[2], h.append("</div></div>").toString());
    }

    /**
     * {"MM":{"MMdd":[{year,title,desc,cover,pic_share}...], ...}} with every day of the month
     * (a day without events has an empty list).
     */
    private static Response history(String month) throws IOException {
        int m = Integer.parseInt(month);
        if (m < 1 || m > 12) return null;
        List<Map<String, String>> events = new ArrayList<>();
        for (String[] row : Data.rows("history.txt", 6)) {
            events.add(event(row[0], row[1], row[2], row[3], row[4], row[5]));
        }
        for (Map<String, String> s : State.list("history")) {
            events.add(event(s.get("date"), s.get("year"), s.get("title"), s.get("desc"), s.get("cover"),
                    s.get("pic_share")));
        }
        Map<String, Object> days = new LinkedHashMap<>();
        // Leap year, so February has its 29th.
        for (int d = 1; d <= YearMonth.of(2024, m).lengthOfMonth(); d++) {
            String day = month + (d < 10 ? "0" : "") + d;
            List<Object> list = new ArrayList<>();
            for (Map<String, String> e : events) {
                if (day.equals(e.get("date"))) {
                    Map<String, Object> out = new LinkedHashMap<>(e);
                    out.remove("date");
                    out.put("cover", "true".equals(e.get("cover")));
                    list.add(out);
                }
            }
            days.put(day, list);
        }
        Map<String, Object> root = new LinkedHashMap<>();
        root.put(month, days);
        return Response.json(root);
    }

    private static Map<String, String> event(String date, String year, String title, String desc, String cover,
            String pic) {
        Map<String, String> e = new LinkedHashMap<>();
        e.put("date", date);
        e.put("year", year == null ? "" : year);
        e.put("title", title == null ? "" : title);
        e.put("desc", desc == null ? "" : desc);
        e.put("cover", cover == null ? "false" : cover);
        e.put("pic_share", pic == null ? "" : pic);
        return e;
    }
}
