/*
 * RecyclerView adapter for notifications built from two parallel lists, Unix timestamps in seconds
 * and message texts, shown in colored cards whose taps go by position to an optional listener. The
 * count comes from timestamps, so contents needs at least as many entries.
 */
package app.support.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationHolder> {

  public NotificationClickListener listener;
  public List<String> timestamps;
  public List<String> contents;
  public Context context;

  public NotificationAdapter(Context context, List<String> timestamps, List<String> contents) {
    this.context = context;
    this.contents = contents;
    this.timestamps = timestamps;
  }

  @Override
  public void onBindViewHolder(NotificationHolder holder, final int position) {
    // Appending three zeros turns seconds into milliseconds as text; for example 12 becomes 12000,
    // which is twelve seconds after the epoch.
    String time = formatTimestamp(timestamps.get(position) + "000");
    holder.timeView.setText(time);
    holder.contentView.setText(contents.get(position));
    holder.card.setCardBackgroundColor(MyApp.vibrantColor);
    holder.card.setOnClickListener(
        view -> {
          if (listener != null) {
            listener.onItemClick(view, position);
          }
        });
  }

  @Override
  public NotificationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = View.inflate(context, R.layout.recycle_notification, null);
    return new NotificationHolder(v);
  }

  @Override
  public int getItemCount() {
    return timestamps.size();
  }

  /**
   * Parses a millisecond count and formats it as year-month-day hours:minutes:seconds in the
   * device's default time zone; a non-numeric or empty string throws NumberFormatException. A new
   * formatter is made for each call, so no instance is shared between threads.
   */
  public static String formatTimestamp(String timestamp) {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    long millis = Long.parseLong(timestamp);
    Date date = new Date(millis);
    return sdf.format(date);
  }

  public static class NotificationHolder extends RecyclerView.ViewHolder {
    public TextView timeView;
    public TextView contentView;
    public CardView card;

    public NotificationHolder(View itemView) {
      super(itemView);
      timeView = itemView.findViewById(R.id.time);
      contentView = itemView.findViewById(R.id.recycle_content);
      card = itemView.findViewById(R.id.noti_card);
    }
  }

  public interface NotificationClickListener {
    void onItemClick(View v, int position);
  }
}
