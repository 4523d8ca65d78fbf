/*
 * Shows a scrolling welcome screen whose floating button fades out while the text scrolls and
 * fades back in once scrolling pauses. On each start a background thread registers the device with
 * a remote service, sending the app version name and an MD5-based id that getId also saves to
 * preferences. A stored flag stops further registrations after one succeeds. finish and bonus take
 * a View so they can serve as click handlers, closing the screen or opening the Bonus screen.
 */
package com.norvolix.knowledgeAll;

import android.support.wearable.input.WearableButtons;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.wearable.activity.WearableActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.preference.PreferenceManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norvolix.knowledgeAll.utils.Bonus;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends WearableActivity {
    public SharedPreferences prefs;
    /**
     * Polls scroll activity to restore the button; created in onCreate and cancelled in onDestroy.
     */
    public Timer timer;

    public void finish(View view) {
        finish();
    }

    public void bonus(View view) {
        startActivity(new Intent(this,Bonus.class));
    }

    /**
     * The id is the MD5 of Build.SERIAL followed by the Android id. It is stored under "id", where
     * MyApp.getId reads it.
     */
    public String getId(){
        String androidId = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String id = md5(Build.SERIAL + androidId);
        prefs.edit().putString("id", id).apply();
        return id;
    }

    /**
     * Hex-encodes the MD5 of the string's default-charset bytes into 32 lowercase characters;
     * returns an empty string if MD5 is unavailable.
     */
    public static String md5(String string) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        digest.update(string.getBytes());
        byte[] bytes = digest.digest();
        StringBuilder builder = new StringBuilder();
        for (byte b:bytes) {
            int value = b &  0xff;
            // Pads values below 16 so each byte takes two digits: 0x0a becomes "0a", not "a".
            if (value < 16) builder.append("0");
            builder.append(Integer.toHexString(value));
        }
        return builder.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_welcome);
        prefs= PreferenceManager.getDefaultSharedPreferences(this);
        FloatingActionButton fab = findViewById(R.id.floatingActionButton4);
        // A one-element array so the scroll listener can update the time that the timer thread
        // reads.
        final long[] lastScroll = {System.currentTimeMillis()};

        // Hide the button while scrolling; the timer shows it again once scrolling stops
        View.OnScrollChangeListener hideOnScroll = (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            lastScroll[0] = System.currentTimeMillis();
            ViewCompat.animate(fab).alpha(0).setDuration(100).start();
        };

        ScrollView scrollView = findViewById(R.id.scroll_welcom);
        scrollView.setOnScrollChangeListener(hideOnScroll);
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Every 800 ms, the button returns if the last scroll is over 500 ms old, so it
                // reappears roughly 0.5 to 1.3 s after scrolling stops.
                if (lastScroll[0] < System.currentTimeMillis() - 500) {
                    fab.post(() -> ViewCompat.animate(fab).alpha(1).setDuration(100).start());
                }
            }
        },0,800);


        // The pointer hint is shown only on watches that report a first stem button.
        if(WearableButtons.getButtonInfo(this, KeyEvent.KEYCODE_STEM_1) != null)
            findViewById(R.id.pointer_text).setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    @Override
    public void onStart() {
        super.onStart();
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Runs on every start until a registration succeeds; a failed request leaves the
                // flag false, so the next onStart tries again.
                if(!prefs.getBoolean("registed",false)) {
                    try {
                        // getId runs while the URL is built, so the id preference is written
                        // before the request is sent.
                        Connection connect = Jsoup.connect("https://service.example/app/register/?id=" + MyApp.getAppVersionName(WelcomeActivity.this) + "&id=" + WelcomeActivity.this.getId());
                        // A 3 s timeout keeps a failed attempt short; ignoreContentType lets a
                        // non-HTML reply still count as success instead of throwing.
                        connect.timeout(3000);
                        connect.ignoreContentType(true);
                        connect.execute();
                        prefs.edit().putBoolean("registed", true).apply();
                    } catch (IOException e) {
                        // The toast is posted to the main looper because this code runs on a
                        // worker thread.
                        new Handler(Looper.getMainLooper()).post(()->
                        Toast.makeText(getApplicationContext(), "联网失败哦！请稍后重试！", Toast.LENGTH_SHORT).show());
                        prefs.edit().putBoolean("registed", false).apply();
                    }
                }
            }
        }.start();

    }
}
