/*
 * Overlay callback that, on completion, finishes the held Teach screen after its exit transition
 * runs.
 */
package app.song;

import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.songshu.Teach;

public class TeachExitListener implements MyApp.OverlayCallback {
    public final Teach teach;

    public TeachExitListener(Teach teach) {
        this.teach = teach;
    }

    @Override
    public void onComplete() {
        teach.finishAfterTransition();
    }
}
