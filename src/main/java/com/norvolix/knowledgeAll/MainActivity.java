/*
 * Runs the main watch screen: a top navigation drawer that switches among five pages kept in one
 * container, a bottom action drawer of shortcuts, and a clock for ambient mode. onCreate posts a
 * startup runnable to the window. That runnable wires the drawers and pages and starts two worker
 * threads: one adds the pages, loads the background and sets theme colours; the other counts
 * launches, checks for notices, fetches the day's holiday caption and copies a server config into
 * the preferences. Page changes go through onItemSelected, which hides the current fragment and
 * shows the chosen one; the stem key moves the drawer forward. The shared preferences are the
 * state shared by both threads and MainFragment, which also reads backgroundFailed from this
 * activity.
 */
package com.norvolix.knowledgeAll;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.wearable.view.ProgressSpinner;
import android.text.Html;
import android.transition.Slide;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.wear.widget.SwipeDismissFrameLayout;
import androidx.wear.widget.drawer.WearableActionDrawerView;
import androidx.wear.widget.drawer.WearableNavigationDrawerView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import app.support.ControllerTask;
import app.support.HideViewTask;
import app.support.PalettePickThread;
import app.support.StartActivityTask;
import app.support.StringPair;
import translate.baidu.TranslateFragment;
import app.baike.HistoryFragment;
import app.news.NewsFragment;
import app.ui.helper.BackgroundImageLoader;
import app.ui.helper.BrowserLauncher;
import app.ui.helper.DeviceUtils;
import app.ui.helper.HttpUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norvolix.knowledgeAll.baike.BaikeSActivity;
import com.norvolix.knowledgeAll.bbs.Qaq;
import com.norvolix.knowledgeAll.hanyu.HanyuFragment;
import com.norvolix.knowledgeAll.translate.Dict;
import com.norvolix.knowledgeAll.utils.Bookmark;
import com.norvolix.knowledgeAll.utils.BrowserToolsLayout;
import com.norvolix.knowledgeAll.utils.Donate;
import com.norvolix.knowledgeAll.utils.Notification;
import com.norvolix.knowledgeAll.utils.RadioActivity;
import com.norvolix.knowledgeAll.utils.SyncNotification;
import com.norvolix.knowledgeAll.utils.VoiceInputActivity;

import org.jsoup.Jsoup;
import androidx.wear.ambient.AmbientModeSupport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the ambient callback provider and the drawer's selection listener, so page selections
 * reach the activity itself. Most fields are public and are written both from the main thread and
 * from the startup worker threads.
 */
public class MainActivity extends AppCompatActivity implements AmbientModeSupport.AmbientCallbackProvider, WearableNavigationDrawerView.OnItemSelectedListener {
    /**
     * Default shared preferences, read and written by the UI thread and both startup threads. They
     * hold flags such as photo_baidu, lastDate and holiday_name, plus the settings copied from the
     * server config.
     */
    public SharedPreferences preferences;
    /**
     * Index of the page now shown: 0 translate, 1 news, 2 history, 3 main, 4 hanyu. It starts at 3
     * and is compared in onItemSelected, so selecting the same page again does no fragment work.
     */
    public int selectedPosition;
    public WearableNavigationDrawerView topNavigationDrawer;
    public WearableActionDrawerView bottomActionDrawer;
    /**
     * Label and icon-name pairs built by loadNavigationItems. NavigationAdapter reads it by
     * position, so it must be filled before the adapter is set.
     */
    public ArrayList<StringPair> navigationItems;
    /**
     * The visible page. onItemSelected hides it before showing the next one, so after startup it
     * must always be one of the five added fragments.
     */
    public Fragment currentFragment;
    public ProgressBar progressBar;
    public FragmentManager fragmentManager;
    /**
     * Only the startup transaction that adds all five pages uses this field; each later page
     * switch opens its own transaction.
     */
    public FragmentTransaction fragmentTransaction;
    public MainFragment mainFragment;
    public TranslateFragment translateFragment;
    public HistoryFragment historyFragment;
    public HanyuFragment hanyuFragment;
    public NewsFragment newsFragment;
    /**
     * Receives the two theme colours. It is assigned only through setColorAlreadyListener and must
     * be set before the startup thread calls setColors on it.
     */
    public ColorListener colorAlreadyListener;
    /**
     * True when today's MMDD differs from the stored lastDate; this makes the data thread query
     * the holiday service again.
     */
    public boolean needsHolidayRefresh = false;
    public ConstraintLayout welcome;
    public TextView clockView;
    public Calendar calendar;
    /**
     * Month and day as four digits, so March 7 becomes 0307. onCreate replaces the initial value
     * with the current date.
     */
    public String date = "0000";
    public ImageView background;
    /**
     * Set when the background bitmap fails to load. MainFragment checks it two seconds after
     * building its view and falls back to a solid background.
     */
    public boolean backgroundFailed = false;
    /**
     * The ambient clock's one-minute timer. It is created on entering ambient mode and cancelled
     * on leaving it and in onDestroy.
     */
    public Timer clockTimer;
    /**
     * Replaced by a new Timer on every page selection; onDestroy cancels whichever one is stored
     * last.
     */
    public Timer navigationTimer;
    public Timer delayTimer;
    /**
     * Hidden until the notice check finds a status of 1 or 2.
     */
    public FloatingActionButton noticeAlert;

