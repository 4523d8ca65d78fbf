package app.support;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Looper;

import com.norvolix.knowledgeAll.MainActivity;
import com.norvolix.knowledgeAll.songshu.XiaoSong;

import java.util.TimerTask;

public class StartActivityTask extends TimerTask {
    public final MainActivity.MainFragment activity;
    public StartActivityTask(MainActivity.MainFragment activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Looper.prepare();
        activity.startActivityForResult(new Intent(activity.context, XiaoSong.class),
                900,
                ActivityOptions.makeSceneTransitionAnimation((Activity) this.activity.context)
                        .toBundle());

        Looper.loop();
    }
}
