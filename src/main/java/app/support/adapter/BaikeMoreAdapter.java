package app.support.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;

import java.util.List;

public class BaikeMoreAdapter extends RecyclerView.Adapter<BaikeMoreAdapter.BaikeMoreViewHolder> {
    private List<String> items;

    public BaikeMoreAdapter(Context context, List<String> items) {
        this.items = items;
    }

    @Override
    public BaikeMoreAdapter.BaikeMoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.recycle_baike_more, parent, false);
        return new BaikeMoreAdapter.BaikeMoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaikeMoreViewHolder holder, int position) {
        String item = items.get(position);
        // INVISIBLE, not GONE, keeps the cell's space, so the other items keep their places. The
        // text is not cleared, so a recycled card may still hold an older string, but it is
        // hidden.
        if (item == null) {
            holder.card.setVisibility(View.INVISIBLE);
        } else {
            holder.card.setVisibility(View.VISIBLE);
            holder.card.setCardBackgroundColor(MyApp.vibrantColor);
            // setRadius takes pixels, not dp, so the visible rounding depends on screen density.
            holder.card.setRadius(12);
            holder.text.setText(item);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class BaikeMoreViewHolder extends RecyclerView.ViewHolder {
        private CardView card;
        private TextView text;

        public BaikeMoreViewHolder(View view) {
            super(view);
            card = view.findViewById(R.id.more_card);
            text = view.findViewById(R.id.recycle_baike_more_text);
        }
    }
}
