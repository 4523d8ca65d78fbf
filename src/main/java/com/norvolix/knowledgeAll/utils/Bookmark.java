/*
 * Lists the saved bookmark records and opens or deletes them. The records come from WordViewModel
 * as observed data. Each time they change, the adapter gets the new list and fresh click and
 * dismiss listeners. A click reads the record's body to pick the target screen and passes the
 * title as that screen's payload. A dismiss deletes the record by its timestamp. Swiping the whole
 * layout away closes the screen with its slide transition.
 */
package com.norvolix.knowledgeAll.utils;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.wear.widget.SwipeDismissFrameLayout;
import androidx.wear.widget.WearableRecyclerView;

import androidx.lifecycle.ViewModelProvider;

import app.support.adapter.BookAdapter;
import app.baike.ArticleContent;
import app.words.data.WordViewModel;
import app.ui.helper.BrowserLauncher;
import app.ui.helper.FortuneRecord;

import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;
import com.norvolix.knowledgeAll.baike.Baike_more;
import com.norvolix.knowledgeAll.baike.v_view;
import com.norvolix.knowledgeAll.hanyu.C_pp;
import com.norvolix.knowledgeAll.hanyu.HanyuActivity;
import com.norvolix.knowledgeAll.news.NewsP;

import org.jsoup.Jsoup;

public class Bookmark extends AppCompatActivity {

    public WordViewModel wordViewModel;
    public WearableRecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(MyApp.mutedColor);
        getWindow().setReturnTransition(new Slide(Gravity.END));
        getWindow().setEnterTransition(new Slide(Gravity.END));
        setContentView(R.layout.activity_bookmark);

        recyclerView = findViewById(R.id.recycle_book);
        SwipeDismissFrameLayout swipeLayout = (SwipeDismissFrameLayout) findViewById(R.id.book_swipe);
        // Once the swipe completes, the layout is hidden and the activity finishes, playing the
        // return slide set above.
        swipeLayout.addCallback(new SwipeDismissFrameLayout.Callback() {
            @Override
            public void onDismissed(SwipeDismissFrameLayout layout) {
                super.onDismissed(layout);
                layout.setVisibility(View.GONE);
                finishAfterTransition();
            }
        });
        final BookAdapter adapter = new BookAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setKeyboardNavigationCluster(true);
        recyclerView.setEdgeItemsCenteringEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        wordViewModel =
                new ViewModelProvider(this).get(WordViewModel.class);
        // The observer runs again on every change to the stored records. Items and both listeners
        // are therefore replaced each time, and the lambdas capture the latest list, so the
        // positions handed to them index into that list.
        wordViewModel.getAllWords().observe(this, records -> {
            // An empty list only changes the tip text; the adapter still gets the empty list
            // below.
            if(records.size()==0){
                ((TextView)findViewById(R.id.book_tip)).setText("空空如也，快来添加\n(点击任意心形按钮即可收藏)!");
            }
            adapter.setItems(records);
            adapter.setClickListener((v, position) -> {
                System.out.println(position);
                FortuneRecord record = records.get(position);
                Intent intent = new Intent();
                // The body string acts as the record's kind and chooses the screen. The title
                // holds that screen's payload: a document for the two small-knowledge kinds, HTML
                // for encyclopedia entries, JSON for essays, and content for dictionary and news
                // records.
                switch (record.getBody()) {
                    case "文字\n小知识":
                        System.out.println("baike_xiaozhishi");
                        intent.setClass(this, v_view.class);
                        intent.putExtra("m",1);
                        intent.putExtra("doc",record.getTitle());
                        break;
                    case "百科":
                        MyApp.toast(this,"正在拼命加载中...",true);
                        // The article is parsed here and reaches Baike_more through
                        // MyApp.setbParse, not as an intent extra.
                        ArticleContent article = new ArticleContent(Jsoup.parse(record.getTitle()), false);
                        intent.setClass(this, Baike_more.class);
                        MyApp.setbParse(article);
                        break;
                    case "作文":
                        intent.setClass(this, C_pp.class);
                        intent.putExtra("json",record.getTitle());
                        break;
                    case "图片\n小知识":
                        intent.setClass(this, v_view.class);
                        intent.putExtra("m",2);
                        intent.putExtra("doc",record.getTitle());
                        break;
                    case "汉语":
                        intent.setClass(this,HanyuActivity.class);
                        intent.putExtra("content",record.getTitle());
                        break;
                    case "资讯":
                        intent.setClass(this, NewsP.class);
                        intent.putExtra("content",record.getTitle());
                        intent.putExtra("title",record.getAuthor());
                        break;
                    default:
                        // anything else is a bookmarked web page
                        new BrowserLauncher(record.getTitle(), this);
                        return;
                }
                // Every case that breaks out of the switch reaches this call; only the default
                // case returns before it.
                runOnUiThread(() -> startActivity(
                        intent,
                        ActivityOptions.makeSceneTransitionAnimation(this).toBundle()
                ));
            });
            adapter.setDismissListener(position -> {
                System.out.println("delete"+records.get(position).getTimestamp());
                // The timestamp serves as the record's key for deletion.
                wordViewModel.deleteById(records.get(position).getTimestamp());
            });
        });

    }


}
