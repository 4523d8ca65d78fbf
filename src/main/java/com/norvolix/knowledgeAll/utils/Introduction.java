/*
 * Shows the browser introduction layout with a slide-in from the end edge, and closes through a
 * view-argument finish method.
 */
package com.norvolix.knowledgeAll.utils;

import android.os.Bundle;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.norvolix.knowledgeAll.R;

public class Introduction extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Slide s = new Slide(Gravity.END);
        s.setDuration(300);
        getWindow().setEnterTransition(s);
        setContentView(R.layout.activity_browser_introduction);
    }

    /**
     * Takes a View so that it matches the signature that layout onClick handlers require, and
     * simply closes the activity.
     */
    public void finish(View view) {
        finish();
    }
}
