/*
 * Robolectric tests drive TranslateFragment inside a bare FragmentActivity against StubServer,
 * which is started once for the class. page() builds the host and commits the fragment. It must
 * run before submit, swap or pick, which use its views and the host it stores. submit types into
 * fromInput, clicks micButton and polls the main looper until progressBar is no longer VISIBLE,
 * then reads toText. pick plays the Trans_pick activity a label starts and hands its result back
 * through the host.
 */
package translate.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvolix.knowledgeAll.R;
import com.norvolix.knowledgeAll.ServerState;
import com.norvolix.knowledgeAll.translate.Dict;
import com.norvolix.knowledgeAll.translate.Trans_pick;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

// Part 7 moves the page onto MainActivity's page 0; until then a plain FragmentActivity hosts it.
@RunWith(RobolectricTestRunner.class)
public class TranslateFragmentTest {
    /**
     * Set by page() in each test; submit and pick read it for focus, started activities and
     * results.
     */
    private FragmentActivity host;

    @BeforeClass
    public static void server() {
        // Runs once before any test; the translations asserted below come from it.
        StubServer.start();
    }

    /**
     * Polls up to 200 times, each idling the paused main looper and then sleeping 50 ms, so it
     * waits at most about 10 s. It never fails on timeout; the caller's assertion does.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more idle runs what the last poll posted, so tasks queued after done turned true
        // have run before the caller reads views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TranslateFragment page() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TranslateFragment f = new TranslateFragment();
        // commitNow attaches the fragment at once, so its views exist when page() returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return f;
    }

    /** Taps the input, types, taps the tick button and waits for the answer; returns the shown text. */
    private String submit(TranslateFragment f, String text) throws InterruptedException {
        f.fromInput.requestFocus();
        shadowOf(host).setCurrentFocus(f.fromInput); // Robolectric's Activity.getCurrentFocus reads this
        f.fromInput.performClick();
        f.fromInput.setText(text);
        f.micButton.performClick();
        // If progressBar is not VISIBLE after the click, the wait ends at the first poll, and
        // toText keeps the previous answer.
        await(() -> f.progressBar.getVisibility() != View.VISIBLE);
        return f.toText.getText().toString();
    }

    private static void swap(TranslateFragment f) throws InterruptedException {
        f.exchangeButton.performClick();
        // idleFor moves the paused looper's clock 300 ms ahead, running tasks posted with delays
        // up to that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Thread.sleep(300); // the label references trade places 200 ms after the tap
    }

    /** Picks row `row` in the picker the label opens and hands the result back to the page. */
    private void pick(View label, int row, String firstRow) {
        label.performClick();
        // The intent the label click started for a result; with none it is null and the next line
        // throws.
        ShadowActivity.IntentForResult req = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Trans_pick.class.getName(), req.intent.getComponent().getClassName());
        Trans_pick picker = Robolectric.buildActivity(Trans_pick.class, req.intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.trans_list);
        // Row 0 tells which list opened: the target list starts with 中文, the source list with
        // 自动检测.
        assertEquals(firstRow, ((android.widget.TextView) list.findViewHolderForAdapterPosition(0).itemView).getText());
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        assertTrue(picker.isFinishing());
        // Robolectric matches req.intent to its recorded request and delivers the picker's code
        // and data to the host, which passes them on to the fragment.
        shadowOf(host).receiveResult(req.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void translatesTypedChineseToEnglishAndAfterSwapEnglishToChinese() throws Exception {
        TranslateFragment f = page();
        assertEquals("hello world", submit(f, "你好世界"));
        assertEquals("error", submit(f, "错误"));
        swap(f);
        assertEquals("早上好", submit(f, "Good morning"));
    }

    @Test
    public void swapTradesLanguagesLabelsAndTexts() throws Exception {
        TranslateFragment f = page();
        assertEquals("apple", submit(f, "苹果"));
        swap(f);
        assertEquals("apple", f.fromInput.getText().toString());
        assertEquals("苹果", f.toText.getText().toString());
        assertEquals("英语", f.langFromView.getText().toString());
        // Checks position as well as text: after the swap the view held in langFromView lies above
        // the one in langToView.
        assertTrue(f.langFromView.getY() < f.langToView.getY());
        assertEquals("中文", f.langToView.getText().toString());
        assertEquals("请检查网络连接!", ServerState.offline(() -> submit(f, "apple")));
        swap(f); // a failed translation is not traded into the input
        assertEquals("apple", f.fromInput.getText().toString());
    }

    @Test
    public void pickedLanguagesShowOnThePageAndAreUsed() throws Exception {
        TranslateFragment f = page();
        pick(f.langToView, 2, "中文");
        assertEquals("日语", f.langToView.getText().toString());
        assertEquals("こんにちは", submit(f, "你好"));
        pick(f.langFromView, 0, "自动检测");
        assertEquals("自动检测", f.langFromView.getText().toString());
        // The exchange is refused with a toast while the source is 自动检测; idle() is enough since
        // nothing is delayed.
        f.exchangeButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("自动不能设为目标语言", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checksBeforeSendingAndTheEmptyInputAnswer() throws Exception {
        TranslateFragment f = page();
        submit(f, "hello");
        assertEquals("您输入的是中文吗？", ShadowToast.getTextOfLatestToast());
        // Fourteen characters exceed the limit for a user without the invite flag.
        submit(f, "你好你好你好你好你好你好你好");
        assertEquals("您还不能使用超长字符", ShadowToast.getTextOfLatestToast());
        swap(f);
        submit(f, "你好");
        assertEquals("您输入的是英文吗？", ShadowToast.getTextOfLatestToast());
        assertEquals("输入为空!", submit(f, ""));
        // Request code 1 sets the target: the source is already English after the swap, and the
        // same-language toast shows English went to the other side.
        f.onActivityResult(1, 1, new Intent().putExtra("lan", "en").putExtra("choose", "英语"));
        submit(f, "hello");
        assertEquals("转换前后语言不能相同！", ShadowToast.getTextOfLatestToast());
        // Nothing was sent, so toText still holds the empty-input answer.
        assertEquals("输入为空!", f.toText.getText().toString());
    }

    @Test
    public void inviteUnlocksLongTextAndDisabledTranslationSendsNothing() throws Exception {
        // commit() writes synchronously, before page() builds the fragment; Robolectric gives each
        // test fresh preferences.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("invite", true).putBoolean("is_translate", false).commit();
        TranslateFragment f = page();
        // With the invite flag the length check passes, and the disabled check answers instead.
        submit(f, "你好你好你好你好你好你好你好");
        assertEquals("您的翻译功能已被禁用！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, f.progressBar.getVisibility());
    }

    @Test
    public void dictButtonOpensTheSmallDictionary() throws Exception {
        TranslateFragment f = page();
        f.dictButton.performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        Dict dict = Robolectric.buildActivity(Dict.class, started).setup().get();
        dict.input.setText("thank you");
        // Plays the keyboard's done key, which starts the lookup.
        dict.input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(() -> dict.result.getText().toString().equals("谢谢"));
        assertEquals("谢谢", dict.result.getText().toString());
    }
}
