/*
 * Creates a new forum question through a five-page swipe form. onCreate builds the pager, the page
 * indicator and a voice button that appears only on the title and details pages. The adapter hands
 * back a SpeechResultListener so that recognised speech reaches those pages. When the submit page
 * calls commit with the collected texts, commit checks the stored password and name, posts on a
 * worker thread, maps the server's error code to a message and deducts score on success. Password
 * entry and both speech requests come back through onActivityResult, told apart by request code.
 */
package com.norvolix.knowledgeAll.bbs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;
import androidx.wear.widget.SwipeDismissFrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import app.support.adapter.PagerAdapter;
import app.ui.helper.DepthPageTransformer;
import app.ui.helper.NoticeItem;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.relex.circleindicator.CircleIndicator3;

public class NewTopic extends AppCompatActivity {
    /**
     * Loaded in onCreate; commit, onActivityResult and the worker thread all read or write
     * bbs_score and bbs_pw through it.
     */
    public SharedPreferences prefs;
    /**
     * The first argument tells which field the text is for: 1 for the title page, 2 for the
     * details page, as dispatched in onActivityResult.
     */
    public interface SpeechResultListener{
        void onResult(int type, String text);
    }
    /**
     * Set by the PagerAdapter callback in onCreate; while it is null, speech results are dropped.
     */
    public SpeechResultListener speechListener;
    public ViewPager2 pager;
    public FloatingActionButton voiceButton;
    public ImageView pageImage;

