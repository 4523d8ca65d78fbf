/*
 * Forum home screen. onStart first checks the "bbs_open" preference and closes with a notice when
 * it is off; otherwise loadCover runs on a background thread, fetches the cover record for this
 * app's id, stores the account fields in preferences and fills the notice, top and latest texts. A
 * banned account is marked in preferences and the process exits. The menu buttons route to other
 * forum screens only once registered; before that, go shows a prompt and opens the bottom drawer.
 * Swipe callbacks move the drawer, and results from registration rerun onStart to reload the
 * cover.
 */
package com.norvolix.knowledgeAll.bbs;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.wear.widget.SwipeDismissFrameLayout;
import androidx.wear.widget.drawer.WearableDrawerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;
import com.norvolix.knowledgeAll.utils.MTextView;
import com.norvolix.knowledgeAll.utils.Notification;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

import java.io.IOException;

public class Qaq extends AppCompatActivity {
    /**
     * Set from the cover's "id1" and sent to QDetail by the top-question button.
     */
    public String topicId = "0";
    /**
     * Assigned on a background thread in onCreate; the swipe callbacks and go use it.
     */
    public WearableDrawerView drawer;
    /**
     * Read from preferences in loadCover; gates go and the register button.
     */
    public boolean registered = false;
    public SharedPreferences prefs;

    @SuppressLint("NonConstantResourceId")
    public void bbs_buttons(View view) {
        switch (view.getId()) {
            case R.id.btn_bbs_howToEarn:
                startActivity(new Intent(this, Helps.class),
                        ActivityOptions.makeSceneTransitionAnimation(Qaq.this).toBundle());
                break;
            case R.id.btn_bbs_newTopic:
                startActivity(new Intent(this, NewTopic.class),
                        ActivityOptions.makeSceneTransitionAnimation(Qaq.this).toBundle());
                break;
            case R.id.btn_bbs_register:
                // Before registration this opens RegisterActivity; after it, the same button opens
                // Account.
                if (!registered) {
                    startActivityForResult(new Intent(this, RegisterActivity.class), 10,
                            ActivityOptions.makeSceneTransitionAnimation(Qaq.this).toBundle());
                } else {
                    startActivity(new Intent(this, Account.class));
                }
                break;

        }
    }

