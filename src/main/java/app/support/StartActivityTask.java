/*
 * Timer task that opens the XiaoSong activity from a fragment with request code 900 and a scene
 * transition, so the result comes back to the fragment. The fragment's context must be an
 * Activity, or the cast throws.
 */
package app.support;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Looper;

import com.norvolix.knowledgeAll.MainActivity;
import com.norvolix.knowledgeAll.songshu.XiaoSong;

import java.util.TimerTask;

public class StartActivityTask extends TimerTask {
    public final MainActivity.MainFragment fragment;
    public StartActivityTask(MainActivity.MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Looper.prepare();
        fragment.startActivityForResult(new Intent(fragment.context, XiaoSong.class),
                900,
                ActivityOptions.makeSceneTransitionAnimation((Activity) this.fragment.context)
                        .toBundle());

        Looper.loop();
    }
}
