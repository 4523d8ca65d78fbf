/*
 * Shows one poem passed in the launching Intent. onCreate reads the PoemDetail and title extras,
 * builds numbered HTML for the original and translated lines, and starts a worker thread that
 * interleaves the two into contrastHtml. onStart fills the info, tag, appreciation and author
 * views from fields set in onCreate, so onCreate must run first. The toggle button switches the
 * main text between the original and the interleaved version, hiding the separate translation
 * block while the interleaved text is shown. star marks the poem and returns a result carrying a
 * shortened info string.
 */
package com.norvolix.knowledgeAll.hanyu;

import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.text.Html;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.poem.PoemDetail;

import com.norvolix.knowledgeAll.R;

import java.util.ArrayList;

public class Shici extends WearableActivity implements CompoundButton.OnCheckedChangeListener {
    public TextView infoView, authorView, tagView, appreciationView, textContentView, translationView, originalTextView;
    /**
     * Empty defaults so onStart and star still have strings when no PoemDetail extra arrives.
     */
    public String info = "", tags = "", appreciation = "", author = "";
    public ArrayList<String> originalLines = new ArrayList(), translationLines = new ArrayList();
    public StringBuilder originalHtml = new StringBuilder("\t\t"), translationHtml = new StringBuilder("\t\t");
    /**
     * Filled by a worker thread and read by the toggle listener, both inside a synchronized block
     * on this builder.
     */
    public StringBuilder contrastHtml = new StringBuilder("\t\t"); //原和译
    public LinearLayout disappearLayout;
    public ToggleButton toggleButton;
    public ImageButton starButton;
    @Override
    public void onCheckedChanged (final CompoundButton buttonView, final boolean isChecked) {
        disappearLayout = findViewById(R.id.disappear);
        originalTextView = findViewById(R.id.shici_text);
        if (isChecked) {
            originalTextView.setText("译文对照");
            disappearLayout.setVisibility(View.GONE);
            // Holding the same monitor as the worker means the string is read either before or
            // after the worker's whole loop, never partway through it.
            synchronized (contrastHtml) {
                textContentView.setText(Html.fromHtml(contrastHtml.toString(), Html.FROM_HTML_MODE_LEGACY));
            }
        } else {
            originalTextView.setText("原文");
            disappearLayout.setVisibility(View.VISIBLE);
            // originalHtml is finished on the main thread in onCreate, so it is read here without
            // a lock.
            textContentView.setText(Html.fromHtml(originalHtml.toString(), Html.FROM_HTML_MODE_LEGACY));
        }
    }
    @Override
    public void onCreate (final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setEnterTransition(new Slide(Gravity.END));
        setContentView(R.layout.activity_hanyu_shici);

        PoemDetail poem = (PoemDetail) getIntent().getSerializableExtra("send");

        View divideView = findViewById(R.id.divider_contrast);
        TextView shiciSubTitleView = findViewById(R.id.shici_subtitle);
        TextView shiciTitleView = findViewById(R.id.shici_title);
        String title = getIntent().getStringExtra("title");
        if ( title != null ) {
            title = title.trim();
            // A title "A·B" shows A as the subtitle and B as the title; only the first two parts
            // are used.
            if ( title.contains("·")) { //带副标题
                String[] parts = title.split("·");
                shiciSubTitleView.setVisibility(View.VISIBLE);
                shiciSubTitleView.setText(parts[0]);
                title = parts[1];
            }
            // Titles of seven or more characters break after the third, so a seven-character title
            // shows as three, a newline, then four.
            if( title.length() >= 7)
                title = title.substring(0,3) + "\n" + title.substring(3);
            shiciTitleView.setText(title);
        }
        // Without a poem extra the lists stay empty, which sends the code to the no-translation
        // branch below.
        if(poem != null ) {
            info = poem.getAuthor();
            originalLines = poem.getLines();
            translationLines = poem.getMeanings();
            tags = poem.getTag();
            appreciation = poem.getAppreciation();
            author = poem.getAuthorInfo();
        }
        toggleButton = findViewById(R.id.toggleButton2);
        toggleButton.setOnCheckedChangeListener(this);
        infoView = findViewById(R.id.shici_info_content);
        textContentView = findViewById(R.id.shici_text_content);
        translationView = findViewById(R.id.shici_text_trans_content);
        tagView  = findViewById(R.id.shici_tag_content);
        appreciationView = findViewById(R.id.shici_shangxi_content);
        authorView = findViewById(R.id.shici_author_content);
        disappearLayout = findViewById(R.id.disappear);
        originalTextView = findViewById(R.id.shici_text);
        starButton = findViewById(R.id.imageButton2);

        boolean forStar = getIntent().getBooleanExtra("book", false);
        // INVISIBLE rather than GONE, so the hidden star button keeps its space in the layout.
        if (forStar) starButton.setVisibility(View.INVISIBLE);

        // Each original line is paired with the translation at the same index, numbered from 1;
        // two lines give "<p>…<em>1、</em>first</p><p>…<em>2、</em>second</p>".
        if(translationLines.size() != 0) {
            for(int i = 0; i <= originalLines.size()-1; i++){//添加诗句和译文
                originalHtml.append("<p>&emsp&emsp<em>").append(i + 1).append("、").append("</em>").append(originalLines.get(i));
                originalHtml.append("</p>");
                translationHtml.append("<p>&emsp&emsp<em>").append(i + 1).append("、").append("</em>").append(translationLines.get(i));
                translationHtml.append("</p>");
            }

            // Interleaving runs off the main thread while the plain original text is already on
            // screen.
            new Thread(){  //子线程完成对照文本
                @Override
                public void run() {
                    synchronized (contrastHtml) { // the toggle reads it under the same lock
                        for(int i = 0; i <= originalLines.size()-1; i++){//添加诗句和译文
                            contrastHtml.append("<p>&emsp&emsp<em>").append(i + 1).append("、").append("<b>原：</b></em>").append(originalLines.get(i));
                            contrastHtml.append("</p>");
                            contrastHtml.append("<p>&emsp&emsp<em><b>译：</b></em>").append(translationLines.get(i));
                            contrastHtml.append("</p>");
                        }
                    }
                }
            }.start();

            textContentView.setText(Html.fromHtml(originalHtml.toString(), Html.FROM_HTML_MODE_LEGACY));
            translationView.setText(Html.fromHtml(translationHtml.toString(), Html.FROM_HTML_MODE_LEGACY));
        } else{  //无译文，不显示，且不需要切换按钮和对照栏
            // With no translations there is nothing to compare, so the toggle, divider and
            // translation block are hidden.
            toggleButton.setVisibility(View.GONE);
            divideView.setVisibility(View.INVISIBLE);
            disappearLayout.setVisibility(View.GONE);
            // Only the first original entry is shown; with no entry the text stays empty.
            if (!originalLines.isEmpty())
                textContentView.setText(Html.fromHtml(originalLines.get(0), Html.FROM_HTML_MODE_LEGACY));
        }
        setAmbientEnabled();
    }
    @Override
    public void onStart() {
        super.onStart();
        infoView.setText(info);
        tagView.setText(tags);
        appreciationView.setText(appreciation);
        authorView.setText(author);
    }
    /**
     * Swaps in the filled star icon and sets result code 54321 with a summary extra. Info longer
     * than 10 characters is cut to 10 plus "...", so a 12-character string becomes 13. The field
     * itself is overwritten, so a later onStart shows the shortened text.
     */
    public void star (View view) {
        starButton.setImageDrawable(getDrawable(R.drawable.ic_star2));

        Intent intent = new Intent();
        if (info.length() > 10) {
            info = info.substring(0, 10) + "...";
        }
        intent.putExtra("summary",  info);
        setResult(54321, intent);
    }
}
