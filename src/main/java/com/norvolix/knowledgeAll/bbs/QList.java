/*
 * Shows a list of forum topics or answers, chosen by the "action" extra (1 to 5). Each onStart
 * runs a ListLoader thread that picks the request for that action, parses the JSON array into
 * TopicItems with a header item at the front, and installs a BbsAdapter on the UI thread. When the
 * first page holds exactly 5 records, a LoadMoreListener is attached for further pages; otherwise
 * a footer is added after a delay. addData and addFooter append items to the shared list and
 * notify the adapter, and TopicLoadThread fetches the next page. An empty result or a network
 * error shows a message, sets result code 1 and closes the screen.
 */
package com.norvolix.knowledgeAll.bbs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.wear.widget.SwipeDismissFrameLayout;

import app.support.adapter.BbsAdapter;
import app.bbs.topics.TopicItem;
import app.bbs.topics.LoadMoreListener;
import app.bbs.topics.FooterDelayTask;
import app.bbs.topics.TopicLoadThread;

import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;
import com.norvolix.knowledgeAll.utils.MLinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class QList extends AppCompatActivity {
    /**
     * Indexed by action - 1, so the add order in onCreate must match the codes 1 to 5: action 3
     * gives index 2, the high-score title.
     */
    public List<String> tabTitles = new ArrayList<>();
    public static final String MyQuestionS = "我的提问";
    public static final String LatestQuestionS = "最新内容";
    public static final String HighScoreQuestionS = "高分悬赏";
    public static final String SearchS = "搜索";
    public static final String AnswerS = "所有回答";

    /**
     * For list actions these codes are also sent as the "cata" query parameter.
     */
    public static final int MyQuestion = 1;
    public static final int LatestQuestion = 2;
    public static final int HighScoreQuestion = 3;
    public static final int Search = 4;
    public static final int Answer = 5;

    /**
     * The list the adapter shows; addData and addFooter append to it after the first load.
     */
    public List<TopicItem> items = new ArrayList<>();
    public BbsAdapter adapter;
    public String creatorName = "";
    public int action = 0;
    public String searchText;
    public String emptyMessage = "";
    public String url;
    /**
     * Reset together with pageIndex and loadingMore whenever a first page is shown.
     */
    public int pageOffset;
    public int pageIndex;
    /**
     * Set true by addData and when the first page is short.
     */
    public boolean loadingMore;
    /**
     * Defaults to true when the caller gives no extra; passed to the adapter.
     */
    public boolean finished = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setEnterTransition(new Slide().setInterpolator(new AccelerateDecelerateInterpolator()));
        getWindow().setReturnTransition(new Slide(Gravity.END));
        setContentView(R.layout.activity_q_list);
        Intent intent = getIntent();
        // A missing extra leaves action 0, which makes onStart close the screen.
        action = intent.getIntExtra("action", 0);
        url = intent.getStringExtra("url");
        finished = intent.getBooleanExtra("finished", true);
        searchText = intent.getStringExtra("s");
        tabTitles.add(0 , MyQuestionS);
        tabTitles.add(LatestQuestionS);
        tabTitles.add(HighScoreQuestionS);
        tabTitles.add(SearchS);
        tabTitles.add(AnswerS);

        SwipeDismissFrameLayout layout = findViewById(R.id.qList_swipe);
        // A finished swipe hides the layout and closes with the return transition.
        layout.addCallback(new SwipeDismissFrameLayout.Callback() {
            @Override
            public void onDismissed(SwipeDismissFrameLayout layout) {
                super.onDismissed(layout);
                layout.setVisibility(View.GONE);
                finishAfterTransition();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (action == 0) {
            finish();
            return;
        }
        try {
            new ListLoader() {
                @Override
                public void run() {
                    super.run();
                    try {
                        Connection.Response response = null;
                        // MyQuestion sends the stored forum name as "creator", Search sends "q",
                        // Answer uses the caller's URL as is, and the default covers the latest
                        // and high-score lists with only the category.
                        switch (action) {
                            case MyQuestion: {
                                emptyMessage = "您还没有提问过哦！快来提问吧";
                                SharedPreferences prefs = MyApp.getSharedPreferences(QList.this);
                                creatorName = prefs.getString("bbs_name", "");
                                Connection request = Jsoup.connect("https://bbs.example/app/query/topics/?type=getList&cata=" + action).data("creator", creatorName);
                                request.ignoreContentType(true);
                                response = request.execute();
                                break;
                            }
                            case Search: {
                                emptyMessage = "还没有人提问过哦，快来提问吧";
                                // Without search text the screen closes and the thread returns
                                // before any request.
                                if (searchText == null) {
                                    finish();
                                    return;
                                }
                                Connection request = Jsoup.connect("https://bbs.example/app/query/topics/?type=getList&cata=" + action).data("q", searchText);
                                request.ignoreContentType(true);
                                response = request.execute();
                                break;
                            }
                            case Answer: {
                                emptyMessage = "哎呦，回答找不到了";
                                // Without a URL the screen closes and the thread returns before
                                // any request.
                                if (url == null) {
                                    finish();
                                    return;
                                }
                                Connection request = Jsoup.connect(url);
                                request.ignoreContentType(true);
                                response = request.execute();
                                break;
                            }
                            default: {
                                emptyMessage = "这里是知识的沙漠，去别处看看？";
                                Connection request = Jsoup.connect("https://bbs.example/app/query/topics/?type=getList&cata=" + action);
                                request.ignoreContentType(true);
                                response = request.execute();
                            }
                        }
                        JSONArray records = JSON.parseArray(
                                response.body()
                        );
                        if (records.size() > 0) {
                            // A new list for each load, as onStart runs again on coming back; the
                            // shown adapter keeps the old one until it is replaced below.
                            items = new ArrayList<>();
                            for (int i = 0; i < records.size(); i++) {
                                // Each record becomes a type 1 item; the type 5 header is then put
                                // in front, so 5 records give 6 items with the header at index 0.
                                items.add(i, new TopicItem(records.getJSONObject(i), 1));
                            }
                            items.add(0, new TopicItem(null, 5));
                            runOnUiThread(() -> {
                                RecyclerView view = findViewById(R.id.bbs_q_list_recycler);
                                // The title is the tab title for this action, e.g. action 1 gives
                                // the first entry.
                                adapter = new BbsAdapter(QList.this, items, tabTitles.get(action - 1), action, finished);
                                view.setAdapter(adapter);
                                view.setLayoutManager(new MLinearLayoutManager(QList.this));
                                findViewById(R.id.progressBar8).setVisibility(View.GONE);

                                pageOffset = 0;
                                pageIndex = 0;
                                loadingMore = false;
                                // A full first page means more pages may follow
                                if (records.size() == 5){
                                    if (!(view.getLayoutManager() instanceof MLinearLayoutManager)) {
                                        return;
                                    }
                                    MLinearLayoutManager layoutManager = (MLinearLayoutManager) view.getLayoutManager();
                                    // Inside this lambda "this" is the ListLoader, which the
                                    // listener uses to reach the screen.
                                    view.addOnScrollListener(new LoadMoreListener(this, layoutManager));
                                } else {
                                    loadingMore = true;
                                    new Timer().schedule(new FooterDelayTask(this),1000);
                                }
                            });

                        } else {
                            // A toast needs a Looper on this worker thread. It quits before it
                            // loops, so the thread ends after finish is called.
                            Looper.prepare();
                            MyApp.toast(QList.this, emptyMessage);
                            // Result code 1 is what the caller receives when the list is empty or
                            // fails to load.
                            setResult(1);
                            finish();
                            Looper.myLooper().quitSafely();
                            Looper.loop();
                        }
                    } catch (IOException e) {
                        // A network failure takes the same path as an empty list, with a network
                        // message instead.
                        Looper.prepare();
                        MyApp.toast(QList.this, "获取失败，网络未连接？");
                        setResult(1);
                        finish();
                        Looper.myLooper().quitSafely();
                        Looper.loop();
                    }
                }
            }.start();
        } catch (IndexOutOfBoundsException ignore) { }
    }


    /**
     * Marks a load in progress, appends a type 3 item and starts TopicLoadThread 500 ms later. The
     * no-argument Handler binds to the calling thread's Looper, so this must be called on a thread
     * that has one.
     */
    public void addData() {
        loadingMore = true;
        items.add(items.size(), new TopicItem(null, 3));
        new Handler().post(() -> adapter.notifyItemInserted(items.size() - 1));
        new Handler().postDelayed(() -> new TopicLoadThread(this).start(), 500);
    }

    /**
     * Appends a type 6 item at the end and tells the adapter about the new last position.
     */
    public void addFooter() {
        items.add(new TopicItem(null, 6));
        new Handler().post(() -> adapter.notifyItemInserted(items.size() - 1));
    }

    /**
     * The thread onStart starts to load the first page. The paging helpers (LoadMoreListener,
     * FooterDelayTask) are handed this thread and reach the screen through it.
     */
    public class ListLoader extends Thread {
        /**
         * Gives the paging helpers the activity, its items and its adapter.
         */
        public final QList list = QList.this;
    }
}
