/*
 * Opens the Uri from the launching intent in a browser on the paired phone. It wraps the Uri in a
 * browsable ACTION_VIEW intent, shows a confirmation overlay and sends the intent through
 * RemoteIntent. The result receiver toasts the outcome and then closes the activity, so the screen
 * stays until the phone side answers.
 */
package com.norvolix.knowledgeAll.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.wearable.intent.RemoteIntent;
import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;

public class OpenOnPhone extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_on_phone);
        Uri uri = getIntent().getData();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(uri);
        MyApp.ConfirmationOverlay(this, "在手机上打开", 2, () -> {
        });
        // Handler() binds to the main looper here, so onReceiveResult runs on the main thread.
        // Code 0 is success and 1 is failure, and any result ends the activity.
        RemoteIntent.startRemoteActivity(this, intent, new ResultReceiver(new Handler()) {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                super.onReceiveResult(resultCode, resultData);
                if (resultCode == 0) {
                    MyApp.toast(OpenOnPhone.this, "成功打开");
                } else if (resultCode == 1) {
                    MyApp.toast(OpenOnPhone.this, "打开失败,请确认手机已连接");
                }
                finish();
            }
        });
    }


}
