/*
 * Shows the signed-in forum account read-only: onCreate loads the layout, applies the shared muted
 * background and copies the stored name, nickname, gender code and score from the app's
 * preferences into four text views, writing nothing back.
 */
package com.norvolix.knowledgeAll.bbs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;

public class Account extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        getWindow().getDecorView().setBackgroundColor(MyApp.mutedColor);
        SharedPreferences prefs = MyApp.getSharedPreferences(this);
        TextView user = findViewById(R.id.account_user),
                nick = findViewById(R.id.account_nick),
                gender = findViewById(R.id.account_gender),
                score = findViewById(R.id.account_score);
        // Missing name or nickname keys show as empty text, and a missing score shows as 0.
        user.setText(prefs.getString("bbs_name", ""));
        nick.setText(prefs.getString("bbs_nick", ""));
        String genderText = "未知";
        // Gender is stored as an int: 1 and 2 pick fixed labels, while 0 (also the default when
        // the key is absent) or any other value keeps the unknown label.
        switch (prefs.getInt("bbs_gender", 0)) {
            case 1:
                genderText = "男";
                break;
            case 2:
                genderText = "女";
                break;
            default:
                break;
        }
        gender.setText(genderText);
        score.setText(String.valueOf(prefs.getInt("bbs_score", 0)));
    }
}
