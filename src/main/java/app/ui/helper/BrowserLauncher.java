/*
 * Opens a URL either in one of several in-app activities or through a plain VIEW intent, chosen by
 * a mode value and by preferences. Both constructors launch at once, so a mode other than 3 takes
 * effect only through the three-argument constructor. The context is cast to Activity for the
 * scene transition, so it must be an Activity.
 */
package app.ui.helper;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.preference.PreferenceManager;

import com.norvolix.knowledgeAll.MainParser;
import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.TBSExplorer;
import com.norvolix.knowledgeAll.utils.OpenOnPhone;

public class BrowserLauncher {
    public String url;
    public Context context;
    /**
     * 1 opens MainParser. 2 opens TBSExplorer or shows a toast. 3 chooses by the "X5" preference.
     * 4 opens OpenOnPhone. 5 and any other value send a plain VIEW intent.
     */
    public int mode = 3;

    public BrowserLauncher(String url, Context context) {
        this.url = url;
        this.context = context;
        launch();
    }

    public final void launch() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Intent intent = new Intent();
        // When "browser_absolute" is off (it defaults to on), the mode is ignored and the plain
        // VIEW path is taken with a prompt toast.
        if (!preferences.getBoolean("browser_absolute", true)) {
            intent.setAction("android.intent.action.VIEW");
            MyApp.toast(context, "请选择");
        } else {
            if (mode != 1) {
                if (mode != 2) {
                    if (mode != 3) {
                        if (mode != 4) {
                            // 5, and any mode outside 1 to 5, sends a plain VIEW intent.
                            intent.setAction("android.intent.action.VIEW");
                            MyApp.toast(context, "请选择");
                        } else {
                            intent.setClass(context, OpenOnPhone.class);
                        }
                    } else if (!preferences.getBoolean("X5", false)) {
                        intent.setClass(context, MainParser.class);
                    } else {
                        intent.setClass(context, TBSExplorer.class);
                    }
                } else if (preferences.getBoolean("X5Initial", false)) {
                    intent.setClass(context, TBSExplorer.class);
                } else {
                    ((Activity) context).runOnUiThread(() -> MyApp.toast(context, "需要安装x5内核，见设置->内核选择"));
                    return;
                }
            } else {
                intent.setClass(context, MainParser.class);
            }
        }
        // The URL becomes the intent data on every path that reaches here, including the ones that
        // target a class.
        intent.setData(Uri.parse(url));
        context.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation((Activity) context).toBundle());
    }

    public BrowserLauncher(String url, Context context, int mode) {
        this.url = url;
        this.context = context;
        this.mode = mode;
        launch();
    }
}
