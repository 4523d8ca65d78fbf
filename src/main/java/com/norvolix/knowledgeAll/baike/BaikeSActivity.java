/*
 * Looks up an encyclopedia entry and shows its first result. onCreate takes the "query" extra and
 * turns it into a URL, or finishes if the extra is missing. go() starts SearchTask, which fetches
 * and parses the page with Jsoup off the UI thread and then posts back to the main looper. There
 * it either shows a not-found hint or starts PolysemantLoader. The fetched document is kept in a
 * field that more() and star() read: more() opens the full article in Baike_more, and star() saves
 * the page as a record.
 */
package com.norvolix.knowledgeAll.baike;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.baike.ArticleContent;
import app.baike.PolysemantLoader;
import app.words.data.WordViewModel;
import app.ui.helper.FortuneRecord;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;

import java.io.IOException;
import java.util.List;

public class BaikeSActivity extends AppCompatActivity {
    /**
     * url comes from onCreate; query holds the raw "query" extra and is what star() shortens into
     * the saved record's author.
     */
    public String url, hintText, query, headline;
    /**
     * Written on the SearchTask thread and read on the UI thread; it stays null until a fetch
     * succeeds.
     */
    public org.jsoup.nodes.Document document;
    public org.jsoup.Connection.Response response;
    public ProgressBar progressBar;
    public TextView descText;
    public List<String> items, relatedLinks;
    public RecyclerView recycleView;
    /* Load the page in the background, then show a hint or start the loader**/
    public void go(){
        progressBar.setVisibility(View.VISIBLE);
        new SearchTask().start();
    }

    /** The page load that go() starts; PolysemantLoader reaches the activity through it. */
    public class SearchTask extends Thread {
        public final BaikeSActivity activity = BaikeSActivity.this;
            @Override
            public void run() {
                try {
                    search(url);
                    // search() has finished parsing before this post, so document is set by the
                    // time the UI code runs.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        disappear();
                        // a page containing this text means the entry was not found
                        if(document.title().contains("全球最大中文")){
                            MyApp.toast(getApplicationContext(), "您要找的内容不存在！", true);
                            FloatingActionButton floatingActionButton = findViewById(R.id.baike_s_fab);
                            floatingActionButton.setVisibility(View.GONE);
                            hintText = "\t\t\t请更换搜索词！";
                            descText.setText(hintText);
                        }else
                            new PolysemantLoader(this).start();
                    });
                } catch (IOException e) {
                    // A timeout or any other read failure lands here; document stays null, so
                    // more() and star() then do nothing.
                    e.printStackTrace();
                    new Handler(Looper.getMainLooper()).post(()->{
                     disappear();
                     MyApp.toast(BaikeSActivity.this, "加载超时");
                    });
                }
            }
    }

    /*fetch the url and parse it into the document**/
    public void search(String url) throws IOException {
        org.jsoup.Connection connection = org.jsoup.Jsoup.connect(url);
        // Seven seconds, in milliseconds; a slower server ends in the IOException branch of
        // SearchTask.
        connection.timeout(7000);
        response = connection.execute();
        document = response.parse();
    }

    public void more(View view){
        // Before the page is loaded, or when it failed, there is no article to show.
        if (document == null) return;
        MyApp.toast(this, "正在拼命加载中...", true);
        Intent intent = new Intent(this, Baike_more.class);
        // The parsed article goes through a static field on MyApp, which Baike_more reads and
        // clears in its onCreate, so it must be set before startActivity.
        MyApp.setbParse(new ArticleContent(document, false));
        // The source URL goes along so that Baike_more can fetch the page again if rendering the
        // article fails.
        intent.putExtra("doc", url);
        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }

    public void disappear(){
        progressBar.setVisibility(View.INVISIBLE);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(MyApp.mutedColor);
        getWindow().setEnterTransition(new Slide(Gravity.END));
        setContentView(R.layout.activity_baike_s);
        recycleView = findViewById(R.id.baike_m_recycle);
        FloatingActionButton floatingActionButton = findViewById(R.id.baike_s_fab);
        floatingActionButton.setBackgroundTintList(MyApp.createColorStateList(false));
        recycleView.setBackgroundColor(MyApp.vibrantColor);
        recycleView.setVisibility(View.GONE);
        TextView textView = findViewById(R.id.query);
        descText = findViewById(R.id.desc);
        progressBar = findViewById(R.id.progressBar);
        query = getIntent().getStringExtra("query");
        MyApp.tellMe("百科搜索： "+query, this);
        if(query != null){
            // Text starting with "http://" or "https://" is used as the URL as is. Anything else,
            // a word such as "httpd" included, is searched as a word.
            if(query.startsWith("http://") || query.startsWith("https://"))
                url = query;
            else {
                url = "https://baike.baidu.com/search/word?word="+query;
                textView.setText(query);
            }
            go();
        }else finish();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        MyApp.toast(this, "内存较低，正在关闭当前页");
    }

    public void star(View view) {
        // Before the page is loaded, or when it failed, there is nothing to store.
        if (document == null) return;
        ImageButton imageButton = findViewById(R.id.imageButton2);
        imageButton.setImageDrawable(getDrawable(R.drawable.ic_star2));
        FortuneRecord fortuneRecord = new FortuneRecord();
        fortuneRecord.setBody("百科");
        fortuneRecord.setTimestamp(System.currentTimeMillis());
        // Long queries are cut to ten characters plus "..."; for example, a 12-character query
        // keeps its first 10.
        String title = query;
        if(title.length() > 10)
            title = title.substring(0, 10)+"...";
        fortuneRecord.setAuthor(title);
        // The whole page HTML is stored in the record's title field.
        fortuneRecord.setTitle(document.toString());
        fortuneRecord.setSource("暂无详情");
        WordViewModel wordViewModel = new ViewModelProvider(this).get(WordViewModel.class);
        // Each call inserts a new record; nothing here checks for an earlier one.
        wordViewModel.insert(fortuneRecord);
    }
}