    /**
     * texts holds the form values by page: index 0 is the category, where "0" marks a topic and
     * prefixes the subject with a tag; index 1 is the subject, 2 the details and 3 the reward. The
     * view stays disabled until a failure path or the password flow re-enables it.
     */
    public void commit(final View v, final List<String> texts) {
        v.setEnabled(false);
        findViewById(R.id.progressBar11).setVisibility(View.VISIBLE);
        boolean isTopic = texts.get(0).equals("0");
        MyApp.printLog(0, isTopic);
        String subject = texts.get(1), details = texts.get(2), reward = texts.get(3);
        String name = prefs.getString("bbs_name", "");
        String pw = prefs.getString("bbs_pw", "");
        // With no saved password the post is put off: PasswordActivity opens with request code 1,
        // and the user must press submit again after onActivityResult stores the password.
        if (pw.equals("")) {
            v.setEnabled(true);
            startActivityForResult(new Intent(this, PasswordActivity.class), 1);
            return;
        }
        final Map<String, String> body = new HashMap<>();
        // The subject is the only required field; an empty one goes to the else branch, which
        // hides the spinner and scrolls back to the title page.
        if (!TextUtils.isEmpty(subject)) {
            // A missing account name shows a confirmation overlay that closes this screen instead
            // of posting.
            if (TextUtils.isEmpty(name)) {
                runOnUiThread(() -> MyApp.ConfirmationOverlay(this, "您可能未注册", 1, this::finish));
                return;
            }
            body.put("t", (isTopic ? "#话题 " : "") + subject);
            // Reward and details are optional and are left out of the body when empty.
            if (!TextUtils.isEmpty(reward)) {
                body.put("s", reward);
            }
            if (!TextUtils.isEmpty(details)) {
                body.put("d", details);
            }
            body.put("un", name);
            body.put("pw", pw);
            new Thread() {
                @SuppressLint("ApplySharedPref")
                @Override
                public void run() {
                    super.run();
                    try {
                        Connection connection = Jsoup.connect("https://forum.example/app/query/topics/?type=new");
                        connection.data(body);
                        connection.ignoreContentType(true);
                        connection.method(Connection.Method.POST);
                        String json = connection.execute().body();
                        try {
                            JSONObject record = JSON.parseObject(json);
                            String error = record.getString("error");
                            // Every non-success code re-enables the button up front, so the
                            // branches below only report the error and hide the spinner.
                            if (!error.equals("0")) {
                                runOnUiThread(() -> {
                                    v.setEnabled(true);
                                });
                            }
                            // Server codes are folded into local cases: "0", "1", "2" and "4" keep
                            // their number, "7" becomes 5, which also clears the saved password,
                            // "8" becomes 3, and anything else becomes -1, which shows the
                            // server's result text.
                            int which;
                            switch (error) {
                                case "0":
                                    which = 0;
                                    break;
                                case "1":
                                    which = 1;
                                    break;
                                case "2":
                                    which = 2;
                                    break;
                                case "4":
                                    which = 4;
                                    break;
                                case "7":
                                    which = 5;
                                    break;
                                case "8":
                                    which = 3;
                                    break;
                                default:
                                    which = -1;
                                    break;
                            }
                            switch (which) {
                                case 0:
                                    // The cost is the reward with a floor of 5, and the stored
                                    // score cannot drop below 0. For example, score 20 with reward
                                    // 3 costs 5 and leaves 15; an empty reward also costs 5; a
                                    // missing score (-1) ends at 0.
                                    int points = prefs.getInt("bbs_score", -1);
                                    int spent = Integer.parseInt(TextUtils.isEmpty(reward) ? "5" : reward);
                                    spent = Math.max(spent, 5);
                                    points = Math.max((points - spent), 0);
                                    // commit writes synchronously on this worker thread, so the
                                    // new score is saved before the screen finishes.
                                    prefs.edit().putInt("bbs_score", points).commit();
                                    int finalSpent = spent;
                                    runOnUiThread(() -> {
                                        MyApp.tellMe("newTopics", NewTopic.this);
                                        MyApp.toast(NewTopic.this, "提交成功！消耗" + finalSpent + "积分");
                                        hideProgress(NewTopic.this);
                                        NewTopic.this.finish();
                                    });
                                    break;
                                case 1:
                                    // The error cases show their toast from the worker thread by
                                    // preparing a Looper on it. quitSafely runs before loop, so
                                    // loop handles the messages already queued and then returns
                                    // instead of blocking the thread.
                                    Looper.prepare();
                                    MyApp.toast(NewTopic.this, "抱歉，服务器忙");
                                    hideProgress(NewTopic.this);
                                    Looper.myLooper().quitSafely();
                                    Looper.loop();
                                    break;
                                case 2:
                                    Looper.prepare();
                                    MyApp.toast(NewTopic.this, "");
                                    hideProgress(NewTopic.this);
                                    Looper.myLooper().quitSafely();
                                    Looper.loop();
                                    break;
                                case 3:
                                    Looper.prepare();
                                    MyApp.toast(NewTopic.this, "积分不足,快来赚积分吧");
                                    hideProgress(NewTopic.this);
                                    Looper.myLooper().quitSafely();
                                    Looper.loop();
                                    break;
                                case 4:
                                    Looper.prepare();
                                    MyApp.toast(NewTopic.this, "输入不能包含引号括号等特殊字符");
                                    hideProgress(NewTopic.this);
                                    Looper.myLooper().quitSafely();
                                    Looper.loop();
                                    break;
                                case 5:
                                    Looper.prepare();
                                    MyApp.toast(NewTopic.this, "密码有误");
                                    hideProgress(NewTopic.this);
                                    // The rejected password is blanked, so the next commit prompts
                                    // for it again through PasswordActivity.
                                    prefs.edit().putString("bbs_pw", "").commit();
                                    Looper.myLooper().quitSafely();
                                    Looper.loop();
                                    break;
                                default:
                                    Looper.prepare();
                                    MyApp.toast(NewTopic.this, "提交失败，原因：" + record.getString("result"));
                                    hideProgress(NewTopic.this);
                                    Looper.myLooper().quitSafely();
                                    Looper.loop();
                                    break;
                            }
                        } catch (JSONException e) {
                            // Malformed JSON ends up here; the toast, spinner and button reset all
                            // run on the main thread.
                            runOnUiThread(() -> {
                                MyApp.toast(NewTopic.this, "提问失败，遇到未知错误");
                                e.printStackTrace();
                                findViewById(R.id.progressBar11).setVisibility(View.GONE);
                                v.setEnabled(true);
                            });
                        }
                    } catch (IOException e) {
                        // Network failures restore the button and hide the spinner.
                        runOnUiThread(() -> {
                            v.setEnabled(true);
                            MyApp.toast(NewTopic.this, "网络错误");
                            hideProgress(NewTopic.this);
                            findViewById(R.id.progressBar11).setVisibility(View.GONE);
                        });
                    }
                }
            }.start();
        } else {
            MyApp.toast(this, "问题题目未填写");
            disappear();
            pager.setCurrentItem(1, true);
            v.setEnabled(true);
        }
    }

    /**
     * Static helper that lets the worker thread hide the spinner; disappear posts to the UI thread
     * itself, so this can be called from any thread.
     */
    public static void hideProgress(final NewTopic activity) {
        activity.disappear();
    }

    public final void disappear() {
        runOnUiThread(() -> findViewById(R.id.progressBar11).setVisibility(View.GONE));
    }

