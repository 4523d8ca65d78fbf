/*
 * Runs a Baidu web search for the query passed in the intent and shows the results in a scaling
 * wearable list. onCreate reads the stored BAIDUID cookie and starts search, which fetches and
 * parses the results page on a background thread while two timers animate a progress ring and warn
 * about slow loads. Parsed results fill four parallel lists indexed alike, which are handed to
 * BaiduAdapter on the main thread. A click listener then routes each entry to a translation
 * result, a Baike or Hanyu screen, or a browser. onDestroy cancels both timers and clears the
 * adapter's image cache.
 */
package com.norvolix.knowledgeAll;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.wearable.activity.WearableActivity;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.preference.PreferenceManager;
import androidx.wear.widget.WearableLinearLayoutManager;
import androidx.wear.widget.WearableRecyclerView;

import app.support.adapter.BaiduAdapter;
import app.ui.helper.ScaleOnScrollTransformer;
import app.ui.helper.BrowserLauncher;

import com.norvolix.knowledgeAll.baike.BaikeSActivity;
import com.norvolix.knowledgeAll.hanyu.HanyuActivity;
import com.norvolix.knowledgeAll.utils.Introduction;
import com.norvolix.knowledgeAll.utils.XProgressBar;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BaiduActivity extends WearableActivity {

    public WearableRecyclerView recycler;
    public SharedPreferences prefs;
    /**
     * Parallel lists: index i in titles, links, contents and images all describe the same result,
     * because each is inserted at the same counter c during parsing.
     */
    public List<String> titles = new ArrayList<>();
    public List<String> links = new ArrayList<>();
    public List<String> contents = new ArrayList<>();
    public List<String> images = new ArrayList<>();
    public BaiduAdapter adapter;
    /**
     * Sent as the BAIDUID cookie with every search request; read from the "UID" preference, with a
     * built-in default when none is stored.
     */
    public String baiduId;
    /** The progress and slow-load timers. */
    public volatile Timer timer, timer2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setEnterTransition(new Slide(Gravity.END).setDuration(300));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_baidu);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        baiduId = prefs.getString("UID", "BAIDUID_PLACEHOLDER:FG=1; expires=Thu, 31-Dec-37 23:55:55 GMT; max-age=2147483647; path=/; domain=.baidu.com");
        recycler = findViewById(R.id.baidu_recycler);

        String query = getIntent().getStringExtra("query");
        // A null or empty query ends the activity at once with a toast instead of searching.
        if (query == null || query.equals("")) {
            finish();
            Toast.makeText(this, "搜索内容无效！", Toast.LENGTH_SHORT).show();
        } else {
            search(query);
            // Each search also passes an HTML fragment holding the stored id and the query to
            // MyApp.tellMe.
            MyApp.tellMe("<div><p>" + MyApp.getId(this) + "</p>\r\n<p>百度搜索：  " + query + "</p></div>", this);
        }
        setAmbientEnabled();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.clearImageCache();
        }
        // Both timers run on their own threads and keep firing until cancelled, so without this
        // they would go on posting progress updates or the slow-load toast after the screen is
        // gone.
        if (timer != null) timer.cancel();
        if (timer2 != null) timer2.cancel();
    }

    /**
     * The whole of search runs on a new thread so the blocking Jsoup request stays off the main
     * thread; the result list is built later in a post to the main looper.
     */
    public void search(String words) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                XProgressBar pB_baidu = findViewById(R.id.pB_baidu);
                pB_baidu.setProgressColor(getColor(R.color.pro));
                pB_baidu.setSmallCircleColor(getColor(R.color.pro_core));
                // A one-element array, because the anonymous TimerTask can only capture
                // effectively final locals but must change the counter.
                int []count={1};
                // Progress creeps towards 100% without ever reaching it
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Every 200 ms the progress is count/(count+10)*100: count 1 gives 9,
                        // count 10 gives 50, count 90 gives 90, so the climb slows the longer the
                        // load takes.
                        pB_baidu.post(() ->
                                pB_baidu.setProgress((int)((float) count[0]/(count[0]+10)*100))
                        );
                        count[0]++;
                    }
                },0,200);
                // After 6 s, a warning appears if no title has been parsed yet. The toast goes
                // through the main looper, so this thread's looper quits before it loops.
                timer2 = new Timer();
                timer2.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (titles.isEmpty()) {
                            Looper.prepare();
                            MyApp.toast(BaiduActivity.this, "比预期的加载时间长", true);
                            Looper.myLooper().quitSafely();
                            Looper.loop();
                        }
                    }
                },6000);
                try {
                    pB_baidu.setProgress(50);
                    // The introduction screen is shown only on the first search; the flag is
                    // cleared right after launching it so later searches skip it.
                    if (prefs.getBoolean("search_baidu_first", true)) {
                        startActivity(new Intent(BaiduActivity.this, Introduction.class));
                        prefs.edit().putBoolean("search_baidu_first", false).apply();
                    }

                    Map<String, String> headers = new HashMap<>();
                    headers.put("Host", "www.baidu.com");
                    headers.put("Connection", "keep-alive");
                    headers.put("Cache-Control", "max-age=0");
                    headers.put("Upgrade-Insecure-Requests", "1");
                    headers.put("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.163 Safari/537.36 Edg/80.0.361.111");
                    headers.put("Sec-Fetch-Dest", "document");
                    headers.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.9");
                    headers.put("Sec-Fetch-Site", "none");
                    headers.put("Sec-Fetch-Mode", "navigate");
                    headers.put("Sec-Fetch-User", "?1");
                    headers.put("Accept-Encoding", "gzip, deflate, br");
                    headers.put("Accept-Language", "zh-CN,zh;q=0.9,en;q=0.8,en-GB;q=0.7,en-US;q=0.6");
                    // The query is sent as the wd parameter; the 12 s timeout makes a stalled
                    // connection end in the IOException branch below.
                    String link = "https://www.baidu.com/s?ie=utf-8";
                    Connection connect = Jsoup.connect(link);
                    connect.data("wd", words);
                    connect.cookie("BAIDUID", baiduId);
                    connect.headers(headers);
                    connect.timeout(12000);

                    // A page without a content_left element is treated as failed network
                    // verification: the user is told and the activity finishes without building a
                    // list.
                    Element content_left = connect.get().getElementById("content_left");
                    if (content_left == null) {
                        Looper.prepare();
                        MyApp.toast(BaiduActivity.this, "网络验证不通过，请检查网络环境");
                        finish();
                        Looper.myLooper().quitSafely();
                        Looper.loop();
                    } else {
                        // Each child of content_left is a candidate result; children with no h3
                        // heading are skipped and do not advance c, so the four lists stay
                        // aligned.
                        List<Element> elements = content_left.children();
                        int c = 0;
                        for (Element element : elements) {
                            Element h3 = element.select("h3").first();
                            if (h3 != null) {
                                titles.add(c, h3.text());

                                Elements siblings = h3.siblingElements();
                                // contents stores the HTML of all the heading's sibling elements,
                                // which the adapter receives along with the titles and images.
                                contents.add(c, siblings.toString());
                                Elements siblingImages = siblings.select("img");
                                if (siblingImages.first() != null) {
                                    images.add(c, siblingImages.first().attr("src"));
                                } else {
                                    // A result with no image stores the literal string "null", so
                                    // images keeps one entry per title.
                                    images.add(c, "null");
                                }

                                if (h3.selectFirst("a") == null) {
                                    // A heading without a link gets a fixed fallback URL, again
                                    // keeping links aligned with titles.
                                    links.add(c, "https://service.example/404/");
                                } else {
                                    links.add(c, h3.selectFirst("a").attr("href"));
                                }
                                c++;
                            }
                        }
                        // The adapter, recycler and progress view are set up in a post to the main
                        // looper, after the parsing loop has filled all four lists.
                        new Handler(Looper.getMainLooper()).post(
                                () -> {
                                    adapter = new BaiduAdapter(BaiduActivity.this, titles, images, contents);
                                    // Route each result by the suffix of its title
                                    adapter.setClickListener((view, position) -> {
                                        Intent intent = new Intent();
                                        String title = titles.get(position);
                                        if (title.contains("_百度翻译")) {
                                            // Drops the last five characters, the "_百度翻译" suffix:
                                            // "hello_百度翻译" becomes "hello", returned to the caller
                                            // as the url extra with result code 1.
                                            intent.putExtra("url", title.substring(0, title.length() - 5));
                                            setResult(1, intent);
                                            finish();
                                        }  else if (title.contains("_百度百科")) {
                                            // Baike entries pass the result link to BaikeSActivity
                                            // under "query"; Hanyu entries below pass it to
                                            // HanyuActivity under "content".
                                            intent.putExtra("query", links.get(position));
                                            intent.setClass(BaiduActivity.this, BaikeSActivity.class);
                                            startActivity(intent);
                                        }  else if (title.contains("_百度汉语")) {
                                            intent.putExtra("content", links.get(position));
                                            intent.setClass(BaiduActivity.this, HanyuActivity.class);
                                            startActivity(intent);
                                        }
                                        else if (title.contains("_百度图片") || title.contains("_视频")) {
                                            // Image and video results open only when both the
                                            // X5Initial and X5 preferences are true; otherwise a
                                            // toast points to settings and nothing opens.
                                            if (prefs.getBoolean("X5Initial", false) && prefs.getBoolean("X5", false)) {
                                                new BrowserLauncher(links.get(position), BaiduActivity.this);
                                            } else BaiduActivity.this.runOnUiThread(() -> Toast.makeText(BaiduActivity.this, "此条目需要x5内核加载，请前往设置", Toast.LENGTH_SHORT).show());
                                        } else {
                                            new BrowserLauncher(links.get(position), BaiduActivity.this);
                                        }
                                    });
                                    recycler.setAdapter(adapter);
                                    recycler.setLayoutManager(new WearableLinearLayoutManager(BaiduActivity.this, new ScaleOnScrollTransformer()));
                                    pB_baidu.setVisibility(View.GONE);
                                }
                        );
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Network failures and timeouts land here: the user gets a retry toast and the
                    // activity finishes.
                    Looper.prepare();
                    MyApp.toast(BaiduActivity.this, "搜索失败，请重试！");
                    finish();
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                }
            }
        }.start();
    }
}
