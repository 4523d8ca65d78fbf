// Part of the stand-in server for the app's remote hosts: the Chinese dictionary hanyu.baidu.com.
// /s?wd=... finds entries in hanyu-words.txt (characters, words), hanyu-idioms.txt and
// hanyu-poems.txt and renders one hit as the detail page of its kind, several as the list page
// (#data-container with .poem-list-item entries) and none as the list page holding #empty-tips.
// The forms the app builds narrow the kind: "...成语" or ptype=zici_tag (idioms, keyword = tag),
// "...近义词" (characters and words), "...诗词" or from=poem (poems). A name equal to the keyword
// is the one hit; otherwise every entry whose name (for poems also author and lines) contains it.
// /hanyu/ajax/composition_list?page&grade&category&wd and /hanyu/ajax/composition_detail?sid
// answer JSON from compositions.txt.
package stub.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Hanyu implements Handler {
    private static final String HOST = "https://hanyu.baidu.com";
    private static final int PAGE_SIZE = 10;

    /** One dictionary entry: kind 字, 词, 成语 or 诗词, its name and its data row. */
    private static final class Entry {
        final String kind;
        final String name;
        final String[] row;

        Entry(String kind, String name, String[] row) {
            this.kind = kind;
            this.name = name;
            this.row = row;
        }

        boolean matches(String keyword) {
            if (name.contains(keyword)) return true;
            return kind.equals("诗词") && (row[1].contains(keyword) || row[2].contains(keyword));
        }
    }

    @Override
    public Response handle(Request r) throws IOException {
        switch (r.route()) {
            case "/s":
                return search(r);
            case "/hanyu/ajax/composition_list":
                return compositionList(r);
            case "/hanyu/ajax/composition_detail":
                return compositionDetail(r.param("sid"));
            default:
                return null;
        }
    }

    private static Response search(Request r) throws IOException {
        String wd = r.param("wd") == null ? "" : r.param("wd").trim();
        List<String> kinds = Arrays.asList("字", "词", "成语", "诗词");
        if ("poem".equals(r.param("from")) || wd.endsWith("诗词")) {
            kinds = Arrays.asList("诗词");
            wd = strip(wd, "诗词");
        } else if ("zici_tag".equals(r.param("ptype")) || wd.endsWith("成语")) {
            kinds = Arrays.asList("成语");
            wd = r.param("tag") != null ? r.param("tag").trim() : strip(wd, "成语");
        } else if (wd.endsWith("近义词")) {
            kinds = Arrays.asList("字", "词");
            wd = strip(wd, "近义词");
        }
        List<Entry> hits = new ArrayList<>();
        if (!wd.isEmpty()) {
            for (Entry e : entries()) {
                if (kinds.contains(e.kind) && e.name.equals(wd)) {
                    hits.add(e);
                    break;
                }
            }
            if (hits.isEmpty()) {
                for (Entry e : entries()) if (kinds.contains(e.kind) && e.matches(wd)) hits.add(e);
            }
        }
        if (hits.size() == 1) return detail(hits.get(0));
        StringBuilder html = new StringBuilder("<div id=\"data-container\">\n");
        if (hits.isEmpty()) {
            html.append("<div id=\"empty-tips\">抱歉，没有找到与“").append(Response.escape(wd)).append("”相关的结果。</div>\n");
        } else {
            html.append("<ul>\n");
            for (Entry e : hits) {
                boolean poem = e.kind.equals("诗词");
                // The name stays unencoded: jsoup (the app's client) encodes it, and would encode a "%" again.
                String link = HOST + "/s?" + (poem ? "from=poem&" : "") + "wd=" + e.name;
                // Poems: author line and first line; others: pinyin and basic meaning.
                String author = e.row[1];
                String content = poem ? e.row[2].split("\\|")[0] : e.row[2];
                html.append("<li class=\"poem-list-item\"><a href=\"").append(Response.escape(link)).append("\">")
                        .append(Response.escape(e.name)).append("</a><div>").append(Response.escape(author))
                        .append("</div><div>").append(Response.escape(content)).append("</div></li>\n");
            }
            html.append("</ul>\n");
        }
        return Response.page(wd + "_百度汉语", html.append("</div>").toString());
    }

    private static String strip(String wd, String suffix) {
        return wd.endsWith(suffix) ? wd.substring(0, wd.length() - suffix.length()).trim() : wd;
    }

    private static List<Entry> entries() throws IOException {
        List<Entry> out = new ArrayList<>();
        for (String[] w : Data.rows("hanyu-words.txt", 11)) {
            String[] row = new String[10];
            System.arraycopy(w, 1, row, 0, 10);
            out.add(new Entry(w[0], w[1], row));
        }
        for (String[] i : Data.rows("hanyu-idioms.txt", 10)) out.add(new Entry("成语", i[0], i));
        for (String[] p : Data.rows("hanyu-poems.txt", 7)) out.add(new Entry("诗词", p[0], p));
        return out;
    }

    /** The detail page of one entry, in the ids and classes the app reads. */
    private static Response detail(Entry e) {
        String[] c = e.row;
        StringBuilder h = new StringBuilder();
        switch (e.kind) {
            case "诗词": {
                h.append("<div id=\"pc--body\" data-name=\"").append(Response.escape(e.name)).append("\">\n")
                        .append("<div id=\"content-panel\"><div class=\"poem-detail-body\">\n<div id=\"poem-detail-header\">")
                        .append("<h1>").append(Response.escape(e.name)).append("</h1>")
                        .append("<div class=\"poem-detail-header-info\"><span class=\"poem-detail-header-author\">")
                        .append(Response.escape(c[1])).append("</span></div>");
                String[] lines = c[2].split("\\|");
                // Without translations the whole text is one block in the header.
                if (c[3].isEmpty()) {
                    h.append("<div class=\"poem-detail-item-content\">")
                            .append(Response.escape(String.join("", lines))).append("</div>");
                }
                h.append("<div class=\"poem-tags-container\"><div class=\"poem-tags-content\">");
                for (String tag : c[4].split("、")) if (!tag.isEmpty()) h.append("<a>").append(Response.escape(tag)).append("</a>");
                h.append("</div></div></div>\n");
                if (!c[3].isEmpty()) {
                    String[] means = c[3].split("\\|");
                    h.append("<div class=\"poem-detail-main\">");
                    for (int i = 0; i < lines.length; i++) {
                        h.append("<p id=\"body_p\">").append(Response.escape(lines[i])).append("</p>");
                        if (i < means.length) h.append("<p id=\"means_p\">").append(Response.escape(means[i])).append("</p>");
                    }
                    h.append("</div>\n");
                }
                if (!c[5].isEmpty()) {
                    h.append("<div id=\"poem-detail-shangxi\"><div class=\"poem-detail-item-title\">赏析</div>")
                            .append("<div class=\"poem-detail-item-split\"></div><div>").append(Response.escape(c[5])).append("</div></div>\n");
                }
                h.append("<div id=\"poem-detail-author\"><div class=\"poem-detail-item-content\"><div><div>")
                        .append(Response.escape(c[6])).append("</div></div></div></div>\n</div></div>\n</div>");
                break;
            }
            case "成语":
                h.append("<div id=\"pc-idiom-body\" data-name=\"").append(Response.escape(e.name)).append("\">\n<div id=\"idiom-body\">\n")
                        .append("<div id=\"pinyin\">").append(Response.escape(c[1])).append("</div>\n")
                        .append("<div id=\"basicmean-wrapper\"><div class=\"tab-content srow\"><dl><dt>")
                        .append(Response.escape(c[2])).append("</dt></dl></div></div>\n");
                section(h, "detailmean-wrapper", "<div class=\"tab-content\">", c[3], "</div>");
                section(h, "source-wrapper", "<div>", c[4], "</div>");
                section(h, "liju-wrapper", "<div>", c[5], "</div>");
                section(h, "synonym", "", c[6], "");
                section(h, "antonym", "", c[7], "");
                section(h, "story-wrapper", "<div>", c[8], "</div>");
                section(h, "jielong-wrapper", "<div class=\"tab-content\">", c[9], "</div>");
                h.append("</div>\n</div>");
                break;
            default: { // 字 and 词
                String body = e.kind.equals("字") ? "word-body" : "term-body";
                h.append("<div id=\"pc-").append(body).append("\" data-name=\"").append(Response.escape(e.name))
                        .append("\">\n<div id=\"").append(body).append("\">\n");
                section(h, "header-list", "", c[1], "");
                section(h, "basicmean-wrapper", "<div class=\"tab-content\">", c[2], "</div>");
                section(h, "detailmean-wrapper", "<div class=\"tab-content\">", c[3], "</div>");
                section(h, "zuci-wrapper", "<div>", c[4], "</div>");
                section(h, "synonym", "", c[5], "");
                section(h, "antonym", "", c[6], "");
                section(h, "miyu-wrapper", "<div class=\"tab-content miyu-wrapper\">", c[7], "</div>");
                section(h, "baike-wrapper", "<h3>百科释义</h3><div>", c[8], "</div>");
                section(h, "fanyi-wrapper", "<div><dl>", c[9], "</dl></div>");
                h.append("</div>\n</div>");
            }
        }
        return Response.page(e.name + "_百度汉语", h.toString());
    }

    /** A div with this id around the text, left out when the text is empty. */
    private static void section(StringBuilder h, String id, String open, String text, String close) {
        if (text.isEmpty()) return;
        h.append("<div id=\"").append(id).append("\">").append(open).append(Response.escape(text)).append(close).append("</div>\n");
    }

    /** {"data":{"title","list":[{"title","count","content","sid"}]}}: one page of the matches. */
    private static Response compositionList(Request r) throws IOException {
        String grade = value(r.param("grade")), category = value(r.param("category")), wd = value(r.param("wd"));
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(value(r.param("page"))));
        } catch (NumberFormatException ignored) {
        }
        List<Map<String, Object>> list = new ArrayList<>();
        int skip = (page - 1) * PAGE_SIZE;
        for (String[] c : Data.rows("compositions.txt", 5)) {
            if (!grade.isEmpty() && !c[1].equals(grade) || !category.isEmpty() && !c[2].equals(category)
                    || !wd.isEmpty() && !c[3].contains(wd) && !c[4].contains(wd)) continue;
            if (skip-- > 0 || list.size() == PAGE_SIZE) continue;
            Map<String, Object> item = composition(c);
            item.put("content", c[4].length() > 40 ? c[4].substring(0, 40) + "…" : c[4]);
            item.put("sid", c[0]);
            list.add(item);
        }
        List<String> parts = new ArrayList<>();
        for (String p : new String[] {grade, category, wd}) if (!p.isEmpty()) parts.add(p);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("title", parts.isEmpty() ? "" : String.join(" · ", parts) + " 作文");
        data.put("list", list);
        return Response.json(Map.of("errno", 0, "data", data));
    }

    /** {"data":{"title","count","content"}} of one sid; an unknown sid gives an empty data object. */
    private static Response compositionDetail(String sid) throws IOException {
        Map<String, Object> data = new LinkedHashMap<>();
        for (String[] c : Data.rows("compositions.txt", 5)) if (c[0].equals(sid)) data = composition(c);
        return Response.json(Map.of("errno", 0, "data", data));
    }

    private static Map<String, Object> composition(String[] c) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("title", c[3]);
        item.put("count", c[4].length() + "字");
        item.put("content", c[4]);
        return item;
    }

    private static String value(String s) {
        return s == null ? "" : s.trim();
    }
}
