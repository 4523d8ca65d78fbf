package com.norvolix.knowledgeAll.translate;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvolix.knowledgeAll.R;

import java.util.Timer;

import translate.baidu.BaiduTranslator;
import translate.baidu.HideAndSubmitTask;

/**
 * The small dictionary. Extra "from" is the text to look up: it is put in the input and submitted
 * shortly after the screen opens (HideAndSubmitTask). A submitted text is translated through
 * BaiduTranslator, with the source language detected: single-byte text goes to Chinese, any other
 * to English.
 */
public class Dict extends Activity implements TextView.OnEditorActionListener {

    public EditText input;

    public TextView result;

    public BaiduTranslator translator = new BaiduTranslator("YOUR_BAIDU_APP_ID_1", "YOUR_BAIDU_SECRET_KEY_1");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dict);
        input = findViewById(R.id.dict_input);
        result = findViewById(R.id.dict_result);
        input.setOnEditorActionListener(this);
        String from = getIntent().getStringExtra("from");
        if (from != null) {
            input.setText(from);
            new Timer().schedule(new HideAndSubmitTask(this, findViewById(R.id.dict_tip), input), 300);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            return false;
        }
        final String text = String.valueOf(input.getText()).trim();
        if (text.isEmpty()) {
            return true;
        }
        result.setText("查询中...");
        final String to = text.getBytes().length == text.length() ? "zh" : "en";
        new Thread(() -> {
            String answer = translator.translate(text, "auto", to);
            String shown;
            if (answer == null) {
                shown = "请检查网络连接!";
            } else {
                JSONObject json = JSON.parseObject(answer);
                shown = json.containsKey("trans_result")
                        ? json.getJSONArray("trans_result").getJSONObject(0).getString("dst")
                        : "查询失败：" + json.getString("error_msg");
            }
            runOnUiThread(() -> result.setText(shown));
        }).start();
        return true;
    }
}
