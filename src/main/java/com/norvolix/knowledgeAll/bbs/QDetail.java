/*
 * Shows one forum question with its chosen answer or its answer list. onCreate reads the topic id
 * from the intent and closes the screen when it is missing or "0"; otherwise loadTopic runs on a
 * background thread, fetches the topic record and fills the views through runOnUiThread. loadTopic
 * then calls loadAnswers, which fetches the answers and installs an AnswerAdapter. loadTopic sets
 * showAnswers and finished before it calls loadAnswers, which reads both, so that order matters.
 * Replying opens the Answer screen, and a matching result reloads the answers on a new thread.
 */
package com.norvolix.knowledgeAll.bbs;

import android.app.ActivityOptions;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.transition.Fade;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import app.support.adapter.AnswerAdapter;
import app.ui.helper.HttpUtils;

import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

import java.io.IOException;

public class QDetail extends AppCompatActivity {
    public SharedPreferences prefs;
    public String topicId = "0";
    public String userName;
    /**
     * Set to false by loadTopic when a chosen answer is shown; loadAnswers then returns at once.
     */
    public boolean showAnswers = true;
    /**
     * Passed to AnswerAdapter and on to QList; loadTopic clears it only when the current user
     * created the topic and no chosen answer is shown.
     */
    public boolean finished = true;

    /**
     * Request code 11 is the one onActivityResult checks before reloading answers.
     */
    public void answer(View view) {
        Intent intent = new Intent(this, Answer.class);
        intent.putExtra("id", topicId);
        startActivityForResult(intent, 11);
    }

