/*
 * Runs a chat-style assistant screen that takes a spoken or typed request and answers it, opens
 * another screen, or starts a search. Speech comes back through onActivityResult with request code
 * 10. Typed text comes in through the editor action. Both reach handleQuery, which works on a
 * worker thread and tries keyword matchers in a fixed order; the first one that matches wins. If
 * none match, it checks answers taught locally in the "Xiaosong" preferences, then a remote query
 * endpoint, and finally offers to search or to be taught. Every answer goes through showReply, and
 * pendingCallback holds whatever the current yes/no buttons will do.
 */
package com.norvolix.knowledgeAll.songshu;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.support.wearable.view.ProgressSpinner;
import android.text.Html;
import android.text.TextUtils;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import app.support.ClickableLinks;
import app.song.SongEnableTask;
import app.ui.helper.ExpressionEvaluator;
import app.ui.helper.FortuneFetcher;
import app.ui.helper.HttpUtils;
import app.ui.helper.TextSelectionHelper;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;
import com.norvolix.knowledgeAll.SearchActivity;
import com.norvolix.knowledgeAll.SettingsActivity;
import com.norvolix.knowledgeAll.baike.BaikeSActivity;
import com.norvolix.knowledgeAll.baike.Baike_v;
import com.norvolix.knowledgeAll.baike.baike_history;
import com.norvolix.knowledgeAll.bbs.Qaq;
import com.norvolix.knowledgeAll.bbs.TalkingActivity;
import com.norvolix.knowledgeAll.feedback;
import com.norvolix.knowledgeAll.hanyu.Composition;
import com.norvolix.knowledgeAll.hanyu.HanyuActivity;
import com.norvolix.knowledgeAll.news.NewsP;
import com.norvolix.knowledgeAll.translate.Dict;
import com.norvolix.knowledgeAll.utils.Bonus;
import com.norvolix.knowledgeAll.utils.Bookmark;
import com.norvolix.knowledgeAll.utils.BrowserSettings;
import com.norvolix.knowledgeAll.utils.BrowserToolsLayout;
import com.norvolix.knowledgeAll.utils.CoreChoose;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;

public class XiaoSong extends Activity  {

    /**
     * Tapping it starts speech recognition. A long press instead opens the text input. It also
     * receives focus back after any sub-activity returns.
     */
    public FloatingActionButton aiButton;
    public EditText askInput;
    public TextView answerView;
    /**
     * Spinner that grows while a query is processed. hideSpinnerOnUi hides it once an answer has
     * been chosen.
     */
    public ProgressSpinner progressSpinner;
    /**
     * Normally labelled yes/no. showChoice relabels it and its partner to search/teach, and the
     * stored callback restores the labels.
     */
    public Button yesButton;
    public Button noButton;
    /**
     * Holds taught answers keyed by the exact command text. Each value starts with a four-letter
     * tag: "orde" replays the rest as a new command, and "answ" shows the rest as the reply.
     */
    public SharedPreferences xiaosongPrefs;
    public SharedPreferences prefs;
    /**
     * Community account name read from the default preferences. An empty name closes the screen,
     * and a set name is attached as "creator" to uploaded teachings.
     */
    public String bbsName;
    /**
     * Action for the next yes/no tap. Each new choice prompt overwrites it, so only the most
     * recent question is answered.
     */
    public ChoiceCallback pendingCallback;
    /**
     * Set by the fortune thread when it starts. Any later showReply or voice result clears it, so
     * a slow fortune that arrives after another reply is dropped by ReplyHandler.
     */
    public boolean replyEnabled = false;
    /**
     * Keyword tables are static and filled in onCreate, so handleQuery must not run before
     * onCreate has completed. Array order matters because the first contained entry wins.
     */
    public static String[] actionVerbs;
    public static String[] moduleNames;
    public static String[] searchVerbs;
    public static String[] sourceNames;
    /**
     * Receives the user's answer to a two-button prompt: true for the first button, false for the
     * second.
     */
    public interface ChoiceCallback {
        void onChoice(boolean yes);
    }

    /**
     * Fallback for an unanswered query. It picks one of two apologies at random and then offers
     * search or teaching through showChoice.
     */
    public final void replyDunno(String query) {
        String reply = (coinFlip()
                ? "抱歉，小松鼠还在努力学习哦"
                : "这个问题我不会回答唉，不过在您的培养下，小松鼠会茁壮成长哦~");
        showChoice(query, reply);
    }

