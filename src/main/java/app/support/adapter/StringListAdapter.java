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

public class StringListAdapter extends RecyclerView.Adapter<StringListAdapter.StringViewHolder> {
    private List<String> items;
    private StringItemClickListener clickListener;

    public StringListAdapter(Context context, List<String> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(StringViewHolder holder, int position) {
        String item = items.get(position);
        holder.text.setText(item);
        // The color is read from MyApp on each bind, so rebound rows follow changes to it.
        holder.card.setCardBackgroundColor(MyApp.vibrantColor);

        // The listener field is read when the tap happens, so setClickListener may be called
        // before or after rows are bound. The position is the one captured at bind time.
        holder.text.setOnClickListener(view -> {
            if (clickListener != null) {
                clickListener.onItemClick(view, position);
            }
        });
    }

    @Override
    public StringViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with the parent but without attaching it lets the item layout's layout_
        // attributes apply inside the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.recycle_item, parent, false);
        return new StringViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class StringViewHolder extends RecyclerView.ViewHolder {
        private TextView text;
        private CardView card;

        public StringViewHolder(View view) {
            super(view);
            card = view.findViewById(R.id.recycle_card);
            text = view.findViewById(R.id.recycle_content);
        }
    }

    public void setClickListener(StringItemClickListener listener) {
        clickListener = listener;
    }

    public interface StringItemClickListener {
        void onItemClick(View view, int position);
    }
}