    /**
     * Does blocking network work on the caller's thread, so it is only called from background
     * threads; view changes are posted with runOnUiThread. An empty array leaves the screen
     * unchanged.
     */
    public final void loadAnswers() {
        if (!showAnswers) return;
        final RecyclerView view = findViewById(R.id.q_detail_answers);
        final TextView show = findViewById(R.id.q_detail_bottomAlert);
        try {
            final String url = "https://bbs.example/app/query/topics/answers/?type=5&id=" + topicId;
            Connection request = Jsoup.connect(url);
            request.ignoreContentType(true);
            JSONArray answers = JSON.parseArray(request.execute().body());
            if (answers.size() > 0) {
                final AnswerAdapter adapter = new AnswerAdapter(this, answers, finished);
                runOnUiThread(() -> {
                    view.setAdapter(adapter);
                    view.setLayoutManager(new LinearLayoutManager(this));
                    // Five answers is treated as a full batch that may have more: with 3 answers
                    // the text says there are no more, while with 5 or more it becomes a link to
                    // the full list.
                    if (answers.size() < 5) {
                        show.setText("没有更多回答了");
                    } else {
                        show.setText("点击查看全部回答");
                        show.setOnClickListener(v -> {
                            Intent intent = new Intent(this, QList.class);
                            intent.putExtra("action", QList.Answer);
                            // QList fetches this same URL, so the full list shows the same answers
                            // this query returns.
                            intent.putExtra("url", url);
                            intent.putExtra("finished", finished);
                            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(QDetail.this).toBundle());
                        });
                    }
                });
            }
        } catch (IOException e) {
           // Only logged; the answer list and bottom text keep their current state.
           e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 from the Answer screen reloads, on a new thread because loadAnswers
        // blocks on the network.
        if (requestCode == 11 && resultCode == 1) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    loadAnswers();
                }
            }.start();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setEnterTransition(new Fade().setDuration(400));
        setContentView(R.layout.activity_q_detail);
        prefs = MyApp.getSharedPreferences(this);
        userName = prefs.getString("bbs_name", "");
        // A missing extra gives null, and both null and "0" close the screen without any request.
        topicId = getIntent().getStringExtra("id");
        if (topicId != null) {
            if (topicId.equals("0")) {
                finish();
            } else {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        loadTopic(topicId);
                    }
                }.start();
            }
        } else {
            finish();
        }
    }

    /**
     * Runs on the thread started in onCreate; builds the page from the record and ends by loading
     * the answer list.
     */
    public final void loadTopic(String id) {
        try {
            String url = "https://bbs.example/app/query/topics/?type=getById&id=" + id;
            Connection request = Jsoup.connect(url);
            request.ignoreContentType(true);
            JSONObject record = JSON.parseObject(request.execute().body());
            // A null record makes the screen show a message and close without touching the views.
            if (record == null) {
                runOnUiThread(() -> MyApp.toast(this, "问题不存在或已被删除"));
                finish();
                return;
            }
            String title = record.getString("Name");
            // The "finish" field holds the chosen answer's id; -1 skips the second request, so
            // satisfied stays null.
            int chosenId = record.getIntValue("finish");
            System.out.println(chosenId);
            JSONObject satisfied = chosenId == -1 ? null : JSON.parseObject(
                    HttpUtils.get("https://bbs.example/app/query/topics/answers/?type=4&count=" + chosenId)
            );
            // A chosen answer exists and was found: show it and link to the other answers
            if (satisfied != null) {
                // Turning this off stops loadAnswers below and also keeps finished true at the
                // creator check.
                showAnswers = false;
                String satisfiedHtml = "<h5>" + satisfied.getString("Content") + "</h5>"
                        + "<p>来自：" + satisfied.getString("Who") + "</p>"
                        + "<p>" + satisfied.getString("create_time") + "</p>";

                runOnUiThread(() -> {
                    TextView show = findViewById(R.id.q_detail_bottomAlert);
                    show.setText("点击查看其他回答");
                    show.setOnClickListener(view -> {
                        // This link passes no "finished" extra, so QList uses its default of true.
                        String answersUrl = "https://bbs.example/app/query/topics/answers/?type=5&id=" + id;
                        Intent intent = new Intent(this, QList.class);
                        intent.putExtra("action", QList.Answer);
                        intent.putExtra("url", answersUrl);
                        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
                    });
                    findViewById(R.id.q_detail_satisfied_line).setVisibility(View.VISIBLE);
                    ((TextView)findViewById(R.id.q_detail_satisfied_text)).setText(Html.fromHtml(satisfiedHtml, 0));
                });
            }
            String details = record.getString("Details");
            // A details value of "#" hides the details card.
            if (details != null && details.equals("#")) {
                runOnUiThread(()-> findViewById(R.id.card_details).setVisibility(View.GONE));
            }
            String score = record.getString("score");
            String creator = record.getString("Creator");
            String nick = record.getString("Nick");
            runOnUiThread(() -> {
                TextView titleV, detailsV, scoreV, creatorV;
                titleV = findViewById(R.id.q_detail_title);
                detailsV = findViewById(R.id.q_detail_detail);
                scoreV = findViewById(R.id.q_detail_score);
                creatorV = findViewById(R.id.q_detail_creator);
                // Topic-style titles get the topic card colour and hide the score and its icon.
                if (title.startsWith("#话题")) {
                    ((CardView)findViewById(R.id.q_detail_title_card))
                            .setCardBackgroundColor(getColor(R.color.bbs_topics));
                    scoreV.setVisibility(View.GONE);
                    findViewById(R.id.q_detail_score_icon).setVisibility(View.GONE);
                }
                if (record.getString("score") != null) {
                    // A score of 20 or more, e.g. "25", sets the high-score colour; it runs after
                    // the topic check, so it wins when both apply.
                    if (Integer.parseInt(score) >= 20) {
                        ((CardView)findViewById(R.id.q_detail_title_card))
                                .setCardBackgroundColor(getColor(R.color.bbs_high));
                    }
                }
                titleV.setText(Html.fromHtml(title, 0));
                detailsV.setText(details == null ? "" : Html.fromHtml(details, 0));
                scoreV.setText(score);
                // With nick "A" and creator "b" the text reads "A(b)"; without a nick only the
                // creator is shown.
                creatorV.setText(nick == null ? creator : nick + "(" + creator + ")");
                findViewById(R.id.details_sV).setVisibility(View.VISIBLE);
                findViewById(R.id.progressBar9).setVisibility(View.GONE);
            });
            // The asker viewing their own question with no chosen answer gets finished = false,
            // read by loadAnswers just below.
            if (creator.equals(userName) && showAnswers) {
                finished = false;
            }
            loadAnswers();
        } catch (IOException e) {
            // A network failure closes the screen.
            finish();
        }
    }
}
