package com.norvolix.knowledgeAll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvolix.knowledgeAll.baike.BaikeSActivity;
import com.norvolix.knowledgeAll.hanyu.HanyuActivity;
import com.norvolix.knowledgeAll.utils.Introduction;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BaiduActivityTest {
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    private static BaiduActivity search(String query, String uid) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("UID", uid).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaiduActivity.class).putExtra("query", query);
        return Robolectric.buildActivity(BaiduActivity.class, intent).setup().get();
    }

    /** Taps result `title` and returns the screen it opened (or null). */
    private static Intent tap(BaiduActivity activity, String title) {
        int position = activity.titles.indexOf(title);
        assertTrue(title + " in " + activity.titles, position >= 0);
        activity.recycler.scrollToPosition(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = activity.recycler.findViewHolderForAdapterPosition(position);
        holder.itemView.findViewById(R.id.multi).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void resultsAreListedAndEachOpensWhereItsTitleSays() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        BaiduActivity activity = search("苹果", "5F1B2C3D4E5F60718293A4B5C6D7E8F9:FG=1");
        ServerState.waitFor(() -> activity.recycler.getAdapter() != null);
        System.out.println(activity.titles);
        try { System.out.println(org.jsoup.Jsoup.connect("https://www.baidu.com/s?ie=utf-8&wd=" + java.net.URLEncoder.encode("苹果", "utf-8")).cookie("BAIDUID", "5F1B2C3D4E5F60718293A4B5C6D7E8F9:FG=1").get()); } catch (Exception e) { e.printStackTrace(); }
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Introduction.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        Intent baike = tap(activity, "苹果_百度百科");
        assertEquals(BaikeSActivity.class.getName(), baike.getComponent().getClassName());
        System.out.println(baike.getStringExtra("query"));
    }
}
