/*
 * Shows the parallel title, author and content lists sent by the search fragment as a scrolling
 * list. The tapped row's link is returned under result code 2003 with the extra choose. All four
 * lists are read from the intent in onCreate, and onStart binds them to the adapter and picks the
 * layout manager for the screen shape.
 */
package com.norvolix.knowledgeAll.hanyu;

import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.transition.Slide;
import android.view.Gravity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.wear.widget.WearableLinearLayoutManager;
import androidx.wear.widget.WearableRecyclerView;

import app.support.adapter.MultiHanyuAdapter;
import app.ui.helper.ScaleOnScrollTransformer;
import app.ui.helper.DeviceUtils;

import com.norvolix.knowledgeAll.R;

import java.util.List;

public class HanyuMActivity extends WearableActivity {

    public List<String> titles;
    public List<String> authors;
    public List<String> content;
    public List<String> link;
    public WearableRecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setEnterTransition(new Slide(Gravity.END));
        setContentView(R.layout.activity_hanyu_multi);
        Intent intent = getIntent();
        titles = intent.getStringArrayListExtra("title");
        authors = intent.getStringArrayListExtra("author");
        content = intent.getStringArrayListExtra("content");
        link = intent.getStringArrayListExtra("link");
        setAmbientEnabled();
    }

    @Override
    public void onStart() {
        super.onStart();
        recyclerView = findViewById(R.id.multi_recycle);
        // The adapter gets only titles, authors and content. link stays here to map a tapped
        // position back to its URL.
        MultiHanyuAdapter multiHanyuAdapter = new MultiHanyuAdapter(HanyuMActivity.this, titles, authors, content);
        recyclerView.setAdapter(multiHanyuAdapter);
        // Round screens get the curved wearable layout with a scale-on-scroll transformer, and
        // other screens get a plain vertical list.
        if (DeviceUtils.isRound(this)) {
            recyclerView.setLayoutManager(new WearableLinearLayoutManager(this, new ScaleOnScrollTransformer()));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        }
        multiHanyuAdapter.setOnItemClickListener((itemView, position) -> {
            //返回所选条目的链接
            Intent intent = new Intent();
            // position indexes link directly. The sender puts a blank at index 0, so position 0
            // maps to an empty link.
            intent.putExtra("choose", link.get(position));
            setResult(2003, intent);
            finish();
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        setResult(0);
    }
}
