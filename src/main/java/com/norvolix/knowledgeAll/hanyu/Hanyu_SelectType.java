/*
 * Lets the user pick a search category for a word passed in as the type extra. Each button handler
 * builds a search URL from the word and returns it as back with result code 1, which HanyuFragment
 * passes to search().
 */
package com.norvolix.knowledgeAll.hanyu;

import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;

import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;

public class Hanyu_SelectType extends WearableActivity {

    public String word;

    public void chengyu(View v) {
        // Example: for the word 马 this gives "…?tag=马&ptype=zici_tag&wd=马成语". word is overwritten
        // with the URL before finish().
        word = "https://hanyu.baidu.com/s?tag=" + word + "&ptype=zici_tag&wd=" + word + "成语";
        Intent intent = new Intent();
        intent.putExtra("back", word);
        setResult(1, intent);
        finish();
    }

    public void zici(View v) {
        // Example: for 马 this gives "…?wd=马近义词".
        word = "https://hanyu.baidu.com/s?wd=" + word + "近义词";
        Intent intent = new Intent();
        intent.putExtra("back", word);
        setResult(1, intent);
        finish();
    }

    public void shici(View v) {
        // Example: for 马 this gives "…?from=poem&wd=马诗词".
        word = "https://hanyu.baidu.com/s?from=poem&wd=" + word + "诗词";
        Intent intent = new Intent();
        intent.putExtra("back", word);
        setResult(1, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(MyApp.mutedColor);
        getWindow().setEnterTransition(new Slide(Gravity.END));
        setContentView(R.layout.activity_hanyu_select_type);
        // word is only read from the intent here. Each handler overwrites it with its URL and
        // finishes, so one pick is made per screen.
        word = getIntent().getStringExtra("type");
        setAmbientEnabled();
    }
}
