/*
 * Sends typed feedback with the device id to a server. commit builds a small HTML snippet from
 * deviceId and the text, then posts it as the "content" form field on a background thread. Toasts
 * report progress and success, and the activity finishes after a successful post or an
 * IOException.
 */
package com.norvolix.knowledgeAll;

import android.os.Bundle;
import android.os.Looper;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

import java.io.IOException;

public class feedback extends AppCompatActivity {
    public String deviceId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(MyApp.mutedColor);
        getWindow().setEnterTransition(new Slide(Gravity.END).setDuration(300));
        setContentView(R.layout.activity_feedback);
        deviceId = MyApp.getId(this);
    }
    public void commit(View view){
        EditText editText = findViewById(R.id.feedback);
        // Both values go in without escaping, e.g. id abc and text hi give <p id ="id">abc</p><p
        // id ="feedback">hi</p></div>.
        final String content = "<p id =\"id\">" +deviceId+"</p>"+
                "<p id =\"feedback\">" +editText.getText()+"</p>"+"</div>";
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    // Preparing a Looper gives this worker thread the message queue that showing a
                    // toast from it needs.
                    Looper.prepare();
                    MyApp.toast(feedback.this,"正在提交...");
                        Connection connection = Jsoup.connect("https://portal.example/app/feedback/").data("content", content);
                        connection.ignoreContentType(true);
                        // Three-second timeout. A slow or failed request throws IOException, and
                        // the activity closes without the success toast.
                        connection.timeout(3000);
                        connection.execute();
                        MyApp.toast(feedback.this, "提交成功！");
                        finish();
                        Looper.myLooper().quitSafely();
                                Looper.loop();
                } catch (IOException e) {
                    finish();
                    return;
                }

            }
        }.start();
    }
}
