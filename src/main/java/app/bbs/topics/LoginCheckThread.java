package app.bbs.topics;

import android.content.Intent;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.bbs.PasswordActivity;
import com.norvolix.knowledgeAll.bbs.ThumbUp;

import app.ui.helper.HttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Marks ThumbUp's answer as the satisfying one (answers type 3, with the user's name n and
 * password pw). Without a stored password it asks for one through PasswordActivity (request 0,
 * which ThumbUp stores) instead.
 */
public class LoginCheckThread extends Thread {
    private final ThumbUp activity;

    public LoginCheckThread(ThumbUp.VoteSender sender) {
        this.activity = sender.activity;
    }

    @Override
    public void run() {
        SharedPreferences prefs = MyApp.getSharedPreferences(activity);
        String pw = prefs.getString("bbs_pw", "");
        if (pw.isEmpty()) {
            activity.runOnUiThread(() ->
                    activity.startActivityForResult(new Intent(activity, PasswordActivity.class), 0));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("n", prefs.getString("bbs_name", ""));
        params.put("pw", pw);
        String body = HttpUtils.request("https://forum.example/app/query/topics/answers/?count="
                + activity.num + "&type=3", params, null);
        JSONObject answer = body == null ? null : JSON.parseObject(body);
        MyApp.toast(activity, answer == null ? "网络错误" : answer.getString("result"));
    }
}
