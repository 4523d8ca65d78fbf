/*
 * Sets up app-wide state when the process starts and offers static helpers that share it. onCreate
 * loads the default preferences, caches the stored id and community flag, and registers a
 * default-network callback that keeps a static connectivity flag current and runs the connect or
 * disconnect runnables. It then starts the image loader, installs the crash handler and, if
 * enabled, the X5 web core. Colours reported by MainActivity feed createColorStateList. The
 * instance stored in onCreate backs getBbsNick and getSocket, so those need onCreate to have run.
 * Log lines and crash reports are posted with Jsoup on background threads, each gated by a
 * preference.
 */
package com.norvolix.knowledgeAll;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import app.baike.ArticleContent;
import app.ui.helper.PostponeLauncher;
import app.wear.ui.ConfirmationOverlay;

import com.norvolix.knowledgeAll.utils.WaitingForLoading;
import com.wanjian.cockroach.Cockroach;
import com.wanjian.cockroach.ExceptionHandler;

import translate.baidu.Md5Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.smtt.sdk.QbSdk;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

import app.bbs.topics.ChatClient;

import io.socket.client.Socket;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.BiConsumer;
import java.util.function.IntConsumer;

/**
 * Application that holds the preferences and cached id and, at startup, sets up image loading,
 * crash reporting and the optional X5 web core.
 */
public class MyApp extends Application{
    /**
     * Assigned in onCreate before initCrashHandler runs, because the crash handler's callbacks
     * read it.
     */
    public SharedPreferences prefs;
    /**
     * Read once in onCreate. It is "Wrong!" until WelcomeActivity has stored an id.
     */
    public static String id;
    public static ArticleContent bParse;
    public static boolean init; // the community account was set up when the app started
    public static boolean isNetworkConnected;
    /**
     * Changed only through setNewest.
     */
    public static String newest = "";
    /**
     * Default colours until MainActivity reports its own; mutedColor is the pressed colour unless
     * a list is reversed.
     */
    public static int mutedColor = 0xFF37474F;
    public static int vibrantColor = 0xFF2196F3;
    /**
     * Set in onCreate; getBbsNick reads preferences through it.
     */
    private static MyApp app;
    /**
     * Toasts are posted here, so toast can be called from any thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Each listener slot holds one runnable, and a later setter replaces the earlier one. They run
     * inside the network callback, not through mainHandler.
     */
    private static Runnable connectListener;
    private static Runnable disconnectListener;
    private static PostponeLauncher.ResultListener postponeResultListener;
    private onInstalled installedListener;
    /**
     * One chat client per process; the listener setters write straight into its fields.
     */
    private final ChatClient chat = new ChatClient();

    public static void toast(Context context, String t){
        toast(context, t, false);
    }

