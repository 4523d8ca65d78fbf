/*
 * Installs an APK on the watch through ConnectActivity, taking it from a local or content uri,
 * from an http download, or from a given file name. onCreate picks installMode from the intent
 * and, on the first run, shows a hint and schedules UpdateTask three seconds later. The install
 * button calls onDownload, which settles the file name and starts ConnectActivity with request
 * code 8. Any result from that activity closes this one. startDevelopmentActivity tries three ways
 * to open the developer settings before falling back to a toast.
 */
package com.norvolix.knowledgeAll.utils;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import app.ui.helper.UpdateTask;

import com.norvolix.install.wearableshell.ConnectActivity;
import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;

import java.util.Timer;
import java.util.TimerTask;

public class Update extends AppCompatActivity {
    public String downloadUrl, fileName;
    public XProgressBar progressBar;
    // 0: local file or content uri, 1: download over http, 2: install by name
    public int installMode;
    /**
     * This is true when the caller supplies the file name in extra "name", in which case the data
     * uri is not read.
     */
    public boolean install = false;

    /**
     * Any request code or result ends the screen, so returning from ConnectActivity always closes
     * the installer.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setEnterTransition(new Slide(Gravity.END).setDuration(300));
        setContentView(R.layout.activity_tic);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setClean(true);
        progressBar.setBorderOutWidth(5);
        Intent intent = getIntent();
        if (intent != null) {
            install = intent.getBooleanExtra("install", false);
            fileName = intent.getStringExtra("name");
            if (!install) {
                downloadUrl = intent.getDataString();
                if (downloadUrl == null) {
                    // finish only schedules the close, so onCreate still runs to the end and
                    // installMode stays at its default of 0.
                    finish();
                } else if (downloadUrl.startsWith("http")) {
                    installMode = 1;
                } else if (downloadUrl.startsWith("file")
                        || downloadUrl.startsWith("content")) {
                    installMode = 0;
                } else {
                    finish();
                }
            } else {
                installMode = 2;
            }
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            Button installButton = findViewById(R.id.button);
            // The flag is cleared before the hint is shown, so the hint and the scheduled
            // UpdateTask happen only on the first launch that reaches this point.
            boolean firstRun = preferences.getBoolean("first_update", true);
            if (firstRun) {
                firstRun = false;
                preferences.edit().putBoolean("first_update", firstRun).apply();
                // onCreate already runs on the main thread, so the block runs immediately, and the
                // timer fires UpdateTask on its own thread after 3000 ms.
                runOnUiThread(() -> {
                    String s = "（首次使用）即将弹出开发者选项，\n" +
                            "请开启<b>\'adb调试\'</b>和<b>\'通过WLAN调试\'</b>";
                    MyApp.toast(Update.this, s, true);
                    Timer timer = new Timer();
                    TimerTask task = new UpdateTask(Update.this);
                    timer.schedule(task, 3000);
                });
            }
            installButton.setOnClickListener(this::onDownload);
        } else
            finish();
    }


    public void onDownload(View view) {
        Intent intent = new Intent(Update.this, ConnectActivity.class);
        switch (installMode) {
            case 0:
                if (downloadUrl != null) {
                    intent.putExtra("tic", downloadUrl);
                    startActivityForResult(intent, 8);
                } else
                    finish();
                break;
            case 1:
                // Builds "<millis>_" plus the last path segment before any query, adding .apk if
                // it is missing. For a URL ending in /a/app.apk?v=2 the segment is "app.apk"; for
                // one ending in /dl/tool it is "tool", giving "<millis>_tool.apk". The time prefix
                // gives each download its own name.
                fileName = System.currentTimeMillis() + "_";
                String urlName = downloadUrl.contains("?") ? downloadUrl.substring(
                downloadUrl.lastIndexOf("/", downloadUrl.indexOf("?")) + 1,
                 downloadUrl.indexOf("?"))
                    : downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
                fileName += urlName;
                if (!fileName.endsWith(".apk")) fileName += ".apk";
                Download.DownloadHelper helper = new Download.DownloadHelper();
                // ConnectActivity starts only after a successful download, and a failed one leaves
                // the screen open with nothing started.
                helper.setListener(result -> {
                    if (result) {
                        intent.putExtra("tic", fileName);
                        startActivityForResult(intent, 8);
                    }
                });
                helper.startDownload(fileName, progressBar, downloadUrl, this);
                break;
            case 2:
                intent.putExtra("tic", fileName);
                startActivityForResult(intent, 8);
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * Each fallback runs only if the previous startActivity threw, for example when no activity
     * handles that intent.
     */
    public void startDevelopmentActivity(View view){
        try {
            startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
        }catch (Exception e){
            try {
                ComponentName cn=new ComponentName("com.android.settings","com.android.settings.DevelopmentSettings");
                Intent intent=new Intent();
                intent.setComponent(cn);
                intent.setAction("android.intent.action.View");
                startActivity(intent);
            }catch (Exception e1){
                try {
                    startActivity(new Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS"));
                }catch (Exception e2){
                    // toast posts to the main looper from any thread: the button's main thread
                    // has a looper already, and UpdateTask's timer thread must not loop forever
                    MyApp.toast(this,
                            "开启开发者模式失败，请自行开启！", true);
                }
            }
        }
    }
}
