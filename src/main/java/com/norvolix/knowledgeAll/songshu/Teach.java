package com.norvolix.knowledgeAll.songshu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;

import app.song.TeachExitListener;

/**
 * Teaches the AI helper what to do with a question it could not answer (extra "ask"): a text to
 * show, or a command to run. The answer is kept in the "Xiaosong" preferences, where XiaoSong
 * looks first ("answ" or "orde" followed by the text, under the question), and handed back as
 * result 88 with extra "json" ({"query","answer"}), which XiaoSong posts to the AI server.
 */
public class Teach extends Activity {
    public String ask;
    public EditText answerInput;
    public CheckBox orderBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(MyApp.mutedColor);
        setContentView(R.layout.activity_teach);
        ask = getIntent().getStringExtra("ask");
        if (ask == null) {
            finish();
            return;
        }
        TextView question = findViewById(R.id.teach_ask);
        question.setText(ask);
        answerInput = findViewById(R.id.teach_answer);
        orderBox = findViewById(R.id.teach_order);
        Button submit = findViewById(R.id.teach_submit);
        submit.setOnClickListener(v -> teach());
    }

    public void teach() {
        String text = answerInput.getText().toString().trim();
        if (text.isEmpty()) {
            MyApp.toast(this, "请先告诉小松鼠怎么回答");
            return;
        }
        String answer = (orderBox.isChecked() ? "orde" : "answ") + text;
        getSharedPreferences("Xiaosong", MODE_PRIVATE).edit().putString(ask, answer).apply();
        JSONObject json = new JSONObject();
        json.put("query", ask);
        json.put("answer", answer);
        setResult(88, new Intent().putExtra("json", json.toJSONString()));
        MyApp.ConfirmationOverlay(this, "小松鼠学会啦！", 0, new TeachExitListener(this));
    }
}
