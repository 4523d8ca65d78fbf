/*
 * Shows a what's-new screen on a wearable: the current version name, a static HTML changelog, a
 * one-time prompt asking the user to accept network use, and a privacy notice whose links are made
 * clickable. onCreate builds the views and loads the default SharedPreferences into prefs. onStart
 * reads prefs on a background thread and sends a single registration request. The "hello" key
 * gates the prompt and the "registed" key gates the request, so each one recurs until it succeeds
 * once.
 */
package com.norvolix.knowledgeAll;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import app.support.ClickableLinks;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

import java.io.IOException;

public class NewVersionActivity extends Activity {

    /**
     * Set in onCreate and read by the onStart thread; the activity lifecycle runs onCreate before
     * onStart, so the thread never sees it unset.
     */
    public SharedPreferences prefs;

    /**
     * Takes a View so it has the signature an XML onClick attribute needs; the view itself is
     * ignored.
     */
    public void finish(View view){
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(MyApp.mutedColor);
        // Keeps the display awake while this screen is in front.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_new_version);

        TextView version = findViewById(R.id.verson);
        version.setText(Html.fromHtml(
                "<h3>当前版本："
                        + MyApp.getAppVersionName(this)
                        + "</h3>"));

        // The changelog is one HTML string: an h2 heading, the new features in one paragraph
        // separated by br, then the older log in a second paragraph; Html.fromHtml turns it into
        // styled text.
        StringBuilder features = new StringBuilder("<h2>版本新特性：</h2><p>");
        features.append("百问千识智能AI小松鼠来啦<br>")
                .append("主界面升级<br>")
                .append("百科支持图片加载啦<br>")
                .append("彩虹社区新增茶话会");

        features.append("</p><br><h3>以下是旧版本更新日志：</h3><p>");
        features.append("界面升级<br>")
                .append("修复部分内核安装问题<br>")
                .append("增加内置表盘<br>")
                .append("主页增加微光模式支持（时间和日期显示）<br>");
        features.append("<br>增加中央电台广播<br>")
                .append("大多数文字支持长按选择->")
                .append("<br>（包括但不限于：搜索、翻译、复制)");
        features.append("<br><br>字典升级<br>")
                .append("增加X5内核调试功能<br>")
                .append("设置添加新成员<br>")
                .append("二维码生成工具<br>")
                .append("更新若干其他功能<br>");
        features.append("</p>");
        TextView featuresView = findViewById(R.id.verson_features);
        featuresView.setText(Html.fromHtml(features.toString()));

        //初次提醒（网络权限）
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true, so the dialog appears on first launch and again on every launch until
        // the user taps accept, which stores false; closing the dialog any other way leaves the
        // flag true, and reject ends the whole process with System.exit(0).
        if (prefs.getBoolean("hello", true)){
            new AlertDialog.Builder(NewVersionActivity.this)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle("应用须知")
                    .setMessage("感谢您的支持！应用在您使用过程中将会联网，您是否接受？")
                    .setPositiveButton("接受", (dialogInterface, i) -> {
                        prefs.edit().putBoolean("hello", false).apply();
                    })
                    .setNegativeButton("拒绝", (dialogInterface, i) -> System.exit(0))
                    .create().show();
        }



        TextView privacyView = findViewById(R.id.notifyPrivacy);
        String privacy = "<p>继续使用应用前，请仔细阅读" +
                "<a href='https://app-site.example/privacy/'>《百问千识用户隐私协议》</a>" +
                "和<a href='https://app-site.example/agreement/'>《百问千识用户协议》</a>" +
                "<br>继续使用表示您对上述内容的同意，否则请退出";
        privacyView.setText(Html.fromHtml(privacy, Html.FROM_HTML_MODE_LEGACY));
        new ClickableLinks(this, privacyView, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A plain thread is used because network calls are not allowed on the main thread; a new
        // thread starts on every onStart but does nothing once "registed" is true.
        new Thread(){
            @Override
            public void run() {
                super.run();
                if (!prefs.getBoolean("registed", false)){
                    try {
                        // Sends the version name and the value from MyApp.setId as two query
                        // parameters both named id; the response body is never read, and
                        // ignoreContentType keeps Jsoup from rejecting a reply that is not HTML.
                        Connection connection = Jsoup.connect("https://app-site.example/app/register/?" +
                                "id=" + MyApp.getAppVersionName(NewVersionActivity.this)
                                + "&id=" + MyApp.setId(NewVersionActivity.this));
                        // 3000 ms timeout; a timeout surfaces as an IOException and lands in the
                        // catch, so only a completed execute stores registed as true.
                        connection.timeout(3000);
                        connection.ignoreContentType(true);
                        connection.execute();
                        prefs.edit().putBoolean("registed", true).apply();
                    } catch (IOException e){
                        // The toast is posted to the main looper because this runs on the worker
                        // thread; the flag stays false so the next onStart tries again.
                        new Handler(Looper.getMainLooper()).post(() ->
                                MyApp.toast(getApplicationContext(),"联网失败哦！请稍后重试！"));
                        prefs.edit().putBoolean("registed", false).apply();
                    }
                }
            }
        }.start();
    }
}
