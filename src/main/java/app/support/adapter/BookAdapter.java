package app.support.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.wear.widget.SwipeDismissFrameLayout;

import app.ui.helper.FortuneRecord;

import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;

import java.util.List;

public class BookAdapter extends RecyclerView.Adapter<BookAdapter.BookViewHolder> {
    private final LayoutInflater inflater;
    private BookClickListener clickListener;
    private SwipeDismissListener dismissListener;
    private List<FortuneRecord> items;

    public void setDismissListener(SwipeDismissListener listener) {
        dismissListener = listener;
    }

    public BookAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recycle_book, parent, false);
        return new BookViewHolder(view);
    }

    public void setClickListener(BookClickListener listener) {
        clickListener = listener;
    }

    /**
     * The list is held by reference. Changes made to it later are not shown until the adapter is
     * notified again.
     */
    public void setItems(List<FortuneRecord> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(BookViewHolder holder, int position) {
        // A dismissed row is left INVISIBLE, so a reused holder must be made visible again before
        // it shows a new item.
        holder.getSwipeLayout().setVisibility(View.VISIBLE);
        if (items != null && items.size() > 0) {
            FortuneRecord item = items.get(position);
            // Source goes into the content text, body into the "from" text and author into the
            // "link" text.
            holder.getContentText().setText(item.getSource());
            holder.getFromText().setText(item.getBody());
            holder.getLinkText().setText(item.getAuthor());
            holder.getCard().setCardBackgroundColor(MyApp.vibrantColor);

            // The position is captured at bind time, and the listener is read at click time, so it
            // may be set after binding.
            holder.getCard().setOnClickListener(view -> {
                if (clickListener != null) {
                    clickListener.onItemClick(view, position);
                }
            });

            // Hides the row once the swipe completes, then reports the bound position. Removing
            // the item is left to the listener. The callback of the holder's earlier binding is
            // removed first, so a swipe reports only this position.
            if (holder.swipeCallback != null) {
                holder.getSwipeLayout().removeCallback(holder.swipeCallback);
            }
            holder.swipeCallback = new SwipeDismissFrameLayout.Callback() {

                @Override
                public void onDismissed(SwipeDismissFrameLayout layout) {
                    super.onDismissed(layout);
                    layout.setVisibility(View.INVISIBLE);
                    if (dismissListener != null) {
                        dismissListener.onSwiped(position);
                    }
                }
            };
            holder.getSwipeLayout().addCallback(holder.swipeCallback);
        } else {
            holder.getContentText().setText("无内容！");
        }
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    public interface SwipeDismissListener {
        void onSwiped(int position);
    }

    public interface BookClickListener {
        void onItemClick(View view, int position);
    }

    public static class BookViewHolder extends RecyclerView.ViewHolder {
        private final CardView card;
        private final TextView contentText;
        private final TextView linkText;
        private final TextView fromText;
        private final SwipeDismissFrameLayout swipeLayout;
        /**
         * Holds the callback registered by the latest bind so that the next bind can remove it
         * before adding its own.
         */
        private SwipeDismissFrameLayout.Callback swipeCallback;

        public BookViewHolder(View view) {
            super(view);
            contentText = view.findViewById(R.id.book_content);
            linkText = view.findViewById(R.id.book_link);
            fromText = view.findViewById(R.id.book_from);
            card = view.findViewById(R.id.card_book);
            swipeLayout = view.findViewById(R.id.book_swipe);
        }

        private SwipeDismissFrameLayout getSwipeLayout() {
            return swipeLayout;
        }

        private TextView getContentText() {
            return contentText;
        }

        private TextView getFromText() {
            return fromText;
        }

        private TextView getLinkText() {
            return linkText;
        }

        private CardView getCard() {
            return card;
        }
    }

}
