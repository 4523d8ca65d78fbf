/*
 * Home screen fragment with a search box and an "on this day" cover card. onCreateView binds the
 * views and wires the listeners: the commit button starts speech recognition while the box is
 * unfocused and a text search otherwise, and both paths end in searchBaike. onStart fetches the
 * current month's events JSON on a background thread, builds the events table, picks the cover
 * event, downloads its picture and posts showCover to the main thread. The cover fields and events
 * are written by that thread and read on the UI thread by showCover and openHistory.
 */
package app.baike;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import app.ui.helper.HttpUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;
import com.norvolix.knowledgeAll.baike.BaikeSActivity;
import com.norvolix.knowledgeAll.baike.Baike_v;
import com.norvolix.knowledgeAll.baike.baike_history;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A simple {@link Fragment} subclass.
 */
public class HistoryFragment extends Fragment implements
        TextView.OnEditorActionListener, View.OnClickListener {

    /**
     * Set in onAttach; callers cast it to Activity to reach runOnUiThread.
     */
    public Context context;
    public ProgressBar progressBar;
    public TextView emptyView;
    public LinearLayout historyLayout;
    public EditText searchEdit;
    public TextView yearView;
    public TextView contentView;
    public TextView titleView;
    public ImageView imageView;
    public String coverTitle;
    public String coverDesc;
    public String coverDate;
    public Bitmap coverBitmap;
    public FloatingActionButton commitButton;
    public String picShareUrl;
    /**
     * True while the search box is unfocused; the focus listener keeps it in step with the button
     * icon, and startSearch uses it to choose an action.
     */
    public Boolean micMode = true;
    /**
     * Three rows (title, description, year) and one column per event, plus column 0 as a header
     * column. Volatile so the UI thread sees the table the loader thread publishes.
     */
    public volatile String[][] events;

    public HistoryFragment() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    public final void displaySpeechRecognizer() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

        // Create an intent that can start the Speech Recognizer activity
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Request code 0 is the one onActivityResult checks for.
        startActivityForResult(intent, 0, ActivityOptions.makeSceneTransitionAnimation(getActivity()).toBundle());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Only a successful result for request 0 is handled: the first recognised phrase fills the
        // box and is searched at once, and a missing result list shows a failure toast.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            List<String> results = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);
            if (results != null) {
                String spokenText = results.get(0);
                searchEdit.setText(spokenText);
                searchBaike();
            } else MyApp.toast(context, "语音识别失败！");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        // baike_commit runs startSearch, button2 opens the Baike view and button3 opens the
        // history screen.
        switch (view.getId()) {
            case R.id.baike_commit:
                startSearch();
                break;

            case R.id.button2:
                openBaikeView();
                break;
            case R.id.button3:
                openHistory();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_baike, container, false);
        searchEdit = v.findViewById(R.id.editText);
        titleView = v.findViewById(R.id.history_title);
        yearView = v.findViewById(R.id.history_year);
        contentView = v.findViewById(R.id.history_content);
        imageView = v.findViewById(R.id.history_image);
        progressBar = v.findViewById(R.id.pb_history);
        commitButton = v.findViewById(R.id.baike_commit);
        emptyView = v.findViewById(R.id.tv_noInternet);
        historyLayout = v.findViewById(R.id.history_t);
        Button goHistory = v.findViewById(R.id.button3);
        Button goWiki = v.findViewById(R.id.button2);
        TextView cover = v.findViewById(R.id.baike_cover);
        // After 2 seconds the theme colour is applied. Timer runs on its own thread, so the view
        // changes are posted with runOnUiThread, which needs context to be an Activity. The
        // timer's thread ends after its one run.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                ((Activity) context).runOnUiThread(() -> {
                    cover.setBackgroundColor(MyApp.vibrantColor);
                    goHistory.setTextColor(MyApp.vibrantColor);
                    commitButton.setBackgroundTintList(MyApp.createColorStateList(false));
                    goWiki.setTextColor(MyApp.vibrantColor);
                });
            }
        }, 2000);
        goHistory.setOnClickListener(this);
        goWiki.setOnClickListener(this);
        titleView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        yearView.setVisibility(View.GONE);
        ScrollView scrollView = v.findViewById(R.id.baike_scroll);
        commitButton.setOnClickListener(this);
        // Scrolling clears focus, which through the focus listener puts the button back into mic
        // mode. The cover's alpha grows with the scroll, e.g. 0.5 at scrollY 25 and 1.0 at 50.
        scrollView.setOnScrollChangeListener((view, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            searchEdit.clearFocus();
            cover.setAlpha((float) (0.02 * scrollY));
        });
        searchEdit.setOnEditorActionListener(this);

        searchEdit.setOnFocusChangeListener((view, isOnFocus) -> {
            if (isOnFocus) {
                commitButton.setImageResource(R.drawable.ic_tick);
                micMode = false;
            } else {
                commitButton.setImageResource(R.drawable.ic_microphone);
                micMode = true;
            }
        });
        return v;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:

                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(Objects.requireNonNull(requireActivity().getCurrentFocus()).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                searchBaike();
                break;
        }

        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The two-digit month goes into the URL and is the top-level JSON key; month plus day
        // selects the day's array.
        String month = new SimpleDateFormat("MM", Locale.CHINA).format(new Date());
        String monthDay = new SimpleDateFormat("MMdd", Locale.CHINA).format(new Date());
        new Thread() {
            @Override
            public void run() {
                // The current time in the query makes each request URL differ.
                String json = HttpUtils.request("https://baike.baidu.com/cms/home/eventsOnHistory/" + month + ".json?_=" + System.currentTimeMillis(), null, null);
                if (json != null) {
                    JSONArray dayEvents = JSON.parseObject(json).getJSONObject(month).getJSONArray(monthDay);
                    // One extra column for the header column filled below: today's formatted date,
                    // an empty description and the timeline label.
                    int length = dayEvents.size() + 1;
                    // Filled here and handed to the field whole, so openHistory never sees a
                    // half-filled table.
                    String[][] events = new String[3][length];
                    events[0][0] = new SimpleDateFormat("MM月\tdd日", Locale.CHINA).format(new Date());
                    events[1][0] = "";
                    events[2][0] = "时间线";
                    for (int j = 1; j < length; j++) {
                        JSONObject event = dayEvents.getJSONObject(j - 1);
                        events[0][j] = event.getString("title");
                        events[1][j] = event.getString("desc");
                        events[2][j] = formatYear(event.getString("year"));
                        // Events flagged "true" in cover overwrite the cover fields, so the last
                        // flagged event wins; with none, the fields stay null and showCover shows
                        // a toast.
                        if (event.getString("cover").equals("true")) {
                            coverTitle = events[0][j];
                            coverDate = events[2][j];
                            coverDesc = events[1][j];
                            picShareUrl = event.getString("pic_share");
                        }
                    }
                    HistoryFragment.this.events = events;
                    // The picture is downloaded on this same background thread before showCover is
                    // posted, so showCover sees the bitmap, or null.
                    coverBitmap = downloadBitmap(picShareUrl);
                    new Handler(Looper.getMainLooper()).post(HistoryFragment.this::showCover);
                } else ((Activity) context).runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    historyLayout.setVisibility(View.INVISIBLE);
                });
            }
        }.start();
    }

    /**
     * Years with a leading minus get "BC" in its place, e.g. "-221" becomes "BC221"; any other
     * year is returned unchanged.
     */
    public final String formatYear(String year) {
        if (year.startsWith("-"))
            return "BC" + year.substring(1);
        else return year;

    }

    public final Bitmap downloadBitmap(String url) {
        // The enable_photo preference defaults to true; when it is off, no request is made and
        // null is returned, so showCover skips the image.
        boolean showPhotos = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).getBoolean("enable_photo", true);
        if (!showPhotos) return null;
        Bitmap bitmap = null;
        try {
            URL url1 = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream input = conn.getInputStream();
            // decodeStream returns null for data it cannot decode; IO failures are printed and
            // also give null.
            bitmap = BitmapFactory.decodeStream(input);
            input.close();

        } catch (IOException e) {

            e.printStackTrace();
        }

        return bitmap;
    }

    public final void openBaikeView() {
        startActivity(new Intent(getContext(), Baike_v.class), ActivityOptions.makeSceneTransitionAnimation(getActivity()).toBundle());
    }

    public final void openHistory() {
        Intent intent = new Intent(context, baike_history.class);
        // The events table goes as a serializable extra under "contents" for the history activity.
        intent.putExtra("contents", events);
        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(getActivity()).toBundle());
    }

    /**
     * Runs on the main thread via the Handler post from onStart.
     */
    public final void showCover() {
        if (coverBitmap != null) {
            imageView.setImageBitmap(coverBitmap);
            imageView.setVisibility(View.VISIBLE);
        }
        // The text views are shown only when all three cover strings were found; otherwise a toast
        // suggests the "more" screen. The progress bar is hidden either way.
        if (coverDesc != null && coverTitle != null && coverDate != null) {
            yearView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.VISIBLE);
            // The title is reduced to plain text, while the description keeps the spans
            // Html.fromHtml builds.
            titleView.setText(Html.fromHtml(coverTitle, Html.FROM_HTML_MODE_LEGACY).toString());
            // Appends today's month and day with dot separators after the event's year, e.g.
            // "BC221" becomes "BC221.MM.dd" with the current values.
            coverDate += new SimpleDateFormat(".MM.dd", Locale.CHINA).format(new Date());
            yearView.setText(coverDate);
            contentView.setText(Html.fromHtml(coverDesc, Html.FROM_HTML_MODE_LEGACY));
        } else
            MyApp.toast(context, "“历史上今天”封面获取失败！不过您或许可以点击“更多”来获取");
        progressBar.setVisibility(View.GONE);
    }

    public final void startSearch() {
        if (micMode) displaySpeechRecognizer();
        else searchBaike();
    }

    public final void searchBaike() {
        searchEdit.clearFocus();
        Intent intent = new Intent(getContext(), BaikeSActivity.class);
        String text = String.valueOf(searchEdit.getText());
        // Empty text launches nothing; focus has already been cleared, so the button is back in
        // mic mode.
        if (text.equals("")) return;
        intent.putExtra("query", text);

        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(getActivity()).toBundle());
    }


}
