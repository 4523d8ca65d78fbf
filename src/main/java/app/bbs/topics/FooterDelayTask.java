package app.bbs.topics;

import java.util.TimerTask;

import com.norvolix.knowledgeAll.bbs.QList;

/**
 * Adds QList's footer row from a Timer; addFooter needs the UI thread's Looper.
 */
public class FooterDelayTask extends TimerTask {
    private final QList list;

    public FooterDelayTask(QList.ListLoader loader) {
        this.list = loader.list;
    }

    @Override
    public void run() {
        list.runOnUiThread(list::addFooter);
    }
}
