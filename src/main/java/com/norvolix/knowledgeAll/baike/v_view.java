/*
 * Shows one knowledge page as native views: a title, paragraphs and images taken from its HTML.
 * onCreate reads the link, the type (1 text, 2 image) and an optional doc HTML string from the
 * intent. A worker thread then loads or parses the page with Jsoup, fetches each image with
 * fetchBitmap, and posts every view change to the UI thread. Failures end the activity with result
 * code 1, 2 or 3 for the caller. star saves the loaded document as a record through WordViewModel.
 */
package com.norvolix.knowledgeAll.baike;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.util.Linkify;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import androidx.lifecycle.ViewModelProvider;

import app.support.ClickableLinks;
import app.words.data.WordViewModel;
import app.ui.helper.DeviceUtils;
import app.ui.helper.FortuneRecord;

import com.norvolix.knowledgeAll.R;
import com.norvolix.knowledgeAll.utils.CTextView;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class v_view extends AppCompatActivity {
    public LinearLayout.LayoutParams imageParams;
    public LinearLayout contentLayout;
    public Intent intent;
    /**
     * Set by the worker thread once the page is loaded or parsed; star reads it.
     */
    public Document document;
    /**
     * 1 for a text page, 2 for an image page; a missing m extra gives 0, for which neither layout
     * branch runs.
     */
    public int type;
    public TextView titleView;
    public ImageButton starButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setEnterTransition(new Slide(Gravity.END));
        setContentView(R.layout.activity_v_view);
        //整体数据布局
        contentLayout = findViewById(R.id.v_view_line);
        //收藏按钮
        starButton = findViewById(R.id.imageButton2);
        //标题
        titleView = findViewById(R.id.title_v_view);
        intent = getIntent();
        String link = intent.getStringExtra("link");
        type = getIntent().getIntExtra("m", 0);
        // 15 dp converted to pixels, used as the side padding of the title and of each paragraph.
        int margin = (int) DeviceUtils.dpToPx(this, 15);
        // Every image is stretched to this width, and its height follows from its aspect ratio.
        int screenW = DeviceUtils.getScreenWidth(this);

        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // An HTML string in doc takes priority over link; the network is used only
                    // when doc is absent.
                    String html = intent.getStringExtra("doc");
                    if (html == null) {
                        if (link == null) {
                            // finish without setResult leaves the default result 0, so the caller
                            // shows no failure toast.
                            finish();
                            return;
                        }
                        Connection connection = Jsoup.connect(link);// 连接到网址
                        connection.timeout(5000);
                        document = connection.get();// 使用Jsoup抓取
                    } else {
                        // Pages passed as HTML get no star button; the change is posted because
                        // this code runs off the UI thread.
                        starButton.post(() -> starButton.setVisibility(View.GONE));
                        document = Jsoup.parse(html);
                    }
                    if (document == null) {// 判断是否为空
                        // Result code 2 marks a missing document for the caller.
                        setResult(2);
                        finish();
                    } else {
                        if (type == 1) {//如果是文本
                            // Text pages keep their content under the element with id article and
                            // their title in its first div.caption.
                            Element article = document.getElementById("article");// 寻找节点
                            if (article != null) {
                                Element caption = article.selectFirst("div.caption");
                                String title = caption == null ? null : caption.text();
                                if (title != null) {
                                    titleView.post(() -> {
                                        titleView.setPadding(margin, 0, margin, 0);
                                        titleView.setText(title);
                                    });
                                }
                                System.out.println(article.html());
                                // Each p becomes one view in document order: an image view from
                                // its first img if it has one, otherwise a text paragraph that
                                // keeps only its text.
                                for (Element e : article.getElementsByTag("p")) {// 抓取子节点Element
                                    if (e.selectFirst("img") != null) {
                                        ImageView imageView = new ImageView(v_view.this);
                                        // This blocks the worker thread on the network. A null
                                        // bitmap, from a bad URL, an I/O error or undecodable
                                        // data, drops the paragraph and adds no view.
                                        Bitmap bitmap = loadBitmap(v_view.this, e.selectFirst("img").attr("src"));
                                        if (bitmap != null) {
                                            // Each image is scaled to full screen width and keeps
                                            // its aspect ratio. For example, an 800×600 bitmap on
                                            // a 390 px screen gives ratio ≈ 1.333 and height = 292.
                                            float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
                                            int height = (int) (screenW / ratio);
                                            imageParams = new LinearLayout.LayoutParams(screenW, height);
                                            // The view was created on the worker thread but is
                                            // configured and attached only on the UI thread.
                                            contentLayout.post(() -> {
                                                imageView.setImageBitmap(bitmap);
                                                imageView.setLayoutParams(imageParams);
                                                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                                contentLayout.addView(imageView);
                                            });
                                        }
                                    } else {
                                        CTextView paragraph = new CTextView(v_view.this);
                                        contentLayout.post(() -> {
                                            paragraph.setText(e.text());
                                            paragraph.setPadding(margin, 0, margin, 0);
                                            contentLayout.addView(paragraph);
                                        });
                                    }
                                }
                                // The footer cites the source and the original link, followed by
                                // four newlines.
                                TextView footer = new TextView(v_view.this);
                                footer.setText("\n数据来自百度百科\n原文链接：" + link + "\n\n\n\n");
                                footer.setAutoLinkMask(Linkify.ALL);
                                footer.setText(footer.getText()); // the mask links only text set after it
                                new ClickableLinks(v_view.this,footer,null);
                                footer.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
                                // Queued after every post made above, so the footer lands last and
                                // the spinner hides only after all earlier additions have run.
                                contentLayout.post(() -> {
                                    contentLayout.addView(footer);
                                    ProgressBar spinner = findViewById(R.id.pb_v);
                                    spinner.setVisibility(View.GONE);
                                });
                            } else {
                                // Result 3 means the page loaded but had no article element.
                                setResult(3);
                                finish();
                            }
                        } else if (type == 2) {//如果是图片
                            // Image pages use div.content: the first h1 as the title, only the
                            // first p as text, and the img tags under div.gallary as pictures.
                            Element article = document.selectFirst("div.content");// 寻找节点
                            if (article != null) {
                                Element element = article.selectFirst("h1");
                                if (element != null) {
                                    String title = element.text();
                                    titleView.post(() -> {
                                        titleView.setPadding(margin, 0, margin, 0);
                                        titleView.setText(title);
                                    });
                                }
                                Element e = article.selectFirst("p");
                                if (e != null) {
                                    CTextView paragraph = new CTextView(v_view.this);
                                    contentLayout.post(() -> {
                                        paragraph.setPadding(margin, 0, margin, 0);
                                        paragraph.setText(e.text());
                                        contentLayout.addView(paragraph);
                                    });
                                }
                                Element gallery = article.selectFirst("div.gallary");
                                if (gallery != null) {
                                    for (Element img : gallery.select("img")) {
                                        // An img whose src is empty falls back to its data-src
                                        // attribute.
                                        String url = img.attr("src");
                                        if (url.equals("")) {
                                            url = img.attr("data-src");
                                        }
                                        ImageView imageView = new ImageView(v_view.this);
                                        Bitmap bitmap = loadBitmap(v_view.this, url);
                                        if (bitmap != null) {
                                            float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
                                            int height = (int) (screenW / ratio);
                                            imageParams = new LinearLayout.LayoutParams(screenW, height);
                                            contentLayout.post(() -> {
                                                imageView.setImageBitmap(bitmap);
                                                // CENTER_CROP here, unlike FIT_CENTER on text pages;
                                                // the view size already matches the bitmap's ratio.
                                                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                contentLayout.addView(imageView, imageParams);
                                            });
                                        }
                                    }
                                    TextView footer = new TextView(v_view.this);
                                    footer.setText("\n数据来自百度百科\n原文链接：" + link + "\n\n\n\n");
                                    footer.setAutoLinkMask(Linkify.ALL);
                                    footer.setText(footer.getText()); // the mask links only text set after it
                                    new ClickableLinks(v_view.this,footer,null);
                                    footer.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
                                    contentLayout.post(() -> {
                                        contentLayout.addView(footer);
                                        ProgressBar spinner = findViewById(R.id.pb_v);
                                        spinner.setVisibility(View.GONE);
                                    });
                                }

                            } else {
                                setResult(3);
                                finish();
                            }
                        }
                    }
                } catch (IOException e) {
                    setResult(1);
                    finish();
                }
            }
        }.start();

    }

    /**
     * The button is disabled after one save, so each opened page is stored once. Before the page
     * is loaded, or when it failed, there is nothing to store and a tap does nothing.
     */
    public void star(View view) {
        if (document == null) return;
        starButton.setImageDrawable(getDrawable(R.drawable.ic_star2));
        starButton.setEnabled(false);
        FortuneRecord record = new FortuneRecord();
        // The body is a two-line label chosen by page type; for any other type no body is set.
        if(type==1){
            record.setBody("文字\n小知识");
        }else if(type==2){
            record.setBody("图片\n小知识");
        }
        record.setTimestamp(System.currentTimeMillis());
        // Titles over 10 characters are cut: a 14-character title keeps its first 10 and gains
        // "...", giving 13.
        String title = titleView.getText().toString();
        if (title.length() > 10) {
            title = title.substring(0, 10) + "...";
        }
        record.setAuthor(title);
        // The record's title field stores the whole page as HTML from document.toString(), and
        // author holds the short title.
        record.setTitle(document.toString());
        record.setSource("点击查看");
        // The view model is scoped to this activity and receives the record through insert.
        WordViewModel wordViewModel = new ViewModelProvider(this).get(WordViewModel.class);
        wordViewModel.insert(record);
    }

    /**
     * Static entry that runs fetchBitmap on the given activity; the network read happens on the
     * caller's thread.
     */
    public static Bitmap loadBitmap(v_view activity, String resource) {
        return activity.fetchBitmap(resource);
    }

    /**
     * Opens the URL, decodes the response stream with BitmapFactory and returns the bitmap. An
     * IOException, including a malformed URL, is printed and gives null, and decodeStream itself
     * returns null for data it cannot decode.
     */
    public final Bitmap fetchBitmap(String res) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(res);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();  // 打开连接
            conn.setDoInput(true);                                              //打开输入流，以便从服务器获取数据
            conn.connect();                                                     // 连接
            InputStream is = conn.getInputStream();                             //获得图片的数据流
            bitmap = BitmapFactory.decodeStream(is);                           // 转换为bitmap

            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
