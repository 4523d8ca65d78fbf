package com.norvolix.knowledgeAll;

import android.os.Bundle;
import android.os.Looper;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import j.a.a_2;
import j.a.c_2;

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
        final String content = "<p id =\"id\">" +deviceId+"</p>"+
                "<p id =\"feedback\">" +editText.getText()+"</p>"+"</div>";
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    Looper.prepare();
                    MyApp.toast(feedback.this,"正在提交...");
                        a_2 connection = c_2.a("https://portal.example/app/feedback/?content="+content);
                        connection.a(true);
                        connection.e(3000);
                        connection.h();
                        MyApp.toast(feedback.this, "提交成功！");
                        finish();
                                Looper.loop();
                } catch (IOException e) {
                    finish();
                    return;
                }

            }
        }.start();
    }
}
