/*
 * Shows a holiday's name and picture from the intent extras and makes both views open the
 * holiday's link. One shared listener sends the link either to the in-app browser or to the
 * encyclopedia search, depending on its prefix.
 */
package com.norvolix.knowledgeAll.utils;

import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.helper.BrowserLauncher;

import com.norvolix.knowledgeAll.R;
import com.norvolix.knowledgeAll.baike.BaikeSActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The holiday screen NavActivity opens once for each new holiday in its configuration: the day's
 * name (extra "holiday") and picture (extra "img"). A tap on either opens the day's link (extra
 * "link"): a web address in the browser, any other text as an encyclopedia search, as the main
 * screen's holiday caption does.
 */
public class Holiday extends WearableActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_holiday);
        TextView name = findViewById(R.id.holiday_name);
        ImageView picture = findViewById(R.id.holiday_img);
        name.setText(getIntent().getStringExtra("holiday"));
        // Universal Image Loader loads asynchronously through its singleton, which has to be
        // initialised with a configuration before displayImage can work.
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("img"), picture);
        String link = getIntent().getStringExtra("link");
        // One listener serves both views, so a tap on the name and a tap on the picture always do
        // the same thing. The test is a plain prefix check, so a link starting with "https" also
        // takes the browser branch.
        View.OnClickListener open = v -> {
            if (link.startsWith("http")) {
                // BrowserLauncher starts the page from its constructor, so the object itself is
                // not kept.
                new BrowserLauncher(link, this);
            } else {
                startActivity(new Intent(this, BaikeSActivity.class).putExtra("query", link));
            }
        };
        name.setOnClickListener(open);
        picture.setOnClickListener(open);
    }
}
