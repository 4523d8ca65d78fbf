/*
 * Hosts a screen that passes the "content" extra to a registered OnHanyuListener when it is
 * created. The listener must be set on this instance before onCreate runs; otherwise the screen
 * shows a failure toast and closes with its slide-out transition.
 */
package com.norvolix.knowledgeAll.hanyu;

import android.os.Bundle;
import android.transition.Slide;
import android.view.Gravity;

import androidx.appcompat.app.AppCompatActivity;

import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;

public class HanyuActivity extends AppCompatActivity {

    public OnHanyuListener listener;

    public interface OnHanyuListener {
        void onContent(String content);
    }

    public void setOnHanyuListener(OnHanyuListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setEnterTransition(new Slide(Gravity.END));
        // The same end-side slide is used for entering and returning, so both directions match.
        getWindow().setReturnTransition(new Slide(Gravity.END));
        setContentView(R.layout.activity_hanyu_alter);
        getSupportFragmentManager().beginTransaction().show(new HanyuFragment());
        if (listener != null) {
            listener.onContent(getIntent().getStringExtra("content"));
        } else {
            MyApp.toast(this,"抱歉，处理失败");
            finishAfterTransition();
        }
    }
}
