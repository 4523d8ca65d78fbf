/*
 * Starts each static help screen and reads the first TextView inside the first child of the
 * content root, then checks that expected phrases appear.
 */
package com.norvolix.knowledgeAll.hanyu;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Hanyu_tip (from HanyuFragment's tip button) and ComTag: static pages. */
@RunWith(RobolectricTestRunner.class)
public class HanyuTipTest {
    private static String page(Class<? extends Activity> screen) {
        ViewGroup content = Robolectric.setupActivity(screen).findViewById(android.R.id.content);
        // Relies on that layout shape; a different first child makes the casts throw
        // ClassCastException.
        return ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    @Test
    public void helpPagesShowTheirText() {
        String tip = page(Hanyu_tip.class), tags = page(ComTag.class);
        // The page text is the failure message, so a failing run shows what the screen displayed.
        assertTrue(tip, tip.contains("汉语模块使用说明") && tip.contains("星标"));
        assertTrue(tags, tags.contains("体裁：记叙文、议论文、书信、读后感、散文、诗歌"));
    }
}
