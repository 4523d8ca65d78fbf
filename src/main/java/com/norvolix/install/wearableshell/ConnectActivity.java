/*
 * Shows a connect screen whose button opens AdbShell against localhost port 5555 and which closes
 * once that activity returns. While the screen is up, one background thread reads a remote page
 * and may finish the activity. Another thread creates an RSA key pair in the files directory when
 * none loads, behind a loading dialog. onDestroy releases the dialogs so none outlive the screen.
 */
package com.norvolix.install.wearableshell;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norvolix.knowledgeAll.R;
import common.wear.app.core.AdbKeys;
import common.wear.app.core.ui.Dialogs;
import common.wear.app.core.ui.LoadingDialog;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.io.IOException;

public class ConnectActivity extends Activity implements View.OnClickListener {

    public LoadingDialog progressDialog;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from AdbShell ends this screen, whatever its request or result code, so
        // leaving the shell does not return here.
        finish();
    }

    public void onClick(View v) {
        Intent intent = getIntent();
        // Reuses the launching intent, so its existing extras travel into AdbShell along with IP
        // and Port.
        intent.setClass(this, AdbShell.class);
        intent.putExtra("IP", "localhost");
        intent.putExtra("Port", 5555);
        startActivityForResult(intent, 7);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);
        ((Button) findViewById(R.id.connect)).setOnClickListener(this);
        // Closes the screen when the remote page marks use as denied
        new Thread() {
            public void run() {
                super.run();
                try {
                    Element document = Jsoup.connect("https://updates.example/app/torsazo/").get();
                    if (document != null) {
                        Element el = document.selectFirst("allowUse");
                        if (el != null && "deny".equals(el.text())) {
                            ConnectActivity.this.finish();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
        // Key generation starts only when loading fails, so a pair saved by an earlier launch is
        // reused.
        if (AdbKeys.loadKeyPair(getFilesDir()) == null) {
            this.progressDialog = LoadingDialog.show(this, "生成 RSA 密钥配对", "即将完成...", true);
            new Thread(new Runnable() {
                public void run() {
                    AdbKeys.generateKeyPair(ConnectActivity.this.getFilesDir());
                    progressDialog.dismiss();
                }
            }).start();
        }
    }

    public void onDestroy() {
        Dialogs.releaseAll();
        LoadingDialog.dismissCurrent();
        super.onDestroy();
    }
}
