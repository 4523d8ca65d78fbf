package com.norvolix.knowledgeAll;

import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.support.ClickableLinks;
import app.support.ProgressUpdateTask;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import java.io.IOException;
import java.util.Timer;

/**
 * The in-app page viewer used when the X5 core is off (BrowserLauncher modes 1 and 3): fetches the
 * page of the intent's data URI and shows its title and text. The progress bar reaches 75 when the
 * page has arrived; ProgressUpdateTask then moves it on towards 100 (see calc) until the text shows.
 */
public class MainParser extends AppCompatActivity {
    public ProgressBar progressBar;
    public TextView title;
    public TextView content;

    /** Hands this screen to ProgressUpdateTask. */
    public static class ProgressHolder {
        public final MainParser parser;

        public ProgressHolder(MainParser parser) {
            this.parser = parser;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(MyApp.mutedColor);
        setContentView(R.layout.activity_main_parser);
        progressBar = findViewById(R.id.progressBar);
        title = findViewById(R.id.parser_title);
        content = findViewById(R.id.parser_content);
        Uri data = getIntent().getData();
        if (data == null) {
            finish();
            return;
        }
        progressBar.setProgress(10);
        new Thread(() -> load(data.toString())).start();
    }

    /** Fetches and parses the page on this (worker) thread, then shows it. */
    public void load(String url) {
        try {
            Document document = Jsoup.connect(url).get();
            progressBar.post(() -> progressBar.setProgress(75));
            Timer timer = new Timer();
            timer.schedule(new ProgressUpdateTask(new ProgressHolder(this), new int[]{0}), 0, 50);
            document.select("script, style, noscript").remove();
            String name = document.title().isEmpty() ? url : document.title();
            CharSequence text = Html.fromHtml(document.body().html(), Html.FROM_HTML_MODE_COMPACT);
            timer.cancel();
            runOnUiThread(() -> {
                title.setText(name);
                content.setText(text);
                new ClickableLinks(this, content, url);
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
            });
        } catch (IOException e) {
            e.printStackTrace();
            runOnUiThread(() -> {
                progressBar.setVisibility(View.GONE);
                title.setText("加载失败");
                content.setText(url);
            });
        }
    }

    /** The share of the last quarter of the bar covered after n ticks: 1/2, 2/3, 3/4 … never 1. */
    public float calc(int n) {
        return 1f - 1f / (n + 1);
    }
}
