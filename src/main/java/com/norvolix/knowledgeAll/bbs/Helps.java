/*
 * Static help screen: onCreate only inflates the help layout and applies the app-wide muted
 * background color to the window.
 */
package com.norvolix.knowledgeAll.bbs;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;

public class Helps extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helps);
        getWindow().getDecorView().setBackgroundColor(MyApp.mutedColor);
    }
}