    @SuppressLint("NonConstantResourceId")
    public void go(View view) {

        if (registered) {
            Intent intent = new Intent();
            switch (view.getId()) {
                case R.id.bbs_button_mine:
                    intent.setClass(this, QList.class);
                    intent.putExtra("action", QList.MyQuestion);
                    break;
                case R.id.bbs_button_latests:
                    intent.setClass(this, QList.class);
                    intent.putExtra("action", QList.LatestQuestion);
                    break;
                case R.id.bbs_button_highScores:
                    intent.setClass(this, QList.class);
                    intent.putExtra("action", QList.HighScoreQuestion);
                    break;
                // Search and community start their own shared-element transition and return,
                // skipping the common startActivity.
                case R.id.bbs_button_search:
                    intent.setClass(this, SearchActivity.class);
                    startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this,
                            findViewById(R.id.bbs_searchIcon), "SearchIcon").toBundle());
                    return;
                case R.id.bbs_button_privacyTalk:
                    intent.setClass(this, TalkingActivity.class);
                    break;
                case R.id.bbs_button_community: {
                    intent.setClass(this, Notification.class);
                    startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this,
                            findViewById(R.id.bbs_notificationIcon), "notificationIcon").toBundle());
                    return;
                }
                case R.id.bbs_button_account:
                    intent.setClass(this, Account.class);
                    break;
                // If the cover has not loaded, topicId is still "0" and QDetail closes itself at
                // once.
                case R.id.bbs_button_topQ:
                    intent.setClass(this, QDetail.class);
                    intent.putExtra("id", topicId);
                    break;
            }
            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
        } else {
            MyApp.toast(this,"请先注册或绑定账户");
            drawer.getController().openDrawer();
        }
    }


    @SuppressLint("ApplySharedPref")
    public final void loadCover() {
        // Read before the request, so it is current even when the network fails.
        registered = prefs.getBoolean("bbs_id_registed", false);
        try {
            Connection request = Jsoup.connect("https://bbs.example/app/query/topics/?type=cover&id=" + MyApp.getId(this));
            request.ignoreContentType(true);
            Connection.Response response = request.execute();
            JSONObject record = JSON.parseObject(response.body());
            String sNotice;
            TextView notice = findViewById(R.id.menu_mar);
            MTextView topQ = findViewById(R.id.bbs_cover_top);
            MTextView latest = findViewById(R.id.bbs_cover_latest);
            topicId = record.getString("id1");
            record.getString("id2");
            String user = record.getString("user");
            // With no "user" in the record, preferences and texts stay unchanged.
            if (user != null) {
                try {
                    // commit writes synchronously, which this worker thread can afford.
                    prefs.edit()
                            .putString("bbs_name", user)
                            .putString("bbs_nick", record.getString("nick"))
                            .putInt("bbs_score", Integer.parseInt(record.getString("score")))
                            .putInt("bbs_gender", Integer.parseInt(record.getString("gender")))
                            .commit();
                } catch (NumberFormatException e) {
                    // A non-numeric score or gender shows an account-problem overlay that closes
                    // the screen, and nothing else is updated.
                    runOnUiThread(() -> MyApp.ConfirmationOverlay(this,
                            "您的帐号存在问题,请联系管理员", 1, this::finish));
                    return;
                }
                // Banned accounts are marked and the app exits
                if (!record.getString("ban").equals("0")) {
                    // The flag is written with commit so it is stored before System.exit ends the
                    // process.
                    prefs.edit().putBoolean("die", true).commit();
                    System.exit(0);
                    return;
                }
                // Built from the server's score, e.g. a score of "30" gives the greeting followed
                // by 30.
                sNotice = "您好！您当前积分为：" + record.getString("score");
                runOnUiThread(() -> {
                    if (registered) {
                        ((TextView) findViewById(R.id.btn_bbs_register)).setText(record.getString("user"));
                    }
                    notice.setText(sNotice);
                    topQ.setText(record.getString("c1"));
                    latest.setText(record.getString("c2"));
                });
                // When the app has not finished initialising, an overlay is shown whose action
                // kills the process.
                if (!MyApp.init) {
                    runOnUiThread(() -> MyApp.ConfirmationOverlay(this,
                            "请启动应用完成初始化", 0, () -> {
                                android.os.Process.killProcess(android.os.Process.myPid());
                            })
                    );
                }
            }
        } catch (IOException e) {
            // A network failure only shows a no-network text on the register button.
            runOnUiThread(() -> ((TextView) findViewById(R.id.btn_bbs_register)).setText("无网络"));
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 10 under request 10 or 11 reruns onStart, which checks the open flag
        // and reloads the cover.
        if ((requestCode == 10 || requestCode == 11) && resultCode == 10) {
            onStart();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = MyApp.getSharedPreferences(this);
        // Background and drawer colours come from MyApp's muted and vibrant values.
        getWindow().getDecorView().setBackgroundColor(MyApp.mutedColor);
        getWindow().setEnterTransition(new Slide(Gravity.END));
        getWindow().setReturnTransition(new Slide(Gravity.END));
        setContentView(R.layout.activity_qaq);
        SwipeDismissFrameLayout layout = findViewById(R.id.bbs_swipe);
        layout.addCallback(new SwipeDismissFrameLayout.Callback() {
            @Override
            public void onDismissed(SwipeDismissFrameLayout layout) {
                super.onDismissed(layout);
                layout.setVisibility(View.GONE);
                finishAfterTransition();
            }

            @Override
            public void onSwipeCanceled(SwipeDismissFrameLayout layout) {
                super.onSwipeCanceled(layout);
                drawer.getController().peekDrawer();
            }

            @Override
            public void onSwipeStarted(SwipeDismissFrameLayout layout) {
                super.onSwipeStarted(layout);
                drawer.getController().closeDrawer();
            }
        });

        // The drawer is looked up here, so it stays null until this thread has run.
        new Thread() {
            @Override
            public void run() {
                super.run();
                drawer = findViewById(R.id.qaq_bottom);
                drawer.setBackgroundColor(MyApp.vibrantColor);
                drawer.getController().peekDrawer();
            }
        }.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A missing score reads as -1 and Math.max shows 0 instead.
        String sNotice = "您好！您当前积分为："+Math.max(0,prefs.getInt("bbs_score", -1));
        runOnUiThread(() -> {
            // Uses the registered value from the last loadCover; before one has run it is still
            // false, so the text is not set.
            if (registered) {
                ((MTextView) findViewById(R.id.menu_mar)).setText(sNotice);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Defaults to false, so the forum stays closed until the preference is set.
        if (!prefs.getBoolean("bbs_open", false)) {
            runOnUiThread(() -> MyApp.ConfirmationOverlay(Qaq.this, "社区暂未开放，敬请期待!",
                    1, this::finish));
            return;
        }
        new Thread() {
            @Override
            @SuppressLint("ApplySharedPref")
            public void run() {
                super.run();
                loadCover();
            }
        }.start();
    }
}
