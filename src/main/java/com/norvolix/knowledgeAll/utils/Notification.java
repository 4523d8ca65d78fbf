/*
 * Shows the notice list on the watch, using a SyncNotification passed in the intent or building
 * one on a background thread, which fetches the page. The worker thread reads the status and the
 * three lists. It stores the newest public and personal notice in the default preferences, under
 * the keys SyncNotification compares against on its next fetch. It then posts all view updates to
 * the main looper. Public notices and headings fill the RecyclerView, and tapping the prompt text
 * shows the newest personal notice; a failed fetch shows a toast and closes the activity.
 */
package com.norvolix.knowledgeAll.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.wearable.activity.WearableActivity;
import android.text.Html;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.support.adapter.NotificationAdapter;

import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Notification extends WearableActivity {

    public RecyclerView recyclerView;
    public SharedPreferences preferences;
    /**
     * These start as empty lists and are replaced by the lists the SyncNotification returns.
     */
    public List<String> personalNotices = new ArrayList<>(),
            publicNotices = new ArrayList<>(), noticeTitles = new ArrayList<>();
    public TextView noticeText;
    public ProgressBar progressBar;
    public Context context;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        getWindow().getDecorView().setBackgroundColor(MyApp.mutedColor);
        getWindow().setEnterTransition(new Slide(Gravity.END));
        setContentView(R.layout.activity_notification);
        context = this;
        progressBar = findViewById(R.id.progressBar3);
        recyclerView = findViewById(R.id.recycler_notice);
        noticeText = findViewById(R.id.usernotify);
        // A one-element array lets the anonymous Thread replace the value, since a plain local
        // would have to be effectively final. A parceled instance from extra "n" skips the network
        // fetch entirely.
        SyncNotification[] notifications = new SyncNotification[1];
        notifications[0] = getIntent().getParcelableExtra("n");

        new Thread() {
            @Override
            public void run() {
                try {
                    // The constructor runs only when no instance was passed in; it does network
                    // I/O, so it must stay off the main thread.
                    if (notifications[0] == null)
                        notifications[0] = new SyncNotification(Notification.this);
                    int status = notifications[0].fetchStatus()[0];
                    publicNotices = notifications[0].getPublicParagraphs();
                    personalNotices = notifications[0].getPersonalList();
                    noticeTitles = notifications[0].getHeadings();
                    preferences = PreferenceManager.getDefaultSharedPreferences(context);
                    // Saving the last entry marks it as seen: the next SyncNotification compares
                    // its newest entries with these values to choose status 1 or 2.
                    if (publicNotices.size() > 0) {
                        preferences.edit().putString("last_public", publicNotices.get(publicNotices.size() - 1)).apply();
                    }
                    if (personalNotices != null && personalNotices.size() > 0) {
                        preferences.edit().putString("last_person", personalNotices.get(personalNotices.size() - 1)).apply();
                    }
                    Handler handler = new Handler(Looper.getMainLooper());
                    // Views may only be touched on the main thread, so all widget work is posted
                    // there.
                    handler.post(() -> {
                        // Both lists must be non-empty before the empty-state view is hidden;
                        // otherwise that view stays visible and the list gets no adapter.
                        if (publicNotices.size() > 0 && noticeTitles.size() > 0) {
                            findViewById(R.id.nonotify).setVisibility(View.GONE);
                            NotificationAdapter mAdapter = new NotificationAdapter(
                                    getApplicationContext(),
                                    publicNotices,
                                    noticeTitles);

                            recyclerView.setAdapter(mAdapter);
                            recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                            // Scrolls toward the end of the list, where the newest notice sits.
                            recyclerView.smoothScrollToPosition(publicNotices.size());
                        }

                        progressBar.setVisibility(View.GONE);
                        if (personalNotices != null && personalNotices.size() > 0) {
                            // Status 1 means the newest personal message differs from the stored
                            // one, so the new-message prompt is shown; any other status gets the
                            // history prompt.
                            String msg = status == 1 ? "点击查看个人新消息" : "查看历史个人消息";
                            noticeText.setText(msg);
                            noticeText.setOnClickListener(view -> MyApp.toast(Notification.this, Html.fromHtml(personalNotices.get(personalNotices.size() - 1), Html.FROM_HTML_OPTION_USE_CSS_COLORS), true));
                        }
                    });
                } catch (IOException e) {
                    MyApp.toast(Notification.this, "请检查网络或稍后再试！");
                    finish();
                }
            }
        }.start();
        setAmbientEnabled();
    }
}
