/*
 * Runs a Baidu web search for the query extra and shows the results in a wearable list. search
 * starts a worker thread that drives a progress bar with one Timer and warns after six seconds
 * with another. The worker then downloads the results page with browser-like headers and a BAIDUID
 * cookie, and parses each result block into four parallel lists. On the UI thread, a BaiduAdapter
 * is built over those lists, and taps are routed by title to Dict, BaikeSActivity, HanyuActivity
 * or BrowserLauncher. onDestroy interrupts the thread, cancels both timers and clears the
 * adapter's image cache.
 */
package com.norvolix.knowledgeAll;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.support.wearable.activity.WearableActivity;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.wear.widget.WearableLinearLayoutManager;
import androidx.wear.widget.WearableRecyclerView;

import androidx.preference.PreferenceManager;

import app.support.adapter.BaiduAdapter;
import app.ui.helper.ScaleOnScrollTransformer;
import app.ui.helper.BrowserLauncher;
import app.ui.helper.DeviceUtils;

import com.norvolix.knowledgeAll.baike.BaikeSActivity;
import com.norvolix.knowledgeAll.hanyu.HanyuActivity;
import com.norvolix.knowledgeAll.translate.Dict;
import com.norvolix.knowledgeAll.utils.Introduction;
import com.norvolix.knowledgeAll.utils.XProgressBar;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SearchActivity extends WearableActivity {

    /**
     * titles, links, snippets and images are parallel: index i in each belongs to the same result,
     * and a tap position indexes them all.
     */
    public List<String> titles = new ArrayList<>();
    public List<String> links = new ArrayList<>();
    public List<String> snippets = new ArrayList<>();
    public List<String> images = new ArrayList<>();
    public WearableRecyclerView resultList;
    public BaiduAdapter adapter;
    public Thread searchThread;
    public SharedPreferences prefs;
    /**
     * The BAIDUID cookie value, read from the UID preference with a built-in default.
     */
    public String uid;
    public Timer timeoutTimer;
    public Timer progressTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_SWIPE_TO_DISMISS);
        getWindow().getDecorView().setBackgroundColor(MyApp.mutedColor);
        getWindow().setEnterTransition(new Slide(Gravity.END).setDuration(300));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_baidu);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        uid = prefs.getString("UID", "YOUR_BAIDUID:FG=1; " +
                "expires=Thu, 31-Dec-37 23:55:55 GMT; max-age=2147483647; " +
                "path=/; domain=.baidu.com");
        resultList = findViewById(R.id.baidu_recycler);
        resultList.setBackgroundColor(MyApp.mutedColor);
        // A missing or empty query finishes the activity at once with a toast instead of
        // searching.
        String query = getIntent().getStringExtra("query");
        if (query != null && !query.equals("")){
            search(query);/*百度搜索话题*/
            /*提示用户*/
            MyApp.tellMe("百度搜索：  "+query, this);
        } else {
            finish();
            MyApp.toast(SearchActivity.this,"搜索内容无效！");
        }

        // Turns on the ambient mode support that WearableActivity provides.
        setAmbientEnabled();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each of these may still be null if the activity closed before search reached that point,
        // hence the checks.
        if (adapter != null){
            adapter.clearImageCache();
        }
        if (searchThread != null){
            searchThread.interrupt();
        }
        if (timeoutTimer != null){
            timeoutTimer.cancel();
        }
        if (progressTimer != null){
            progressTimer.cancel();
        }
    }

    public void search(String query){
        searchThread = new Thread(){
            @Override
            public void run() {
                super.run();
                XProgressBar xProgressBar = findViewById(R.id.pB_baidu);
                // progress is a one-element array so the TimerTask can change it. The bar shows
                // p/(p+10)*100, which rises toward 100 but never reaches it: p=1 gives 9, p=10
                // gives 50, p=90 gives 90. One tick runs every 200 ms.
                int[] progress = new int[]{1};
                progressTimer = new Timer();
                progressTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The timer thread only counts; setProgress is posted to the bar so it
                        // runs on the UI thread.
                        xProgressBar.post(()-> xProgressBar.setProgress(
                                (int) ((float) progress[0] / (progress[0] + 10) * 100)));
                        progress[0]++;
                    }
                }, 0, 200);
                timeoutTimer = new Timer();
                // Runs once after 6000 ms and warns only if no result has been added to titles
                // yet.
                timeoutTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (titles.isEmpty()) {
                            Looper.prepare();
                            MyApp.toast(SearchActivity.this,"比预期的加载时间长", true);
                            Looper.myLooper().quitSafely(); // the toast is shown by the main looper
                            Looper.loop();
                        }
                    }
                }, 6000);
                try {
                    // The progress timer's next tick replaces this value within 200 ms.
                    xProgressBar.setProgress(50);
                    // The Introduction screen opens only on the first search: the flag defaults to
                    // true and is cleared right after.
                    if (prefs.getBoolean("search_baidu_first", true)){
                        Intent intent = new Intent(SearchActivity.this, Introduction.class);
                        startActivity(intent);
                        prefs.edit().putBoolean("search_baidu_first", false).apply();
                    }
                    //百度搜索
                    int i = 0;
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Host", "www.baidu.com");
                    headers.put("Connection", "keep-alive");
                    headers.put("Cache-Control", "max-age=0");
                    headers.put("Upgrade-Insecure-Requests", "1");
                    headers.put("User-Agent","Mozilla/5.0 (Windows" +
                            " NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) " +
                            "Chrome/80.0.3987.163 Safari/537.36" +
                            " Edg/80.0.361.111");
                    headers.put("Sec-Fetch-Dest", "document");
                    headers.put("Accept", "text/html,application/xhtml+xml,application/" +
                            "xml;q=0.9,image/webp,image/apng,*/*;q=0.8,application/signed-exchange" +
                            ";v=b3;q=0.9");
                    headers.put("Sec-Fetch-Site", "none");
                    headers.put("Sec-Fetch-Mode", "navigate");
                    headers.put("Sec-Fetch-User", "?1");
                    headers.put("Accept-Encoding", "gzip, deflate, br");
                    headers.put("Accept-Language", "zh-CN,zh;q=0.9,en;q=0.8,en-GB;q=0.7,en-US;q=0.6");
                    // The query is URL-encoded as UTF-8 to match ie=utf-8.
                    String url = "https://www.baidu.com/s?ie=utf-8&wd=" +
                            URLEncoder.encode(query,"utf-8");
                    Connection connection = Jsoup.connect(url);
                    connection.cookie("BAIDUID", uid);
                    connection.headers(headers);
                    // content_left is the element holding the result blocks; when it is missing,
                    // the page is treated as failed verification and the activity closes without a
                    // list.
                    Element result = connection.get().getElementById("content_left");
                    if(result == null) {
                        Looper.prepare();
                        MyApp.toast(SearchActivity.this,
                                "网络验证不通过，请检查网络环境");
                        finish();
                        Looper.myLooper().quitSafely();
                        Looper.loop();
                        return;
                    }
                    // For each child with an h3, the title is the h3 text and the snippet is the
                    // joined text of the h3's siblings. The image is the first img among those
                    // siblings, or the string "null". The link is the href of the h3's first a, or
                    // a fixed fallback page.
                    for (Element element : result.children()) {
                        Element heading = element.select("h3").first();
                        if (heading != null){
                            titles.add(i, heading.text());
                            org.jsoup.select.Elements siblings = heading.siblingElements();
                            StringBuilder snippet = new StringBuilder();
                            for (String text : siblings.eachText()){
                                snippet.append(text);
                            }
                            snippets.add(i, snippet.toString());
                            org.jsoup.select.Elements siblingImages = siblings.select("img");
                            if (siblingImages.first() != null){
                                images.add(i, siblingImages.first().attr("src"));
                            } else {
                                // The literal string null, not a null reference, marks a missing
                                // image, so the list never holds null.
                                images.add(i, "null");
                            }
                            if (heading.selectFirst("a") == null){
                                links.add(i, "https://app-site.example/404/");
                            } else {
                                links.add(i, heading.selectFirst("a").attr("href"));
                            }
                            i++;
                        }
                    }
                    // The adapter and layout manager are created on the UI thread; by this point
                    // the worker has finished filling the lists, so the adapter sees them
                    // complete.
                    runOnUiThread(()->{
                        adapter = new BaiduAdapter(SearchActivity.this,
                                titles, images, snippets);
                        // With browser_absolute on, which is the default, the title decides the
                        // target; with it off, every tap opens the link through BrowserLauncher
                        // with mode 3.
                        if (prefs.getBoolean("browser_absolute", true)){
                            adapter.setClickListener((view,position) -> {
                                Intent intent = new Intent();
                                String title = titles.get(position);
                                // Checks run in this order, so the first matching phrase wins. For
                                // a title containing 百度翻译, the last seven characters are cut off
                                // and the rest goes to Dict as from; a 12-character title, for
                                // example, passes its first 5 characters.
                                if (title.contains("百度翻译")) {
                                    intent.putExtra("from", title.substring(0,
                                            title.length() - 7));
                                    intent.setClass(SearchActivity.this, Dict.class);
                                    startActivity(intent);
                                } else if (title.contains("百度百科")) {
                                    // BaikeSActivity and HanyuActivity get the result link, not
                                    // the title, under different extra names: query and content.
                                    intent.putExtra("query", links.get(position));
                                    intent.setClass(SearchActivity.this, BaikeSActivity.class);
                                    startActivity(intent);
                                } else if (title.contains("百度汉语")) {
                                    intent.putExtra("content", links.get(position));
                                    intent.setClass(SearchActivity.this, HanyuActivity.class);
                                    startActivity(intent);
                                } else if (title.contains("百度图片")
                                        || title.contains("视频")) {
                                    // Image and video results use BrowserLauncher mode 2; all
                                    // other results use the two-argument constructor.
                                    new BrowserLauncher(links.get(position), SearchActivity.this, 2);
                                } else {
                                    new BrowserLauncher(links.get(position), SearchActivity.this);
                                }
                            });
                        }else {
                            adapter.setClickListener((view, position) ->
                                new BrowserLauncher(links.get(position), SearchActivity.this, 3));
                        }

                        resultList.setAdapter(adapter);
                        // Round screens get the curved WearableLinearLayoutManager with the
                        // scaling transformer; other screens get a plain LinearLayoutManager.
                        if (DeviceUtils.isRoundScreen(SearchActivity.this)){
                            resultList.setLayoutManager(new WearableLinearLayoutManager(SearchActivity.this,
                                    new ScaleOnScrollTransformer()));
                        } else {
                            resultList.setLayoutManager(new LinearLayoutManager(SearchActivity.this));
                        }
                        xProgressBar.setVisibility(View.GONE);
                    });
                } catch (IOException e){
                    // Any IOException from encoding or the request ends the search with a toast
                    // and closes the activity; the timers keep running until onDestroy cancels
                    // them.
                    e.printStackTrace();
                    Looper.prepare();
                    MyApp.toast(SearchActivity.this,"搜索失败，请重试！");
                    finish();
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                }
            }
        };
        searchThread.start();
    }

}
