/*
 * Builds the idiom screen from the stub page through HanyuPages.detail and checks its eight
 * sections in one joined string. It then checks that the star returns code 54321 with a shortened
 * meaning, and that a true "book" extra hides the star.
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
public class IdiomTest {
    @Test
    public void showsTheIdiomAndTheStarReturnsItsShortMeaning() throws Exception {
        // No @BeforeClass here, because HanyuPages.detail starts the stub server itself.
        Intent intent = HanyuPages.detail(RuntimeEnvironment.getApplication(), "https://hanyu.baidu.com/s?wd=一马当先");
        Idiom idiom = Robolectric.buildActivity(Idiom.class, intent).setup().get();
        // The eight section texts, in the order of the ids below, joined with "|".
        assertEquals("一马当先|作战时一人骑马冲在最前面，形容带头冲在前面。|出自古典小说。|抢险时，队长一马当先冲了上去。|身先士卒 一往无前|畏缩不前|暂无|先入为主 → 主次分明",
                HanyuPages.texts(idiom, R.id.idiom_title, R.id.idiom_basic_mean, R.id.idiom_from_content, R.id.idiom_example_content,
                        R.id.idiom_sy_content, R.id.idiom_an_content, R.id.idiom_story_content, R.id.idiom_jielong_content));

        idiom.findViewById(R.id.imageButton2).performClick();
        assertEquals(54321, shadowOf(idiom).getResultCode());
        // The summary is the start of the basic meaning followed by "...".
        assertEquals("作战时一人骑马冲在最...", shadowOf(idiom).getResultIntent().getStringExtra("summary"));

        // The same intent is reused with a true "book" extra; the star is then INVISIBLE, not
        // GONE.
        intent.putExtra("book", true);
        Idiom book = Robolectric.buildActivity(Idiom.class, intent).setup().get();
        assertEquals(View.INVISIBLE, book.findViewById(R.id.imageButton2).getVisibility());
    }
}
