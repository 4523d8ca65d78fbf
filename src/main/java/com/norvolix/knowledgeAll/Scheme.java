/*
 * Handles an incoming URI whose host names a command and, for most commands, whose query must
 * carry a valid signature. The commands are: show dumps all preferences, set writes typed
 * preference values, intent starts an activity by class name, install hands a URL to Update,
 * clearall wipes QbSdk data and preferences, dict opens Dict with a query, and exit kills the
 * process. Every step is reported through appendLog, which adds timestamped lines to logView. Any
 * port in the URI makes the scheme_root view visible, and port 9003 keeps the activity open after
 * the command runs.
 */
package com.norvolix.knowledgeAll;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import translate.baidu.Md5Util;

import com.norvolix.knowledgeAll.translate.Dict;
import com.norvolix.knowledgeAll.utils.Update;
import com.tencent.smtt.sdk.QbSdk;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class Scheme extends AppCompatActivity{

    public Calendar calendar;
    public LinearLayout logView;

    public void close(View view){
        finish();
    }

    /**
     * Rebuilds the signature from the URI and compares it with the sign parameter. The values of
     * every parameter except salt and sign are sorted and concatenated, and the hash input is host
     * + those values + salt + secret. Example: host set with 2name=b, 1flag=true and salt=S gives
     * sorted values [b, true], so Md5Util hashes "setbtrue" + S + secret. Parameter names never
     * enter the hash. salt is a millisecond epoch time and must be no more than 24 hours old.
     */
    public final boolean isSignatureValid(Uri uri){
        if (uri.getHost() == null || uri.getQuery() == null) return false;
        Set<String> queryNames = uri.getQueryParameterNames();
        List<String> queryValues = new ArrayList<>();
        for (String query : queryNames){
            // Inserting at index 0 reverses the order, but the sort below makes the final order
            // independent of it.
            if (!query.equals("salt") && !query.equals("sign"))
            queryValues.add(0, uri.getQueryParameter(query));
        }
        // Sorting makes the hash independent of parameter order in the URI; getQueryParameter
        // returns only the first value of a repeated name, so each name contributes once.
        queryValues.sort(String::compareTo);
        String key = uri.getHost();
        String salt = uri.getQueryParameter("salt");
        if (salt == null) return false;
        long nowAt = System.currentTimeMillis();
        long lastAt = Long.parseLong(salt);
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int before widening to long for
        // the comparison.
        if (nowAt - lastAt > 24 * 60 * 60 * 1000) return false;
        StringBuilder keyBuilder = new StringBuilder();
        for (String q : queryValues) keyBuilder.append(q);
        String md5 = Md5Util.md5(key + keyBuilder + salt + "YOUR_SIGN_SECRET");
        // Logs the received sign before the comparison, whether it matches or not.
        appendLog("origin: " + uri.getQueryParameter("sign"));
        return md5.equals(uri.getQueryParameter("sign"));
    }

    /**
     * Safe to call from any thread, since all view work is posted to the UI thread. Each call adds
     * two TextViews to logView, so every entry reads as a time line followed by its message.
     */
    public final void appendLog(Object obj){
        runOnUiThread(() -> {
            // The shared calendar is updated on the UI thread just before formatting, so the time
            // shown is when the entry is drawn, not when appendLog was called.
            calendar.setTimeInMillis(System.currentTimeMillis());
            TextView textView = new TextView(Scheme.this);
            // The object is rendered through String.valueOf and parsed as HTML, so the map from
            // getAll shows as its toString and any tags in a message are rendered.
            textView.setText(Html.fromHtml(String.valueOf(obj), Html.FROM_HTML_MODE_LEGACY));
            textView.setTextColor(getColor(R.color.white));
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            TextView timeView = new TextView(Scheme.this);
            // Formats as HH:mm:ss.SSS; for example, 9:05:03 and 7 ms gives 09:05:03.007.
            timeView.setText(String.format(Locale.CHINA,"%02d:%02d:%02d.%03d",
                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                    calendar.get(Calendar.SECOND), calendar.get(Calendar.MILLISECOND)));
            logView.addView(timeView);//顺序关系
            logView.addView(textView);
        });
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheme);
        // calendar and logView must be assigned before any appendLog call, which is why they come
        // first.
        calendar = Calendar.getInstance();
        logView = findViewById(R.id.scheme_log);
        Intent intent = getIntent();
        Uri data = intent.getData();
        if (data == null){
            finish();
            return;
        }
        // getPort returns -1 when the URI has no port.
        int port = data.getPort();
        if (port != -1){
            findViewById(R.id.scheme_root).setVisibility(View.VISIBLE);
        }
        SharedPreferences prefs = MyApp.getSharedPreferences(this);

        String host = data.getHost();
        Set<String> queryNames = data.getQueryParameterNames();
        if (host == null){
            finish();
            return;
        }
        // Hosts are matched with contains, in this order. A host containing both show and set runs
        // only the show branch. show and set match case-sensitively, while the later commands
        // match after lowercasing. A failed check for show logs nothing.
        if (host.contains("show")){
            if (isSignatureValid(data)){
                appendLog(prefs.getAll());
            }
        } else if (host.contains("set")){
            if (isSignatureValid(data)){
                appendLog("Modifying...");
                SharedPreferences.Editor editor = prefs.edit();
                // Each parameter name carries its type in its first character and the preference
                // key in the rest: 0 is int, 1 boolean, 2 string, 3 long, 4 float. For example,
                // 0volume=5 stores int 5 under volume. Any other leading character matches no
                // case, but commit still runs.
                for (String origin : queryNames) {
                    if (!origin.equals("sign") && !origin.equals("salt")){
                        char head = origin.charAt(0);//类型识别头
                        String value = data.getQueryParameter(origin);//读取键值
                        if (value != null){
                            appendLog("Changing:" + origin);
                            switch (head) {
                                case '1':
                                    editor.putBoolean(origin.substring(1), Boolean.parseBoolean(value));
                                    break;
                                case '0':
                                    editor.putInt(origin.substring(1), Integer.parseInt(value));
                                    break;
                                case '2':
                                    editor.putString(origin.substring(1), value);
                                    break;
                                case '3':
                                    editor.putLong(origin.substring(1), Long.parseLong(value));
                                    break;
                                case '4':
                                    editor.putFloat(origin.substring(1), Float.parseFloat(value));
                                    break;
                            }
                            // commit writes synchronously after every parameter, so each change is
                            // stored before the next parameter is handled.
                            editor.commit();
                        }
                    }
                }
            } else {
                appendLog("AuthFailed");
            }
        } else if (host.toLowerCase(Locale.ENGLISH).contains("intent")) {
            if (isSignatureValid(data)){
                appendLog("Starting...");
                String pkg = data.getQueryParameter("package");
                String cls = data.getQueryParameter("class");
                Intent target;
                try {
                    // With both package and class set, the target can be in any app; with only
                    // class set, it is resolved inside this app's package; with only package set,
                    // nothing starts.
                    if (pkg != null && cls != null){
                        target = new Intent();
                        target.setClassName(pkg, cls);
                        startActivity(target);
                    }
                    if (pkg == null && cls != null) {
                        target = new Intent();
                        target.setClassName(this, cls);
                        startActivity(target);
                    }
                }  catch (ActivityNotFoundException e){
                    appendLog(e.getMessage());
                }
            } else {
                appendLog("AuthFailed");
            }
        } else if (host.toLowerCase(Locale.ENGLISH).contains("install")) {
            if (isSignatureValid(data)){
                appendLog("Installing...");
                String url = data.getQueryParameter("url");
                if (url != null){
                    // The URL reaches Update as the intent's data.
                    Intent target = new Intent(this, Update.class);
                    target.setData(Uri.parse(url));
                    startActivity(target);
                }
            } else {
                appendLog("AuthFailed");
            }
        } else if (host.toLowerCase(Locale.ENGLISH).contains("clearall") && isSignatureValid(data)) {
            QbSdk.clear(this);
            try {
                // Any exception from clearing the web view cache is ignored, so the preference
                // wipe and the log line still run.
                QbSdk.clearAllWebViewCache(this, true);
            } catch (Exception ignored){

            }
            MyApp.getSharedPreferences(this).edit().clear().commit();
            appendLog("QbSdk and ShareP were Cleared!");
        } else if (host.toLowerCase(Locale.ENGLISH).equals("dict")) {
            String from = data.getQueryParameter("query");
            if (from != null){
                Intent target = new Intent(this, Dict.class);
                target.putExtra("from", from);
                startActivity(target);
            }
        } else if (host.toLowerCase().contains("exit")) {
            Process.killProcess(Process.myPid());
        }
        MyApp.ConfirmationOverlay(this, null, 0, () -> {

        });
        // Port 9003 is the only value that leaves the activity open so its log can be read; any
        // other port, or none, finishes it after the command.
        if (port != 9003){
            finish();
        }
    }
}
