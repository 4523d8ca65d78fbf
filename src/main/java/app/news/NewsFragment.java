/*
 * Loads an RSS feed chosen by a stored preference, parses it on a background thread, and lists the
 * item titles, where a tap opens NewsP with the matching link. onAttach picks newsUrl and keeps
 * the Context, onCreateView binds the list, progress bar and retry button, and onActivityCreated
 * starts the load, so they must run in that order. List setup is posted back to the main looper. A
 * failure triggers one automatic reload and then leaves the retry button visible, which restarts
 * the same path.
 */
package app.news;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.wear.widget.WearableLinearLayoutManager;
import androidx.wear.widget.WearableRecyclerView;

import androidx.preference.PreferenceManager;

import app.support.adapter.StringListAdapter;
import app.ui.helper.ScaleOnScrollTransformer;
import app.ui.helper.DeviceUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;
import com.norvolix.knowledgeAll.news.NewsP;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import java.net.URL;
import java.util.List;

public class NewsFragment extends Fragment {

    public WearableRecyclerView recyclerView;
    public ProgressBar progressBar;
    public List<String> links;
    public List<String> titles;
    public Document feed;
    /**
     * Empty means no category has matched yet; onAttach replaces it before any load.
     */
    public String newsUrl = "";
    /**
     * Cleared by the first failed load and never set back, so the automatic reload happens once
     * per fragment instance.
     */
    public boolean firstLoad = true;
    public FloatingActionButton retryButton;
    public Context context;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Also reached from the retry button and from the failure path with a null bundle, so each
        // call repeats the whole load.
        super.onActivityCreated(savedInstanceState);
        progressBar.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.INVISIBLE);
        retryButton.setElevation(40);
        if (MyApp.isNetworkConnected&&newsUrl!=null)
            new Thread() {
                @Override
                public void run() {
                    try {
                        URL url = new URL(newsUrl);
                        // Fetches and parses with a 5000 ms timeout; network, timeout and parse
                        // errors all land in the catch below.
                        feed = Jsoup.parse(url, 5000);
                        org.jsoup.select.Elements items = feed.getElementsByTag("item");
                        // Links and titles are paired by index, so each item is expected to carry
                        // one link and one title; the tapped list position then picks the link.
                        links = items.select("link").eachText();
                        // With no items, get(0) throws, which is handled as a failed load.
                        MyApp.setNewest(links.get(0));
                        titles = items.select("title").eachText();
                        // The adapter and views are only touched on the main thread, hence the
                        // post.
                        new Handler(Looper.getMainLooper()).post(()->{
                            StringListAdapter adapter = new StringListAdapter(context, titles);
                            recyclerView.setAdapter(adapter);
                            // Round screens get the curved, scaling layout; others get a plain
                            // vertical list.
                            if (DeviceUtils.isRoundScreen(context))
                                recyclerView.setLayoutManager(
                                        new WearableLinearLayoutManager(context, new ScaleOnScrollTransformer()));
                            else
                                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                            progressBar.setVisibility(View.INVISIBLE);
                            adapter.setClickListener((view, position) -> {
                                Intent intent = new Intent(context, NewsP.class);
                                intent.putExtra("link", links.get(position));
                                startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(getActivity()).toBundle());
                            });
                        });
                    } catch (Exception e) {
                        // Retry once before showing the retry button
                        if (firstLoad) {
                            firstLoad = false;
                            // Reruns the full load, showing the progress bar again, before giving
                            // up.
                            onActivityCreated(null);
                        } else {
                            progressBar.post(() -> progressBar.setVisibility(View.GONE));
                            retryButton.post(() -> retryButton.setVisibility(View.VISIBLE));
                        }
                    }
                }
            }.start();
        else
        {
            // Offline or no URL: skip the fetch and offer the retry button at once.
            retryButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Maps the saved radio-button id to a feed URL, using rb1 when nothing is stored; an id
        // matching none of the seven cases leaves newsUrl unchanged.
        switch (prefs.getInt("news_cata", R.id.rb1)) {
            case R.id.rb1:
                newsUrl = "http://www.chinanews.com/rss/scroll-news.xml";
                break;
            case R.id.rb2:
                newsUrl = "http://www.chinanews.com/rss/importnews.xml";
                break;
            case R.id.rb3:
                newsUrl = "http://www.chinanews.com/rss/world.xml";
                break;
            case R.id.rb4:
                newsUrl = "http://www.chinanews.com/rss/mil.xml";
                break;
            case R.id.rb5:
                newsUrl = "http://www.chinanews.com/rss/finance.xml";
                break;
            case R.id.rb6:
                newsUrl = "http://www.chinanews.com/rss/sports.xml";
                break;
            case R.id.rb7:
                newsUrl = "http://www.chinanews.com/rss/ent.xml";
                break;
        }
        // Repairs an unknown stored id by falling back to the rb1 feed and saving rb1, so later
        // attaches match directly.
        if (newsUrl.equals("")) {
            newsUrl = "http://www.chinanews.com/rss/scroll-news.xml";
            prefs.edit().putInt("news_cata", R.id.rb1).apply();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        recyclerView = view.findViewById(R.id.News);
        progressBar = view.findViewById(R.id.progressBar);
        retryButton = view.findViewById(R.id.retry);
        // Retry re-enters onActivityCreated, reusing its checks and background load.
        retryButton.setOnClickListener(v->onActivityCreated(null));
        return view;
    }
}
