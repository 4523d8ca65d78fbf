/*
 * Builds poem screens from stub pages. The first test checks a poem with a translation: its header
 * fields, the numbered original and translated lines, the translation toggle and the star, which
 * returns the author line. The second test checks a poem without a translation, where the toggle
 * is hidden, and a screen started with only a title.
 */
package com.norvolix.knowledgeAll.hanyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.norvolix.knowledgeAll.ServerState;
import com.norvolix.knowledgeAll.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShiciTest {
    @Test
    public void showsThePoemTogglesTheTranslationAndTheStarReturnsTheAuthor() throws Exception {
        Intent intent = HanyuPages.detail(RuntimeEnvironment.getApplication(), "https://hanyu.baidu.com/s?from=poem&wd=明月几时有诗词");
        Shici shici = Robolectric.buildActivity(Shici.class, intent).setup().get();
        // The subtitle and title come separately from one poem name, and the tags show as a
        // bracketed list.
        assertEquals("水调歌头|明月几时有|[宋] 苏轼|[宋词三百首, 中秋, 月亮]|原文", HanyuPages.texts(shici, R.id.shici_subtitle,
                R.id.shici_title, R.id.shici_info_content, R.id.shici_tag_content, R.id.shici_text));
        // Both the original and the translation are numbered line by line, for example "1、"
        // through "4、".
        String text = HanyuPages.texts(shici, R.id.shici_text_content, R.id.shici_text_trans_content);
        assertTrue(text, text.contains("1、明月几时有？把酒问青天。") && text.contains("4、起舞弄清影，何似在人间。")
                && text.contains("4、在月下起舞，与清影为伴，哪里比得上在人间。"));

        // contrastHtml is filled after setup, so the toggle is pressed only once it holds the
        // translation.
        ServerState.waitFor(() -> shici.contrastHtml.toString().contains("哪里比得上在人间"));
        // Toggling on relabels the text to 译文对照, interleaves 原 and 译 lines under each number and
        // hides #disappear; toggling again restores 原文.
        shici.findViewById(R.id.toggleButton2).performClick();
        text = HanyuPages.texts(shici, R.id.shici_text, R.id.shici_text_content);
        assertTrue(text, text.startsWith("译文对照|") && text.contains("2、原：不知天上宫阙，今夕是何年。")
                && text.contains("译：不知道天上的宫殿里，今晚是哪一年。"));
        assertEquals(View.GONE, shici.findViewById(R.id.disappear).getVisibility());
        shici.findViewById(R.id.toggleButton2).performClick();
        assertEquals(View.VISIBLE, shici.findViewById(R.id.disappear).getVisibility());
        assertEquals("原文", HanyuPages.texts(shici, R.id.shici_text));

        shici.findViewById(R.id.imageButton2).performClick();
        assertEquals(54321, shadowOf(shici).getResultCode());
        // For poems the star summary is the author line, not a meaning as for words and idioms.
        assertEquals("[宋] 苏轼", shadowOf(shici).getResultIntent().getStringExtra("summary"));
        intent.putExtra("book", true);
        Shici book = Robolectric.buildActivity(Shici.class, intent).setup().get();
        assertEquals(View.INVISIBLE, book.findViewById(R.id.imageButton2).getVisibility());
    }

    @Test
    public void poemWithoutTranslationShowsItsTextWithoutToggle() throws Exception {
        Intent intent = HanyuPages.detail(RuntimeEnvironment.getApplication(), "https://hanyu.baidu.com/s?wd=春晓");
        Shici shici = Robolectric.buildActivity(Shici.class, intent).setup().get();
        assertEquals("春晓|春眠不觉晓，处处闻啼鸟。夜来风雨声，花落知多少。|暂无", HanyuPages.texts(shici, R.id.shici_title,
                R.id.shici_text_content, R.id.shici_shangxi_content));
        // With no translation on the page, both the toggle and #disappear are GONE.
        assertEquals(View.GONE, shici.findViewById(R.id.toggleButton2).getVisibility());
        assertEquals(View.GONE, shici.findViewById(R.id.disappear).getVisibility());

        // Without the poem extra the page still opens, with its title and no text.
        Shici bare = Robolectric.buildActivity(Shici.class, new Intent(RuntimeEnvironment.getApplication(), Shici.class)
                .putExtra("title", "春晓")).setup().get();
        // With only a "title" extra the title shows and the text stays empty, giving "春晓|".
        assertEquals("春晓|", HanyuPages.texts(bare, R.id.shici_title, R.id.shici_text_content));
    }
}
