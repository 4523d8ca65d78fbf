/*
 * Lets the user post an answer to one forum topic. onCreate reads the topic id from the launching
 * intent and closes the screen when it is absent or "0"; otherwise it keeps the id and binds the
 * input field. send posts the typed text with the stored account name on a worker thread and
 * reports back on the UI thread. voice starts speech recognition, and onActivityResult drops the
 * result into the same field.
 */
package com.norvolix.knowledgeAll.bbs;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Answer extends AppCompatActivity {
    /**
     * Bound only when onCreate accepts a topic id, so send and onActivityResult rely on a valid id
     * having been passed.
     */
    public EditText answerInput;
    public String topicId;

    public final void bindEditText() {
        answerInput = findViewById(R.id.answer_editText);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 matches the one voice uses; only the first recognition candidate is
        // used, and it replaces any typed text.
        if (requestCode == 10 && resultCode == RESULT_OK && data != null) {
            List<String> list = data.getStringArrayListExtra(android.speech.RecognizerIntent.EXTRA_RESULTS);
            if (list != null) {
                answerInput.setText(list.get(0));
            } else {
                MyApp.toast(this, "语音识别失败！");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(MyApp.mutedColor);
        setContentView(R.layout.activity_answer);
        ExtendedFloatingActionButton voiceButton = findViewById(R.id.answer_voice);
        voiceButton.setBackgroundTintList(MyApp.createColorStateList(false));
        findViewById(R.id.answer_tick).setBackgroundColor(MyApp.vibrantColor);
        String id = getIntent().getStringExtra("id");
        if (id != null) {
            if (id.equals("0")) {
                finish();
            } else {
                this.topicId = id;
                bindEditText();
            }
        } else finish();
    }

    public void send(View v) {
        // The button stays disabled until a failure path re-enables it, so repeated taps cannot
        // send duplicate answers while a request is running.
        v.setEnabled(false);
        Editable content = answerInput.getText();
        if (!TextUtils.isEmpty(content)) {
            findViewById(R.id.progressBar6).setVisibility(View.VISIBLE);
            MyApp.toast(this, "正在提交...");
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // Read on the worker thread; a missing name means no stored login, so nothing
                    // is sent and the button and spinner are restored.
                    String name = MyApp.getSharedPreferences(Answer.this).getString("bbs_name", null);
                    if (name == null) {
                        runOnUiThread(() -> {
                            MyApp.toast(Answer.this, "您的账号存在问题，请尝试重新登录");
                            v.setEnabled(true);
                            findViewById(R.id.progressBar6).setVisibility(View.INVISIBLE);
                        });
                        return;
                    }
                    try {
                        // Form fields: i is the topic id, n the account name and c the answer
                        // text, sent as UTF-8 POST data; ignoreContentType lets Jsoup accept the
                        // JSON reply.
                        Map<String, String> map = new HashMap<>();
                        map.put("i", topicId);
                        map.put("n", name);
                        map.put("c", content.toString());
                        Connection connection = Jsoup.connect("https://forum.example/app/query/topics/?type=answer");
                        connection.postDataCharset("utf8");
                        connection.data(map);
                        connection.method(Connection.Method.POST);
                        connection.ignoreContentType(true);
                        JSONObject reply = JSON.parseObject(connection.execute().body());
                        String error = reply.getString("error");
                        if (error != null) {
                            // An error value of "0" is success: result code 1 goes back to the
                            // caller and the screen closes. Any other value shows the server's
                            // result text and re-enables sending.
                            if (error.equals("0")) {
                                runOnUiThread(() -> MyApp.toast(Answer.this, "回答成功！"));
                                setResult(1);
                                finish();
                            } else {
                                runOnUiThread(() -> {
                                    MyApp.toast(Answer.this, reply.getString("result"));
                                    v.setEnabled(true);
                                    findViewById(R.id.progressBar6).setVisibility(View.INVISIBLE);
                                });
                            }
                        } else finish();
                    } catch (IOException e) {
                        e.printStackTrace();
                        runOnUiThread(() -> {
                            MyApp.toast(Answer.this, "网络错误");
                            v.setEnabled(true);
                            findViewById(R.id.progressBar6).setVisibility(View.INVISIBLE);
                        });
                    }
                }
            }.start();
        } else {
            // An empty answer just closes the screen without posting anything.
            finish();
        }
    }

    public void voice(View v) {
        Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
        intent.putExtra(android.speech.RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                android.speech.RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Uses request code 10 so onActivityResult recognises the reply.
        startActivityForResult(intent, 10, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }
}
