package app.support.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;

import java.util.List;

public class BaikeMAdapter extends RecyclerView.Adapter<BaikeMAdapter.BaikeMViewHolder> {
    private Context context;
    private BaikeMItemClickListener clickListener;
    private List<String> items;
    private String keyword;

    public BaikeMAdapter(Context context, List<String> items, String keyword) {
        this.context = context;
        this.items = items;
        this.keyword = keyword;
    }

    @Override
    public void onBindViewHolder(BaikeMViewHolder holder, int position) {
        String item = items.get(position);
        holder.text.setText(item);
        // This is a case-sensitive substring test. An empty keyword matches every item, and the
        // keyword must not be null. Both branches set a color because holders are reused.
        if (item.contains(keyword)) {
            holder.card.setCardBackgroundColor(0xFF07A1DD);
        } else {
            holder.card.setCardBackgroundColor(MyApp.mutedColor);
        }
        // The position is captured when the row is bound, and the listener is read at click time,
        // so it may be set after binding.
        holder.text.setOnClickListener(view -> {
            if (clickListener != null) {
                clickListener.onItemClick(view, position);
            }
        });
    }

    @Override
    public BaikeMViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with no parent, so layout_ attributes on the root of the item
        // layout are not resolved against the RecyclerView.
        View view = View.inflate(context, R.layout.recycle_baike_m, null);
        return new BaikeMViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class BaikeMViewHolder extends RecyclerView.ViewHolder {
        private TextView text;
        private CardView card;

        public BaikeMViewHolder(View view) {
            super(view);
            text = view.findViewById(R.id.baikeMC);
            card = view.findViewById(R.id.baike_m_card);
        }
    }

    public void setClickListener(BaikeMItemClickListener listener) {
        clickListener = listener;
    }

    public interface BaikeMItemClickListener {
        void onItemClick(View view, int position);
    }
}
