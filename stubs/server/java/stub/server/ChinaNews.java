// Part of the stand-in server for the app's remote hosts: the news site www.chinanews.com
// (data news.txt).
//   /rss/CATEGORY.xml                  the category's RSS 2.0 feed, newest first, sent as XML
//                                      (scroll-news: every category; no news: an empty channel)
//   /CATEGORY/yyyy/MM-dd/ID.shtml      an article: its title in h1, its paragraphs in div#cont_1_1_2
package stub.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

public final class ChinaNews implements Handler {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    /** The site's feeds; one without news in the data is an empty channel. */
    private static final List<String> FEEDS = Arrays.asList("scroll-news", "importnews", "world", "mil", "finance",
            "sports", "ent");

    @Override
    public Response handle(Request r) throws IOException {
        String route = r.route();
        if (route.matches("/rss/[a-z-]+\\.xml")) return feed(route.substring(5, route.length() - 4));
        if (route.matches("/[a-z-]+/\\d{4}/\\d\\d-\\d\\d/\\d+\\.shtml")) {
            return article(route.substring(route.lastIndexOf('/') + 1, route.length() - 6));
        }
        return null;
    }

    /** Rows of news.txt (category, id, time, title, paragraphs), newest first. */
    private static List<String[]> news() throws IOException {
        List<String[]> rows = new ArrayList<>(Data.rows("news.txt", 5));
        rows.sort((a, b) -> b[2].compareTo(a[2]));
        return rows;
    }

    private static String link(String[] row) {
        LocalDateTime t = LocalDateTime.parse(row[2], TIME);
        return "http://www.chinanews.com/" + row[0] + "/" + t.getYear() + "/"
                + String.format("%02d-%02d", t.getMonthValue(), t.getDayOfMonth()) + "/" + row[1] + ".shtml";
    }

    private static Response feed(String category) throws IOException {
        List<String[]> items = new ArrayList<>();
        for (String[] row : news()) {
            if (category.equals("scroll-news") || row[0].equals(category)) items.add(row);
        }
        if (!FEEDS.contains(category)) return null;
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<rss version=\"2.0\"><channel>\n")
                .append("<title>中国新闻网</title><link>http://www.chinanews.com/</link><description>")
                .append(Response.escape(category)).append("</description>\n");
        for (String[] row : items) {
            String pubDate = DateTimeFormatter.RFC_1123_DATE_TIME.withLocale(Locale.ROOT)
                    .format(LocalDateTime.parse(row[2], TIME).atZone(ZoneId.of("Asia/Shanghai")));
            x.append("<item><title>").append(Response.escape(row[3])).append("</title><link>")
                    .append(link(row)).append("</link><description>")
                    .append(Response.escape(row[4].split("\\|")[0])).append("</description><pubDate>")
                    .append(pubDate).append("</pubDate></item>\n");
        }
        byte[] body = x.append("</channel></rss>\n").toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
        return Response.bytes("text/xml; charset=utf-8", body);
    }

    private static Response article(String id) throws IOException {
        for (String[] row : news()) {
            if (!row[1].equals(id)) continue;
            StringBuilder h = new StringBuilder("<div class=\"content_left\"><h1>").append(Response.escape(row[3]))
                    .append("</h1>\n<div class=\"left-time\">").append(Response.escape(row[2]))
                    .append("</div>\n<div class=\"left_zw\" id=\"cont_1_1_2\">\n");
            for (String p : row[4].split("\\|")) h.append("<p>").append(Response.escape(p)).append("</p>\n");
            return Response.page(row[3] + "-中新网", h.append("</div></div>").toString());
        }
        return null;
    }
}