    /**
     * The HTML text is built on the calling thread and only the Toast is shown on the main thread.
     * Example: "a\nb" becomes "a<br>b" and shows on two lines. A non-String CharSequence is shown
     * unchanged.
     */
    public static void toast(Context context, CharSequence t, boolean longTime){
        // A String may hold HTML (<b>…</b>); its line breaks stay.
        CharSequence text = t instanceof String ? Html.fromHtml(((String) t).replace("\n", "<br>"), Html.FROM_HTML_MODE_LEGACY) : t;
        mainHandler.post(() -> Toast.makeText(context, text, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show());
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void printLog(int level, Object message) {
        // The priority is an offset from DEBUG: level 0 gives DEBUG, 1 INFO, 2 WARN, 3 ERROR and 4
        // ASSERT.
        Log.println(Log.DEBUG + level, "MyApp", String.valueOf(message));
    }

    public static ColorStateList createColorStateList(boolean reversed) {
        int normal = reversed ? mutedColor : vibrantColor;
        int pressed = reversed ? vibrantColor : mutedColor;
        // The pressed entry must come first, because the empty state set matches every state and
        // would otherwise win. reversed swaps which colour is pressed.
        return new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}}, new int[]{pressed, normal});
    }

    public static void ConfirmationOverlay(Activity activity, String message, int type, OverlayCallback callback) {
        // The callback runs when the overlay's listener fires.
        new ConfirmationOverlay().setType(type).setMessage(message)
                .setListener(callback::onComplete).show(activity);
    }

    /**
     * The id is the MD5 of Build.SERIAL joined with ANDROID_ID. It updates the static id and
     * stores the same value under "id", and apply writes it asynchronously.
     */
    public static String setId(Context c) {
        String androidId = Settings.System.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        id = Md5Util.md5(Build.SERIAL + androidId);
        getSharedPreferences(c).edit().putString("id", id).apply();
        return id;
    }

    public static boolean UpdateNetworkConnected(Context context) {
        ConnectivityManager manager = context.getSystemService(ConnectivityManager.class);
        // Counts as connected whenever any active network exists, whether or not it reaches the
        // internet.
        isNetworkConnected = manager != null && manager.getActiveNetwork() != null;
        return isNetworkConnected;
    }

    public static void setColorListener(MainActivity activity) {
        // Each report replaces both colours. Only ColorStateLists created afterwards use the new
        // values.
        activity.setColorAlreadyListener((c1, c2) -> {
            mutedColor = c1;
            vibrantColor = c2;
        });
    }

    public static void setOnConnectListener(Runnable listener) {
        connectListener = listener;
    }

    public static void setOnDisconnectListener(Runnable listener) {
        disconnectListener = listener;
    }

    /**
     * Returns true after setting the clip and posting a toast.
     */
    public static boolean setClipboard(Context context, String text) {
        ClipboardManager clipboard = context.getSystemService(ClipboardManager.class);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        toast(context, "已复制");
        return true;
    }

    public static void setNewest(String link) {
        newest = link;
    }

    public static void setOnPostponeResultListener(PostponeLauncher.ResultListener listener) {
        postponeResultListener = listener;
    }

    public static PostponeLauncher.ResultListener getOnPostponeResultListener() {
        return postponeResultListener;
    }

    public static String getBbsNick() {
        return getSharedPreferences(app).getString("bbs_nick", "");
    }

    public static int getBbsNum() {
        // Reads the participant count that ChatClient keeps in a static field.
        return ChatClient.participants;
    }

    public Socket getSocket() {
        // Connects with whatever nickname is stored under "bbs_nick" at call time, or "" if none
        // is stored.
        return chat.connect(getBbsNick());
    }

    public void setOnCountChangeListener(IntConsumer listener) {
        chat.countChangeListener = listener;
    }

    public void setOnNewMessageListener(BiConsumer<String, String> listener) {
        chat.newMessageListener = listener;
    }

    public void setOnInstalledListener(onInstalled listener) {
        // The listener is called only from the first-time X5 setup callbacks in onCreate.
        installedListener = listener;
    }
    /**
     * Returns "" when the package info cannot be found.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Returns packInfo.versionName as read; the empty default remains only when the package
        // lookup throws.
        return versionName;
    }
    /**
     * Reads the stored id on every call, unlike the static id cached at startup.
     */
    public static String getId(Context c) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        return prefs.getString("id","Wrong!");
    }
    /**
     * Sends a timestamped line only when "upload" is on. The send runs on its own thread so
     * callers are not blocked. Errors are dropped and never retried.
     */
    public static void tellMe(String t, Context c){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        if(prefs.getBoolean("upload",false)) new Thread() {
        @Override
        public void run() {
            super.run();
                try {
                    // The timestamp has month, day and time but no year.
                    SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA);//设置日期格式
                    String d = df.format(new Date());// new Date()为获取当前系统时间
                    Connection connect = Jsoup.connect("https://service.example/app/log/");
                    // Posted as field "c": the timestamp, a space, the text, then a tab and a
                    // newline.
                    connect.data("c", d + " " + t + "\t\n");
                    connect.post();

                } catch (IOException ignored) {
                }
            }
        }.start();
    }
    /**
     * Relies on prefs, which onCreate assigns before calling this.
     */
    public final void initCrashHandler(){
            Cockroach.install(this, new ExceptionHandler() {
                @Override
                public void onEnterSafeMode() {

                }

                @Override
                public void onUncaughtExceptionHappened(Thread t, Throwable e) {
                    // The id is read as the crash happens; it falls back to "" when none is
                    // stored.
                    final String userId=prefs.getString("id","");
                    // A crash is reported only when the "exception" preference holds the string
                    // "0". The report runs on a new thread and send errors are dropped.
                    if(prefs.getString("exception","").equals("0")) new Thread() {
                        @Override
                        public void run() {
                            super.run();
                                try {
                                    Connection connect = Jsoup.connect("https://service.example/app/exception/");
                                    // Field "e" holds the user id followed by the thread and
                                    // exception strings.
                                    connect.data("e", "id:" + userId + " Message:" +( t.toString() + e.toString()));
                                    // Without this, Jsoup throws on a response that is not HTML or
                                    // XML, and the report thread would drop it as an IOException.
                                    connect.ignoreContentType(true);
                                    connect.execute();

                                } catch (IOException ignored) {
                                }
                            }
                        }.start();
                    // The log line is written on every uncaught exception, whatever the
                    // "exception" preference holds.
                    Log.i("百问千识程序，异常处理中...", "--->MeetingException:"+t+"<---", e);}

                @Override
                public void onBandageExceptionHappened(Throwable throwable) {
                    // Exceptions the handler recovers from are only printed, not reported.
                    throwable.printStackTrace();
                }

                @Override
                public void onMayBeBlackScreen(Throwable throwable) {

                }
            });
        }

    public static void setbParse(ArticleContent parser) {
        bParse = parser;
    }

    public interface OverlayCallback {
        void onComplete();
    }

    /**
     * Relays the X5 core and view init results to the one registered listener.
     */
    public interface onInstalled {
        void onCoreInitFinished2(boolean b);

        void onViewInitFinished2(boolean b);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        prefs= PreferenceManager.getDefaultSharedPreferences(this);
        // Cached once, so a later setId call changes this field but getId always reads the stored
        // value.
        id =prefs.getString("id","Wrong!");
        init = prefs.getBoolean("bbs_id_registed", false);
        // Seeds the flag now. The callback registered next keeps it current as the default network
        // appears or is lost.
        UpdateNetworkConnected(this);
        getSystemService(ConnectivityManager.class).registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                isNetworkConnected = true;
                if (connectListener != null) connectListener.run();
            }

            @Override
            public void onLost(Network network) {
                isNetworkConnected = false;
                if (disconnectListener != null) disconnectListener.run();
            }
        });
        // The image loader is initialised here, before any activity starts.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        initCrashHandler();

        // X5 setup happens only when the user enabled "X5". On first setup, a waiting screen
        // shows, the core is reset, and initialisation may download over mobile data.
        if (prefs.getBoolean("X5",false)) {
            System.out.println("x5内核");

            // X5Initial is false on the first run and after a failed view init.
            if (!prefs.getBoolean("X5Initial", false)) {
                Intent intent_waiting = new Intent(this, WaitingForLoading.class);
                // An activity started from an Application context needs FLAG_ACTIVITY_NEW_TASK.
                intent_waiting.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent_waiting);
                // The core is reset before initialisation, so each first-time setup starts from a
                // cleared state.
                QbSdk.reset(this);
                QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

                    @Override
                    public void onViewInitFinished(boolean arg0) {
                        Toast.makeText(getApplicationContext(), "内核准备完毕，正在准备验证", Toast.LENGTH_LONG).show();
                        Log.d("app", " onViewInitFinished is " + arg0);
                        // Reports the id and the install result through tellMe, which sends only
                        // when "upload" is on.
                        tellMe("<div><p>"+id+"</p>\r\n<p>内核安装情况："+arg0+"</p></div>",MyApp.this);
                        // X5Initial stores whether view init succeeded, so after a failure the
                        // full setup runs again on the next launch.
                        prefs.edit().putBoolean("X5Initial",arg0).apply();
                        if (installedListener != null) installedListener.onViewInitFinished2(arg0);

                    }

                    @Override
                    public void onCoreInitFinished() {
                        Toast.makeText(getApplicationContext(), "核心初始化完毕", Toast.LENGTH_LONG).show();
                        // Always passes true, since this callback has no result argument.
                        if (installedListener != null) installedListener.onCoreInitFinished2(true);

                    }
                };
                //x5内核初始化接口
                QbSdk.setDownloadWithoutWifi(true);

                QbSdk.initX5Environment(getApplicationContext(), cb);
            }else {
                    // The core is already initialised, so it is only re-initialised without a
                    // reset and the WebView cache is cleared.
                    QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

                        @Override
                        public void onViewInitFinished(boolean arg0) {
                            Log.d("app", " onViewInitFinished is " + arg0);
                        }

                        @Override
                        public void onCoreInitFinished() {
                        }
                    };
                    //x5内核初始化接口
                    QbSdk.initX5Environment(getApplicationContext(), cb);
                    // In this branch the WebView cache is cleared on every launch, right after the
                    // init call.
                    QbSdk.clearAllWebViewCache(this, true);

            }
        }


    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only warns the user; no memory is released here.
        Toast.makeText(this,"内存较低，有闪退风险！",Toast.LENGTH_SHORT).show();
    }

    //回收资源
    @Override
    public void  onTrimMemory( int level) {
        // RUNNING_LOW and RUNNING_CRITICAL ask for a garbage collection.
        switch (level) {
            case TRIM_MEMORY_RUNNING_LOW:
                System.gc();
                break;
            case TRIM_MEMORY_RUNNING_CRITICAL:
                System.gc();
                break;

            default:
                break;

        }
        // The base class is called after the garbage-collection request, for every level.
        super.onTrimMemory(level);
    }
}