    /**
     * The buttons start out relabelled as search/teach, and the callback puts back the yes/no
     * labels before acting. Choosing search opens the search screen with the query. Choosing teach
     * opens Teach with the question as "ask" under request code 11, and onActivityResult picks up
     * that result.
     */
    public final void showChoice(String query, String reply) {
        yesButton.setText("搜索");
        noButton.setText("教教我");
        pendingCallback = yes -> {
            yesButton.setText("是");
            noButton.setText("否");
            if (yes) {
                openSearchActivity(query);
                showReply("正在搜索" + query);
            } else {
                showReply("那就来教教我吧！");
                startActivityForResult(new Intent(this,
                        Teach.class).putExtra("ask",query),11);
            }
        };
        // showReply hides both buttons, so it has to run before the buttons are made visible
        // again.
        showReply(reply + '\n' + "您可以选择：");
        runOnUiThread(() -> {
            yesButton.setVisibility(View.VISIBLE);
            noButton.setVisibility(View.VISIBLE);
        });
        yesButton.setOnClickListener(view -> pendingCallback.onChoice(true));
        noButton.setOnClickListener(view -> pendingCallback.onChoice(false));
    }

    /**
     * Math.random() is in [0,1), so Math.round gives 0 below 0.5 and 1 from 0.5 up. That makes
     * each outcome roughly equally likely.
     */
    public final boolean coinFlip() {
        return Math.round(Math.random()) == 0;
    }

