package app.bbs.topics;

import androidx.recyclerview.widget.RecyclerView;

import com.norvolix.knowledgeAll.bbs.QList;
import com.norvolix.knowledgeAll.utils.MLinearLayoutManager;

/**
 * Asks QList for the next page once its last row is on screen and no page is loading.
 */
public class LoadMoreListener extends RecyclerView.OnScrollListener {
    private final QList list;
    private final MLinearLayoutManager layoutManager;

    public LoadMoreListener(QList.ListLoader loader, MLinearLayoutManager layoutManager) {
        this.list = loader.list;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (!list.loadingMore && layoutManager.findLastVisibleItemPosition() >= list.items.size() - 1) {
            list.addData();
        }
    }
}
