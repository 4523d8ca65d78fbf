package com.norvolix.install.wearableshell;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvolix.knowledgeAll.R;
import com.tananaev.adblib.AdbConnection;
import com.tananaev.adblib.AdbCrypto;
import com.tananaev.adblib.AdbStream;

import common.wear.app.core.AdbKeys;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The adb shell screen: connects to the adb daemon at the extras IP and Port (this device's own
 * daemon over TCP when none are given), installs the package in extra tic if there is one, and runs
 * the commands typed into the box. Every command and its output is shown.
 * tic is a file: or content: URI, or the name of a file in the Download folder.
 */
public class AdbShell extends Activity {
    public TextView output;
    public EditText command;
    public AdbConnection connection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adb_shell);
        output = findViewById(R.id.adb_output);
        command = findViewById(R.id.adb_command);
        Intent intent = getIntent();
        String ip = intent.getStringExtra("IP");
        String host = ip == null ? "localhost" : ip;
        int port = intent.getIntExtra("Port", 5555);
        String tic = intent.getStringExtra("tic");
        findViewById(R.id.adb_send).setOnClickListener(v -> {
            String line = command.getText().toString().trim();
            command.setText("");
            if (!line.isEmpty()) new Thread(() -> shell(line)).start();
        });
        new Thread(() -> {
            try {
                AdbCrypto crypto = AdbKeys.loadKeyPair(getFilesDir());
                if (crypto == null) crypto = AdbKeys.generateKeyPair(getFilesDir());
                print("连接 " + host + ":" + port + " …（请在设备上允许调试）");
                AdbConnection c = AdbConnection.create(new Socket(host, port), crypto);
                c.connect();
                connection = c;
                print("已连接");
                if (tic != null) install(tic);
            } catch (Exception e) {
                print("连接失败：" + e.getMessage());
            }
        }).start();
    }

    /** Streams the package to "pm install -S SIZE" and shows what pm answers. */
    public void install(String tic) {
        print("安装 " + tic);
        try (InputStream in = tic.startsWith("file:") || tic.startsWith("content:")
                ? getContentResolver().openInputStream(Uri.parse(tic))
                : new FileInputStream(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download", tic))) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
            byte[] apk = bytes.toByteArray();
            AdbStream stream = connection.open("exec:pm install -S " + apk.length);
            int chunk = connection.getMaxData();
            for (int at = 0; at < apk.length; at += chunk) {
                stream.write(Arrays.copyOfRange(apk, at, Math.min(apk.length, at + chunk)));
            }
            print(readAll(stream));
        } catch (Exception e) {
            print("安装失败：" + e.getMessage());
        }
    }

    /** Runs one shell command on the daemon and shows it with its output. */
    public void shell(String line) {
        print("$ " + line);
        if (connection == null) {
            print("未连接");
            return;
        }
        try {
            print(readAll(connection.open("shell:" + line)));
        } catch (Exception e) {
            print(e.getMessage());
        }
    }

    /** Everything the stream sends until the daemon closes it. */
    public static String readAll(AdbStream stream) throws InterruptedException {
        StringBuilder text = new StringBuilder();
        try {
            while (true) text.append(new String(stream.read(), StandardCharsets.UTF_8));
        } catch (IOException closed) {
            return text.toString().trim();
        }
    }

    public void print(String line) {
        runOnUiThread(() -> {
            output.append(line + "\n");
            ((ScrollView) output.getParent()).fullScroll(ScrollView.FOCUS_DOWN);
        });
    }

    @Override
    public void onDestroy() {
        try {
            if (connection != null) connection.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
