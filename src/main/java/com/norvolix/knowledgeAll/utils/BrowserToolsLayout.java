/*
 * Browser start screen with an address field and a grid of preset sites. The button opens the
 * typed text as a page, or the shell screen when the text is adb. A LinkHandler worker builds the
 * site names, their URLs and the adapter, then posts the grid setup to the main thread. A tap
 * shows a toast and opens the matching URL shortly after. Swiping the layout away closes the
 * screen with its slide transition.
 */
package com.norvolix.knowledgeAll.utils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.wear.widget.SwipeDismissFrameLayout;

import app.support.adapter.BaikeAdapter;
import app.ui.helper.DelayedOpenTask;
import app.ui.helper.BrowserLauncher;

import com.norvolix.install.wearableshell.AdbShell;
import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;

import java.util.ArrayList;
import java.util.List;

public class BrowserToolsLayout extends AppCompatActivity {


    public EditText urlEdit;
    public RecyclerView toolsList;


    /**
     * Opening is left to BrowserLauncher; the created object is not kept.
     */
    public final void openUrl(String url){
        new BrowserLauncher(url,this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setEnterTransition(new Slide(Gravity.END));
        getWindow().setReturnTransition(new Slide(Gravity.END));
        getWindow().getDecorView().setBackgroundColor(MyApp.mutedColor);
        setContentView(R.layout.activity_browser_tools_layout);
        SwipeDismissFrameLayout swipeLayout = findViewById(R.id.swipe_tools);
        swipeLayout.addCallback(new SwipeDismissFrameLayout.Callback() {
            @Override
            public void onDismissed(SwipeDismissFrameLayout layout) {
                super.onDismissed(layout);
                layout.setVisibility(View.GONE);
                finishAfterTransition();
            }
        });
        toolsList = findViewById(R.id.recycle_useful);
        urlEdit = findViewById(R.id.editText_url);
        findViewById(R.id.tools_button).setOnClickListener(v -> {
            final String text = urlEdit.getText().toString();
            // An empty field only shows a toast and opens nothing.
            if(TextUtils.isEmpty(text)) {
                MyApp.toast(BrowserToolsLayout.this, "不能为空");
            }
            else {
                // The input "adb" opens the shell screen instead of a page.
                if(text.equals("adb")){
                    Intent intent = new Intent(this, AdbShell.class);
                    startActivity(intent);
                    return;
                }
                openUrl(!text.contains("://")?"http://"+text:text);
            }
        });
        Thread worker = new LinkHandler() {
            @Override
            public void run() {
                super.run();
                // Both lists are filled by inserting at index 0, so each ends up in reverse order
                // of its add calls. Names and URLs are added in matching order, so every position
                // pairs a name with its URL; position 0 holds the last name and the last URL
                // added.
                List<String> toolsName = new ArrayList<>();
                toolsName.add(0,"哔哩哔哩");
                toolsName.add(0,"凤凰网");
                toolsName.add(0,"搜狐网");
                toolsName.add(0,"新浪网");
                toolsName.add(0,"知乎");
                toolsName.add(0,"网易163");
                toolsName.add(0,"腾讯");
                toolsName.add(0,"百度");
                List<String> toolsUrl = new ArrayList<>();
                toolsUrl.add(0,"http://bilibili.com");
                toolsUrl.add(0,"https://ifeng.com");
                toolsUrl.add(0,"http://sohu.com");
                toolsUrl.add(0,"http://sina.com.cn");
                toolsUrl.add(0,"http://zhihu.com");
                toolsUrl.add(0,"https://www.163.com");
                toolsUrl.add(0,"http://qq.com");
                toolsUrl.add(0,"http://baidu.com");
                BaikeAdapter adapter = new BaikeAdapter(BrowserToolsLayout.this, toolsName);
                // The toast goes through runOnUiThread. The delayed open then gets the activity,
                // the URL list and the tapped position, which indexes that list.
                adapter.setOnItemClickListener((view, position) -> {
                    runOnUiThread(()->MyApp.toast(BrowserToolsLayout.this, "请稍后"));
                    // The page opens 500 ms later, after the toast has appeared.
                    toolsList.postDelayed(new DelayedOpenTask(this,BrowserToolsLayout.this,toolsUrl,position),500);
                });
                Handler handler = new Handler(Looper.getMainLooper());
                // The adapter and the two-column vertical grid are attached on the main thread,
                // because the views may only be changed there.
                handler.post(()-> {
                    toolsList.setAdapter(adapter);
                    toolsList.setLayoutManager(new GridLayoutManager(BrowserToolsLayout.this, 2,RecyclerView.VERTICAL,false));
                });
            }
        };
        worker.start();
    }

    /** The worker that builds the preset-site grid; DelayedOpenTask is handed it. */
    public class LinkHandler extends Thread {
    }
}
