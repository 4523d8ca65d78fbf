/*
 * RecyclerView adapter showing cards built from three parallel string lists, where position i
 * takes the i-th title, count and description. Clicks on a card are passed to an optional listener
 * together with the card's position.
 */
package app.support.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norvolix.knowledgeAll.R;

import java.util.List;

/**
 * getItemCount uses titles.size(), so counts and descriptions must hold at least as many entries
 * as titles or binding fails with an index error.
 */
public class CardListAdapter extends RecyclerView.Adapter<CardListAdapter.CardViewHolder> {
    public List<String> titles;
    public List<String> counts;
    public List<String> descriptions;
    public OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * The context argument is not stored; inflation uses the parent's context in
     * onCreateViewHolder.
     */
    public CardListAdapter(Context context, List<String> titles, List<String> counts, List<String> descriptions) {
        this.titles = titles;
        this.counts = counts;
        this.descriptions = descriptions;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_com, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        String title = titles.get(position);
        String count = counts.get(position);
        String desc = descriptions.get(position);
        holder.titleView.setText(title);
        holder.countView.setText(count);
        holder.descView.setText(desc);
        // The listener is read when the click happens, so one set after binding still receives
        // clicks. The position is the one captured when the card was bound.
        holder.cardView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onItemClick(view, position);
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    /**
     * Holds the card and its three text views, looked up once per inflated recycle_com layout so
     * that binding only sets the text.
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder {
        public TextView descView;
        public TextView titleView;
        public CardView cardView;
        public TextView countView;

        public CardViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.com_multi_title);
            cardView = view.findViewById(R.id.com_card);
            countView = view.findViewById(R.id.com_multi_count);
            descView = view.findViewById(R.id.com_multi_desc);
        }
    }
}
