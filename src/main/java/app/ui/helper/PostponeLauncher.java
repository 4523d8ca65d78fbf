/*
 * Starts PostponeActivity with a title, a delay in milliseconds and a request code as the extras
 * "x", "y" and "z", after handing the result listener to MyApp.setOnPostponeResultListener. start
 * and startWithTitle fill the fields and then call launch. With start, title and delay keep their
 * current values, which on a new instance are null and 5000.
 */
package app.ui.helper;

import android.content.Context;
import android.content.Intent;

import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.utils.PostponeActivity;

public class PostponeLauncher {
    public int requestCode;
    public int delayMillis = 5000;
    public String title;
    public PostponeLauncher.ResultListener listener;
    public Context context;

    public PostponeLauncher() {
    }

    public final void launch() {
        Intent intent = new Intent(context, PostponeActivity.class);
        intent.putExtra("x", title);
        intent.putExtra("y", delayMillis);
        intent.putExtra("z", requestCode);
        MyApp.setOnPostponeResultListener(listener);
        context.startActivity(intent);
    }

    public void start(int requestCode, Context context, PostponeLauncher.ResultListener resultListener) {
        this.context = context;
        listener = resultListener;
        this.requestCode = requestCode;
        launch();
    }

    public void startWithTitle(int requestCode, String title, int delayMillis, Context context, PostponeLauncher.ResultListener resultListener) {
        this.context = context;
        listener = resultListener;
        this.title = title;
        this.delayMillis = delayMillis;
        this.requestCode = requestCode;
        launch();
    }

    public interface ResultListener {
        void onResult(int requestCode, int result);
    }
}
