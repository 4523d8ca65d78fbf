package app.support.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvolix.knowledgeAll.R;

import java.util.List;

public class TransAdapter extends RecyclerView.Adapter<TransAdapter.TransViewHolder> {
    private Context context;
    private TransItemClickListener clickListener;
    private List<String> items;

    public TransAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(TransViewHolder holder, int position) {
        String item = items.get(position);
        holder.text.setText(item);
        // The position is captured at bind time, and the listener field is read when the tap
        // happens, so it may be set after binding.
        holder.text.setOnClickListener(view -> {
            if (clickListener != null) {
                clickListener.onItemClick(view, position);
            }
        });
    }

    @Override
    public TransViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with no parent, so layout_ attributes on the root of the item layout
        // are not resolved against the RecyclerView.
        View view = View.inflate(context, R.layout.recycle_trans, null);
        return new TransViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class TransViewHolder extends RecyclerView.ViewHolder {
        private TextView text;

        public TransViewHolder(View view) {
            super(view);
            text = view.findViewById(R.id.trans_lan);
        }
    }

    public void setClickListener(TransItemClickListener listener) {
        clickListener = listener;
    }

    public interface TransItemClickListener {
        void onItemClick(View view, int position);
    }
}
