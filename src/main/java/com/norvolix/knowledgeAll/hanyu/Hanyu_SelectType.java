package com.norvolix.knowledgeAll.hanyu;

import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;

import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;

/**
 * Asks what kind of result the word is for. Each button builds a full search URL and returns it as
 * "back" with result code 1, which HanyuFragment handles under request code 33.
 */
public class Hanyu_SelectType extends WearableActivity {

    public String type;

    public void chengyu(View v) {
        // Example: for the word 马 this gives "…?tag=马&ptype=zici_tag&wd=马成语". type is overwritten
        // with the URL before finish().
        type = "https://hanyu.baidu.com/s?tag=" + type + "&ptype=zici_tag&wd=" + type + "成语";
        Intent intent1 = new Intent();
        intent1.putExtra("back", type);
        setResult(1, intent1);
        finish();
    }

    public void zici(View v) {
        type = "https://hanyu.baidu.com/s?wd=" + type + "近义词";
        Intent intent1 = new Intent();
        intent1.putExtra("back", type);
        setResult(1, intent1);
        finish();
    }

    public void shici(View v) {
        type = "https://hanyu.baidu.com/s?from=poem&wd=" + type + "诗词";
        Intent intent1 = new Intent();
        intent1.putExtra("back", type);
        setResult(1, intent1);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(MyApp.mutedColor);
        getWindow().setEnterTransition(new Slide(Gravity.END));
        setContentView(R.layout.activity_hanyu_select_type);
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        setAmbientEnabled();
    }
}
