/*
 * Hosts a Wear OS screen whose top navigation drawer switches among five fragments (search,
 * translate, news, history, hanyu) by showing one and hiding the rest. onCreate defers most of its
 * setup to a post on the decor view, which builds the fragments, loads drawer items from
 * string-array resources and wires the drawer. That setup then starts two worker threads: one adds
 * the fragments and loads a background bitmap, the other fetches a remote HTML configuration page
 * and copies its values into the default SharedPreferences. SearchFragment reads those same
 * preferences, and onResume reads them again for brightness and colours. Search results come back
 * through onActivityResult with request code 11 and go to the registered TranslateListener.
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
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.transition.Explode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.wear.widget.drawer.WearableNavigationDrawerView;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.support.StringPair;
import app.baike.HistoryFragment;
import app.news.NewsFragment;
import translate.baidu.TranslateFragment;
import app.ui.helper.BackgroundImageLoader;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norvolix.knowledgeAll.hanyu.HanyuFragment;
import com.norvolix.knowledgeAll.utils.Bookmark;
import com.norvolix.knowledgeAll.utils.Donate;
import com.norvolix.knowledgeAll.utils.Holiday;
import com.norvolix.knowledgeAll.utils.Notification;
import com.norvolix.knowledgeAll.utils.SyncNotification;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own drawer item listener and supplies the ambient callback. Most public
 * fields are filled inside the deferred setup in onCreate, so they hold null until that posted
 * runnable has run.
 */
