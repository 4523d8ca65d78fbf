/*
 * Shows a wearable list of composition search results passed in as a Cparse under the "c" extra,
 * and opens the detail screen for a tapped item. The parser's titles, counts, contents and sids
 * are parallel lists, so a tapped position indexes the same entry in each. onGo builds the detail
 * URL from the sid at that position and passes it to C_pp.
 */
package com.norvolix.knowledgeAll.hanyu;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.wear.widget.WearableRecyclerView;

import app.support.adapter.CardListAdapter;

import com.norvolix.knowledgeAll.R;

import java.util.ArrayList;
import java.util.List;

public class C_p extends WearableActivity {
    public WearableRecyclerView recyclerView;
    public List<String> sids = new ArrayList<>();
    public List<String> titles = new ArrayList<>();
    public List<String> counts = new ArrayList<>();
    public List<String> contents = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setEnterTransition(new Slide(Gravity.END));
        setContentView(R.layout.activity_c_p);
        Cparse parser = getIntent().getParcelableExtra("c");
        if (parser != null) {
            // An empty result keeps the four lists empty, so the adapter shows no cards and the
            // no-results text is made visible instead.
            if (parser.getCounts().size() != 0) {
                TextView title = findViewById(R.id.title_main);

                // An empty title from the response keeps whatever the layout already shows.
                if (!parser.getTitle().equals(""))
                    title.setText(parser.getTitle());
                titles = parser.getTitles();
                counts = parser.getCounts();
                contents = parser.getContents();
                sids = parser.getSids();
            } else
                findViewById(R.id.textView42).setVisibility(View.VISIBLE);
            recyclerView = findViewById(R.id.recycle_com);
            CardListAdapter adapter = new CardListAdapter(C_p.this,
                    titles, counts, contents);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            adapter.setOnItemClickListener((view, position) -> onGo(position));
        } else this.finish();
        // Enables Always-on
        setAmbientEnabled();
    }

    public void onGo(int position) {
        // For example, position 2 with sids [a, b, c] requests the detail for sid c.
        String url = "https://hanyu.baidu.com/hanyu/ajax/composition_detail?sid=" +
                sids.get(position);
        Intent intent = new Intent(C_p.this,
                C_pp.class);
        intent.putExtra("url", url);
        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
    }
}
