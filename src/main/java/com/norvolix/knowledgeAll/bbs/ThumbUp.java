/*
 * Presents a vote on the answer given by the "num" extra. score_up and score_down send vote type 1
 * or 2 to the forum server and close the screen. setToSatisfied, shown only when the "finished"
 * extra is explicitly false, instead runs type 3 through PostponeLauncher and LoginCheckThread,
 * and any other click just closes. The send runs on a VoteSender thread started after the switch,
 * so finish() does not stop it.
 */
package com.norvolix.knowledgeAll.bbs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.helper.HttpUtils;
import app.ui.helper.PostponeLauncher;
import app.bbs.topics.LoginCheckThread;

import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;

public class ThumbUp extends AppCompatActivity {

    public String type= "";
    public String num;
    public SharedPreferences prefs;

    @SuppressLint("ApplySharedPref")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==0&&data!=null){
            // A result for request code 0 with data carries a password in the "pw" extra. It
            // replaces the stored bbs_pw, and the user is asked to try the action again.
            prefs.edit().putString("bbs_pw",data.getStringExtra("pw")).commit();
            MyApp.toast(this,"密码已记录，请重新尝试");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thumb_up);
        prefs = MyApp.getSharedPreferences(this);
        Intent intent = getIntent();
        num = intent.getStringExtra("num");
        boolean finished = intent.getBooleanExtra("finished", true);
        if(!finished){
            findViewById(R.id.setToSatisfied).setVisibility(View.VISIBLE);
        }
        // Without an answer number there is nothing to vote on. finish only schedules the close,
        // and nothing else in onCreate follows it.
        if(num==null) finish();
    }

    public void onClick(View view) {
        switch(view.getId()){
            case R.id.score_up:
                type = "1";
                finish();
                break;
            case R.id.score_down:
                type = "2";
                finish();
                break;
            case R.id.setToSatisfied:
                type = "3";
                break;
            default:
                finish();
                return;
        }
        new VoteSender(){
            @Override
            public void run() {
                super.run();
                if(type.equals("3")) {
                    // Inside the callback, this is the VoteSender, and LoginCheckThread receives
                    // it. A resultCode of 0 stops there.
                    new PostponeLauncher().start(9, ThumbUp.this, (requestCode, resultCode) -> {
                        if(resultCode == 0) return;
                        new LoginCheckThread(this).start();
                    });
                }else{
                    // Vote type and answer number travel as query parameters, and nothing is done
                    // with the outcome here.
                    HttpUtils.request("https://forum.example/app/query/topics/answers/?count=" + num + "&type=" + type, null, null);
                }
            }
        }.start();
    }

    /**
     * The thread onClick starts to send the choice. LoginCheckThread is handed this thread and
     * reaches the screen through it.
     */
    public class VoteSender extends Thread {
        public final ThumbUp activity = ThumbUp.this;
    }
}
