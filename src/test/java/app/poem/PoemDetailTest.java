/*
 * Checks the PoemDetail that HanyuPages.detail builds from a dictionary result page, for each kind
 * of page that has one hit: a character or term, an idiom, or a poem. The returned Intent names
 * the detail screen by component. Its "title" extra holds the headword, and its serializable
 * "send" extra holds the PoemDetail. Fields the page lacks read as the fixed placeholder 暂无.
 */
package app.poem;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.norvolix.knowledgeAll.hanyu.HanyuPages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/** PoemDetail built from the element HanyuFragment picks on each kind of one-hit page. */
@RunWith(RobolectricTestRunner.class)
public class PoemDetailTest {
    private static Intent open(String url) throws Exception {
        // HanyuPages.detail throws checked exceptions, so every test method declares throws
        // Exception.
        return HanyuPages.detail(RuntimeEnvironment.getApplication(), url);
    }

    private static String screen(Intent i) {
        // getShortClassName gives the name relative to the package with a leading dot, such as
        // ".hanyu.Zici", so the result reads as screen plus headword.
        return i.getComponent().getShortClassName() + " " + i.getStringExtra("title");
    }

    @Test
    public void characterAndTermPagesGiveZiciFields() throws Exception {
        Intent i = open("https://hanyu.baidu.com/s?wd=马");
        PoemDetail d = (PoemDetail) i.getSerializableExtra("send");
        assertEquals(".hanyu.Zici 马", screen(i));
        assertEquals(Arrays.asList("mǎ 部首：马 笔画：3", "一种家畜，头小，面部长，耳壳直立，颈部有鬃，四肢强健，善跑，可供骑乘和拉车。",
                "〈名〉马科动物，古代作战和运输的重要工具。〈形〉大：马蜂、马勺。", "马上 马车 马路 骏马 战马", "暂无", "暂无", "暂无",
                "马是奇蹄目马科的草食性哺乳动物，很早就被人类驯化。", "horse"), Arrays.asList(d.getHeader(), d.getBasicMean(),
                d.getDetailMean(), d.getIdiom(), d.getSynonym(), d.getAntonym(), d.getMiyu(), d.getEncyclopedia(), d.getTranslation()));
        // The synonym form Hanyu_SelectType builds.
        i = open("https://hanyu.baidu.com/s?wd=马上近义词");
        // The synonym suffix on the query is dropped from the title, which is just the term.
        d = (PoemDetail) i.getSerializableExtra("send");
        assertEquals(".hanyu.Zici 马上", screen(i));
        // One joined string compares six fields in the order header, basic meaning, idiom,
        // synonym, antonym, translation.
        assertEquals("mǎ shàng|立刻；立即。|暂无|立刻 立即 随即|稍后|immediately", String.join("|", d.getHeader(), d.getBasicMean(),
                d.getIdiom(), d.getSynonym(), d.getAntonym(), d.getTranslation()));
    }

    @Test
    public void idiomPageGivesIdiomFields() throws Exception {
        // The tag and ptype parameters send this page to the Idiom screen instead of Zici.
        Intent i = open("https://hanyu.baidu.com/s?tag=马到成功&ptype=zici_tag&wd=马到成功成语");
        PoemDetail d = (PoemDetail) i.getSerializableExtra("send");
        assertEquals(".hanyu.Idiom 马到成功", screen(i));
        assertEquals(Arrays.asList("战马一到就取得胜利，形容事情顺利，一开始就获得成功。", "原指出征的将士骑马一到就打了胜仗，后泛指工作刚开始就取得成功。",
                "出自元代杂剧。", "祝你这次比赛马到成功。", "旗开得胜 一举成功", "一败涂地",
                "古时出征，将士骑马奔赴战场，人们用这句话祝愿一到就能取胜。", "功成名就 → 就事论事", "暂无"),
                Arrays.asList(d.getBasicMean(), d.getDetailMean(), d.getSource(), d.getExample(), d.getSynonym(),
                        d.getAntonym(), d.getStory(), d.getWordChain(), d.getHeader()));
    }

    @Test
    public void poemPagesGiveShiciFields() throws Exception {
        Intent i = open("https://hanyu.baidu.com/s?from=poem&wd=静夜思诗词");
        PoemDetail d = (PoemDetail) i.getSerializableExtra("send");
        assertEquals(".hanyu.Shici 静夜思", screen(i));
        // Lines and meanings are parallel lists: meaning i explains line i, two of each here.
        assertEquals(Arrays.asList("床前明月光，疑是地上霜。", "举头望明月，低头思故乡。"), d.getLines());
        assertEquals(Arrays.asList("明亮的月光洒在床前，好像地上铺了一层白霜。", "抬头望着天上的明月，低下头来思念起故乡。"), d.getMeanings());
        assertEquals(Arrays.asList("[唐] 李白", "[唐诗三百首, 思乡, 月亮]", "诗人借月光写客居他乡的思乡之情，语言浅白，意味深长。",
                "李白，字太白，号青莲居士，唐代诗人，被后人誉为“诗仙”。"),
                Arrays.asList(d.getAuthor(), d.getTag(), d.getAppreciation(), d.getAuthorInfo()));
        // Without translations the whole text is the one line, and there is no appreciation.
        d = (PoemDetail) open("https://hanyu.baidu.com/s?wd=春晓").getSerializableExtra("send");
        assertEquals(Collections.singletonList("春眠不觉晓，处处闻啼鸟。夜来风雨声，花落知多少。"), d.getLines());
        // The empty meanings list gives size 0, which boxes to an Integer equal to the literal 0
        // in the list.
        assertEquals(Arrays.asList(0, "暂无", "[唐] 孟浩然"), Arrays.asList(d.getMeanings().size(), d.getAppreciation(), d.getAuthor()));
    }
}