public class NavActivity extends AppCompatActivity
        implements androidx.wear.ambient.AmbientModeSupport.AmbientCallbackProvider, WearableNavigationDrawerView.OnItemSelectedListener {
    public WearableNavigationDrawerView drawer;
    /**
     * Drawer position of the visible fragment. It starts at 3 (search), onItemSelected compares
     * against it, and the first stem button steps it forward.
     */
    public int  selectedIndex;
    public FragmentManager fragmentManager;
    /**
     * Holds only the initial transaction built in onCreate; each drawer switch opens a fresh
     * transaction from fragmentManager.
     */
    public FragmentTransaction fragmentTransaction;
    public HistoryFragment historyFragment;
    public SearchFragment searchFragment;
    public NewsFragment newsFragment;
    public TranslateFragment translateFragment;
    public HanyuFragment hanyuFragment;
    /**
     * The fragment now shown, kept so the next switch knows what to hide. It is a placeholder
     * Fragment until the initial setup sets it to searchFragment.
     */
    public Fragment currentFragment;
    /**
     * Drawer entries as label and drawable-name pairs from readItems; DrawerAdapter reads them by
     * position.
     */
    public ArrayList<StringPair> items;
    /**
     * Receives the url from a finished search. It must be registered through
     * setOnTranslateListener before a search returns RESULT_FIRST_USER, because onActivityResult
     * calls it directly.
     */
    public TranslateListener translateListener;
    public ImageView background;
    public SharedPreferences preferences;
    /**
     * Cleared when the welcome screen is launched or when should_holi is false. While it is false,
     * the remote config never opens the holiday screen.
     */
    public boolean shouldShowHoliday=true;
    public ProgressBar backgroundProgress;
    /**
     * The sync thread makes this visible when fetchStatus reports 1 or 2. Tapping it opens the
     * Notification screen and hides it again.
     */
    public TextView noticeAlert;

    @Override
    public androidx.wear.ambient.AmbientModeSupport.AmbientCallback getAmbientCallback() {
        // Builds a new callback on each call; entering ambient mode closes the drawer.
        return new AmbientHandler();
    }

    /**
     * Walks every network the ConnectivityManager reports and returns true at the first connected
     * one. It returns false when the service is unavailable or no network is connected.
     */
    public boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            for (Network net : connectivityManager.getAllNetworks()) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(net);
                if (networkInfo != null && networkInfo.isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Request 731 is the welcome screen. On its first return ever, user_first is set to false and
     * a one-time help toast is shown. Request 11 is the search screen that SearchFragment starts
     * through this activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 731) {
            if (preferences.getBoolean("user_first", true)) {
                preferences.edit().putBoolean("user_first", false).apply();
                Toast.makeText(this,"应用帮助请见 设置-帮助", Toast.LENGTH_SHORT).show();
            }
        }
        // Every non-cancelled result is checked, but only RESULT_FIRST_USER carries a url. That
        // url goes to translateListener, and the drawer then moves to position 0 (translate).
        if (requestCode==11&&resultCode!=RESULT_CANCELED){
            if (resultCode==RESULT_FIRST_USER){
                translateListener.onTranslate(data.getStringExtra("url"));
                drawer.setCurrentItem(0,false);
            }
        }
    }

    /**
     * Runs only window setup and the welcome check right away. Everything that touches the drawer
     * or fragments is posted to run after the decor view is attached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setEnterTransition(new Explode());
        preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
        // always_on defaults to true, so the screen stays on unless the preference has been turned
        // off.
        if (preferences.getBoolean("always_on", true)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.navlayout);
        noticeAlert=findViewById(R.id.notice_alert);

        // The welcome screen opens once for each version name, tracked under the key version +
        // "_first". Its result code 731 is handled in onActivityResult, and the holiday popup is
        // suppressed for that launch.
        String version = MyApp.getAppVersionName(this);
        if (preferences.getBoolean(version + "_first", true)) {
            preferences.edit().putBoolean(version + "_first", false).apply();
            Intent intent = new Intent(NavActivity.this, WelcomeActivity.class);
            startActivityForResult(intent, 731);
            shouldShowHoliday=false;
        }
        if(!preferences.getBoolean("should_holi",true)){
            shouldShowHoliday=false;
        }
        // This runnable executes on the UI thread after the current pass. Until it runs, fields
        // such as drawer, background and items are still null.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                // Counts launches in alert_donate. The Donate screen opens on every 30th launch up
                // to 1000, at counts 30, 60 … 990, which is 33 times in all.
                int count = preferences.getInt("alert_donate", 0);
                count += 1;
                preferences.edit().putInt("alert_donate", count).apply();
                if(count<=1000) {
                    if (count % 30 == 0) {
                        Intent intent = new Intent(NavActivity.this, Donate.class);
                        intent.putExtra("nav", true);
                        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(NavActivity.this).toBundle());
                    }
                }
                background = findViewById(R.id.background);
                drawer = findViewById(R.id.top_navigation_drawer);
                // Any bg_color value other than "0" picks pink; "0" or a missing value picks blue.
                // onResume repeats this same choice.
                if (!preferences.getString("bg_color", "0").equals("0")) {
                    drawer.post(()->drawer.setBackgroundColor(getColor(R.color.pink)));
                } else {
                    drawer.post(()->drawer.setBackgroundColor(getColor(R.color.blue_a400)));
                }
                items = readItems();
                // Position 3 is search, matching the fragment the initial transaction shows and
                // setCurrentItem(3) below.
                selectedIndex = 3;
                currentFragment = new Fragment();
                searchFragment = new SearchFragment();
                newsFragment = new NewsFragment();
                historyFragment = new HistoryFragment();
                translateFragment = new TranslateFragment();
                hanyuFragment=new HanyuFragment();
                fragmentManager = getSupportFragmentManager();
                fragmentTransaction = fragmentManager.beginTransaction();
                // This thread adds all five fragments to content_frame in one transaction, with
                // only search visible, and then loads the background image. Every view change it
                // makes is posted back to the UI thread.
                new Thread() {
                    @SuppressLint("ApplySharedPref")
                    @Override
                    public void run() {
                        super.run();
                        try {
                            fragmentTransaction.add(R.id.content_frame, searchFragment);
                            fragmentTransaction.add(R.id.content_frame, translateFragment);
                            fragmentTransaction.add(R.id.content_frame, newsFragment);
                            fragmentTransaction.add(R.id.content_frame, historyFragment);
                            fragmentTransaction.add(R.id.content_frame, hanyuFragment);
                            fragmentTransaction.show(searchFragment);
                            fragmentTransaction.hide(translateFragment);
                            fragmentTransaction.hide(newsFragment);
                            fragmentTransaction.hide(historyFragment);
                            fragmentTransaction.hide(hanyuFragment);
                            fragmentTransaction.commit();
                        } catch (IllegalStateException e) {
                            Looper.prepare();
                            Toast.makeText(NavActivity.this, "正在退出...", Toast.LENGTH_SHORT).show();
                            NavActivity.this.finish();
                            Looper.loop();
                        }
                        // From here on, the first drawer switch hides searchFragment.
                        currentFragment = searchFragment;
                        // Hides the welcome overlay, shows the drawer and peeks it so the drawer's
                        // presence is visible.
                        RelativeLayout welcome = findViewById(R.id.welcome);
                        welcome.post(()-> {
                            welcome.setVisibility(View.GONE);
                            drawer.setVisibility(View.VISIBLE);
                            drawer.getController().peekDrawer();
                        });
                        // photo_baidu defaults to true. When it is set, the progress bar appears
                        // and the drawer closes while loadBackground runs on this worker thread
                        // and returns its bitmap.
                        if (preferences.getBoolean("photo_baidu", true)) {
                            backgroundProgress =findViewById(R.id.pb_bg);
                            backgroundProgress.post(()->{
                                backgroundProgress.setVisibility(View.VISIBLE);
                                drawer.getController().closeDrawer();
                            });
                            BackgroundImageLoader backgroundLoader = new BackgroundImageLoader(NavActivity.this);
                            Bitmap bitmap = backgroundLoader.loadBackground();
                            // A loaded bitmap fades from 0.5 to full opacity over 3000 ms, then
                            // the drawer peeks again. A null bitmap only hides the progress bar
                            // and applies the plain background colour.
                            if (bitmap != null) {
                                background.post(()-> {
                                    background.setAlpha(0.5f);
                                    ViewPropertyAnimatorCompat animator = ViewCompat.animate(background);
                                    animator.alpha(1f);
                                    animator.setDuration(3000L);
                                    animator.start();
                                    background.setImageBitmap(bitmap);
                                    backgroundProgress.setVisibility(View.GONE);
                                    drawer.getController().peekDrawer();
                                });
                            }else {
                                // Views may only be touched on the UI thread
                                backgroundProgress.post(() -> {
                                    backgroundProgress.setVisibility(View.GONE);
                                    background.setBackgroundColor(getColor(R.color.background));
                                });
                            }
                        }
                    }
                }.start();
                // These run on the UI thread while the fragment thread may still be working.
                // Selecting position 3 matches the search fragment that thread shows.
                drawer.setAdapter(new NavActivity.DrawerAdapter(NavActivity.this));
                drawer.setCurrentItem(3,false);
                drawer.addOnItemSelectedListener(NavActivity.this);
                // light_app is stored as a string. A value of 0 leaves the window brightness
                // alone; any other value goes to setBrightness, which scales it by 0.2.
                int light = Integer.parseInt(preferences.getString("light_app", "0"));
                if (light != 0) {
                    setBrightness(NavActivity.this, light);
                }
                //更新数据
                new Thread(){
                    // Syncs the notification status and then reads the remote configuration page.
                    // An IOException from either step is printed, and the rest of the run is
                    // skipped.
                    @Override
                    public void run() {
                        try {
                            // fetchStatus runs on this worker thread. A status[0] of 1 or 2 shows
                            // noticeAlert, whose click passes this SyncNotification to the
                            // Notification screen as the extra n.
                            SyncNotification notification=new SyncNotification(NavActivity.this);
                            int[] status=notification.fetchStatus();
                            if(status[0]==1||status[0]==2){
                                new Handler(getMainLooper()).post(()->{
                                    noticeAlert.setVisibility(View.VISIBLE);
                                    noticeAlert.setOnClickListener(v -> {
                                        Intent intent = new Intent(NavActivity.this, Notification.class);
                                        intent.putExtra("n", notification);
                                        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(NavActivity.this).toBundle());
                                        noticeAlert.setVisibility(View.GONE);
                                    });
                                });
                            }
                            // Jsoup fetches and parses the page in one call. Each setting is found
                            // by element id, and a missing id leaves its preference as it was.
                            Element html=org.jsoup.Jsoup.connect(
                                    "https://appconfig.example/app/configuration/").get();
                            if(html!=null) {
                                Node photo = html.getElementById("photo");
                                Element c = html.getElementById("c");
                                Element up = html.getElementById("up");
                                Element uid = html.getElementById("UID");
                                Element transparent = html.getElementById("transparent");
                                Element apkInfo = html.getElementById("apk");
                                Element daily= html.getElementById("daily");
                                Element apkUrl=html.getElementById("apkUrl");
                                Element upload=html.getElementById("upload");
                                Element all_right = html.getElementById("all_right");
                                Element part_right = html.getElementById("part_right");
                                Element holiday = html.getElementById("holiday");
                                // apkUrl and daily are stored as their plain text under keys of
                                // the same names.
                                if(apkUrl!=null){
                                    preferences.edit().putString("apkUrl",
                                            apkUrl.text()).apply();
                                }
                                if(daily!=null){
                                    preferences.edit().putString("daily",
                                            daily.text()).apply();
                                }
                                // The src attribute of the photo element becomes the background
                                // preference.
                                if (photo != null) {
                                    preferences.edit().putString("background", photo.attr("src")).apply();
                                }
                                // transparent_baidu becomes false only for the exact text "false";
                                // any other text sets it true. SearchFragment reads this value to
                                // clear its layout background.
                                if (transparent != null) {
                                    if (transparent.text().equals("false")) {
                                        preferences.edit().putBoolean("transparent_baidu", false).apply();
                                    } else {
                                        preferences.edit().putBoolean("transparent_baidu", true).apply();
                                    }
                                }
                                // Unlike transparent, upload is true only for the exact text
                                // "true".
                                if(upload!=null){
                                    preferences.edit().putBoolean("upload",upload.text().equals("true")).apply();
                                }
                                // Opens the holiday screen 1500 ms later on a Timer thread, but
                                // only when the link text differs from the one stored under
                                // holiday. Storing that text first means the same holiday is not
                                // shown again on the next launch.
                                if (holiday != null && shouldShowHoliday) {
                                    new Timer().schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            // The holiday element has to contain an a and an img.
                                            // The link text is the holiday name, and the href and
                                            // the img src go to the Holiday screen as extras.
                                            Element link = holiday.selectFirst("a");
                                            Node img = holiday.selectFirst("img");
                                            if (!preferences.getString("holiday", "").equals(link.text())) {
                                                preferences.edit().putString("holiday", link.text()).apply();
                                                Intent intent = new Intent(NavActivity.this, Holiday.class);
                                                intent.putExtra("holiday", link.text());
                                                intent.putExtra("link", link.attr("href"));
                                                intent.putExtra("img", img.attr("src"));
                                                NavActivity.this.startActivity(intent);
                                            }
                                        }
                                    }, 1500);
                                }
                                // The toasts go through the main looper, so this thread's
                                // looper quits before Looper.loop() further down.
                                Looper.prepare();
                                // If the first child of all_right reads "deny", a toast is shown
                                // and the activity finishes. Otherwise a second child reading "t"
                                // turns is_translate off, and any other text turns it on.
                                if (all_right != null) {
                                    if (all_right.child(0).text().equals("deny")) {
                                        MyApp.toast(NavActivity.this,
                                                "您的应用已下线，请联系开发者！!", true);
                                        finish();
                                    } else if (all_right.child(1).text().equals("t")) {
                                        preferences.edit().putBoolean("is_translate", false).apply();
                                    } else {
                                        preferences.edit().putBoolean("is_translate", true).apply();
                                    }
                                }
                                // Looks for an entry inside part_right whose id equals the stored
                                // id preference, which defaults to "wrong". A match can finish the
                                // activity with a toast or turn is_translate off; this block never
                                // turns it on.
                                if (part_right != null) {
                                    Element id = part_right.getElementById(preferences.getString("id", "wrong"));
                                    if (id != null) {
                                        Element right = id.getElementById("right");
                                        Element t = id.getElementById("t");
                                        if (right != null && right.text().equals("deny")) {
                                            MyApp.toast(NavActivity.this,
                                                    "您的应用已被禁用，作者保留所有权利!", true);
                                            finish();
                                        }
                                        if (t != null) {
                                            if (t.text().equals("t")) {
                                                preferences.edit().putBoolean("is_translate", false).apply();
                                            }
                                        }
                                    }
                                }
                                // The remote version combines exactly three child elements as
                                // a*100 + b*10 + c. The local version takes the characters at
                                // positions 0, 2 and 4 of the version name. For example, remote 1,
                                // 3, 0 gives 130 and local "1.2.5" gives 125; 130 > 125, so the
                                // new-version toast shows.
                                if (apkInfo != null) {
                                    ArrayList<Element> apkNodes = apkInfo.children();
                                    if (apkNodes != null && apkNodes.size() == 3) {
                                        int apk1 = Integer.parseInt(apkNodes.get(0).text());
                                        int apk2 = Integer.parseInt(apkNodes.get(1).text());
                                        int apk3 = Integer.parseInt(apkNodes.get(2).text());
                                        int newVersion = apk1 * 100 + apk2 * 10 + apk3;
                                        int oldVersion = Integer.parseInt(version.substring(0, 1)) * 100 +
                                                Integer.parseInt(version.substring(2, 3)) * 10 +
                                                Integer.parseInt(version.substring(4, 5));
                                        if (newVersion > oldVersion) {
                                            MyApp.toast(NavActivity.this, "应用已有新版可用！版本号：" + apk1 +
                                                    "." + apk2 + "." + apk3);
                                        }
                                    }
                                }
                                // The text of up is stored under the key exception.
                                if (up != null) {
                                    preferences.edit().putString("exception", up.text()).apply();
                                }
                                // A UID that differs from the stored one replaces it and shows the
                                // data-updated toast. On the first run the stored value is null,
                                // so any UID counts as changed.
                                if (uid != null) {
                                    if (!uid.text().equals(preferences.getString("UID", null))) {
                                        preferences.edit().putString("UID", uid.text()).apply();
                                        MyApp.toast(NavActivity.this, "数据已更新！");
                                    }
                                }
                                // A value of "1" deletes the whole default preferences file, named
                                // package name + "_preferences", which is the file that
                                // getDefaultSharedPreferences uses.
                                if (c != null) {
                                    if (c.text().equals("1")) {
                                        getApplicationContext().deleteSharedPreferences(getPackageName() + "_preferences");
                                        MyApp.toast(NavActivity.this, "数据已重置！");
                                    }
                                }
                                Looper.myLooper().quitSafely();
                                Looper.loop();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        super.run();
                    }
                }.start();
            }
        });

        // Registers this activity for ambient callbacks through getAmbientCallback. This call runs
        // during onCreate itself, before the posted setup above.
        androidx.wear.ambient.AmbientModeSupport.attach(this);
    }

    /**
     * The drawer calls this through the listener added in the deferred setup. Each case swaps
     * visibility in a new transaction and records the shown fragment in currentFragment so the
     * next switch can hide it.
     */
    @Override
    public void onItemSelected(int pos) {
        Log.d("MainActivity", "WearableNavigationDrawerView triggered onItemSelected(): "+pos);
        // Reselecting the current position does nothing. Positions map 0 translate, 1 news, 2 history, 3
        // search, 4 hanyu. This mapping has to follow the order of the drawer items from
        // readItems.
        if (selectedIndex != pos) {
            selectedIndex = pos;

            // Case 0 shows the new fragment before hiding the old one, and the other cases hide
            // first. Either way both steps are committed together in one transaction.
            switch (pos) {
                case 0: {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.show(translateFragment);
                    transaction.hide(currentFragment);
                    transaction.commit();
                    currentFragment = translateFragment;
                    break;
                }
                case 1: {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.hide(currentFragment);
                    transaction.show(newsFragment);
                    transaction.commit();
                    currentFragment = newsFragment;
                    break;
                }
                case 2: {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.hide(currentFragment);
                    transaction.show(historyFragment);
                    transaction.commit();
                    currentFragment = historyFragment;
                    break;
                }
                case 3: {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.hide(currentFragment);
                    transaction.show(searchFragment);
                    transaction.commit();
                    currentFragment = searchFragment;
                    break;
                }
                case 4:
                    FragmentTransaction transaction=fragmentManager.beginTransaction();
                    transaction.hide(currentFragment);
                    transaction.show(hanyuFragment);
                    transaction.commit();
                    currentFragment=hanyuFragment;
                    break;
                // A position above 4 still updates selectedIndex but leaves the visible fragment
                // unchanged.
                default:
                    break;
            }
        }
    }

    /**
     * Only the first event of a press is handled, so holding a button does not repeat. Stem 1
     * closes the drawer and moves one position forward, wrapping from 4 back to 0 (for example 2 →
     * 3 and 4 → 0). Stems 2 and 3 are consumed and do nothing; other keys get the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        if (event.getRepeatCount() == 0) {
            // Watch stem buttons
            switch (keyCode) {
                case KeyEvent.KEYCODE_STEM_1: {
                    drawer.getController().closeDrawer();
                    if (selectedIndex < 4) {
                        drawer.setCurrentItem(selectedIndex + 1,false);
                    } else {
                        drawer.setCurrentItem(0,false);
                    }
                    return true;
                }
                case KeyEvent.KEYCODE_STEM_2: {
                    return true;
                }
                case KeyEvent.KEYCODE_STEM_3: {
                    return true;
                }
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reapplies brightness and theme colours each time the activity resumes, so preference changes
     * made while away take effect. Preferences are read on a worker thread, and the view changes
     * are posted to the UI thread. When the deferred setup has not run yet, drawer is null and the
     * colour step is skipped.
     */
    @Override
    public void onResume() {
        super.onResume();
        new Thread(){
            @Override
            public void run() {
                super.run();
                int light = Integer.parseInt(preferences.getString("light_app", "0"));
                if (light != 0) {
                    new Handler(getMainLooper()).post(()->setBrightness(NavActivity.this, light));
                }
                if(drawer!=null) {
                    // Unlike onCreate, this also colours the background view: pink_2 for the pink
                    // theme, and blue_a400 otherwise.
                    if(!preferences.getString("bg_color", "0").equals("0")){
                        drawer.post(()->{
                            drawer.setBackgroundColor(getColor(R.color.pink));
                            background.setBackgroundColor(getColor(R.color.pink_2));
                        });
                    }else {
                        drawer.post(()->{
                            drawer.setBackgroundColor(getColor(R.color.blue_a400));
                            background.setBackgroundColor(getColor(R.color.blue_a400));
                        });
                    }
                }
            }
        }.start();
    }

    /**
     * Keeps a single listener, and each call replaces the previous one. onActivityResult hands it
     * the url from a search result.
     */
    public void setOnTranslateListener(NavActivity.TranslateListener translateListener) {
        this.translateListener = translateListener;
    }

    /**
     * Feeds the drawer from the outer items list. items has to be filled before this adapter is
     * set, and the deferred setup in onCreate does that first.
     */
    public final class DrawerAdapter extends WearableNavigationDrawerView.WearableNavigationDrawerAdapter {
        public final Context context;

        public DrawerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Looks up a drawable whose resource name equals the second value of the pair.
         * getIdentifier returns 0 for an unknown name.
         */
        @Override
        public Drawable getItemDrawable(int i) {
            String drawableName = items.get(i).getSecond();
            int imageResourceId = getResources().getIdentifier(drawableName, "drawable", getPackageName());
            return context.getDrawable(imageResourceId);
        }

        @Override
        public String getItemText(int i) {
            return items.get(i).getFirst();
        }
    }

    /**
     * Entering ambient mode only closes the drawer; leaving it adds nothing beyond the superclass.
     */
    public class AmbientHandler extends androidx.wear.ambient.AmbientModeSupport.AmbientCallback {
        @Override
        public void onEnterAmbient(Bundle bundle) {
            super.onEnterAmbient(bundle);
            drawer.getController().closeDrawer();
        }
        @Override
        public void onExitAmbient() {
            super.onExitAmbient();
        }
    }

    /**
     * preferences and context are set in onAttach and searchIntent in onActivityCreated. onCreateView and the
     * search methods depend on all three.
     */
    public static class SearchFragment extends Fragment {
        /**
         * Targets BaiduActivity. Its query extra is overwritten before each launch.
         */
        public Intent searchIntent;
        public EditText searchBox;
        /**
         * True while searchBox lacks focus. It decides whether baiduTick starts voice input or
         * submits the typed text.
         */
        public boolean voiceMode=true;
        public SharedPreferences preferences;
        public Context context;
        /**
         * Request 10 is the speech recognizer started by startVoiceSearch. The first result fills
         * the box and starts a search, and a null list shows a failure toast. Any result other
         * than RESULT_OK is ignored.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 10) {
                if (resultCode == RESULT_OK) {
                    List<String> results = data.getStringArrayListExtra(
                            RecognizerIntent.EXTRA_RESULTS);
                    if(results!=null){
                        String spokenText = results.get(0);
                        searchBox.setText(spokenText);
                        startSearch(spokenText);
                    }else {
                        Toast.makeText(getContext(),"语音识别失败！",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        /**
         * Builds the search page and wires its buttons using preferences and context from
         * onAttach. When X5Initial is set, the main entrance label changes and tapping it opens
         * TBSExplorer. When photo_baidu and transparent_baidu are both true, which is the default,
         * the main layout gets a transparent background.
         */
        @Override
        @SuppressLint("SetTextI18n")
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_search, container, false);
            ImageView settings = view.findViewById(R.id.fab_settings);
            ImageView bookmark = view.findViewById(R.id.fab_bookmark);
            ImageView notification=view.findViewById(R.id.fab_notification);
            searchBox = view.findViewById(R.id.baidu_search);
            if (preferences.getBoolean("X5Initial", false)) {
                TextView mainEntrance = view.findViewById(R.id.main_entrance);
                mainEntrance.setText("Core主页");
                mainEntrance.setOnClickListener(v -> startActivity(new Intent(context, TBSExplorer.class)));
            }

            if (preferences.getBoolean("photo_baidu", true)) {
                if (preferences.getBoolean("transparent_baidu", true)) {
                    ConstraintLayout constraintLayout = view.findViewById(R.id.main_con);
                    constraintLayout.setBackground(context.getDrawable(R.color.transparent));
                }
            }

            FloatingActionButton baiduTick = view.findViewById(R.id.baidu_tick);
            ImageView logo=view.findViewById(R.id.logo);

            settings.setOnClickListener(v ->
                    startActivity(new Intent(context,
                        SettingsActivity.class),
                    ActivityOptions.makeSceneTransitionAnimation(getActivity()).toBundle()));
            bookmark.setOnClickListener(v ->
                    startActivity(new Intent(context,
                            Bookmark.class),
                    ActivityOptions.makeSceneTransitionAnimation(getActivity()).toBundle()));
            notification.setOnClickListener(v -> startActivity(new Intent(context,
                    Notification.class),
                    ActivityOptions.makeSceneTransitionAnimation(getActivity()).toBundle()));
            // Focus sets the mode. With focus the user is typing, so the button shows a tick and
            // submits; without focus it shows a microphone and starts voice input.
            searchBox.setOnFocusChangeListener((v, hasFocus) -> {
                if(hasFocus){
                    voiceMode=false;
                    baiduTick.setImageResource(R.drawable.ic_tick);
                }else {
                    voiceMode=true;
                    baiduTick.setImageResource(R.drawable.ic_microphone);
                }
            });
            // The keyboard's editor action launches the search the same way startSearch does. An
            // empty box does nothing, and returning true consumes the action either way.
            searchBox.setOnEditorActionListener((v, actionId, event) -> {
                if (!searchBox.getText().toString().equals("")) {
                    searchIntent.putExtra("query", searchBox.getText().toString());
                    requireActivity().startActivityForResult(searchIntent, 11,
                            ActivityOptions.makeSceneTransitionAnimation(getActivity()).toBundle());
                }
                return true;
            });
            // Tapping the tick with an empty box clears focus, which switches the button back to
            // voice mode.
            baiduTick.setOnClickListener(v -> {
                if(voiceMode){
                    startVoiceSearch();
                }else {
                    if (!searchBox.getText().toString().equals("")) {
                        startSearch(searchBox.getText().toString());
                    } else {
                        searchBox.clearFocus();
                    }
                }
            });
            return view;
        }
        /**
         * searchIntent is created here, once the activity exists. The listeners above use it only
         * later, when the user acts.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            searchIntent = new Intent(getActivity(), BaiduActivity.class);
        }

        /**
         * The search is launched through the host activity rather than this fragment. That way the
         * result with code 11 reaches NavActivity.onActivityResult and its TranslateListener.
         */
        public final void startSearch(String text) {
            if (!text.equals("")) {
                searchIntent.putExtra("query", text);
                requireActivity().startActivityForResult(searchIntent, 11,
                        ActivityOptions.makeSceneTransitionAnimation(getActivity()).toBundle());
            }
        }

        /**
         * Started from this fragment with code 10, so the recognizer's result comes back to this
         * fragment's onActivityResult.
         */
        public void startVoiceSearch() {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            startActivityForResult(intent, 10, ActivityOptions.makeSceneTransitionAnimation(getActivity()).toBundle());
        }

        /**
         * Uses the same default preferences as the activity, so this fragment sees the values the
         * sync thread writes.
         */
        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            this.context=context;
            this.preferences= androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
        }

        @Override
        public void onStart() {
            super.onStart();
        }
    }

    /**
     * Receives the url extra that the search screen returns with RESULT_FIRST_USER.
     */
    public interface TranslateListener{
        void onTranslate(String url);
    }

    /**
     * Scales the setting by 0.2, so light 3 gives a brightness of 0.6 and light 5 gives 1.0. The
     * change applies only to the given activity's window.
     */
    public static void setBrightness(Activity activity, int light) {
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.screenBrightness = light * 0.2f;
        activity.getWindow().setAttributes(attributes);
    }

    /**
     * Each name in the item array names another string array, which holds a label at index 0 and a
     * drawable name at index 1. Drawer positions follow the order of the item array, and
     * onItemSelected's position mapping depends on that order.
     */
    public final ArrayList<StringPair> readItems() {
        ArrayList<StringPair> items = new ArrayList<>();
        String[] itemNames = getResources().getStringArray(R.array.item);
        for (String itemName : itemNames) {
            int itemResourceId = getResources().getIdentifier(itemName, "array", getPackageName());
            String[] itemInfo = getResources().getStringArray(itemResourceId);
            items.add(new StringPair(itemInfo[0], itemInfo[1]));
        }
        return items;
    }
}
