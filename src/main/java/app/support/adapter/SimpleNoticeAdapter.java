/*
 * RecyclerView adapter that shows the text of each NoticeItem in a colored card and reports card
 * taps by position to an optional listener. It inflates the notification row layout but fills only
 * the content field, so the layout's time view keeps whatever the layout itself gives it.
 */
package app.support.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.helper.NoticeItem;

import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;

import java.util.List;

public class SimpleNoticeAdapter
    extends RecyclerView.Adapter<SimpleNoticeAdapter.SimpleNoticeHolder> {

  public SimpleNoticeClickListener listener;
  public Context context;
  public List<NoticeItem> items;

  public SimpleNoticeAdapter(Context context, List<NoticeItem> items) {
    this.context = context;
    this.items = items;
  }

  @Override
  public void onBindViewHolder(SimpleNoticeHolder holder, final int position) {
    NoticeItem item = items.get(position);
    holder.contentView.setText(item.getText());
    // The card color is read from MyApp.vibrantColor on each bind, and the listener is checked at
    // tap time, so it may be set after binding.
    holder.card.setCardBackgroundColor(MyApp.vibrantColor);
    holder.card.setOnClickListener(
        view -> {
          if (listener != null) {
            listener.onItemClick(view, position);
          }
        });
  }

  @Override
  public SimpleNoticeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Inflated through the context stored at construction rather than the parent's, so that
    // context must be non-null.
    View v = View.inflate(context, R.layout.recycle_notification, null);
    return new SimpleNoticeHolder(v);
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  public void setOnItemClickListener(SimpleNoticeClickListener listener) {
    this.listener = listener;
  }

  public static class SimpleNoticeHolder extends RecyclerView.ViewHolder {
    public TextView contentView;
    public CardView card;

    public SimpleNoticeHolder(View itemView) {
      super(itemView);
      contentView = itemView.findViewById(R.id.recycle_content);
      card = itemView.findViewById(R.id.noti_card);
    }
  }

  public interface SimpleNoticeClickListener {
    void onItemClick(View v, int position);
  }
}
