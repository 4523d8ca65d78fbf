/*
 * Lets the user pick a news category from a radio group, stores the checked button's id under
 * "news_cata" in the default preferences, then closes. On the next start the stored id is checked
 * again, with rb1 as the default.
 */
package com.norvolix.knowledgeAll.utils;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.transition.Slide;
import android.view.Gravity;
import android.widget.RadioGroup;

import androidx.preference.PreferenceManager;

import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;

public class SelectNews extends WearableActivity {
    public RadioGroup newsGroup;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().getDecorView().setBackgroundColor(MyApp.mutedColor);
        getWindow().setEnterTransition(new Slide(Gravity.END).setDuration(300));
        setContentView(R.layout.activity_select_news);
        newsGroup = findViewById(R.id.rg_news);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        int saved = preferences.getInt("news_cata", R.id.rb1);
        // Checking the saved button before the listener is attached stops this from saving and
        // closing the screen at once.
        newsGroup.check(saved);
        newsGroup.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            preferences.edit().putInt("news_cata", checkedId).apply();
            finish();
        });
        setAmbientEnabled();
    }

}
