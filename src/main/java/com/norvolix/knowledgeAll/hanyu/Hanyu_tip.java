/*
 * Shows a static tips screen from activity_hanyu_tip, with the app's muted background colour, a
 * slide-in from the end edge and ambient mode enabled.
 */
package com.norvolix.knowledgeAll.hanyu;

import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.transition.Slide;
import android.view.Gravity;

import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;

public class Hanyu_tip extends WearableActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(MyApp.mutedColor); getWindow().setEnterTransition(new Slide(Gravity.END));
        setContentView(R.layout.activity_hanyu_tip);
        setAmbientEnabled();
    }

}