    /**
     * Maps a preference level onto window brightness in steps of 0.2, so level 3 gives 0.6 and
     * level 5 gives the full 1.0. onCreate skips level 0 and leaves the window brightness
     * untouched.
     */
    public static void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.screenBrightness = brightness * 0.2F;
        activity.getWindow().setAttributes(attributes);
    }

    /**
     * Returns a new AmbientCallback on every call. All of them share the activity's drawers, clock
     * view and clockTimer.
     */
    @Override
    public AmbientModeSupport.AmbientCallback getAmbientCallback() {
        return new AmbientCallback();
    }

    /**
     * Click handler for the bottom drawer's menu. It peeks the drawer first, then after 150 ms
     * starts the activity matching the item, with a scene transition. For an id not listed, the
     * intent carries no target class.
     */
    public void menu(MenuItem item) {
        MyApp.toast(this, "loading...");
        bottomActionDrawer.getController().peekDrawer();
        new Timer().schedule(new TimerTask() {
            @SuppressLint({"NonConstantResourceId"})
            @Override
            public void run() {
                // The Timer fires on its own thread, so starting the activity is moved back to the
                // UI thread.
                runOnUiThread(() -> {
                    Intent intent = new Intent();
                    switch (item.getItemId()) {
                        case R.id.menu_about:
                            intent.setClass(MainActivity.this, NewVersionActivity.class);
                            break;
                        case R.id.menu_browser:
                            intent.setClass(MainActivity.this, BrowserToolsLayout.class);
                            break;
                        case R.id.menu_radio:
                            intent.setClass(MainActivity.this, RadioActivity.class);
                            break;
                        case R.id.menu_dict:
                            intent.setClass(MainActivity.this, Dict.class);
                            break;
                        case R.id.menu_rainbow:
                            intent.setClass(MainActivity.this, Qaq.class);
                            break;
                    }
                    startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(MainActivity.this).toBundle());
                });
            }
        }, 150);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 731 is the request code onCreate uses to open NewVersionActivity on the first launch of
        // a version. Only the first such return ever shows the settings-help hint, because
        // user_first is then stored as false.
        if (requestCode == 731) {
            if (preferences.getBoolean("user_first", true)) {
                preferences.edit().putBoolean("user_first", false).apply();
                MyApp.toast(this, "更多 -> 设置-帮助");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both slides enter from and leave by the end edge; the return slide lasts 500 ms.
        getWindow().setEnterTransition(new Slide(Gravity.END));
        getWindow().setReturnTransition(new Slide(Gravity.END).setDuration(500));

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The always_on preference defaults to on, so the screen stays on unless the user turns it
        // off.
        if (preferences.getBoolean("always_on", true))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        MyApp.tellMe("in", this);

        //时间处理
        calendar = Calendar.getInstance();
        // The ambient clock reuses this calendar and resets its time on every tick.
        calendar.setTimeZone(TimeZone.getDefault());

        setContentView(R.layout.activity_nav_layout);
        noticeAlert = findViewById(R.id.notice_alert);
        clockView = findViewById(R.id.clock);
        String versionName = MyApp.getAppVersionName(this);
        // The first-run flag is keyed by version name, so NewVersionActivity opens once after each
        // new version; for version 2.3.5 the key is 2.3.5_first.
        if (preferences.getBoolean(versionName + "_first", true)) {
            preferences.edit().putBoolean(versionName + "_first", false).apply();
            startActivityForResult(new Intent(this, NewVersionActivity.class), 731);
        }
        //获取当前月日
        date = String.format(Locale.CHINA, "%02d%02d", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
        // The empty default means the very first launch always counts as a new day.
        if (!preferences.getString("lastDate", "").equals(date))
            needsHolidayRefresh = true;

        //以下主功能
        getWindow().getDecorView().post(new BackgroundLoader() {
            @Override
            public void run() {
                // When MyApp.init is false, an overlay asks the user to sign in; its callback does
                // nothing.
                if (!MyApp.init)
                    MyApp.ConfirmationOverlay(MainActivity.this,
                            "登录彩虹社区以获取应用全部功能", 1, () -> {
                            });
                //背景图片
                background = findViewById(R.id.background);
                //抽屉控件
                topNavigationDrawer = findViewById(R.id.top_navigation_drawer);
                bottomActionDrawer = findViewById(R.id.home_bottom);
                // Both drawers have just been found, so the top-drawer branch of
                // updateDrawerVisibility decides visibility here.
                updateDrawerVisibility();
                bottomActionDrawer.setIsAutoPeekEnabled(true);
                //为导航抽屉填充数据
                navigationItems = loadNavigationItems();
                // Page 3 is the main page. This matches the mainFragment that the startup
                // transaction shows and the drawer position set below.
                selectedPosition = 3;
                // A placeholder until the worker thread sets currentFragment to mainFragment after
                // the commit.
                currentFragment = new Fragment();
                mainFragment = new MainFragment();
                newsFragment = new NewsFragment();
                historyFragment = new HistoryFragment();
                translateFragment = new TranslateFragment();
                hanyuFragment = new HanyuFragment();

                //获取fragment
                fragmentManager = getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();

                // Worker thread that builds the page stack and the background. Visibility, text
                // and image changes inside it go through runOnUiThread or post.
                new ControllerHolder() {
                    @SuppressLint("ApplySharedPref")
                    @Override
                    public void run() {
                        //添加加载页面
                        super.run();
                        try {
                            // All five pages live in one container and only the main page starts
                            // visible. Later switches only toggle show and hide, so each page
                            // keeps its state.
                            fragmentTransaction.add(R.id.content_frame, mainFragment);
                            fragmentTransaction.add(R.id.content_frame, translateFragment);
                            fragmentTransaction.add(R.id.content_frame, newsFragment);
                            fragmentTransaction.add(R.id.content_frame, historyFragment);
                            fragmentTransaction.add(R.id.content_frame, hanyuFragment);
                            fragmentTransaction.show(mainFragment);
                            fragmentTransaction.hide(translateFragment);
                            fragmentTransaction.hide(newsFragment);
                            fragmentTransaction.hide(historyFragment);
                            fragmentTransaction.hide(hanyuFragment);
                            fragmentTransaction.commit();
                        } catch (IllegalStateException e) {
                            Looper.prepare();
                            MyApp.toast(MainActivity.this, "正在退出...");
                            MainActivity.this.finish();
                            Looper.loop();
                        }
                        // Set after the commit so that the first page switch hides the main page.
                        currentFragment = mainFragment;
                        welcome = findViewById(R.id.welcome);
                        SwipeDismissFrameLayout mSwipeDismissFrameLayout = findViewById(R.id.nav_swipe);
                        // Swiping the whole layout away closes the activity. Starting a swipe
                        // shuts both drawers, and cancelling it peeks the bottom drawer back into
                        // view.
                        mSwipeDismissFrameLayout.addCallback(new SwipeDismissFrameLayout.Callback() {
                            @Override
                            public void onDismissed(SwipeDismissFrameLayout layout) {
                                super.onDismissed(layout);//结束前进行隐藏
                                layout.setVisibility(View.GONE);
                                finishAfterTransition();
                            }

                            @Override
                            public void onSwipeCanceled(SwipeDismissFrameLayout layout) {
                                super.onSwipeCanceled(layout);
                                bottomActionDrawer.getController().peekDrawer();
                            }

                            @Override
                            public void onSwipeStarted(SwipeDismissFrameLayout layout) {
                                super.onSwipeStarted(layout);
                                topNavigationDrawer.getController().closeDrawer();
                                bottomActionDrawer.getController().closeDrawer();
                            }
                        });
                        // Removes the welcome splash and paints the window black once the pages
                        // are in place. After one second, ControllerTask is handed this thread.
                        runOnUiThread(() -> {
                            //回到主线程中对应用进行提示
                            getWindow().getDecorView().setBackgroundColor(getColor(R.color.black));
                            welcome.setVisibility(View.GONE);
                            bottomActionDrawer.setTitle("快捷功能");
                            topNavigationDrawer.getController().peekDrawer();
                            new Timer().schedule(new ControllerTask(this), 1000);
                        });

                        //颜色获取线程操作
                        boolean photoBaidu = preferences.getBoolean("photo_baidu", true);
                        MyApp.setColorListener(MainActivity.this);
                        //应用主题设计
                        if (photoBaidu) {
                            progressBar = findViewById(R.id.pb_bg);
                            progressBar.post(() -> progressBar.setVisibility(View.VISIBLE));
                            // loadBackground runs on this worker thread; a null bitmap takes the
                            // failure branch below.
                            BackgroundImageLoader bgLoader = new BackgroundImageLoader(MainActivity.this);
                            Bitmap bitmap = bgLoader.loadBackground();
                            if (bitmap != null) {
                                runOnUiThread(() -> {
                                    //动画
                                    background.setAlpha(0.5f);
                                    ViewPropertyAnimatorCompat animator = ViewCompat.animate(background);
                                    animator.alpha(1f);
                                    animator.setDuration(3000);
                                    animator.start();
                                    //设置背景
                                    background.setImageBitmap(bitmap);
                                    background.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    // With dependOnBg on, the last picked colours stored as color1
                                    // and color2 are applied at once, falling back to MyApp's
                                    // muted and vibrant colours. PalettePickThread then works on
                                    // the new bitmap.
                                    if (preferences.getBoolean("dependOnBg", true)) {
                                        //背景根据图片属性取色
                                        colorAlreadyListener.setColors(
                                                preferences.getInt("color1", MyApp.mutedColor),
                                                preferences.getInt("color2", MyApp.vibrantColor));
                                        // Both drawers take MyApp.mutedColor as it stands at this
                                        // moment.
                                        topNavigationDrawer.setBackgroundColor(MyApp.mutedColor);
                                        bottomActionDrawer.setBackgroundColor(MyApp.mutedColor);
                                        bottomActionDrawer.getController().peekDrawer();
                                        PalettePickThread palettePickThread = new PalettePickThread(this, bitmap);
                                        palettePickThread.start();
                                    } else {
                                        colorAlreadyListener.setColors(
                                                getColor(R.color.default_dark),
                                                getColor(R.color.default_light));
                                        bottomActionDrawer.getController().peekDrawer();
                                    }
                                    progressBar.setVisibility(View.GONE);
                                });
                            } else {
                                // On failure the background turns solid blue and backgroundFailed
                                // is set; MainFragment reads that flag to give its page an opaque
                                // background.
                                runOnUiThread(() -> {
                                    progressBar.setVisibility(View.GONE);
                                    background.setBackgroundColor(getColor(R.color.blue_a400));
                                    backgroundFailed = true;
                                    bottomActionDrawer.getController().peekDrawer();
                                    MyApp.toast(MainActivity.this, "背景图片加载异常");
                                });
                            }

                        } else {
                            colorAlreadyListener.setColors(
                                    getColor(R.color.default_dark),
                                    getColor(R.color.default_light));
                            bottomActionDrawer.getController().peekDrawer();
                        }
                    }
                }.start();

                // Runs on the main thread while the worker above is still loading. The adapter
                // needs navigationItems, which was filled earlier in this runnable.
                topNavigationDrawer.setAdapter(new NavigationAdapter(MainActivity.this));
                // Item 3 is selected before the listener is added, so this first selection never
                // reaches onItemSelected.
                topNavigationDrawer.setCurrentItem(3, false);
                topNavigationDrawer.addOnItemSelectedListener(MainActivity.this);
                // light_app is stored as a string. A value of 0 leaves brightness alone, and a
                // non-number throws NumberFormatException here.
                int brightness = Integer.parseInt(preferences.getString("light_app", "0"));
                if (brightness != 0) {
                    MainActivity.setBrightness(MainActivity.this, brightness);
                }
                //数据缓冲
                new Thread() {
                    @SuppressLint({"CommitPrefEdits", "ApplySharedPref"})
                    @Override
                    public void run() {
                        SharedPreferences.Editor edit = preferences.edit();
                        // Counts launches. The donation page opens on every 40th launch up to the
                        // 1000th, so at 40, 80 and so on to 1000, 25 times in all.
                        int next = preferences.getInt("alert_donate", 0) + 1;
                        edit.putInt("alert_donate", next).apply();
                        if (next <= 1000 && next % 40 == 0) {
                            Intent intent = new Intent(MainActivity.this, Donate.class);
                            intent.putExtra("nav", true);
                            startActivity(intent);
                        }
                        //查询收集器信息
                        try {
                            SyncNotification syncNotification = new SyncNotification(MainActivity.this);
                            int[] status = syncNotification.fetchStatus();
                            // A first status value of 1 or 2 reveals the notice button. Clicking
                            // it opens Notification with the fetched SyncNotification and hides
                            // the button again. An IOException just leaves the button hidden.
                            if (status[0] == 1 || status[0] == 2) {
                                //存在收集器信息
                                new Handler(getMainLooper()).post(() -> {
                                    noticeAlert.setVisibility(View.VISIBLE);
                                    noticeAlert.setOnClickListener(v -> {
                                        Intent intent = new Intent(MainActivity.this, Notification.class);
                                        intent.putExtra("n", syncNotification);
                                        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(MainActivity.this).toBundle());
                                        noticeAlert.setVisibility(View.GONE);
                                    });
                                });

                            }

                        } catch (IOException ignored) {
                        }
                        //放假查询
                        try {
                            // default_daily supplies the fallback caption. The text A GOOD DAY! is
                            // also what marks "no holiday" in the click check below.
                            String caption = preferences.getString("default_daily", "A GOOD DAY!");
                            String url = caption;
                            // Only a new day triggers the holiday query. A reply of the text null
                            // means no special day: the default caption is kept and stored. A
                            // missing reply shows the no-network caption and stores nothing, so
                            // the next launch queries again.
                            if (needsHolidayRefresh) {//日期变化后重新查询
                                String holidayInfo = HttpUtils.request("https://api.example/app/query/holiday/?d=" + date, null, null);
                                if (holidayInfo != null) {
                                    if (!holidayInfo.equals("null")) {
                                        com.alibaba.fastjson.JSONObject holiday = com.alibaba.fastjson.JSON.parseObject(holidayInfo);
                                        caption = holiday.getString("Name");
                                        url = holiday.getString("Url");
                                        // Without a Url field, the holiday name itself becomes the
                                        // search term.
                                        if (url == null)
                                            url = caption;
                                    }
                                    //完成查询后存储信息
                                    preferences.edit().putString("holiday_name", caption)
                                            .putString("holiday_url", url)
                                            .putString("lastDate", date).apply();
                                } else {
                                    caption = "无网络";
                                }
                            } else {
                                // Same day: the stored caption and link are reused, each falling
                                // back to the default caption.
                                caption = preferences.getString("holiday_name", caption);
                                url = preferences.getString("holiday_url", caption);
                            }
                            final String finalHolidayInfo = caption;
                            String finalUrl = url;
                            runOnUiThread(() -> {
                                //放假状况显示
                                TextView holidayInfo = findViewById(R.id.holiday_p);
                                // findViewById gives null when holiday_p is not in the current
                                // layout, and then nothing is shown.
                                if (holidayInfo != null) {
                                    // Only a real holiday caption becomes clickable; the default
                                    // text and the no-network text do not.
                                    holidayInfo.setText(finalHolidayInfo);
                                    //判断是否有特殊事件
                                    if (!finalHolidayInfo.equals("A GOOD DAY!") && !finalHolidayInfo.equals("无网络")) {
                                        //有，则可查询搜索
                                        holidayInfo.setOnClickListener(v -> {
                                            //判断url是否为网址
                                            if (!finalUrl.startsWith("http")) {//非网址
                                                // A link not starting with http is treated as a
                                                // search term for BaikeSActivity, and an empty one
                                                // opens nothing. An http link goes to
                                                // BrowserLauncher instead.
                                                Intent intent = new Intent(MainActivity.this, BaikeSActivity.class);
                                                if (!finalUrl.equals("")) {
                                                    intent.putExtra("query", finalUrl);
                                                    runOnUiThread(() -> startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(MainActivity.this).toBundle()));
                                                }
                                            } else {
                                                new BrowserLauncher(finalUrl, MainActivity.this);
                                            }
                                        });
                                    }
                                }

                            });
                            com.alibaba.fastjson.JSONObject info = null;
                            long now = System.currentTimeMillis();
                            // Milliseconds since the last recorded sync. With the default of 0,
                            // the first launch is far past both thresholds below.
                            long elapsed = now - preferences.getLong("last_sync", 0);
                            //距离上次同步时间是否大于五个小时或者已邀请
                            if (elapsed > 18000000 || preferences.getBoolean("invite", false)) {
                                //进行服务器数据同步
                                info = com.alibaba.fastjson.JSON.parseObject(HttpUtils.request("https://api.example/app/query/config.json", null, null));
                                // 18000000 ms is five hours; the config is fetched after that gap,
                                // or whenever invite is set. The new last_sync is only staged on
                                // the shared editor and is written by the apply in the membership
                                // check below.
                                edit.putLong("last_sync", now);
                            }

                            // 1800000 ms is thirty minutes. After that gap the server is asked
                            // about this device's id: the die flag is set when field b is anything
                            // but 0, and bbs_id_registed records whether exist equals true.
                            if (elapsed > 1800000) {
                                org.jsoup.Connection consumer = Jsoup.connect("https://api.example/app/query/?type=isExist&id=" + MyApp.getId(MainActivity.this));
                                consumer.ignoreContentType(true);
                                String isExist = consumer.execute().body();
                                com.alibaba.fastjson.JSONObject isEx = com.alibaba.fastjson.JSON.parseObject(isExist);
                                String b = isEx.getString("b");
                                if (!b.equals("0"))
                                    edit.putBoolean("die", true);
                                edit.putBoolean("bbs_id_registed", isEx.getString("exist").equals("true")).apply();
                            }
                            // info stays null unless the config fetch ran, so the settings below
                            // are applied at most once per five hours unless invite is set.
                            if (info != null) {
                                String photo = info.getString("photo");
                                //服务器上的最新版本号
                                String newVersion = info.getString("version");
                                String newUID = info.getString("UID");
                                //获取清数据口令
                                String clear = info.getString("clear");
                                String transparent = info.getString("transparent");//背景透明控制
                                String all_right = info.getString("all_right");//应用权限控制
                                String translate = info.getString("translate");//翻译权限控制
                                String daily = info.getString("Daily");
                                String upload = info.getString("upload");
                                String exec = info.getString("exec");
                                // getBooleanValue gives false for a missing key, so bbs_open is
                                // stored as false when the config lacks it.
                                boolean sExec = info.getBooleanValue("sExec");
                                boolean bbsOpen = info.getBooleanValue("bbs_open");
                                MyApp.printLog(0, "bbs" + bbsOpen);
                                preferences.edit().putBoolean("bbs_open", bbsOpen).apply();

                                //按服务器配置延迟打开链接
                                if (exec != null && sExec) {
                                    // When the config carries exec and sExec is true, the exec
                                    // address is opened with ACTION_VIEW five seconds later, from
                                    // the timer thread.
                                    new Timer().schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            Uri uri = Uri.parse(exec);
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_VIEW);
                                            intent.setData(uri);
                                            startActivity(intent);
                                        }
                                    }, 5000);
                                }
                                if (daily != null) {
                                    preferences.edit().putString("daily", daily).apply();
                                }
                                if (photo != null)
                                    preferences.edit().putString("background", photo).apply();

                                // Any transparent value other than the text false turns
                                // transparent_baidu on; MainFragment reads it when building its
                                // view.
                                if (transparent != null) {
                                    if (transparent.equals("false"))
                                        preferences.edit().putBoolean("transparent_baidu", false).apply();
                                    else
                                        preferences.edit().putBoolean("transparent_baidu", true).apply();
                                }
                                // upload equal to true turns the upload flag on; the raw text is
                                // also kept under exception.
                                if (upload != null)
                                    preferences.edit().putBoolean("upload", upload.equals("true"))
                                            .putString("exception", upload).apply();
                                // all_right equal to deny shows a notice and finishes the
                                // activity. Otherwise, translate equal to deny turns is_translate
                                // off and any other value turns it on. Without all_right, both are
                                // left as stored.
                                if (all_right != null) {
                                    if (all_right.equals("deny")) {
                                        MyApp.toast(MainActivity.this, "您的应用已下线，请联系开发者", true);
                                        finish();
                                    } else if ("deny".equals(translate))
                                        preferences.edit().putBoolean("is_translate", false).apply();
                                    else
                                        preferences.edit().putBoolean("is_translate", true).apply();
                                }
                                if (newVersion != null) {
                                    // latest_vn starts at -2, so the first parsed version always
                                    // counts as new.
                                    int lastVersionCode = preferences.getInt("latest_vn", -2);
                                    try {
                                        // A version equal to the stored one ends the whole thread
                                        // at the return. So the UID and clear steps below run only
                                        // when the server version changed or failed to parse.
                                        int newVersionCode = Integer.parseInt(newVersion);
                                        preferences.edit().putInt("latest_vn", newVersionCode).apply();
                                        //版本号未变化时结束本次同步
                                        if (lastVersionCode == newVersionCode)
                                            return;
                                        // Reads the version name as single digits at positions 0,
                                        // 2 and 4, so 2.3.5 becomes 235. A server code of 240
                                        // would then show the new-version notice.
                                        int nowCode = Integer.parseInt(versionName.substring(0, 1)) * 100 +
                                                Integer.parseInt(versionName.substring(2, 3)) * 10 +
                                                Integer.parseInt(versionName.substring(4, 5));
                                        if (newVersionCode > nowCode)
                                            MyApp.toast(MainActivity.this, "应用已有新版可用！版本号：" + newVersionCode, true);
                                    } catch (NumberFormatException ignored) {
                                    }
                                }
                                // A changed UID is stored and announced; a null UID is ignored.
                                if ((newUID != null) && (!newUID.equals(preferences.getString("UID", null)))) {
                                    preferences.edit().putString("UID", newUID).apply();
                                    MyApp.toast(MainActivity.this, "数据已更新！");
                                }
                                //获取清数据口令
                                if (clear != null) {
                                    // clear equal to true deletes the preferences file named after
                                    // the package plus _preferences, which is the file
                                    // PreferenceManager.getDefaultSharedPreferences uses.
                                    if (clear.equals("true")) {
                                        //执行清空数据操作
                                        MainActivity.this.getApplicationContext().deleteSharedPreferences(getPackageName() + "_preferences");
                                        MyApp.toast(MainActivity.this, "数据已重置！");
                                    }
                                }
                            }//联网的请求数据结束
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        super.run();
                    }
                }.start();
            }
        });
        // Attaching ambient support makes the framework call getAmbientCallback for enter and exit
        // events.
        AmbientModeSupport.attach(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels each timer that was started here; MainFragment cancels its own pulse timer.
        MyApp.tellMe("out", this);
        if (clockTimer != null) clockTimer.cancel();
        if (navigationTimer != null) navigationTimer.cancel();
        if (delayTimer != null) delayTimer.cancel();
    }

    @Override
    public void onItemSelected(int position) {
        // The drawer work runs 800 ms after the selection. Off the main page, the bottom drawer is
        // closed, locked and after 300 ms handed to HideViewTask. On page 3 it is unlocked, shown
        // and peeked.
        navigationTimer = new Timer();
        navigationTimer.schedule(new HideHolder() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    topNavigationDrawer.getController().closeDrawer();
                    if (position != 3) {
                        bottomActionDrawer.getController().closeDrawer();
                        bottomActionDrawer.setIsLocked(true);
                        delayTimer = new Timer();
                        delayTimer.schedule(new HideViewTask(this), 300);
                    } else {
                        //设置打开时的抽屉
                        bottomActionDrawer.setIsLocked(false);
                        bottomActionDrawer.setVisibility(View.VISIBLE);
                        bottomActionDrawer.getController().peekDrawer();
                    }
                });
            }
        }, 800);
        // Each case hides the current page and shows the chosen one in a fresh transaction, then
        // records it. An index outside 0 to 4 changes selectedPosition but no page.
        if (selectedPosition != position) {
            selectedPosition = position;
            FragmentTransaction transaction;
            switch (position) {
                case 0:
                    transaction = fragmentManager.beginTransaction();
                    transaction.show(translateFragment);
                    transaction.hide(currentFragment);
                    transaction.commit();
                    currentFragment = translateFragment;
                    break;
                case 1:
                    transaction = fragmentManager.beginTransaction();
                    transaction.hide(currentFragment);
                    transaction.show(newsFragment);
                    transaction.commit();
                    currentFragment = newsFragment;
                    break;
                case 2:
                    transaction = fragmentManager.beginTransaction();
                    transaction.hide(currentFragment);
                    transaction.show(historyFragment);
                    transaction.commit();
                    currentFragment = historyFragment;
                    break;
                case 3:
                    transaction = fragmentManager.beginTransaction();
                    transaction.hide(currentFragment);
                    transaction.show(mainFragment);
                    transaction.commit();
                    currentFragment = mainFragment;
                    break;
                case 4:
                    transaction = fragmentManager.beginTransaction();
                    transaction.hide(currentFragment);
                    transaction.show(hanyuFragment);
                    transaction.commit();
                    currentFragment = hanyuFragment;
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //表冠按键切换导航页
        if (event.getRepeatCount() == 0) {
            // Only the first press of a stem key acts; repeats fall through to the default
            // handling. Stem 1 closes both drawers and moves the top drawer to the next page,
            // wrapping from 4 back to 0. Stems 2 and 3 are consumed with no action.
            switch (keyCode) {
                case KeyEvent.KEYCODE_STEM_1:
                    topNavigationDrawer.getController().closeDrawer();
                    bottomActionDrawer.getController().closeDrawer();
                    if (selectedPosition < 4)
                        topNavigationDrawer.setCurrentItem(selectedPosition + 1, false);
                    else
                        topNavigationDrawer.setCurrentItem(0, false);
                    return true;
                case KeyEvent.KEYCODE_STEM_2:
                    return true;
                case KeyEvent.KEYCODE_STEM_3:
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecks the network on every resume, so the drawers follow connectivity changes made
        // while the activity was away.
        updateDrawerVisibility();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Emptying the bundle after super means no fragment state comes back on recreation, so
        // onCreate always adds the five pages afresh to an empty container.
        outState.clear();
    }

    public void setColorAlreadyListener(ColorListener listener) {
        this.colorAlreadyListener = listener;
    }

    // 根据网络状态切换抽屉的显示
    public final void updateDrawerVisibility() {
        // Handles one drawer per call: the top drawer when it exists, otherwise the bottom one.
        // With no network the top drawer is removed from the layout, while the bottom drawer is
        // locked and made invisible.
        if (topNavigationDrawer != null) {
            if (!MyApp.UpdateNetworkConnected(this))
                topNavigationDrawer.setVisibility(View.GONE);
            else
                topNavigationDrawer.setVisibility(View.VISIBLE);
        } else if (bottomActionDrawer != null) {
            if (!MyApp.UpdateNetworkConnected(this)) {
                bottomActionDrawer.setIsLocked(true);
                bottomActionDrawer.setVisibility(View.INVISIBLE);
            } else
                bottomActionDrawer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * R.array.item lists the names of other array resources. Each is looked up by name and must
     * hold the label first and the drawable name second. An unknown name resolves to id 0, and
     * getStringArray then throws.
     */
    public final ArrayList<StringPair> loadNavigationItems() {
        ArrayList<StringPair> items = new ArrayList<>();
        String[] itemNames = getResources().getStringArray(R.array.item);
        for (String itemName : itemNames) {
            int id = getResources().getIdentifier(itemName, "array", getPackageName());
            String[] item = getResources().getStringArray(id);
            items.add(new StringPair(item[0], item[1]));
        }
        return items;
    }

    /**
     * Takes the dark colour first and the light colour second, as every call in onCreate passes
     * them.
     */
    public interface ColorListener {
        void setColors(int color1, int color2);
    }

    /**
     * Static access to the drawers; each is null until the startup runnable has found it.
     */
    public static WearableNavigationDrawerView getTopNavigationDrawer(MainActivity activity) {
        return activity.topNavigationDrawer;
    }

    public static WearableActionDrawerView getBottomActionDrawer(MainActivity activity) {
        return activity.bottomActionDrawer;
    }

    /** The startup work onCreate posts; its worker thread (the pages, the background) is a ControllerHolder. */
    public abstract class BackgroundLoader implements Runnable {
        /**
         * The enclosing activity, reachable from the nested thread and the anonymous subclasses.
         */
        public final MainActivity activity = MainActivity.this;

        public class ControllerHolder extends Thread {
            public final BackgroundLoader parent = BackgroundLoader.this;
        }
    }

    /** The delayed drawer work of onItemSelected. */
    public abstract class HideHolder extends TimerTask {
        public final MainActivity activity = MainActivity.this;
    }

    /**
     * Serves the top drawer from navigationItems by position. It resolves icon names with the
     * activity's resources and loads them through the given context.
     */
    public final class NavigationAdapter extends WearableNavigationDrawerView.WearableNavigationDrawerAdapter {
        public final Context context;

        public NavigationAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return navigationItems.size();
        }

        @Override
        public Drawable getItemDrawable(int id) {
            String icon = navigationItems.get(id).getSecond();
            // The second string of a pair is a drawable name; an unknown name yields id 0.
            int resId = getResources().getIdentifier(icon, "drawable", getPackageName());

            return androidx.core.content.ContextCompat.getDrawable(context, resId);
        }

        @Override
        public String getItemText(int id) {
            return navigationItems.get(id).getFirst();
        }

    }

    /**
     * The main page: a search box with voice input, shortcut icons and a pulsing spinner. One
     * intent to SearchActivity is created in onActivityCreated and reused for every query.
     */
    public static class MainFragment extends Fragment {
        public Context context;
        public SharedPreferences preferences;
        /**
         * Position of the form before the expand animation; it is restored when a 900 result comes
         * back.
         */
        public float pivotX = 1f;
        public float pivotY = 1f;
        public Intent intent;
        public EditText textContent;
        public ImageView img_forceText;
        public FrameLayout formFrameLayout;
        /**
         * True while the search box lacks focus; the tick button then starts voice input instead
         * of a search.
         */
        public boolean voiceMode = true;
        public ImageView noInternetImage;
        public FloatingActionButton fabAI;
        public Timer pulseTimer = new Timer(); // the spinner's pulse, stopped with the page

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Created here, after onCreateView has wired the listeners that use it. putExtra
            // overwrites the previous query each time.
            intent = new Intent(getActivity(), SearchActivity.class);
        }

        /**
         * Passes the current text to VoiceInputActivity under request code 10; the recognised text
         * comes back in onActivityResult.
         */
        public final void displaySpeechRecognizer() {
            Intent intent = new Intent(context, VoiceInputActivity.class);
            intent.putExtra("text", textContent.getText().toString());
            startActivityForResult(intent, 10, ActivityOptions.makeSceneTransitionAnimation(getActivity()).toBundle());
        }

        /**
         * Empty queries are ignored. The search starts from the host activity with request code
         * 11, so the result goes to the activity, not to this fragment.
         */
        public final void startSearch(String query) {
            if (!query.equals("")) {
                intent.putExtra("query", query);
                requireActivity().startActivityForResult(intent, 11);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // A voice result fills the box, drops focus so the button returns to voice mode, and
            // searches at once. A 900 result, whatever its result code, runs the fabAI expansion
            // in reverse, back to the saved position, full size and full opacity.
            if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
                // retrieve the text
                String result = data.getStringExtra("text");
                if (result != null) {
                    textContent.setText(result);
                    textContent.clearFocus();
                    startSearch(result);//在发送intent前进行调用查询动作
                } else
                    MyApp.toast(getContext(), "语音识别失败！");
            } else if (requestCode == 900) {
                ((Activity) context).runOnUiThread(() -> {
                    ViewPropertyAnimatorCompat animator = ViewCompat.animate(formFrameLayout);
                    animator.x(pivotX);
                    animator.y(pivotY);
                    animator.scaleX(1.0f);
                    animator.scaleY(1.0f);
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.setDuration(300);
                    animator.alpha(1.0f);
                    animator.start();
                });
            }
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // context is the host activity; other code here casts it to Activity and to
            // MainActivity.
            this.context = context;
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables"})
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View layout = inflater.inflate(R.layout.fragment_main, container, false);
            //获取控件
            img_forceText = layout.findViewById(R.id.force_text);
            formFrameLayout = layout.findViewById(R.id.ai_container);
            ImageView settingImage = layout.findViewById(R.id.fab_settings);
            ImageView imgBookmark = layout.findViewById(R.id.fab_bookmark);
            ImageView imgDict = layout.findViewById(R.id.fab_dict);
            LinearLayout linearLayout = layout.findViewById(R.id.main_entrance);
            ConstraintLayout conHome = layout.findViewById(R.id.con_home);
            ProgressSpinner progressBar = layout.findViewById(R.id.progressBar13);
            //获取点击观察元素
            fabAI = layout.findViewById(R.id.ai);
            textContent = layout.findViewById(R.id.baidu_search);
            //网络控件
            noInternetImage = layout.findViewById(R.id.img_noInternet);
            //监听器
            MyApp.setOnConnectListener(() -> {
                MyApp.printLog(0, "connect");
                ((Activity) context).runOnUiThread(() -> noInternetImage.setVisibility(View.GONE));
            });
            //监听器
            MyApp.setOnDisconnectListener(() -> {
                MyApp.printLog(0, "disconnect");
                ((Activity) context).runOnUiThread(() -> noInternetImage.setVisibility(View.VISIBLE));
            });
            // Sets the starting state from MyApp.isNetworkConnected before any callback arrives.
            noInternetImage.setVisibility(MyApp.isNetworkConnected ? View.GONE : View.VISIBLE);
            // Two tasks share one timer, both with a one-second period and offset by 500 ms. One
            // grows the spinner to 1.3 and the other shrinks it to 0.8, so it pulses once a second
            // until onDestroy cancels pulseTimer.
            pulseTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    ((Activity) context).runOnUiThread(() -> {
                        ViewPropertyAnimatorCompat animator = ViewCompat.animate(progressBar);
                        animator.scaleY(1.3f);
                        animator.scaleX(1.3f);
                        animator.setDuration(500);
                        animator.setInterpolator(new AccelerateDecelerateInterpolator());
                        animator.start();
                    });
                }
            }, 0, 1000); // 计时器加载，保证第一次执行
            pulseTimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    ((Activity) context).runOnUiThread(() -> {
                        ViewPropertyAnimatorCompat animator = ViewCompat.animate(progressBar);
                        animator.scaleY(0.8f);
                        animator.scaleX(0.8f);
                        animator.setDuration(500);
                        animator.setInterpolator(new AccelerateDecelerateInterpolator());
                        animator.start();
                    });
                }
            }, 500, 1000);

            // Grows the form towards the screen centre while fading it out. With a 400-wide screen
            // and pivotX of 100, the target x is 200 - 50 = 150, and a 200-wide form scales by 2.
            // StartActivityTask runs after 200 ms, before the 300 ms animation ends.
            fabAI.setOnClickListener(view -> {
                int width = DeviceUtils.getScreenWidth(context);
                int height = DeviceUtils.getScreenHeight(context);
                pivotX = formFrameLayout.getX();
                pivotY = formFrameLayout.getY();
                ViewPropertyAnimatorCompat animator = ViewCompat.animate(formFrameLayout);
                animator.x((float) width / 2 - (pivotX / 2));
                animator.y((float) height / 2 - (pivotY / 2));
                animator.scaleX((float) width / formFrameLayout.getWidth());
                animator.scaleY((float) height / formFrameLayout.getHeight());
                animator.alpha(0f);
                animator.setDuration(300);
                animator.start();
                new Timer().schedule(new StartActivityTask(this), 200);
            });
            linearLayout.setOnClickListener(v -> {
                Intent intent = new Intent(context, Qaq.class);
                startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(getActivity()).toBundle());
            });
            // Only with the downloaded background on and transparent_baidu on does the page become
            // transparent, letting the background show through.
            if (preferences.getBoolean("photo_baidu", true))
                if (preferences.getBoolean("transparent_baidu", true)) {
                    conHome.setBackground(context.getDrawable(R.color.transparent));
                }
            // Two seconds later, if the host's background load failed, the page gets an opaque
            // background colour. This assumes the host is MainActivity.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    if (((MainActivity) context).backgroundFailed)
                        conHome.post(() -> conHome.setBackgroundColor(context.getColor(R.color.background)));
                }
            }, 2000);//计时器延迟

            // After these toggles the tick button and search box are visible and the forced-text
            // image is gone.
            FloatingActionButton fabTick = layout.findViewById(R.id.baidu_tick);
            fabTick.setVisibility(View.GONE);
            textContent.setVisibility(View.GONE);
            fabTick.setVisibility(View.VISIBLE);
            img_forceText.setVisibility(View.GONE);
            textContent.setVisibility(View.VISIBLE);

            imgDict.setOnClickListener(v -> {
                Intent intent = new Intent(context, Dict.class);
                startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(getActivity()).toBundle());
            });
            settingImage.setOnClickListener(v -> {
                Intent intent = new Intent(context, SettingsActivity.class);
                startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(getActivity()).toBundle());
            });
            imgBookmark.setOnClickListener(v -> {
                Intent intent = new Intent(context, Bookmark.class);
                startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(getActivity()).toBundle());
            });

            // Focus sets the tick button's role: while typing it shows the tick for search, and
            // leaving the box restores the microphone for voice input.
            textContent.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    voiceMode = false;
                    fabTick.setImageResource(R.drawable.ic_tick);
                } else {
                    voiceMode = true;
                    fabTick.setImageResource(R.drawable.ic_microphone);
                }
            });
            // Enter with text starts the search from the host with request code 11, then hides the
            // keyboard. If getCurrentFocus returns null, requireNonNull throws.
            textContent.setOnEditorActionListener((v, actionId, event) -> {
                if (!textContent.getText().toString().equals("")) {
                    // User pressed Enter and there's text, process the query.
                    intent.putExtra("query", textContent.getText().toString());
                    requireActivity().startActivityForResult(intent, 11, ActivityOptions.makeSceneTransitionAnimation(getActivity()).toBundle());
                }
                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null)
                    return inputMethodManager.hideSoftInputFromWindow(Objects.requireNonNull(requireActivity().getCurrentFocus()).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            });
            // In voice mode it opens speech input. Otherwise a non-empty box starts a search, and
            // an empty box just drops focus, which returns the button to voice mode.
            fabTick.setOnClickListener(v -> {
                if (voiceMode) {
                    displaySpeechRecognizer();
                } else if (!textContent.getText().toString().equals("")) {
                    //发送搜索请求
                    startSearch(textContent.getText().toString());
                } else {
                    textContent.clearFocus();
                }
            });
            return layout;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Stops both pulse tasks together with the page.
            pulseTimer.cancel();
        }
    }

    /**
     * Entering ambient mode closes and locks the drawers and shows a clock that updates every
     * minute; leaving reverses this.
     */
    public class AmbientCallback extends AmbientModeSupport.AmbientCallback {
        @Override
        public void onEnterAmbient(Bundle ambientDetails) {
            super.onEnterAmbient(ambientDetails);
            if (bottomActionDrawer != null) {
                bottomActionDrawer.getController().closeDrawer();
                bottomActionDrawer.setIsLocked(true);
                bottomActionDrawer.setVisibility(View.GONE);
            }
            if (topNavigationDrawer != null) {
                topNavigationDrawer.getController().closeDrawer();
                topNavigationDrawer.setIsLocked(true);
            }
            if (clockView != null) {
                clockView.setVisibility(View.VISIBLE);
                clockTimer = new Timer();
                // Runs at once and then every 60 seconds on the timer thread; the text itself is
                // set on the UI thread.
                clockTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        calendar.setTimeInMillis(System.currentTimeMillis());
                        // The clock is HTML: hours and minutes as a heading with the date below,
                        // for example 09:05 over -0307-. date is the MMDD fixed in onCreate.
                        String clock = String.format(Locale.CHINA, "<h1>%02d:%02d</h1><h2>-" + date + "-</h2>", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                        runOnUiThread(() -> clockView.setText(Html.fromHtml(clock, Html.FROM_HTML_MODE_LEGACY)));
                    }
                }, 0, 60000);
            }
        }

        @Override
        public void onExitAmbient() {
            super.onExitAmbient();
            clockView.setVisibility(View.GONE);
            // clear resets the calendar's fields; the next ambient tick sets the time again.
            calendar.clear();
            if (bottomActionDrawer != null) {
                bottomActionDrawer.setVisibility(View.VISIBLE);
                bottomActionDrawer.setIsLocked(false);
                bottomActionDrawer.getController().peekDrawer();
            }
            if (topNavigationDrawer != null) {
                topNavigationDrawer.setIsLocked(false);
            }
            // Relies on onEnterAmbient having created clockTimer, which happens only when
            // clockView was found.
            clockTimer.cancel();
        }
    }
}
