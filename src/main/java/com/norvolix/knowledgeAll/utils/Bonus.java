/*
 * Lets the user type a short text and send it to the app's server from a wearable screen. share
 * reads the text field; an empty field only shows a toast. Otherwise a background thread sends the
 * text and the stored id preference as URL-encoded query values, then posts back to the main
 * thread to report the outcome and close the screen.
 */
package com.norvolix.knowledgeAll.utils;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.wearable.activity.WearableActivity;
import android.text.TextUtils;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import app.ui.helper.HttpUtils;

import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;

public class Bonus extends WearableActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setEnterTransition(new Slide(Gravity.END).setDuration(300));
        setContentView(R.layout.activity_bonus);
        setAmbientEnabled();
    }

    /**
     * Takes a View so it can serve as a click callback; it reads the field and shows toasts, so it
     * has to run on the main thread.
     */
    public void share(View view) {
        EditText editText = findViewById(R.id.editText3);
        final String text = editText.getText().toString();
        if(TextUtils.isEmpty(text)) {
            MyApp.toast(this, "你还没有输入哦\uD83D\uDE2F");
        }
        else {
            MyApp.toast(this, "正在分享哦~");
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // The request runs on this worker thread, not the main thread, and its result
                    // is only checked for null.
                    String result = HttpUtils.request("https://app-server.example/app/dream?c="+HttpUtils.urlEncode(text)+"&id="+HttpUtils.urlEncode(prefs.getString("id",null)),null,null);
                    new Handler(getMainLooper()).post(() -> {
                        // request gives null when the wish did not reach the server
                        MyApp.toast(Bonus.this,result != null ? "分享成功！" : "请检查网络或稍后再试！");
                        finish();
                    });
                }
            }.start();
        }
    }
}
