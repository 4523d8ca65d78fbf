/*
 * RecyclerView adapter that shows each string of a list as a card title and reports taps on the
 * title to an optional listener by position. The card color is read from MyApp.vibrantColor on
 * every bind, so a rebind picks up a changed color.
 */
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

public class BaikeAdapter extends RecyclerView.Adapter<BaikeAdapter.BaikeHolder> {

  /**
   * May be null or set later; taps made before it is set are ignored.
   */
  public BaikeClickListener listener;
  public List<String> items;

  public BaikeAdapter(Context context, List<String> items) {
    this.items = items;
  }

  @Override
  public void onBindViewHolder(BaikeHolder holder, final int position) {
    String item = items.get(position);
    holder.card.setCardBackgroundColor(MyApp.vibrantColor);
    holder.card.setUseCompatPadding(true);
    holder.titleView.setText(item);
    // The position is the one captured at bind time; the item count and the text come straight
    // from the shared list, so changes to that list only show after the adapter is notified.
    holder.titleView.setOnClickListener(
        view -> {
          if (listener != null) {
            listener.onItemClick(view, position);
          }
        });
  }

  @Override
  public BaikeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v =
        LayoutInflater.from(parent.getContext())
            .inflate(R.layout.recycle_baike_m, parent, false);
    return new BaikeHolder(v);
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  public void setOnItemClickListener(BaikeClickListener listener) {
    this.listener = listener;
  }

  public static class BaikeHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public CardView card;

    public BaikeHolder(View itemView) {
      super(itemView);
      titleView = itemView.findViewById(R.id.baikeMC);
      card = itemView.findViewById(R.id.baike_m_card);
    }
  }

  public interface BaikeClickListener {
    void onItemClick(View v, int position);
  }
}
