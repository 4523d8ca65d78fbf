/*
 * Waiting screen on a watch while the X5 core installs. A one-second timer advances a progress bar
 * to 150 and probes QbSdk.canLoadX5 at steps 60 and 120, while an install listener on MyApp can
 * close the screen early. Each closing path writes the "X5Initial" and "X5" preferences together
 * before finishing. After the bar fills, a one-shot check a second later gives the final verdict.
 * The timer is shared by the listener and the tick task, so each path that closes the screen also
 * cancels it.
 */
package com.norvolix.knowledgeAll.utils;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.transition.Explode;
import android.view.WindowManager;

import androidx.preference.PreferenceManager;

import com.norvolix.install.wearableshell.XProgressBar;
import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;
import com.tencent.smtt.sdk.QbSdk;

import java.util.Timer;
import java.util.TimerTask;

public class WaitingForLoading extends WearableActivity {
    public XProgressBar progressBar;
    public Timer timer;
    public SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Transparent background with an explode entry. Keep-screen-on stops the watch from
        // sleeping during the wait.
        getWindow().getDecorView().setBackgroundColor(getColor(R.color.transparent));
        getWindow().setEnterTransition(new Explode());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_waiting_for_loading);
        progressBar = findViewById(R.id.XProgressBar3);
        prefs = PreferenceManager.getDefaultSharedPreferences(WaitingForLoading.this);
        MyApp app = (MyApp) getApplication();
        // MyApp reports core and view initialisation here. Each branch that closes the screen also
        // cancels the tick timer.
        app.setOnInstalledListener(new MyApp.onInstalled() {
            @Override
            public void onCoreInitFinished2(boolean b) {
                // both flags: a probe that found no core yet has turned "X5" off meanwhile
                status(true);
                MyApp.toast(WaitingForLoading.this, "安装成功！");
                timer.cancel();
                finish();
            }

            @SuppressLint("ApplySharedPref")
            @Override
            public void onViewInitFinished2(boolean b) {
                // A successful view init closes the screen only once the core can actually be
                // loaded; otherwise the ticks keep waiting.
                if (b) {
                    if (QbSdk.canLoadX5(getApplicationContext())) {
                        status(true);
                        MyApp.toast(WaitingForLoading.this, "已经成功安装，请享用", true);
                        timer.cancel();
                        finish();
                    }

                } else {
                    // commit writes synchronously, so both off flags are stored before the screen
                    // finishes.
                    prefs.edit().putBoolean("X5Initial", false).putBoolean("X5", false).commit();
                    MyApp.toast(WaitingForLoading.this, "抱歉，当前状态下无法安装，请稍后重试", true);
                    timer.cancel();
                    finish();
                }

            }
        });
        // At one step per second, the bar fills in about 150 s.
        progressBar.setMax(150);

        timer = new Timer();

        // Ticks start at once and repeat every 1000 ms on the timer's own thread; checks and
        // toasts are posted with runOnUiThread. Tick n reads progress n, so the probes fall at
        // about 60 s and 120 s, and the final branch runs on the tick that reads 150.
        timer.schedule(new TimerTask() {
            @SuppressLint("ApplySharedPref")
            @Override
            public void run() {
                int progress = progressBar.getProgress();
                if (progress < 150) {
                    if (progress == 60 || progress == 120) {
                        runOnUiThread(() -> {
                            if (!QbSdk.canLoadX5(WaitingForLoading.this)) {
                                MyApp.toast(WaitingForLoading.this, "请耐心等待");
                                // The core cannot be loaded yet: both flags are stored as false,
                                // but the wait goes on.
                                status(false);
                            } else {
                                MyApp.toast(WaitingForLoading.this, "安装成功");
                                timer.cancel();
                                status(true);
                                finish();
                            }
                        });

                    }
                    progressBar.setProgress(progress + 1);
                } else {
                    // Cancelling from inside run stops later ticks. The final check runs once, on
                    // a separate timer, after 1000 ms.
                    timer.cancel();
                    runOnUiThread(() -> {
                        MyApp.toast(WaitingForLoading.this, "正在检测内核状态", true);
                    });
                    Timer checkTimer = new Timer();
                    checkTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(() -> {
                                if (QbSdk.canLoadX5(getApplicationContext())) {
                                    MyApp.toast(WaitingForLoading.this, "安装成功！请尽情享用", true);
                                    status(true);
                                } else {
                                    MyApp.toast(WaitingForLoading.this, "抱歉，安装超时", true);
                                    status(false);
                                }
                                finish();
                            });
                            // its one task has run: the timer's thread ends
                            checkTimer.cancel();
                        }
                    }, 1000);
                }

            }
        }, 0, 1000);

    }

    /**
     * A screen closed before the wait ends stops the ticks. The install listener stays: after the
     * core-init branch has closed the screen, a failed view init must still turn "X5" off.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    /**
     * Stores the install result under both keys at once, with a synchronous commit.
     */
    @SuppressLint("ApplySharedPref")
    public void status(boolean installed) {
        prefs.edit().putBoolean("X5Initial", installed).putBoolean("X5", installed).commit();
    }

}
