/*
 * RecyclerView adapter that pairs two parallel arrays, titles and years, into cards. The titles
 * hold HTML that is rendered to plain text before display, and taps anywhere on a card are
 * reported by position to an optional listener.
 */
package app.support.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norvolix.knowledgeAll.R;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryHolder> {

  public HistoryClickListener listener;
  public String[] titles;
  public String[] years;

  public HistoryAdapter(Context context, String[] titles, String[] years) {
    this.titles = titles;
    this.years = years;
  }

  @Override
  public void onBindViewHolder(HistoryHolder holder, final int position) {
    String title = titles[position];
    // Tags are stripped and entities decoded, and toString drops any styling, leaving only the
    // characters.
    String text = Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY).toString();
    holder.titleView.setText(text);
    // Only the first row is limited to one line; setting the flag on every row also restores
    // multi-line text on recycled holders.
    holder.titleView.setSingleLine(position == 0);
    holder.yearView.setText(years[position]);
    holder.card.setOnClickListener(view -> {
      if (listener != null) listener.onItemClick(view, position);
    });
  }

  @Override
  public HistoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v =
        LayoutInflater.from(parent.getContext())
            .inflate(R.layout.recycle_history, parent, false);
    return new HistoryHolder(v);
  }

  @Override
  public int getItemCount() {
    // The count comes from titles alone, so years must have at least as many entries.
    return titles.length;
  }

  public void setOnItemClickListener(HistoryClickListener listener) {
    this.listener = listener;
  }

  public static class HistoryHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView yearView;
    public CardView card;

    public HistoryHolder(View itemView) {
      super(itemView);
      card = itemView.findViewById(R.id.History_card);
      titleView = itemView.findViewById(R.id.Title);
      yearView = itemView.findViewById(R.id.Year);
    }
  }

  public interface HistoryClickListener {
    void onItemClick(View v, int position);
  }
}
