/*
 * Shows a countdown before an action and reports to the listener held by MyApp whether the action
 * went ahead. The caller supplies the title in extra "x", the duration in "y" and its request code
 * in "z". The circular timer reports 1 to the listener, and any other way of closing is reported
 * as 0 from onDestroy. The timerFinished flag keeps both reports from happening.
 */
package com.norvolix.knowledgeAll.utils;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.wear.widget.CircularProgressLayout;

import app.ui.helper.PostponeLauncher;

import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;

public class PostponeActivity extends AppCompatActivity {

    public int requestCode;
    public CircularProgressLayout progressLayout;
    public PostponeLauncher.ResultListener postponeListener;
    /**
     * This is set before finish in the timer callback, so onDestroy can tell a completed countdown
     * from a cancel.
     */
    public boolean timerFinished = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(MyApp.mutedColor);
        setContentView(R.layout.activity_postpone);

        Intent intent = getIntent();

        ImageView img = findViewById(R.id.postpone_img);
        TextView msg = findViewById(R.id.postpone_text);
        String title = intent.getStringExtra("x");
        // The defaults are a 5000 ms countdown and request code -1 when the caller gave none.
        int delayMillis = intent.getIntExtra("y", 5000);
        int requestCode = intent.getIntExtra("z", -1);

        title = title == null ? msg.getText().toString() : title;

        this.requestCode = requestCode;
        msg.setText(title);


        progressLayout = findViewById(R.id.postpone_layout);

        // Tapping the image ends the activity early, which onDestroy reports as a cancel.
        img.setOnClickListener(v -> finish());

        progressLayout.setTotalTime(delayMillis);
        progressLayout.startTimer();
        progressLayout.setBackgroundColor(getColor(R.color.white));

        postponeListener = MyApp.getOnPostponeResultListener();

        if (postponeListener != null) {
            progressLayout.setOnTimerFinishedListener(circularProgressLayout -> {
                timerFinished = true;
                // 1: the countdown ran out, the action is confirmed
                postponeListener.onResult(requestCode, 1);
                finish();
            });
        } else {
            // With no listener the screen closes at once; timerFinished is still false, so
            // onDestroy shows the cancel toast but reports nothing.
            finish();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!timerFinished) {
            // 0: closed before the countdown ended, the action is cancelled
            if (postponeListener != null)
                postponeListener.onResult(requestCode, 0);
            MyApp.toast(this, "已取消");
        }
    }

}
