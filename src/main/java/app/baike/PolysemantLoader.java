/*
 * Background thread that reads the search activity's parsed document and fills its hint text and
 * its list of alternative meanings. The hint comes from a meta tag's content. When the page has a
 * polysemant list, the thread collects the link texts, the headline and the absolute link URLs,
 * then on the main thread installs a horizontal RecyclerView adapter whose clicks load the chosen
 * link through go(). The description text is set on the main thread whether or not the list
 * exists.
 */
package app.baike;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.support.adapter.BaikeMAdapter;

import com.norvolix.knowledgeAll.baike.BaikeSActivity;
import com.norvolix.knowledgeAll.baike.BaikeSActivity.SearchTask;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.util.List;

public class PolysemantLoader extends Thread {
    public final SearchTask owner;

    public PolysemantLoader(SearchTask owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        Element polysemantList = owner.activity.document.selectFirst("body > div.body-wrapper > div.before-content > div.polysemant-list.polysemant-list-normal > ul");

        Elements metaTags = owner.activity.document.getElementsByTag("meta");
        // attr with two arguments sets the name attribute on every meta tag; it does not filter
        // the list.
        metaTags.attr("name","description");
        List<String> contents = metaTags.eachAttr("content");
        // The hint is the content attribute of the third meta tag in document order, indented with
        // three tabs.
        owner.activity.hintText ="\t\t\t" + contents.get(2);
        if (polysemantList != null) {

            owner.activity.items = polysemantList.getElementsByTag("a").eachText();
            owner.activity.headline = polysemantList.selectFirst("span").text();
            // abs:href resolves each link against the document's base URI, giving absolute URLs
            // for url and go().
            owner.activity.relatedLinks= polysemantList.getElementsByTag("a").eachAttr("abs:href");
            // The headline goes in at index 0, so items is one longer than relatedLinks.
            owner.activity.items.add(0, owner.activity.headline);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (owner.activity.items != null) {
                    owner.activity.recycleView.setVisibility(View.VISIBLE);
                    BaikeMAdapter adapter = new BaikeMAdapter(owner.activity.getApplicationContext(), owner.activity.items,owner.activity.headline);
                    adapter.setClickListener((view, position) -> {
                        // Position 0 is the headline and does nothing; position n opens
                        // relatedLinks entry n - 1.
                        if (position > 0) {
                            owner.activity.url = owner.activity.relatedLinks.get(position - 1);
                            owner.activity.go();
                        }


                    });
                    owner.activity.recycleView.setAdapter(adapter);
                    owner.activity.recycleView.setLayoutManager(new LinearLayoutManager(owner.activity.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));

                }
                owner.activity.descText.setText(owner.activity.hintText);
            });

        } else new Handler(Looper.getMainLooper()).post(()-> owner.activity.descText.setText(owner.activity.hintText));
    }

}