    /**
     * An empty query is ignored and nothing opens. Otherwise the query travels as the "query"
     * extra, and the start is posted to the UI thread because callers are usually worker threads.
     */
    public final void openSearchActivity(String query) {
        Intent intent = new Intent(this, SearchActivity.class);
        if (!query.equals("")) {
            intent.putExtra("query",
                    query);
            runOnUiThread(() -> startActivity(intent));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        aiButton.requestFocus();

        // teaching value
        if ((requestCode == 11) && (resultCode == 88)) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        // Parsing happens before the null check, so a missing extra is handled by
                        // JSON.parseObject and not by this method.
                        JSONObject record = JSON.parseObject(data.getStringExtra("json"));
                        if (bbsName == null) {
                            return;
                        }
                        record.put("creator", bbsName);
                        String res = record.toJSONString();
                        Connection connection = Jsoup.connect("https://ai-query.example" +
                                "/app/query/ai/");
                        connection.ignoreContentType(true);
                        connection.method(Connection.Method.POST);
                        connection.data("json", res);
                        connection.execute();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }

        // speech result
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (results != null) {
                String command = results.get(0);
                handleVoiceResult(command);
            } else {
                showReply(("您说什么了？我没听清~\n长按AI可文字输入哦"));
            }
        } else if (requestCode == 10) {
            showReply("您说什么了？我没听清~\n长按AI可文字输入哦");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiao_song);
        getWindow().setEnterTransition(new Slide(Gravity.BOTTOM));
        getWindow().setExitTransition(new Slide(Gravity.BOTTOM));
        yesButton = findViewById(R.id.yes);
        noButton = findViewById(R.id.no);
        yesButton.setVisibility(View.GONE);
        noButton.setVisibility(View.GONE);
        // Slide transitions are set on the window before content is shown, and the exit slide is
        // what finishAfterTransition uses when a farewell closes the screen.
        MyApp.tellMe("ai", this);
        prefs = MyApp.getSharedPreferences(this);
        xiaosongPrefs = getSharedPreferences("Xiaosong", MODE_PRIVATE);
        answerView = findViewById(R.id.answer);
        new TextSelectionHelper(answerView);
        new ClickableLinks(this, answerView, null);
        aiButton = findViewById(R.id.ai);
        progressSpinner = findViewById(R.id.progressBar13);
        askInput = findViewById(R.id.ask);
        // A long press disables the AI button and schedules SongEnableTask after 1000 ms. It then
        // shows an empty, focused text field for typed input.
        aiButton.setOnLongClickListener(view -> {
            aiButton.setEnabled(false);
            new Timer().schedule(new SongEnableTask(this),1000);
            askInput.setVisibility(View.VISIBLE);
            askInput.setText("");
            askInput.requestFocus();
            return false;
        });
        // Done or Go on the keyboard submits the text and hides the mascot image.
        // Objects.requireNonNull throws if no view currently has focus when the keyboard is
        // dismissed.
        askInput.setOnEditorActionListener((view, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                    actionId == EditorInfo.IME_ACTION_GO) {
                handleQuery(askInput.getText().toString());
                findViewById(R.id.xiaosong_img).setVisibility(View.GONE);
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    boolean ret = inputManager.hideSoftInputFromWindow(Objects.requireNonNull(getCurrentFocus()).getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    if (ret) {
                        askInput.clearFocus();
                    }
                    // Consumes the action only when the keyboard was actually hidden. Otherwise it
                    // returns false and lets the system handle it.
                    return ret;
                }
            }
            return false;
        });
        bbsName = prefs.getString("bbs_name","");
        // With no community account, an overlay is shown whose callback finishes this activity.
        if (bbsName.isEmpty()) {
            MyApp.ConfirmationOverlay(this, "请先在彩虹社区注册或绑定账户",1,this::finish);
        }
        aiButton.setOnClickListener(view -> {
            startVoiceInput();
        });
        // The answer view stays visible only on the very first launch. The flag is cleared then,
        // so later launches start with it hidden.
        if (prefs.getBoolean("XiaosongFirst",true)) {
            prefs.edit().putBoolean("XiaosongFirst",false).apply();
        } else {
            answerView.setVisibility(View.GONE);
        }
        // command keywords
        actionVerbs = new String[] {"打开","查看","跳转","显示","看看","体验","切换"};
        moduleNames = new String[] {"字典","模块","写作","历史上的今天","小知识",
                "浏览器设置","内核设置","书签","彩蛋","设置",
                "社区","浏览工具","反馈","词典","茶话会"};
        // Longer phrases come before their substrings because the first contained verb wins. For
        // "百度搜索X", matching "百度搜索" leaves "X", whereas matching "百度" first would leave "搜索X".
        searchVerbs = new String[] {"在网络中搜索","百度搜索","百度","搜索",
                "网络查找","在网络中查找","在网络上查找","查找","获取","寻找","检索"};
        // The index of the first name found in the command selects the target in handleQuery's
        // module search, so the order must match that switch.
        sourceNames = new String[] {"汉语","百科","百度","翻译"};
    }

    @Override
    public void onStart() {
        super.onStart();
        // Lets the spinner show for one second, shrinks it to nothing over 700 ms, and hides it at
        // the two-second mark. Its scale is then reset to 1 so it has normal size whenever it is
        // next made visible.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(1000);
                    runOnUiThread(() -> {
                        ViewCompat.animate(progressSpinner)
                                .setDuration(700)
                                .scaleX(0F)
                                .scaleY(0F)
                                .start();
                    });
                    Thread.sleep(1000);
                    runOnUiThread(() -> {
                        progressSpinner.setVisibility(View.GONE);
                        progressSpinner.setScaleY(1);
                        progressSpinner.setScaleX(1);
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Must be called on the UI thread because it animates the spinner directly. The spinner grows
     * from scale 0 to 1.3 over 900 ms. Matching then runs on a new thread after a 1500 ms pause,
     * and every branch that answers calls hideSpinnerOnUi before returning.
     */
    public final void handleQuery(final String input) {
        progressSpinner.setScaleX(0);
        progressSpinner.setScaleY(0);
        progressSpinner.setVisibility(View.VISIBLE);
        ViewPropertyAnimatorCompat vp = ViewCompat.animate(progressSpinner);
        vp.scaleY(1.3F);
        vp.scaleX(1.3F);
        vp.setDuration(900);
        vp.setInterpolator(new AccelerateDecelerateInterpolator());
        vp.start();
        new Thread() {
            @Override
            public void run() {
                super.run();
                String command = input;
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException ignored) {

                }
                // polite
                String[] politeWords = new String[] {
                        "帮我","帮帮我","求求你帮帮我,","求求你","求你","请你","请求你"
                };
                // Polite phrases are stripped first so that later prefix and suffix checks see the
                // bare request. Longer phrases that contain a shorter one may have already lost
                // that part by the time they are tried.
                for (String s : politeWords) {
                    command = command.replace(s, "");
                }
                // Action 1
                boolean actionDone = false;
                // The first verb found in the command decides, and the text after it is the
                // target. Module names are then tried in array order. For "打开浏览器设置", index 5
                // ("浏览器设置") matches before index 9 ("设置") is reached.
                for (String verb : actionVerbs) {
                    if (command.contains(verb)) {
                        String mName = textAfterMarker(command, verb);
                        boolean moduleFound = false;
                        for (int k = 0; k < moduleNames.length; k++) {
                            if (mName.contains(moduleNames[k])) {
                                moduleFound = true;
                                String reply = (Math.round(Math.random()) == 0 ? "正在帮您" : "正在");
                                showReply(reply + verb + mName);
                                switch (k) {
                                    case 0:
                                    // Index 0 ("字典") and index 13 ("词典") are synonyms that open
                                    // the same dictionary screen.
                                    case 13:
                                        startActivity(new Intent(XiaoSong.this, Dict.class));
                                        break;
                                    case 1:
                                        showReply("您可以在主界面下按下手表的多功能按钮或在下拉菜单中选择哦");
                                        break;
                                    case 2:
                                        startActivity(new Intent(XiaoSong.this, Composition.class));
                                        break;
                                    case 3:
                                        openHistory();
                                        break;
                                    case 4:
                                        startActivity(new Intent(XiaoSong.this, Baike_v.class));
                                        break;
                                    case 5:
                                        startActivity(new Intent(XiaoSong.this, BrowserSettings.class));
                                        break;
                                    case 6:
                                        startActivity(new Intent(XiaoSong.this, CoreChoose.class));
                                        break;
                                    case 7:
                                        startActivity(new Intent(XiaoSong.this, Bookmark.class));
                                        break;
                                    case 8:
                                        startActivity(new Intent(XiaoSong.this, Bonus.class));
                                        break;
                                    case 9:
                                        startActivity(new Intent(XiaoSong.this, SettingsActivity.class));
                                        break;
                                    case 10:
                                        startActivity(new Intent(XiaoSong.this, Qaq.class));
                                        break;
                                    case 11:
                                        startActivity(new Intent(XiaoSong.this, BrowserToolsLayout.class));
                                        break;
                                    case 12:
                                        startActivity(new Intent(XiaoSong.this, feedback.class));
                                        break;
                                    case 14:
                                        startActivity(new Intent(XiaoSong.this, TalkingActivity.class));
                                        break;
                                }
                                moduleFound = true;
                                break;
                            }
                        }
                        // No known module after the verb. The user is asked whether to search for
                        // the remaining text instead, and a "no" just reports cancellation.
                        if (!moduleFound) {
                            showReply("松鼠还不知道您想" + verb + "什么呢,是否希望我帮你搜索？");
                            pendingCallback = (yes) -> {
                                if (yes) {
                                    openSearchActivity(mName);
                                    showReply("正在搜索" + mName);
                                } else {
                                    showReply("已取消");
                                }
                            };
                            runOnUiThread(() -> {
                                yesButton.setVisibility(View.VISIBLE);
                                noButton.setVisibility(View.VISIBLE);
                            });
                            yesButton.setOnClickListener(view -> pendingCallback.onChoice(true));
                            noButton.setOnClickListener(view -> pendingCallback.onChoice(false));
                        }
                        // Any matched verb ends the action stage, whether or not a module was
                        // found, so no later stage sees this command.
                        actionDone = true;
                        break;
                    }
                }
                if (actionDone) {
                    hideSpinnerOnUi();
                    return;
                }
                // Action 2
                for (String verb : searchVerbs) {
                    // A verb only settles the query when text follows it. If nothing follows, the
                    // loop moves on to the next verb in the list.
                    if (command.contains(verb)) {
                        String sName = textAfterMarker(command, verb);
                        actionDone = !sName.isEmpty();
                        // Mentioning "模块" switches to a module search. src starts at 9, a value no
                        // source index uses, so the "which module?" reply covers the case where no
                        // source name is present.
                        if (command.contains("模块")) {
                            int src = 9;
                            for (int n = 0; n < sourceNames.length; n++) {
                                if (command.contains(sourceNames[n])) {
                                    src = n;
                                    break;
                                }
                            }
                            switch (src) {
                                case 0:
                                    if (!TextUtils.isEmpty(sName)) {
                                        Intent intent = new Intent();
                                        intent.setClass(XiaoSong.this, HanyuActivity.class);
                                        intent.putExtra("content", "https://hanyu.baidu.com/s?wd=" + sName);
                                        startActivity(intent);
                                    }
                                    break;
                                case 9:
                                    showReply("您指的是什么模块呀~松鼠不明白哦");
                                    break;
                                case 1:
                                    Intent intent = new Intent(XiaoSong.this, BaikeSActivity.class);
                                    if (!sName.equals("")) {
                                        intent.putExtra("query", sName);
                                        startActivity(intent);
                                    }
                                    break;
                                case 2:
                                    openSearchActivity(sName);
                                    break;
                                case 3:
                                    runOnUiThread(() -> {
                                        Intent dict = new Intent();
                                        // The dictionary is reached through a custom-scheme intent
                                        // with the query in the URI, not through a class
                                        // reference.
                                        dict.setData(Uri.parse("bwqsh://dict?query="+sName));
                                        startActivity(dict);
                                    });
                                    break;
                            }
                        } else {
                            // A trailing "the translation of / the English of …" phrase is routed
                            // to the dictionary. Each suffix is removed once, so "搜索apple的英文"
                            // becomes the dictionary query "apple".
                            if (sName.contains("的翻译") || sName.contains("的中文")
                                    || sName.contains("的英语") || sName.contains("的英文") || sName.contains("的过去式")
                                    || sName.contains("的汉语")) {
                                showReply("正在查字典~");
                                runOnUiThread(() -> {
                                    Intent dict = new Intent();
                                    dict.setData(Uri.parse("bwqsh://dict?query="+sName
                                            .replaceFirst("的翻译","")
                                            .replaceFirst("的中文","")
                                            .replaceFirst("的英语","")
                                            .replaceFirst("的英文","")
                                            .replaceFirst("的过去式","")
                                            .replaceFirst("的汉语","")));
                                    startActivity(dict);
                                });
                            } else {
                                showReply("正在为你搜索" + sName);
                                openSearchActivity(sName);
                            }
                        }
                        if (actionDone) break;
                    }
                }
                if (actionDone) {
                    hideSpinnerOnUi();
                    return;
                }
                // Hardcoded 1
                if (command.contains("翻译")) {
                    showReply("正在查字典~");
                    String query = command;
                    runOnUiThread(() -> {
                        Intent dict = new Intent();
                        dict.setData(Uri.parse("bwqsh://dict?query="+
                                query.replaceAll("翻译","")));
                        startActivity(dict);
                    });
                    actionDone = true;
                }
                if (actionDone) {
                    hideSpinnerOnUi();
                    return;
                }
                // echo
                if (command.length() == 1) {
                    showReply(command + "什么" + (coinFlip() ? "?" : command));
                    actionDone = true;
                }
                if (actionDone) {
                    hideSpinnerOnUi();
                    return;
                }
                // FAQ 0
                String[] greetings = new String[] {"Nice to meet you!","Hello!","Hi!","很高兴见到你呀",
                        "见到你很高兴","嗨~", "松鼠向您致以问候", "I'm glad to see you~",
                        "Welcome to use bwqsh SongShu AI!","欢迎使用百问松鼠AI",
                        "百问千识松鼠AI向您问候~","Have a good day~","~~"};
                String[] greetingWords = new String[] {"近来如何","你好","很高兴","见到你","天气不错","最近怎样",
                        "心情","hello","hi","嗨","morning","哈喽","哈罗","nice","glad"};
                // Matching is case-insensitive on the command. Any hit picks a random greeting,
                // and the loop keeps running, so several hits each overwrite the reply.
                for (String s : greetingWords) {
                    if (command.toLowerCase().contains(s)) {
                        showReply(greetings[(int) Math.round(Math.random() * 11 + 1)]);
                        actionDone = true;
                    }
                }
                if (actionDone) {
                    hideSpinnerOnUi();
                    return;
                }
                // Evaluate Exp
                String[] digits = new String[] {"0","1","2","3","4","5","6","7","8","9"};
                String[] operatorWords = new String[] {"加","减","乘","除","等于"};
                String[] longOperatorWords = new String[] {"加上","减去","乘以","除以","等于"};
                String[] operatorList = new String[] {"+","-","*","/",""};
                boolean hasDigit = false;
                for (String s : digits) {
                    if (command.contains(s)) {
                        hasDigit = true;
                        break;
                    }
                }
                // Any digit sends the command to the calculator. Question words and "=" are
                // removed, then operator words are replaced. The two-character forms go first so
                // "加上" does not leave a stray "上". For example, "3加上5等于多少" becomes "3+5".
                if (hasDigit) {
                    String expression = command.replaceAll("什么","").replaceAll("多少","")
                            .replaceAll("几","").replaceAll("计算","")
                            .replaceAll("算","").replaceAll("=","");
                    for (int i = 0; i < 5; i++) {
                        if (command.contains(longOperatorWords[i])) {
                            expression = expression.replace(longOperatorWords[i],operatorList[i]);
                        }
                    }
                    for (int i = 0; i < 5; i++) {
                        if (command.contains(operatorWords[i])) {
                            expression = expression.replace(operatorWords[i],operatorList[i]);
                        }
                    }
                    // The evaluator's result is turned into text with String.valueOf and shown in
                    // bold under the expression.
                    String results = String.valueOf(ExpressionEvaluator.evaluate(expression));
                    showReply("<p>" + expression + "=" + "<p><b>" + results + "</b>");
                    actionDone = true;
                }
                if (actionDone) {
                    hideSpinnerOnUi();
                    return;
                }
                // FAQ 1
                String[] farewells = new String[] {"拜拜","886","88","拜","再见","不见不散",
                        "撒由那拉","bye","bye-bye","good bye","退下","我不喜欢你",
                        "去睡觉","去休息","可以休息了","可以睡觉了","下次找你玩","下次吧",
                        "感谢遇见","去死吧","go die"};
                // A farewell closes the screen with its exit transition and returns at once,
                // without hiding the spinner.
                for (String s : farewells) {
                    if (command.toLowerCase().contains(s)) {
                        runOnUiThread(XiaoSong.this::finishAfterTransition);
                        return;
                    }
                }
                // FAQ 2
                final String[] contactWords = new String[] {"qq号","联系方式","官方群","官群",
                        "你的邮箱","通讯地址","电话号码","群二维码"};
                // Shows the fixed contact text and brings the mascot image back. Several keyword
                // hits just repeat the same reply.
                for (String s : contactWords) {
                    if (command.toLowerCase().contains(s)) {
                        showReply("官方群号：100000000\n开发者邮箱：developer@mail.example");
                        runOnUiThread(() -> findViewById(R.id.xiaosong_img).setVisibility(View.VISIBLE));
                        actionDone = true;
                    }
                }
                if (actionDone) {
                    hideSpinnerOnUi();
                    return;
                }
                // Entry
                if (command.contains("反馈")) {
                    startActivity(new Intent(XiaoSong.this,feedback.class));
                    showReply("正在启动反馈组件");
                    actionDone = true;
                }
                if (command.contains("新闻")) {
                    // MyApp.newest holds the link passed to the news screen, and an empty value is
                    // reported as a fetch failure.
                    if (MyApp.newest.isEmpty()) {
                        showReply("抱歉哦，新闻获取失败，稍后再试哦");
                    } else {
                        showReply("根据您的喜好，为您推荐");
                        startActivity(new Intent(XiaoSong.this, NewsP.class)
                        .putExtra("link",MyApp.newest));


                    }
                    actionDone =true;
                }

                if (actionDone) {
                    hideSpinnerOnUi();
                    return;
                }
                // tea party
                if (command.contains("茶话会")) {
                    showReply("已为您打开茶话会，如果要搜索请说：“搜索茶话会”");
                    startActivity(new Intent(XiaoSong.this,TalkingActivity.class));
                    actionDone = true;
                }
                if (actionDone) {
                    hideSpinnerOnUi();
                    return;
                }
                // Fortune
                final String[] constellation = new String[]
                        {"白羊座","金牛座","双子座","巨蟹座","狮子座","处女座",
                                "天秤座","天蝎座","射手座","摩羯座","水瓶座","双鱼座"};
                // The sign's index, 0 to 11, is passed to FortuneFetcher on its own thread because
                // the fetch is slow. The placeholder reply is shown first, so replyEnabled is set
                // only after that reply has cleared it.
                for (int i = 0; i < 12; i++) {
                    if (command.contains(constellation[i])) {
                        actionDone = true;
                        showReply("可能有点慢，稍等一会呦~");
                        final int signIndex = i;
                        final String signName = constellation[i];
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                replyEnabled = true;
                                final FortuneFetcher fortune = new FortuneFetcher(signIndex);
                                String result = fortune.fetchFortune();
                                if (result == null) {
                                    result = "哎呀，网络开小差了";
                                } else {
                                    result = signName +
                                            "今天的运势：" + result;
                                }
                                // The worker thread prepares a Looper so that ReplyHandler can be
                                // created on it. The handler's message is then handled on this
                                // same thread, and showReply forwards the text to the UI.
                                Looper.prepare();
                                ReplyHandler handler = new ReplyHandler();
                                Message message = Message.obtain();
                                message.obj = result;
                                message.what = 2;
                                handler.sendMessage(message);
                                Looper.loop();
                            }
                        }.start();
                    }
                }
                if (actionDone) {
                    hideSpinnerOnUi();
                    return;
                }
                // today in history
                if (command.contains("历史上的今天")) {
                    showReply("正在打开~");
                    openHistory();
                    actionDone = true;
                }
                if (actionDone) {
                    hideSpinnerOnUi();
                    return;
                }
                // reparse 1
                if (command.endsWith("了吗") || command.endsWith("了没")) {
                    String res;
                    if (coinFlip()) {
                        res = command.replaceAll("了没","了")
                                .replaceFirst("你","我");
                    } else {
                        res = "嗯嗯";
                    }
                    showReply(res);
                    actionDone = true;
                }
                if (actionDone) {
                    hideSpinnerOnUi();
                    return;
                }
                // FAQ 3
                if (command.contains("是不是") || command.contains("是否") ||
                command.contains("你觉得")) {
                    showReply((coinFlip() ? "你说是就是呗" :
                            (coinFlip() ? "嗯，是" : "可能不是吧")) + "\n(该回答仅供参考)");
                    actionDone = true;
                }
                if (actionDone) {
                    hideSpinnerOnUi();
                    return;
                }
                // FAQ 4
                if (command.startsWith("你是") || command.contains("你能做") || command.contains("你能干")
                        || command.contains("你叫")) {
                    if (command.endsWith("的")) {
                        showReply("我是" + command.replaceFirst("你是","")
                                .replaceFirst("什么",""));
                    } else {
                        showReply("我是小松鼠<br>百问千识的AI智能助理<br>" +
                                "请叫我松鼠大侠<br>" +
                                "我能做的事情可多了<br>" +
                                "包括：<br>" +
                                "1、启动应用组件（打开设置等)<br>" +
                                "2、网络搜索（你只需说搜索...）<br>" +
                                "3、在各个模块搜索<br>" +
                                "4、翻译<br>" +
                                "5、简单有趣的聊天<br>" +
                                "6.教我如何执行命令<br>"+
                                "7、显示官方信息<br>" +
                                "（在我的世界里总有你能发现的惊喜哦！）");
                    }
                    actionDone = true;
                }
                // Dynamic training value
                String res = xiaosongPrefs.getString(command,"");
                if (!res.isEmpty()) {
                    if (res.startsWith("orde")) {
                        runOnUiThread(() -> handleQuery(res.replaceFirst("orde","")));
                        actionDone = true;
                    } else if (res.startsWith("answ")) {
                        showReply(res.replaceFirst("answ",""));
                        actionDone = true;
                    } else {
                        actionDone = false;
                    }
                }
                if (actionDone) {
                    hideSpinnerOnUi();
                    return;
                }
                // get real answer
                try {
                    Connection connection = Jsoup.connect("https://ai-query.example/" +
                            "app/query/ai/");
                    connection.data("query",command);
                    connection.method(Connection.Method.POST);
                    connection.ignoreContentType(true);
                    JSONObject json = JSON.parseObject(connection.execute().body());
                    JSONArray answers = json.getJSONArray("result");
                    if (answers != null && answers.size() > 0) {
                        JSONObject record = answers.getJSONObject(Math.toIntExact(Math.round(Math.random() * ((answers.size() - 1)))));
                        String answer = record.getString("answer");
                        // Remote answers use the same "orde"/"answ" tags as taught ones. When a
                        // creator is present, a credit line is added in italics.
                        if (answer.startsWith("orde")) {
                            runOnUiThread(() -> handleQuery(answer.replaceFirst("orde","")));
                        } else if (answer.startsWith("answ")) {
                            showReply(answer.replaceFirst("answ","") +
                            (record.get("creator") != null ?
                                    "<br><br><em>来自" + record.get("creator") +"的训练计划</em>" : ""));
                        } else {
                            replyDunno(command);
                        }
                        hideSpinnerOnUi();
                        return;
                    }
                } catch (IOException e) {
                    replyDunno(command);
                    hideSpinnerOnUi();
                }
                replyDunno(command);
                hideSpinnerOnUi();
            }
        }.start();
    }

    // shows the fortune text only if no other reply came in meanwhile
    public class ReplyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (replyEnabled) {
                showReply(String.valueOf(msg.obj));
            }
        }
    }

    /**
     * Safe to call from any thread because view updates are posted to the UI thread. Every reply
     * also hides the choice buttons and renders the text as HTML, so tags such as <br> and <b>
     * take effect.
     */
    public final void showReply(String reply) {
        replyEnabled = false;
        runOnUiThread(() -> {
            yesButton.setVisibility(View.GONE);
            noButton.setVisibility(View.GONE);
            answerView.setVisibility(View.VISIBLE);
            answerView.setText(Html.fromHtml(reply));
        });
    }

    /**
     * Clears any pending fortune and fills the text field with what was heard. handleQuery then
     * runs on the UI thread because it animates the spinner.
     */
    public final void handleVoiceResult(String command) {
        replyEnabled = false;
        runOnUiThread(() -> {
            findViewById(R.id.xiaosong_img).setVisibility(View.GONE);
            yesButton.setVisibility(View.GONE);
            noButton.setVisibility(View.GONE);
            askInput.setVisibility(View.VISIBLE);
            askInput.setText(command);
            askInput.clearFocus();
            handleQuery(command);
        });
    }

    /**
     * Negative years mean BC. For example, "-221" becomes "BC221", and any other value is returned
     * unchanged.
     */
    public final String toBcYear(String year) {
        if (year.startsWith("-")) {
            return "BC" + year.substring(1);
        } else {
            return year;
        }
    }

    public void startVoiceInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Request code 10 is what onActivityResult checks for speech results.
        startActivityForResult(intent, 10);
    }



    public final void hideSpinnerOnUi() {
        // Posting to the spinner puts the visibility change on the UI thread, so worker threads
        // can call this directly.
        progressSpinner.post(() -> progressSpinner.setVisibility(View.GONE));
    }



    /**
     * Fetches the month's event file for today and opens baike_history with a 3-row table. Row 0
     * holds the date header and then event titles, row 1 holds descriptions, and row 2 holds the
     * "时间线" header and then years. Each row has one more slot than there are events.
     */
    public final void openHistory() {

        // A one-element outer array lets the lambda replace the table even though the variable
        // itself must be effectively final.
        final String[][][] contents = new String[1][1][1];
        SimpleDateFormat df = new SimpleDateFormat("MM", Locale.CHINA);
        // The response is keyed first by the two-digit month and then by the four-digit month-day
        // string, which is why both are formatted.
        final String month = df.format(new Date());
        df = new SimpleDateFormat("MMdd",Locale.CHINA);
        final String day = df.format(new Date());
        new Thread(() -> {
            // The current time in milliseconds is appended as a query parameter, so each request
            // URL is different.
            String response = HttpUtils.request("https://baike.baidu.com/cms/home/eventsOnHistory/"
                    + month + ".json?_=" + System.currentTimeMillis(),null,null);
            if (response != null) {
                JSONArray events = JSON.parseObject(response).getJSONObject(month)
                        .getJSONArray(day);
                contents[0] = new String[3][events.size() + 1];
                SimpleDateFormat df1 =
                        new SimpleDateFormat("MM月\tdd日",Locale.CHINA);
                contents[0][0][0] = df1.format(new Date());
                contents[0][1][0] = "";
                contents[0][2][0] = "时间线";
                for (int num = 1; num < events.size() + 1; num++) {
                    JSONObject record = events.getJSONObject(num - 1);
                    contents[0][0][num] = record.getString("title");
                    contents[0][1][num] = record.getString("desc");
                    contents[0][2][num] = toBcYear(record.getString("year"));
                }
                Intent intent = new Intent(this, baike_history.class);
                intent.putExtra("contents", contents[0]);
                runOnUiThread(() ->
                        startActivity(intent,
                                ActivityOptions.makeSceneTransitionAnimation(this).toBundle()));
            } else {
                showReply("获取失败，要不稍后试试？");
            }
        }).start();
    }

    /**
     * Returns everything after the first occurrence of the marker. For example, ("打开设置", "打开")
     * gives "设置", and a marker at the very end gives an empty string. Callers check contains
     * first, because a missing marker makes indexOf return -1.
     */
    public final String textAfterMarker(String cmd, String marker) {
        return cmd.substring(cmd.indexOf(marker) + marker.length());
    }
}
