package com.norvolix.knowledgeAll;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import app.knowledge.core.parse.Parser;

import c.i.a.a_2;
import c.i.a.b_2;

import com.norvolix.knowledgeAll.utils.WaitingForLoading;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.smtt.sdk.QbSdk;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Application that holds the preferences and cached id and, at startup, sets up image loading,
 * crash reporting and the optional X5 web core.
 */
public class Myapp extends Application{
    public SharedPreferences prefs;
    /**
     * Read once in onCreate. It is "Wrong!" until WelcomeActivity has stored an id.
     */
    public static String id;
    public Parser parser;
    public static void toast(Context context, String t){
        Toast.makeText(context, t, Toast.LENGTH_SHORT).show();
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
                    connect.b("c", d + " " + t + "\t\n");
                    connect.a();

                } catch (IOException ignored) {
                }
            }
        }.start();
    }
    public final void initCrashHandler(){
            a_2.a(this, new b_2() {
                @Override
                public void b() {

                }

                @Override
                public void a(Thread t, Throwable e) {
                    final String userId=prefs.getString("id","");
                    // A crash is reported only when the "exception" preference holds the string
                    // "0". The report runs on a new thread and send errors are dropped.
                    if(prefs.getString("exception","").equals("0")) new Thread() {
                        @Override
                        public void run() {
                            super.run();
                                try {
                                    Connection connect = Jsoup.connect("https://service.example/app/exception/");
                                    connect.b("e", "id:" + userId + " Message:" +( t.toString() + e.toString()));
                                    connect.a(true);
                                    connect.b();

                                } catch (IOException ignored) {
                                }
                            }
                        }.start();
                    Log.i("百问千识程序，异常处理中...", "--->MeetingException:"+t+"<---", e);}

                @Override
                public void c(Throwable throwable) {
                    throwable.printStackTrace();
                }

                @Override
                public void d(Throwable throwable) {

                }
            });
        }

    public Parser getbParse() {
        return parser;
    }

    public void setbParse(Parser parser) {
        this.parser = parser;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        prefs= PreferenceManager.getDefaultSharedPreferences(this);
        id =prefs.getString("id","Wrong!");
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        initCrashHandler();

        // X5 setup happens only when the user enabled "X5". On first setup, a waiting screen
        // shows, the core is reset, and initialisation may download over mobile data.
        if (prefs.getBoolean("X5",false)) {
            System.out.println("x5内核");

            if (!prefs.getBoolean("X5Initial", false)) {
                Intent intent_waiting = new Intent(this, WaitingForLoading.class);
                // An activity started from an Application context needs FLAG_ACTIVITY_NEW_TASK.
                intent_waiting.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent_waiting);
                QbSdk.reset(this);
                QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

                    @Override
                    public void onViewInitFinished(boolean arg0) {
                        Toast.makeText(getApplicationContext(), "内核准备完毕，正在准备验证", Toast.LENGTH_LONG).show();
                        Log.d("app", " onViewInitFinished is " + arg0);
                        tellMe("<div><p>"+id+"</p>\r\n<p>内核安装情况："+arg0+"</p></div>",Myapp.this);
                        // X5Initial stores whether view init succeeded, so after a failure the
                        // full setup runs again on the next launch.
                        prefs.edit().putBoolean("X5Initial",arg0).apply();

                    }

                    @Override
                    public void onCoreInitFinished() {
                        Toast.makeText(getApplicationContext(), "核心初始化完毕", Toast.LENGTH_LONG).show();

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
                    QbSdk.clearAllWebViewCache(this, true);

            }
        }


    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Toast.makeText(this,"内存较低，有闪退风险！",Toast.LENGTH_SHORT).show();
    }

    //回收资源
    @Override
    public void  onTrimMemory( int level) {
        // RUNNING_LOW only asks for a garbage collection. RUNNING_CRITICAL ends the process at
        // once.
        switch (level) {
            case TRIM_MEMORY_RUNNING_LOW:
                System.gc();
                break;
            case TRIM_MEMORY_RUNNING_CRITICAL:
                System.exit(0);
                break;

            default:
                break;

        }
        super.onTrimMemory(level);
    }
}
