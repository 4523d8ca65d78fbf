/*
 * Robolectric tests of the news page, run against the stub server. They cover a category picked on
 * SelectNews being listed with a tap opening its article, and an unknown saved category being
 * reset while offline shows a retry button. They also cover a feed that gives no news ending with
 * retry shown. The main screen is closed after each test.
 */
package app.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RadioButton;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvolix.knowledgeAll.MainActivity;
import com.norvolix.knowledgeAll.MainScreen;
import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;
import com.norvolix.knowledgeAll.Rows;
import com.norvolix.knowledgeAll.ServerState;
import com.norvolix.knowledgeAll.news.NewsP;
import com.norvolix.knowledgeAll.utils.SelectNews;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {
    @After
    public void closeMainScreen() {
        MainScreen.close();
    }

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void chosenCategoryIsListedAndATitleOpensItsArticle() {
        // Checking a radio button on SelectNews records the category that the news page then
        // loads.
        SelectNews select = Robolectric.buildActivity(SelectNews.class).setup().get();
        ((RadioButton) select.findViewById(R.id.rb6)).setChecked(true);
        MainActivity main = MainScreen.open(1);
        RecyclerView list = main.newsFragment.getView().findViewById(R.id.News);
        // The adapter is set only when the feed has arrived, so a non-null adapter marks the end
        // of loading.
        ServerState.waitFor(() -> list.getAdapter() != null);
        // Rows.texts joins each row's text from the given view id with newlines, in list order.
        assertEquals("女排赢得联赛分站赛冠军\n马拉松赛吸引三万名跑者", Rows.texts(list, R.id.recycle_content));
        // After a load, MyApp.newest holds the link of the first listed item.
        assertEquals("http://www.chinanews.com/sports/2024/06-15/10230005.shtml", MyApp.newest);
        // Row 1 is the second item, so its own link, not the first item's, must reach NewsP.
        Rows.tap(list, 1, R.id.recycle_content);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsP.class.getName(), started.getComponent().getClassName());
        assertEquals("http://www.chinanews.com/sports/2024/06-14/10230007.shtml", started.getStringExtra("link"));
    }

    @Test
    public void offlineShowsRetryAndAnUnknownCategoryFallsBackToTheScrollFeed() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // 12345 matches no radio button id. commit, unlike apply, writes the value synchronously,
        // so the page reads it.
        prefs.edit().putInt("news_cata", 12345).commit();
        NewsFragment page = new NewsFragment();
        // Static flag read by the page; false makes it show retry instead of loading.
        MyApp.isNetworkConnected = false;
        // Offline the page waits for the retry button (hosted here on its own: the main screen
        // checks the network itself).
        androidx.fragment.app.FragmentActivity host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so getView is ready on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // Creating the page replaced the unknown value with rb1's id.
        assertEquals(R.id.rb1, prefs.getInt("news_cata", 0));
        View retry = page.getView().findViewById(R.id.retry);
        assertEquals(View.VISIBLE, retry.getVisibility());

        MyApp.isNetworkConnected = true;
        // Now online, the retry loads the fallback feed, whose stub answer has six items.
        retry.performClick();
        RecyclerView list = page.getView().findViewById(R.id.News);
        ServerState.waitFor(() -> list.getAdapter() != null);
        assertEquals(6, list.getAdapter().getItemCount());
        assertTrue(Rows.texts(list, R.id.recycle_content).startsWith("上半年消费市场平稳增长\n"));
    }

    @Test
    public void aFeedWithoutNewsIsTriedTwiceThenOffersRetry() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("news_cata", R.id.rb4).commit();
        MainActivity main = MainScreen.open(1);
        View retry = main.newsFragment.getView().findViewById(R.id.retry);
        ServerState.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        // After the failed tries the spinner is hidden, leaving only the retry button.
        assertEquals(View.GONE, main.newsFragment.getView().findViewById(R.id.progressBar).getVisibility());
    }
}
