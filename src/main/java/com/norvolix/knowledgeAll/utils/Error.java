/*
 * Shows the integer extra "error" as a code on an error screen, and finishes at once when the
 * extra is 0 or absent.
 */
package com.norvolix.knowledgeAll.utils;

import android.os.Bundle;
import android.transition.Slide;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvolix.knowledgeAll.R;

import java.util.Locale;

public class Error extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Slide s = new Slide(Gravity.END);
        s.setDuration(300);
        getWindow().setEnterTransition(s);
        setContentView(R.layout.activity_error);
        int ErrorCode = getIntent().getIntExtra("error", 0);
        // getIntExtra falls back to 0, so a missing extra takes the finish path. The else keeps a
        // closing screen from setting the text.
        if (ErrorCode == 0) finish();
        else ((TextView) Error.this.findViewById(R.id.Error_code))
                .setText(String.format(Locale.CHINA, "%d", ErrorCode));
    }
}
