/*
 * Shows a list of past entries passed in the intent's "contents" extra as an array of String
 * arrays, and pops up the HTML text of a tapped entry. items[0] and items[2] feed the adapter,
 * items[1] holds the HTML for each position, and scrolling fades the popup out.
 */
package com.norvolix.knowledgeAll.baike;

import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.text.Html;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;

import androidx.wear.widget.WearableRecyclerView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import app.support.ClickableLinks;
import app.support.adapter.HistoryAdapter;
import app.baike.HideTextTask;

import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;
import com.norvolix.knowledgeAll.utils.CTextView;

import java.util.Timer;

public class baike_history extends WearableActivity {
    public WearableRecyclerView recyclerView;
    public String[][] items;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(MyApp.mutedColor);
        getWindow().setEnterTransition(new Slide(Gravity.END));
        setContentView(R.layout.activity_baike_history);
        recyclerView = findViewById(R.id.recycle_history);
        CTextView history_toast = findViewById(R.id.history_toast);
        items = (String[][]) getIntent().getSerializableExtra("contents");
        // Without the extra nothing is wired up and the list stays empty; ambient mode is still
        // enabled.
        if (items != null) {
            HistoryAdapter historyAdapter = new HistoryAdapter(baike_history.this, items[0], items[2]);
            historyAdapter.setOnItemClickListener((v, position) -> {
                // Position 0 never opens the popup, and items[1] must have an entry at every other
                // position the adapter shows.
                if (position > 0) {
                    history_toast.setVisibility(View.VISIBLE);
                    history_toast.setText(Html.fromHtml(items[1][position], Html.FROM_HTML_MODE_LEGACY));
                    // ClickableLinks is built on the view after its text is set, together with the
                    // baikeURL string resource.
                    new ClickableLinks(baike_history.this, history_toast, getString(R.string.baikeURL));
                    ViewPropertyAnimatorCompat viewPropertyAnimatorCompat = ViewCompat.animate(history_toast);
                    viewPropertyAnimatorCompat.setDuration(200);
                    viewPropertyAnimatorCompat.alpha(1F);
                    viewPropertyAnimatorCompat.start();
                }
            });
            recyclerView.setAdapter(historyAdapter);
            recyclerView.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(baike_history.this));
            // Any scroll, however small, starts a 200 ms fade to transparent and schedules
            // HideTextTask on a new Timer after the same 200 ms. A later tap makes the popup
            // visible again and fades it back to full opacity.
            recyclerView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                ViewPropertyAnimatorCompat viewPropertyAnimatorCompat = ViewCompat.animate(history_toast);
                viewPropertyAnimatorCompat.alpha(0F);
                viewPropertyAnimatorCompat.setDuration(200);
                viewPropertyAnimatorCompat.start();
                new Timer().schedule(new HideTextTask(baike_history.this, history_toast), 200);
            });
        }
        // Enables Always-on
        this.setAmbientEnabled();
    }
}
