/*
 * Background thread that asks for a page of five entries with an empty keyword, on a page number
 * from 1 to 121 (Math.random() * 120 + 1, rounded). The reply goes into reply[0]. On success,
 * loading runs on this same thread; a null reply posts a network toast and hides the progress bar
 * on the main thread.
 */
package app.baike;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.baike.Baike_v;

public class RandomPageLoader extends Thread {
    public final Baike_v owner;

    public RandomPageLoader(Baike_v owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.params.put("count", "5");

        owner.params.put("page", String.valueOf(Math.round(Math.random() * 120 + 1)));
        owner.params.put("keyWord", "");
        owner.reply[0] = owner.postUrlConnect(owner.params);
        if (owner.reply[0] != null) owner.loading(owner.reply[0]);
        else new Handler(Looper.getMainLooper()).post(() -> {
            MyApp.toast(this.owner, "请检查网络");
            owner.progressBar.setVisibility(View.GONE);
        });

    }
}