    @Override
    @SuppressLint("ApplySharedPref")
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the password prompt. PasswordActivity returns 0 for an empty entry,
        // and 0 is also the back-button result, so both count as a cancellation.
        if (requestCode == 1) {
            if (resultCode == 0) {
                MyApp.toast(this, "提问取消");
                if (pageImage != null) pageImage.setEnabled(true);
                disappear();
            }else if (data != null) {
                String pw = data.getStringExtra("pw");
                // A non-empty password is saved but nothing is resent; the user is asked to submit
                // again.
                if (!TextUtils.isEmpty(pw)) {
                    prefs.edit().putString("bbs_pw", pw).commit();
                    MyApp.toast(this, "请重新提交");
                    findViewById(R.id.progressBar11).setVisibility(View.GONE);
                }
            }
        } else {
            // Codes 10 and 11 are speech results for the title and details pages, forwarded as
            // type 1 or 2; only the first candidate is used.
            if (data != null && resultCode == RESULT_OK) {
                List<String> list = data.getStringArrayListExtra(android.speech.RecognizerIntent.EXTRA_RESULTS);
                if (list != null) {
                    String spoken = list.get(0);
                    if (requestCode == 10) {
                        if (speechListener != null) {
                            speechListener.onResult(1, spoken);
                        }
                    } else if (requestCode == 11) {
                        if (speechListener != null) {
                            speechListener.onResult(2, spoken);
                        }
                    }
                } else {
                    MyApp.toast(this, "识别失败，请重试！");
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setEnterTransition(new Slide(Gravity.END));
        getWindow().setReturnTransition(new Slide(Gravity.END));
        getWindow().getDecorView().setBackgroundColor(MyApp.mutedColor);
        setContentView(R.layout.activity_new_topics);
        SwipeDismissFrameLayout layout = findViewById(R.id.swipe_new_topics);
        layout.addCallback(new SwipeDismissFrameLayout.Callback() {
            @Override
            public void onDismissed(SwipeDismissFrameLayout layout) {
                super.onDismissed(layout);
                layout.setVisibility(View.GONE);
                finishAfterTransition();
            }
        });
        pager = findViewById(R.id.viewPager_new_topics);
        voiceButton = findViewById(R.id.fab_new_topic);
        // The request depends on the page showing when the button is pressed; voice ignores every
        // page other than 1 and 2.
        voiceButton.setOnClickListener(view -> voice(pager.getCurrentItem()));
        List<NoticeItem> list = new ArrayList<>();
        // Page order must match the indexes commit reads from texts and the page numbers tested by
        // voice and the scroll callback.
        list.add(0, new NoticeItem("选择类别", 132));
        list.add(1, new NoticeItem("问题标题", 133));
        list.add(2, new NoticeItem("具体细节", 134));
        list.add(3, new NoticeItem("悬赏", 135));
        list.add(4, new NoticeItem("提交", 136));
        // Stores whichever listener the pages supply, replacing any earlier one.
        PagerAdapter adapter = new PagerAdapter(list, listener -> {
            this.speechListener = listener;
        });
        // The adapter calls commit with the submit view and the collected texts.
        adapter.setOnItemClickListener(this::commit);
        pager.setAdapter(adapter);
        CircleIndicator3 indicator = findViewById(R.id.circle_indicator);
        indicator.setViewPager(pager);
        // Registering the indicator's observer keeps the dots in step if the adapter's data
        // changes.
        adapter.registerAdapterDataObserver(indicator.getAdapterDataObserver());
        pager.setPageTransformer(new DepthPageTransformer());
        // Must be set before any commit or activity result arrives; both can only happen after
        // onCreate returns.
        prefs = MyApp.getSharedPreferences(this);
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                MyApp.printLog(0, position);
                // Voice input is offered only on the title (1) and details (2) pages.
                // onPageScrolled fires throughout a drag, so the button follows the page under the
                // swipe.
                if (position == 1 || position == 2) {
                    voiceButton.setVisibility(View.VISIBLE);
                } else {
                    voiceButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }
        });
    }

    /**
     * The request code doubles as the field selector that onActivityResult reads back.
     */
    public final void startVoiceRecognition(int type) {
        Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
        intent.putExtra(android.speech.RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                android.speech.RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        startActivityForResult(intent, type);
    }

    /**
     * Page 1 maps to request 10 and page 2 to request 11; other pages start nothing.
     */
    public void voice(int page) {
        switch (page) {
            case 1:
                startVoiceRecognition(10);
                break;
            case 2:
                startVoiceRecognition(11);
                break;
            default:
                break;
        }
    }
}
