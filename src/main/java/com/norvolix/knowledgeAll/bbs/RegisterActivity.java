/*
 * Collects a form either to register a new forum account or to bind an existing one, posts it to
 * the forum server on a worker thread and acts on the JSON reply. The radio listeners set mode and
 * gender, and commit reads them when the button is pressed; mode picks both the visible form and
 * the request sent. Each request carries a device id from MyApp.getId. When "error" is "0", the
 * credentials are written to the shared preferences and the activity finishes with result 10 for
 * register or 11 for bind. Every exit path hides the progress bar that commit shows, through
 * disappear.
 */
package com.norvolix.knowledgeAll.bbs;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends AppCompatActivity {
    // 0 = register a new account, 1 = bind an existing account
    public int mode =0;
    /**
     * Sent as the "gender" field on register. It stays 0 until a sex button is checked, then
     * becomes 1 for rb_male and 2 for any other choice.
     */
    public int gender=0;
    /**
     * Loaded in onCreate and written by the worker threads only after the server reports success.
     */
    public SharedPreferences prefs;
    /**
     * Lets the worker threads hide the progress bar. disappear posts the change to the UI thread,
     * so it does not matter which thread calls this.
     */
    public static void dismissProgress(RegisterActivity activity){
        activity.disappear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        prefs = MyApp.getSharedPreferences(this);
        RadioGroup modeGroup = findViewById(R.id.register_tg);
        RadioGroup sex = findViewById(R.id.register_sex_rg);
        // Switching the toggle swaps the visible form and sets mode. Any checked id other than
        // register_new counts as bind.
        modeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.register_new){
                mode =0;
                findViewById(R.id.table_register).setVisibility(View.VISIBLE);
                findViewById(R.id.table_bind).setVisibility(View.GONE);
            }
            else {
                mode =1;
                findViewById(R.id.table_bind).setVisibility(View.VISIBLE);
                findViewById(R.id.table_register).setVisibility(View.GONE);
            }

        });
        sex.setOnCheckedChangeListener((group, checkedId) -> {
            if(checkedId==R.id.rb_male)
                gender =1;
            else
                gender =2;
        });
    }

    /**
     * Click handler for the submit button. It validates on the UI thread and returns early with a
     * toast on bad input or a failed id. Otherwise it hands the network call and all follow-up to
     * a new thread, so it returns before the server answers.
     */
    public void commit(View v){
        // Shown before validation, so every early return below must call disappear to hide it
        // again.
        findViewById(R.id.pb_register).setVisibility(View.VISIBLE);
        if (mode ==0){
            // Fields are trimmed before the checks. The name's char length is compared with its
            // byte count in the platform charset: "ab" passes (2 chars, 2 bytes), while "a中" fails
            // (2 chars, 4 bytes in UTF-8).
            String user = ((TextView)findViewById(R.id.edit_re_user)).getText().toString().trim().intern();
            String pw = ((TextView)findViewById(R.id.edit_re_pw)).getText().toString().trim().intern();
            String nick = ((TextView)findViewById(R.id.editer_re_nick)).getText().toString().trim().intern();
            // the user name must be non-empty and plain single-byte characters
            if((user.isEmpty()||user.length()!=user.getBytes().length)||pw.isEmpty()||nick.isEmpty()){
                disappear();
                MyApp.toast(this,"字段不能为空或输入有误");
                return;
            }
            String id = MyApp.getId(this);
            // MyApp.getId signals failure with the string "Wrong!", and in that case the form is
            // not sent.
            if(id.equals("Wrong!")){
                disappear();
                MyApp.toast(this,"注册异常，请尝试重启应用");
                return;
            }
            // Built on the UI thread and only read by the worker thread, which captures it.
            final Map<String,String> params = new HashMap<>();
            params.put("name",user);
            params.put("password",pw);
            params.put("nick",nick);
            params.put("gender",String.valueOf(gender));
            params.put("id",id);
            new Thread(){
                @SuppressLint("ApplySharedPref")
                @Override
                public void run(){
                    super.run();
                    try {
                        Connection connection = Jsoup.connect("https://forum.example/app/query/?type=register");
                        // UTF-8 form encoding keeps non-ASCII nicknames and passwords intact.
                        // ignoreContentType lets Jsoup return the reply body even though it is
                        // JSON rather than HTML.
                        connection.postDataCharset("utf8");
                        connection.data(params);
                        connection.ignoreContentType(true);
                        connection.method(Connection.Method.POST);
                        // Some replies end in the catch below and show the network error toast.
                        // This happens if the body cannot be parsed, or if "error" is absent,
                        // because getString then returns null and switching on a null String
                        // throws NullPointerException.
                        JSONObject ans = JSON.parseObject(connection.execute().body());
                        // a looper is prepared so toasts can be shown from this background thread,
                        // and quit before it loops, so the thread ends after them
                        switch (ans.getString("error")){
                            // On success the overlay is posted to the UI thread and the account is
                            // stored. Result 10 is set before finish so the caller receives it.
                            case "0":
                                Looper.prepare();
                                runOnUiThread(()-> MyApp.ConfirmationOverlay(RegisterActivity.this, "注册成功！",
                                        0,()->{}));
                                dismissProgress(RegisterActivity.this);
                                // commit writes synchronously on this worker thread, so the
                                // account is stored before finish. A new account starts with a
                                // local score of 20 and the bbs_id_registed flag set.
                                prefs.edit().putBoolean("bbs_account",true).putString("bbs_name",user)
                                        .putString("bbs_pw",pw).putString("bbs_nick",nick).putInt( "bbs_score",20)
                                        .putInt("bbs_gender", gender).putBoolean("bbs_id_registed",true).commit();
                                setResult(10);
                                finish();
                                Looper.myLooper().quitSafely();
                                Looper.loop();
                                break;
                            case "1":
                                Looper.prepare();
                                MyApp.toast(RegisterActivity.this,"抱歉，服务器忙");
                                dismissProgress(RegisterActivity.this);
                                Looper.myLooper().quitSafely();
                                Looper.loop();
                                break;
                            case "2":
                                Looper.prepare();
                                MyApp.toast(RegisterActivity.this,"抱歉，用户名已被占用");
                                dismissProgress(RegisterActivity.this);
                                Looper.myLooper().quitSafely();
                                Looper.loop();
                                break;
                            // Any other code shows the server's "result" text in the toast.
                            default:
                                Looper.prepare();
                                MyApp.toast(RegisterActivity.this,"注册失败，错误原因：" + ans.getString("result"));
                                dismissProgress(RegisterActivity.this);
                                Looper.myLooper().quitSafely();
                                Looper.loop();
                        }
                    } catch (IOException | RuntimeException e) {
                        // Network failures and any runtime error while parsing land here, with the
                        // same cleanup as the other branches.
                        Looper.prepare();
                        MyApp.toast(RegisterActivity.this,"网络错误");
                        dismissProgress(RegisterActivity.this);
                        Looper.myLooper().quitSafely();
                        Looper.loop();
                    }
                }
            }.start();
        }
        // This is a separate if, not an else. mode is only ever 0 or 1, so at most one branch runs
        // per press.
        if (mode ==1){
            String user = ((TextView)findViewById(R.id.edit_bind_user)).getText().toString().trim().intern();
            String pw = ((TextView)findViewById(R.id.edit_bind_pw)).getText().toString().trim().intern();
            // Same checks as registration, without a nickname.
            if((user.isEmpty()||user.length()!=user.getBytes().length)||pw.isEmpty()){
                disappear();
                MyApp.toast(this,"字段不能为空或输入有误");
                return;
            }
            String id = MyApp.getId(this);
            if(id.equals("Wrong!")){
                disappear();
                MyApp.toast(this,"注册异常，请尝试重启应用");
                return;
            }
            final Map<String,String> params = new HashMap<>();
            params.put("name",user);
            params.put("password",pw);
            // Binding sends only name, password and device id.
            params.put("id",id);
            new Thread(){
                @SuppressLint("ApplySharedPref")
                @Override
                public void run(){
                    super.run();
                    try {
                        Connection connection = Jsoup.connect("https://forum.example/app/query/?type=bind");
                        connection.postDataCharset("utf8");
                        connection.data(params);
                        connection.ignoreContentType(true);
                        connection.method(Connection.Method.POST);
                        JSONObject ans = JSON.parseObject(connection.execute().body());
                        switch (ans.getString("error")){
                            case "0":
                                Looper.prepare();
                                MyApp.toast(RegisterActivity.this,"绑定成功！");
                                dismissProgress(RegisterActivity.this);
                                // Only name and password are stored on bind, so nick, score and
                                // gender keep whatever the preferences already held. Result 11
                                // tells the caller that a bind, not a registration, succeeded.
                                prefs.edit().putBoolean("bbs_account",true).putString("bbs_name",user)
                                        .putString("bbs_pw",pw).putBoolean("bbs_id_registed",true).commit();
                                setResult(11);
                                finish();
                                Looper.myLooper().quitSafely();
                                Looper.loop();
                                break;
                            case "1":
                                Looper.prepare();
                                MyApp.toast(RegisterActivity.this,"抱歉，服务器忙");
                                dismissProgress(RegisterActivity.this);
                                Looper.myLooper().quitSafely();
                                Looper.loop();
                                break;
                            // Here "2" reports wrong credentials, while in the register branch it
                            // reported a name already taken.
                            case "2":
                                Looper.prepare();
                                MyApp.toast(RegisterActivity.this,"用户名或密码错误");
                                dismissProgress(RegisterActivity.this);
                                Looper.myLooper().quitSafely();
                                Looper.loop();
                                break;
                            default:
                                Looper.prepare();
                                MyApp.toast(RegisterActivity.this,"绑定失败，错误原因：" + ans.getString("result"));
                                dismissProgress(RegisterActivity.this);
                                Looper.myLooper().quitSafely();
                                Looper.loop();
                        }
                    } catch (IOException | RuntimeException e) {
                        Looper.prepare();
                        MyApp.toast(RegisterActivity.this,"网络错误");
                        dismissProgress(RegisterActivity.this);
                        Looper.myLooper().quitSafely();
                        Looper.loop();
                    }
                }
            }.start();
        }
    }
    /**
     * Callable from any thread, because the visibility change is always posted to the UI thread.
     */
    public final void disappear(){
        runOnUiThread(()->findViewById(R.id.pb_register).setVisibility(View.GONE));
    }
}
