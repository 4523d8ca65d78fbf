/*
 * Shows one news article, either from text passed in the Intent or by downloading a page. With a
 * content extra it shows the given title and text at once and hides the star button and progress
 * bar. Otherwise a worker thread fetches the link extra with jsoup, takes the first h1 as the
 * title and the paragraphs of a fixed container element as the body, and posts them to the UI
 * thread with a tappable source line. star saves the shown title and text as a FortuneRecord
 * through WordViewModel.
 */
package com.norvolix.knowledgeAll.news;

import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import androidx.lifecycle.ViewModelProvider;

import app.support.ClickableLinks;
import app.words.data.WordViewModel;
import app.ui.helper.FortuneRecord;

import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.util.List;

public class NewsP extends AppCompatActivity {
    public Intent intent;
    public ImageButton starButton;
    public TextView contentView;
    public TextView titleView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setEnterTransition(new Slide(Gravity.END));
        setContentView(R.layout.activity_news_p);
        contentView = findViewById(R.id.newsP_content);
        titleView = findViewById(R.id.newsP_title);

        MyApp.tellMe("newsP", this);

        starButton = findViewById(R.id.imageButton2);
        ProgressBar progressBar = findViewById(R.id.pb_news);

        final String link;
        intent = getIntent();
        link = intent.getStringExtra("link");
        String suppliedContent = intent.getStringExtra("content");
        String suppliedTitle = intent.getStringExtra("title");
    // Supplied content takes priority over any link, and such articles cannot be starred because
    // the star button is removed.
    if (suppliedContent != null) {
        contentView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        starButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        if (suppliedTitle != null)
            titleView.setText(suppliedTitle);
        contentView.setText(suppliedContent);

        TextView sourceView = findViewById(R.id.newsP_bottom);
        sourceView.setText("内容来自中新网\n无原文链接");

    } else {

        // The network fetch runs on its own thread; every view change is posted back to the UI
        // thread through contentView.post.
        new Thread() {
            public void run() {
                super.run();
                Element doc, content = null;
                try {
                    // Without a link there is nothing to load, so the activity shows a toast and
                    // closes before connecting.
                    if (link == null) {
                        MyApp.toast(NewsP.this, "无法获取该链接");
                        NewsP.this.finish();
                        return;
                    }
                    org.jsoup.Connection conn = Jsoup.connect(link);
                    // 5000 ms limit; a timeout arrives as an IOException and is handled in the
                    // catch below.
                    conn.timeout(5000);
                    doc = conn.get();

                    if (doc != null) {
                        // The body is located only by this fixed element id; a page without it
                        // shows a toast and finishes.
                        content = doc.getElementById("cont_1_1_2"); //内容
                        if (content != null) {
                            String title = doc.selectFirst("h1").text(); //标题
                            List<String> paragraphs = content.select("p").eachText();//段落

                            StringBuilder sb = new StringBuilder();
                            // Each paragraph gets a leading tab and a trailing newline, so
                            // ["a","b"] becomes "\ta\n\tb\n".
                            for (String paragraph : paragraphs) {
                                sb.append("\t").append(paragraph).append("\n");
                            }

                            if (title != null) {
                                // The views turn visible only inside this post, so the progress
                                // bar stays up until the download succeeds.
                                contentView.post(() -> {

                                    contentView.setVisibility(View.VISIBLE);
                                    titleView.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);

                                    contentView.setText(sb.toString());

                                    titleView.setText(title);

                                    TextView sourceView = findViewById(R.id.newsP_bottom);
                                    sourceView.setText("内容来自中新网\n原文链接：" + link);
                                    // Linkify turns the appended source link into a tappable span,
                                    // handled by ClickableLinks.
                                    sourceView.setAutoLinkMask(Linkify.ALL);
                                    sourceView.setText(sourceView.getText()); // the mask links only text set after it
                                    new ClickableLinks(NewsP.this, sourceView, null);

                                });
                            }
                        } else {
                            MyApp.toast(NewsP.this.getApplicationContext(), "未获取到内容");
                            NewsP.this.finish();
                        }
                    } else {
                        MyApp.toast(NewsP.this.getApplicationContext(), "网络连接异常");
                        NewsP.this.finish();
                    }
                }
                catch (IOException e) {
                    // The catch runs on the worker thread, so hiding the button is posted to the
                    // UI thread before the activity finishes.
                    starButton.post(()->starButton.setVisibility(View.GONE));
                    NewsP.this.finish();
                }
            }
        }.start();
    }
    }
    /**
     * Disables the button so one screen inserts at most one record. The title, cut to 10
     * characters plus "..." when longer, goes into the author field, and the full body goes into
     * the title field.
     */
    public void star(View view) {
        starButton.setImageDrawable(getDrawable(R.drawable.ic_star2));
        starButton.setEnabled(false);

        FortuneRecord record = new FortuneRecord();
        record.setBody("资讯");
        record.setTimestamp(System.currentTimeMillis());
        String content = String.valueOf(contentView.getText());
        String title = String.valueOf(titleView.getText());
        if(title.length() > 10) title = title.substring(0,10) + "...";
        record.setAuthor(title);
        record.setTitle(content);

        // The source gets the first 15 characters of the body with no ellipsis; a 40-character
        // body yields 15.
        if(content.length() > 15)
            content = content.substring(0,15);
        record.setSource(content);

        // The ViewModel is scoped to this activity, and the insert is handed to WordViewModel.
        ViewModelProvider provider = new ViewModelProvider(this);
        provider.get(WordViewModel.class).insert(record);
    }
}
