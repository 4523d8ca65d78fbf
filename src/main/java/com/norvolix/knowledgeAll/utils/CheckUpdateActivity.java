/*
 * Shows the installed version name and the latest version read from stored preferences. With no
 * latest version stored, it toasts and closes. The direct-update button appears only when the
 * upload flag is set. The update click handler opens either the store page or the Update screen.
 */
package com.norvolix.knowledgeAll.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;

public class CheckUpdateActivity extends AppCompatActivity {

    /**
     * Opens the store page for the package through a market URI; if no app can handle it, the
     * exception is only logged. NEW_TASK lets this start from a context that is not an activity.
     */
    public static void goToMarket(Context context, String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_update);
        ((TextView)findViewById(R.id.update_currentVersionCode)).setText(MyApp.getAppVersionName(this));
        SharedPreferences prefs = MyApp.getSharedPreferences(this);
        // -2 is the default that marks no stored latest version.
        int version = prefs.getInt("latest_vn", -2);
        if(prefs.getBoolean("upload",false)){
            findViewById(R.id.goToUpdate).setVisibility(View.VISIBLE);
        }
        String latestVersionName;

        // a version code such as 123 is shown as 1.2.3
        StringBuilder temp = new StringBuilder(String.valueOf(version));
        // The last digit becomes the third part, the digit before it the second, and all leading
        // digits the first, so 1205 gives 12.0.5. The value needs at least two characters; the
        // default -2 has two and formats without error, but it is discarded below.
        temp = new StringBuilder(temp.substring(0, temp.length() - 2) + "."
                + temp.substring(temp.length() - 2, temp.length() - 1)
                + "."
                + temp.substring(temp.length() - 1));
        latestVersionName = temp.toString();
        // With no stored latest version, the screen only toasts and closes.
        if (version != -2) {
            ((TextView) findViewById(R.id.update_latestVersionCode)).setText(latestVersionName);
        } else {
            MyApp.toast(this, "暂无版本可用");
            finish();
        }
    }
    /**
     * Click handler for both buttons, chosen by view id. The update button starts Update with the
     * server's latest-build address as its data.
     */
    public void update(View view){
        if(view.getId()==R.id.goToStore){
            goToMarket(this,"com.example.knowledgeAll");
        }else if(view.getId()==R.id.goToUpdate){
            Intent intent = new Intent(this,Update.class);
            intent.setData(Uri.parse("https://app-server.example/app/latest/"));
            startActivity(intent);
        }
    }

}
