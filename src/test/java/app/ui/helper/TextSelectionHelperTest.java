/*
 * Robolectric tests of the selection menu that CTextView installs and of ClickableLinks. The first
 * test selects ranges as a drag would and fires menu items by id. From the assertions the ids are
 * 1000 search, 999 translate, 998 select all, 997 copy and 1001 ask, and the test checks the
 * intent or clipboard effect of each. The second test checks that links in HTML text open in
 * MainParser, with relative links resolved against the base URL given.
 */
package app.ui.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.view.ActionMode;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.support.ClickableLinks;

import com.norvolix.knowledgeAll.MainParser;
import com.norvolix.knowledgeAll.R;
import com.norvolix.knowledgeAll.SearchActivity;
import com.norvolix.knowledgeAll.bbs.NewTopic;
import com.norvolix.knowledgeAll.translate.Dict;
import com.norvolix.knowledgeAll.utils.CTextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextSelectionHelperTest {

    /** Selects [start, end) as a drag does and opens the selection menu with the view's callback. */
    static ActionMode select(CTextView text, int start, int end) {
        text.requestFocus();
        // The end is exclusive, so (0, 2) selects the first two characters.
        Selection.setSelection((Spannable) text.getText(), start, end);
        // Passing the view's own custom callback runs the same create and prepare steps that build
        // the app's menu items.
        return text.startActionMode(text.getCustomSelectionActionModeCallback(), ActionMode.TYPE_PRIMARY);
    }

    static Intent pick(Activity activity, CTextView text, int start, int end, int item) {
        ActionMode mode = select(text, start, end);
        // performIdentifierAction returns true when the item was handled; the next started
        // activity is then popped, or null.
        assertTrue(mode.getMenu().performIdentifierAction(item, 0));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void selectionMenuSearchesTranslatesCopiesSelectsAllAndAsks() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Set before the CTextView is created, so the view is built with the app theme.
        activity.setTheme(R.style.AppTheme);
        CTextView text = new CTextView(activity);
        activity.setContentView(text);
        text.setText("长城有多长？");

        ActionMode mode = select(text, 0, 2);
        assertEquals("搜索", mode.getMenu().findItem(1000).getTitle().toString());
        assertTrue(mode.getMenu().findItem(998).isVisible());
        // "Ask" appears because the text ends in a question mark; the statement at the end of the
        // test shows it missing.
        assertTrue(mode.getMenu().findItem(1001).isVisible()); // a question: "ask" is offered
        assertEquals("长城", pick(activity, text, 0, 2, 1000).getStringExtra("query"));
        Intent translate = pick(activity, text, 0, 2, 999);
        assertEquals(Dict.class.getName(), translate.getComponent().getClassName());
        assertEquals("长城", translate.getStringExtra("from"));
        // Copy starts nothing; it puts the range [2, 5) on the clipboard.
        assertNull(pick(activity, text, 2, 5, 997));
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("有多长", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        mode = select(text, 0, 2);
        mode.getMenu().performIdentifierAction(998, 0);
        assertEquals(0, text.getSelectionStart());
        assertEquals(text.length(), text.getSelectionEnd());
        // invalidate reruns the prepare step, which hides "select all" once everything is
        // selected.
        mode.invalidate();
        assertFalse(mode.getMenu().findItem(998).isVisible()); // all is selected already
        Intent ask = pick(activity, text, 0, text.length(), 1001);
        assertEquals(NewTopic.class.getName(), ask.getComponent().getClassName());
        assertEquals("长城有多长？", ask.getStringExtra("title"));
        assertEquals(SearchActivity.class.getName(), pick(activity, text, 0, 2, 1000).getComponent().getClassName());

        text.setText("长城很长。");
        assertNull(select(text, 0, 2).getMenu().findItem(1001));
    }

    @Test
    public void clickableLinksOpenInTheBrowser() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView text = new TextView(activity);
        text.setText(Html.fromHtml("<a href='https://app-site.example/privacy/'>隐私</a>和<a href='/item/长城'>长城</a>",
                Html.FROM_HTML_MODE_LEGACY));
        new ClickableLinks(activity, text, "https://baike.baidu.com/", 3);
        ClickableLinks.LinkSpan[] links = ((Spannable) text.getText()).getSpans(0, text.length(), ClickableLinks.LinkSpan.class);
        assertEquals(2, links.length);
        for (ClickableLinks.LinkSpan link : links) link.onClick(text);
        Set<String> opened = new HashSet<>();
        // The loop drains every started activity. The opened URLs are collected in a set, so the
        // order of the span clicks does not matter.
        for (Intent page; (page = shadowOf(activity).getNextStartedActivity()) != null; opened.add(page.getDataString())) {
            assertEquals(MainParser.class.getName(), page.getComponent().getClassName());
        }
        assertEquals(Set.of("https://app-site.example/privacy/", "https://baike.baidu.com/item/长城"), opened);
    }
}
