/*
 * Shows a watch list of knowledge items and opens the one the user taps. A radio group picks the
 * text or image feed by setting mode and url together. The refresh button toggles between starting
 * a load through RandomPageLoader and resetting the controls, and the idle flag records which tap
 * comes next. postUrlConnect posts key=value pairs to the current url and returns the reply body.
 * loading turns a JSON array into rows, parsing on the calling thread and building views on the
 * main looper. A tapped row opens v_view with request code 0, and onActivityResult reports its
 * failures.
 */
package com.norvolix.knowledgeAll.baike;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.wearable.activity.WearableActivity;
import android.transition.Slide;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import androidx.wear.widget.WearableLinearLayoutManager;
import androidx.wear.widget.WearableRecyclerView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import app.support.adapter.StringListAdapter;
import app.baike.RandomPageLoader;
import app.ui.helper.ScaleOnScrollTransformer;
import app.ui.helper.BrowserLauncher;
import app.ui.helper.DeviceUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Selects the feed: 1 is the text list, 2 is the image list. It is set together with url in the
 * radio listener, and a loaded list keeps the mode it was loaded with for its row clicks.
 */
public class Baike_v extends WearableActivity {
    public int mode = 1;
    public WearableRecyclerView recyclerView;
    public ProgressBar progressBar;
    public FloatingActionButton refreshButton;
    public RadioGroup modeGroup;
    /**
     * Starts on the text feed's endpoint to match mode 1; the radio listener replaces both
     * together.
     */
    public String url = "https://baike.baidu.com/api/vbaike/knowledgelist?";
    public final String[] reply = new String[1];
    public final Map<String, String> params = new HashMap<>();
    /**
     * True when no load is running, so the next refresh tap starts one; false after a tap has
     * started a load, so the next tap resets the controls instead. Only the refresh listener
     * changes it.
     */
    public boolean idle = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(MyApp.mutedColor);
        getWindow().setEnterTransition(new Slide(Gravity.END));
        setContentView(R.layout.activity_baike_v);
        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recyclerView);
        refreshButton = findViewById(R.id.refresh);
        modeGroup=findViewById(R.id.rb_v);
        modeGroup.setBackgroundColor(MyApp.mutedColor);
        refreshButton.setBackgroundTintList(MyApp.createColorStateList(false));
        // Changing the mode calls onStart only to restore the idle controls; it fetches nothing. A
        // refresh tap hides the group, so the choice can only change while the controls are idle.
        modeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if(checkedId == R.id.rb_text) {
                mode=1;
                url="https://baike.baidu.com/api/vbaike/knowledgelist?";
            } else {
                mode=2;
                url="https://baike.baidu.com/api/vbaike/list?";
            }
            onStart();
        });
        this.setAmbientEnabled();// Enables Always-on
    }

    // Parses the returned JSON list and shows it in the recycler view
    public void loading(String json) {
        // Parsing runs on whatever thread calls this method; only the adapter and layout work is
        // posted to the main looper, so a background caller may use it.
        Handler mHandler = new Handler(Looper.getMainLooper());
        String[] descs;
        String[] links;
        JSONArray records = (JSONArray) JSON.parse(json);
        // Each record yields one row, and descs, links and list share its index, which is how a
        // click position finds its link.
        int count = records.toArray().length;
        descs = new String[count];
        links = new String[count];
        List<String> list = new ArrayList<>();
        for (int i = 0; i <= count-1; i++) {// Load recommends
            JSONObject record = records.getJSONObject(i);
            if(mode == 1) {
                descs[i] = record.getString("desc");
                links[i] = record.getString("link");
            } else {
                descs[i] = record.getString("title");
                // Image links are built from the title and itemId: a record with title "Owl" and
                // itemId "42" gives the path vbaike/Owl/42 under the site root.
                links[i] = "https://baike.baidu.com/vbaike/" + descs[i] + "/" + record.getString("itemId");
            }
            list.add(i, descs[i]);
        }
        // Captured now because the click lambda below needs an effectively final copy of the
        // field.
        int listMode = mode;
        mHandler.post(() -> {
            StringListAdapter stringListAdapter = new StringListAdapter(getApplicationContext(), list);
            recyclerView.setAdapter(stringListAdapter);
            WearableLinearLayoutManager.LayoutCallback layoutCallback = new ScaleOnScrollTransformer();
            // Round screens get the curved Wear layout with the ScaleOnScrollTransformer callback;
            // square screens get a plain vertical list.
            if (DeviceUtils.isRound(Baike_v.this)) {
                recyclerView.setLayoutManager(new WearableLinearLayoutManager(Baike_v.this, layoutCallback));
            } else {
                recyclerView.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(Baike_v.this));
            }
            // This hides only the spinner; idle stays false and the mode group stays hidden until
            // the next refresh tap resets them.
            progressBar.setVisibility(View.INVISIBLE);
            stringListAdapter.setClickListener((v, position) -> {
                // The mode is the one the list was loaded with, whatever the group shows now. Text
                // rows open in v_view only when their link contains "tashuo". Any other text row
                // goes to the browser launcher.
                if (links[position].contains("tashuo")||listMode==2) {
                    Intent intent = new Intent(Baike_v.this, v_view.class);
                    intent.putExtra("link", links[position]);
                    intent.putExtra("m",listMode);
                    startActivityForResult(intent, 0);
                } else {
                    MyApp.toast(Baike_v.this, "这个条目暂时无法查阅，请选择其他打开方式");
                    new BrowserLauncher(links[position],Baike_v.this,5);
                }
            });
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the v_view launch. Its failure paths set 1, 2 or 3, while a plain back
        // press leaves the default 0 (RESULT_CANCELED), so only failures show the toast.
        if (requestCode == 0 && resultCode != 0) {
            MyApp.toast(this, "抱歉，获取失败，要不换一个试试~");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // NAVIGATE_PREVIOUS scrolls to the row before the focused one, and NAVIGATE_NEXT jumps
        // back to the top. The return value always comes from super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_NAVIGATE_PREVIOUS:
                recyclerView.smoothScrollToPosition(recyclerView.getChildAdapterPosition(recyclerView.getFocusedChild()) - 1);
                System.out.println("111");
                break;
            case KeyEvent.KEYCODE_NAVIGATE_NEXT:
                System.out.println("2222");
                recyclerView.smoothScrollToPosition(0);
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resets the controls to the idle look: group shown, spinner gone, button turned back to
        // 0. The radio listener and a refresh tap during a load both call this directly.
        modeGroup.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        refreshButton.setVisibility(View.VISIBLE);
        ViewCompat.animate(refreshButton).rotation(0).start();
        refreshButton.setOnClickListener(v -> {
            if (!idle) {
                idle = true;
                // Set to -180 so the animation in onStart turns it a half turn forward to 0.
                refreshButton.setRotation(-180);
                onStart();
            } else {
                idle = false;
                progressBar.setVisibility(View.VISIBLE);
                modeGroup.setVisibility(View.GONE);
                ViewPropertyAnimatorCompat viewPropertyAnimatorCompat = ViewCompat.animate(v);
                viewPropertyAnimatorCompat.rotation(180);
                viewPropertyAnimatorCompat.start();
                // The fetch is left to RandomPageLoader; the button stays turned 180 degrees until
                // the next tap resets it.
                new RandomPageLoader(Baike_v.this).start();
            }
        });
    }

    /**
     * Sends the params as a POST body to the url field, so the endpoint follows the current mode.
     * Pairs are joined as key=value& and the last character is trimmed, so {a=1, b=2} gives
     * a=1&b=2 in HashMap order. Returns the UTF-8 body on HTTP 200, and null on any other status
     * or on any exception, including the 5-second connect or read timeout.
     */
    public String postUrlConnect(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null && params.size() > 0) {
            for (String key : params.keySet()) {
                sb.append(key).append("=").append(params.get(key)).append("&");
            }
        }
        String param = sb.substring(0, sb.length() - 1);
        try {
            // The local url shadows the field, so the field is reached through Baike_v.this.
            URL url = new URL(Baike_v.this.url);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            OutputStream os = connection.getOutputStream();
            os.write(param.getBytes());
            Log.d("request", param);
            os.flush();
            if (connection.getResponseCode() == 200) {
                InputStream is = connection.getInputStream();
                // The bytes are collected whole and decoded once, so a character split between
                // two reads stays whole.
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buff = new byte[1024];
                int length;
                while ((length = is.read(buff)) != -1) {
                    bytes.write(buff, 0, length);
                }
                is.close();
                os.close();
                connection.disconnect();
                return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.e("post", ("code:" + e.getMessage()));
            return null;
        }
    }


}
