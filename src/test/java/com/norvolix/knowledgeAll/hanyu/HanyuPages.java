/*
 * Test helper that fetches stub dictionary pages with Jsoup and builds the same detail intents the
 * fragment builds. Detail-screen tests use it to start Zici, Idiom or Shici without the fragment.
 * texts() reads several TextViews into one "|"-joined string so a test can check a whole screen in
 * one assertion.
 */
package com.norvolix.knowledgeAll.hanyu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.IOException;

import app.poem.PoemDetail;
import stub.server.StubServer;

/** Test helper: dictionary pages from the stub server, read as HanyuFragment reads them. */
public final class HanyuPages {
    /**
     * Private constructor; the class has only static methods.
     */
    private HanyuPages() {
    }

    public static Document get(String url) throws IOException {
        // Starts the stub server before every fetch, so tests without their own @BeforeClass, such
        // as IdiomTest, can call this helper.
        StubServer.start();
        return Jsoup.connect(url).get();
    }

    /** The detail intent HanyuFragment.check_type/openDetail build for a one-hit page (extras send, title). */
    public static Intent detail(Context context, String url) throws IOException {
        Document doc = get(url);
        // Each pair holds an id that marks the page kind and an id whose data-name attribute gives
        // the title; the first kind found wins.
        String[][] kinds = {{"word-body", "pc-word-body"}, {"term-body", "pc-term-body"}, {"idiom-body", "pc-idiom-body"},
                {"poem-detail-header", "pc--body"}};
        Class<?>[] screens = {Zici.class, Zici.class, Idiom.class, Shici.class};
        for (int k = 0; k < kinds.length; k++) {
            Element body = doc.getElementById(kinds[k][0]);
            if (body == null) continue;
            // For poems the body passed on is the poem-detail-body under #content-panel, not the
            // header element that identified the kind.
            if (k == 3) body = doc.selectFirst("#content-panel > div.poem-detail-body");
            Intent intent = new Intent(context, screens[k]);
            intent.putExtra("title", doc.getElementById(kinds[k][1]).attr("data-name"));
            // The PoemDetail kind is 3 for poems, 2 for idioms and 1 for words and terms; a term
            // page (k = 1) therefore opens Zici with kind 1.
            intent.putExtra("send", new PoemDetail(body, k == 3 ? 3 : k == 2 ? 2 : 1));
            return intent;
        }
        // Reached when no kind id is on the page, for example the empty-tips page of an unknown
        // word.
        throw new AssertionError("no detail page: " + url);
    }

    /** The texts of these views, joined with "|". */
    public static String texts(Activity activity, int... ids) {
        StringBuilder out = new StringBuilder();
        // Puts "|" before every text except the first, so texts "马" and "mǎ" give "马|mǎ".
        for (int id : ids) out.append(out.length() == 0 ? "" : "|").append(((TextView) activity.findViewById(id)).getText());
        return out.toString();
    }
}
