/*
 * Builds the character screen from the stub page for 马 and checks its six sections in one joined
 * string. It then checks that the star returns code 54321 with a shortened meaning, and that a
 * true "book" extra hides the star.
 */
package com.norvolix.knowledgeAll.hanyu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.norvolix.knowledgeAll.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZiciTest {
    @Test
    public void showsTheCharacterAndTheStarReturnsItsShortMeaning() throws Exception {
        Intent intent = HanyuPages.detail(RuntimeEnvironment.getApplication(), "https://hanyu.baidu.com/s?wd=马");
        Zici zici = Robolectric.buildActivity(Zici.class, intent).setup().get();
        // The head section joins the pinyin, the radical and the stroke count on one line.
        assertEquals("马|mǎ 部首：马 笔画：3|马上 马车 马路 骏马 战马|暂无|暂无|horse", HanyuPages.texts(zici, R.id.zici_title,
                R.id.zici_head_content, R.id.zici_zuci_content, R.id.zici_sy_content, R.id.zici_zimi_content, R.id.zici_trans_content));

        zici.findViewById(R.id.imageButton2).performClick();
        assertEquals(54321, shadowOf(zici).getResultCode());
        // The summary is the start of the first meaning, ending in "...".
        assertEquals("一种家畜，头小，面部长，耳壳直...", shadowOf(zici).getResultIntent().getStringExtra("summary"));

        intent.putExtra("book", true);
        Zici book = Robolectric.buildActivity(Zici.class, intent).setup().get();
        // Reopening with "book" set leaves the star INVISIBLE.
        assertEquals(View.INVISIBLE, book.findViewById(R.id.imageButton2).getVisibility());
    }
}
