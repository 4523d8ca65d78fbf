/*
 * Tests v_view, the detail page for one feed item. It loads either a live link (extra "link") or
 * stored HTML (extra "doc"), with extra "m" selecting text (1) or picture (2) parsing. Paragraphs
 * and images become children of v_view_line after the title and star, followed by a footer with
 * the source and link. A link that cannot be shown ends the page with a result code. Starring
 * writes a bookmark record, which the first test reads back and reopens as stored HTML.
 */
package com.norvolix.knowledgeAll.baike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvolix.knowledgeAll.R;
import com.norvolix.knowledgeAll.Rows;
import com.norvolix.knowledgeAll.ServerState;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class v_viewTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /**
     * setClass turns the bare extras intent into an explicit one for v_view while keeping its
     * extras.
     */
    private static v_view open(Intent extras) {
        return Robolectric.buildActivity(v_view.class,
                extras.setClass(RuntimeEnvironment.getApplication(), v_view.class)).setup().get();
    }

    /** What the page shows below its title and star: paragraph texts, [image] for pictures. */
    private static String shown(v_view page) {
        StringBuilder out = new StringBuilder();
        LinearLayout line = page.findViewById(R.id.v_view_line);
        // Starts at child 2, skipping the title and star. Every child adds a trailing '|', so
        // expected strings always end with one.
        for (int i = 2; i < line.getChildCount(); i++) {
            View v = line.getChildAt(i);
            out.append(v instanceof ImageView ? "[image]" : ((TextView) v).getText()).append('|');
        }
        return out.toString();
    }

    @Test
    public void textItemIsShownStarredAndOpensAgainFromTheBookmark() {
        Rows.freshBookmarks();
        String link = "https://baike.baidu.com/tashuo/browse/content?id=9001";
        v_view page = open(new Intent().putExtra("link", link).putExtra("m", 1));
        ServerState.waitFor(() -> page.findViewById(R.id.pb_v).getVisibility() == View.GONE);
        assertEquals("蜂鸟的心跳", ((TextView) page.findViewById(R.id.title_v_view)).getText().toString());
        String body = "蜂鸟是世界上最小的鸟类之一。|它们悬停时翅膀每秒扇动几十次，心跳每分钟可以超过1000次。|[image]|"
                + "夜里蜂鸟会进入蛰伏状态来节省能量。|";
        // The last child is the footer: a source line, "原文链接：" plus the link, then four newlines.
        assertEquals(body + "\n数据来自百度百科\n原文链接：" + link + "\n\n\n\n|", shown(page));

        View star = page.findViewById(R.id.imageButton2);
        star.performClick();
        // The star disables itself on the tap, before the save finishes.
        assertFalse(star.isEnabled());
        ServerState.waitFor(() -> Rows.newestStar(page) != null);
        // The limit of 3 splits only at the first two '|'. For "文字\n小知识|蜂鸟的心跳|<html>|点击查看" it
        // yields the kind, the title, and "<html>|点击查看", so any '|' inside the HTML stays in the
        // third part.
        String[] record = Rows.newestStar(page).split("\\|", 3);
        assertEquals("文字\n小知识", record[0]);
        assertEquals("蜂鸟的心跳", record[1]);
        assertTrue(record[2].endsWith("|点击查看"));

        // Bookmark opens the saved page with extras m and doc.
        String html = record[2].substring(0, record[2].length() - "|点击查看".length());
        // Stripping the suffix leaves the saved HTML, which is passed back as "doc" the same way a
        // bookmark tap does.
        v_view saved = open(new Intent().putExtra("m", 1).putExtra("doc", html));
        ServerState.waitFor(() -> saved.findViewById(R.id.pb_v).getVisibility() == View.GONE);
        // A page rebuilt from stored HTML hides its star.
        assertEquals(View.GONE, saved.findViewById(R.id.imageButton2).getVisibility());
        // Only the body is compared, since the footer of a page opened from "doc" need not match
        // the linked one.
        assertTrue(shown(saved).startsWith(body));
    }

    @Test
    public void pictureItemShowsItsGalleryAndFailuresReturnTheirCodes() {
        String link = "https://baike.baidu.com/vbaike/雪花的形状/7001";
        v_view page = open(new Intent().putExtra("link", link).putExtra("m", 2));
        ServerState.waitFor(() -> page.findViewById(R.id.pb_v).getVisibility() == View.GONE);
        assertEquals("雪花的形状", ((TextView) page.findViewById(R.id.title_v_view)).getText().toString());
        // The picture parser gives one caption paragraph followed by two images.
        assertEquals("几乎所有雪花都是六角形的，因为冰晶按六方晶系生长。|[image]|[image]|\n数据来自百度百科\n原文链接："
                + link + "\n\n\n\n|", shown(page));

        // Id 1 has no item on the server, so the page finishes by itself with result code 1.
        v_view missing = open(new Intent().putExtra("link", "https://baike.baidu.com/tashuo/browse/content?id=1").putExtra("m", 1));
        ServerState.waitFor(missing::isFinishing);
        assertEquals(1, shadowOf(missing).getResultCode());
        // A picture link opened in text mode finishes with result code 3.
        v_view wrongKind = open(new Intent().putExtra("link", link).putExtra("m", 1));
        ServerState.waitFor(wrongKind::isFinishing);
        assertEquals(3, shadowOf(wrongKind).getResultCode());
    }

    @Test
    public void storedPageWithoutCaptionShowsAndStarBeforeAPageLoadsDoesNothing() {
        // Stored HTML with only an article div and a paragraph, with no title element, must still
        // render its paragraph.
        v_view saved = open(new Intent().putExtra("m", 1).putExtra("doc", "<div id=\"article\"><p>一段没有标题的小知识。</p></div>"));
        ServerState.waitFor(() -> saved.findViewById(R.id.pb_v).getVisibility() == View.GONE);
        assertTrue(shown(saved).startsWith("一段没有标题的小知识。|"));

        Rows.freshBookmarks();
        v_view missing = open(new Intent().putExtra("link", "https://baike.baidu.com/tashuo/browse/content?id=1").putExtra("m", 1));
        // The star is tapped before the failing load ends; it stays enabled and no bookmark is
        // written.
        missing.findViewById(R.id.imageButton2).performClick();
        ServerState.waitFor(missing::isFinishing);
        assertTrue(missing.findViewById(R.id.imageButton2).isEnabled());
        assertNull(Rows.newestStar(missing));
    }
}
