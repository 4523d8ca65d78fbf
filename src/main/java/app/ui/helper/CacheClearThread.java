/*
 * Background thread that clears the QbSdk state and caches, resets it using the given CoreChoose
 * activity as context, and then shows a completion overlay on that activity's UI thread.
 */
package app.ui.helper;

import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.utils.CoreChoose;
import com.tencent.smtt.sdk.QbSdk;

public class CacheClearThread extends Thread {
    public final CoreChoose choose;

    public CacheClearThread(CoreChoose coreChoose) {
        choose = coreChoose;
    }

    public void run() {
        super.run();
        QbSdk.clear(choose);
        QbSdk.clearAllWebViewCache(choose, true);
        QbSdk.reset(choose);
        choose.runOnUiThread(() -> {
            MyApp.ConfirmationOverlay(choose, "清理完成", 0, () -> {
            });
        });
    }
}
