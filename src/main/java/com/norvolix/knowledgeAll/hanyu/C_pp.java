/*
 * Shows one composition's title, word count and text, and lets the user star it into the word
 * database. A background thread loads the data from the "json" extra or, failing that, fetches the
 * "url" extra. The parsed "data" object is kept in dataObject, which the thread fills and star()
 * reads, so starring does nothing until loading has finished.
 */
package com.norvolix.knowledgeAll.hanyu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.helper.FortuneRecord;
import app.ui.helper.HttpUtils;
import app.words.data.WordViewModel;

import androidx.lifecycle.ViewModelProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.norvolix.knowledgeAll.R;

public class C_pp extends AppCompatActivity {
    public JSONObject dataObject;
    public String json;
    public ImageButton starButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setEnterTransition(new Slide(Gravity.END));
        setContentView(R.layout.activity_c_pp);

        Intent intent = getIntent();
        starButton = findViewById(R.id.imageButton2);
        String url = getIntent().getStringExtra("url");
        new Thread() {
            @Override
            public void run() {
                super.run();
                json = intent.getStringExtra("json");
                // When JSON is supplied, no fetch is needed and the star button is hidden. The
                // post moves that view change onto the UI thread.
                if (json == null)
                    json = HttpUtils.request(url, null, null);
                else
                    starButton.post(()->starButton.setVisibility(View.GONE));
                JSONObject response = JSON.parseObject(json);
                if (response == null) return; // nothing fetched
                dataObject = response.getJSONObject("data");
                // View updates must run on the main thread, hence the post to the main looper.
                new Handler(getMainLooper()).post(()-> {
                            final TextView title_pp = findViewById(R.id.pp_title);
                            final TextView count = findViewById(R.id.pp_count);
                            TextView content = findViewById(R.id.pp_content);
                            content.setText(dataObject.getString("content"));
                            title_pp.setText(dataObject.getString("title"));
                            count.setText(dataObject.getString("count"));
                        }
                );
            }
        }.start();
    }

    public void star(View view) {
        if (dataObject == null) return; // not loaded yet
        starButton.setImageDrawable(getDrawable(R.drawable.ic_star2));
        FortuneRecord record = new FortuneRecord();
        record.setBody("作文");
        record.setTimestamp(System.currentTimeMillis());
        String title = dataObject.getString("title");
        // Long titles are cut: for example, a 12-character title keeps its first 10 characters
        // plus "...".
        if (title.length() > 10)
            title = title.substring(0, 10) + "...";
        record.setAuthor(title);
        // The title field stores the full response JSON, the same form this activity accepts in
        // its "json" extra.
        record.setTitle(json);
        record.setSource(dataObject.getString("content").substring(0, 10) + "...");
        new ViewModelProvider(this).get(WordViewModel.class).insert(record);
    }
}
