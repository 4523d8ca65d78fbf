package app.bbs.topics;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.bbs.QList;

import org.jsoup.Jsoup;

import java.io.IOException;

/**
 * Loads QList's next page (parameter page = pageIndex + 1; page 0 is the one QList loads first; five
 * records a page), replaces the loading row with its records and adds the footer after the last
 * page.
 */
public class TopicLoadThread extends Thread {
    private final QList list;

    public TopicLoadThread(QList list) {
        this.list = list;
    }

    private String pageUrl() {
        String base = "https://bbs.example/app/query/topics/?type=getList&cata=" + list.action;
        switch (list.action) {
            case QList.MyQuestion:
                base += "&creator=" + list.creatorName;
                break;
            case QList.Search:
                base += "&q=" + list.searchText;
                break;
            case QList.Answer:
                base = list.url;
                break;
            default:
                break;
        }
        return base + "&page=" + (list.pageIndex + 1);
    }

    @Override
    public void run() {
        JSONArray records;
        try {
            records = JSON.parseArray(Jsoup.connect(pageUrl()).ignoreContentType(true).execute().body());
        } catch (IOException e) {
            records = null;
        }
        JSONArray page = records;
        list.runOnUiThread(() -> {
            int loading = list.items.size() - 1;
            list.items.remove(loading);
            list.adapter.notifyItemRemoved(loading);
            if (page == null) {
                MyApp.toast(list, "获取失败，网络未连接？");
                list.loadingMore = false;
                return;
            }
            list.pageIndex++;
            for (int i = 0; i < page.size(); i++) {
                list.items.add(new TopicItem(page.getJSONObject(i), 1));
            }
            list.adapter.notifyItemRangeInserted(loading, page.size());
            if (page.size() < 5) {
                list.addFooter();
            } else {
                list.loadingMore = false;
            }
        });
    }
}
