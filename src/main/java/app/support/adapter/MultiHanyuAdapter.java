/*
 * RecyclerView adapter that combines three parallel lists, titles, authors and contents, into
 * cards, hides fields according to which strings are empty, and reports card taps by position to
 * an optional listener. The row count comes from titles, so authors and contents need at least as
 * many entries.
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

public class MultiHanyuAdapter extends RecyclerView.Adapter<MultiHanyuAdapter.MultiHanyuHolder> {

  public MultiHanyuClickListener listener;
  public List<String> titles;
  public List<String> authors;
  public List<String> contents;

  public MultiHanyuAdapter(Context context, List<String> titles, List<String> authors, List<String> contents){
    this.titles = titles;
    this.authors = authors;
    this.contents = contents;
  }

  @Override
  public void onBindViewHolder(MultiHanyuHolder holder, final int position) {
    String author = authors.get(position);
    // A recycled holder may have had these hidden for an earlier row.
    holder.authorView.setVisibility(View.VISIBLE);
    holder.titleView.setVisibility(View.VISIBLE);
    holder.contentView.setVisibility(View.VISIBLE);
    // Only an empty author starts the hiding. An empty author with a filled title hides just the
    // author; an empty author and an empty title also hide the content, even if it has text. A
    // filled author with an empty title keeps all three visible. The author must not be null,
    // since equals is called on it.
    if(author.equals("")) {
      holder.authorView.setVisibility(View.GONE);
      String title = titles.get(position);
      if(title.equals("")) {
        holder.titleView.setVisibility(View.GONE);
        holder.contentView.setVisibility(View.GONE);
      }
    }
    holder.titleView.setText(titles.get(position));
    holder.authorView.setText(author);
    holder.contentView.setText(contents.get(position));
    // The card color is read from MyApp.vibrantColor on each bind.
    holder.card.setCardBackgroundColor(MyApp.vibrantColor);
    // The listener is checked at tap time, so it can be set after binding.
    holder.card.setOnClickListener(view -> {
      if(listener!=null) listener.onItemClick(view, position);
    });
  }

  @Override
  public MultiHanyuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v =
        LayoutInflater.from(parent.getContext())
            .inflate(R.layout.recycle_multi_hanyu, parent, false);
    return new MultiHanyuHolder(v);
  }

  @Override
  public int getItemCount() {
    return titles.size();
  }

  public void setOnItemClickListener(MultiHanyuClickListener listener) {
    this.listener = listener;
  }

  public static class MultiHanyuHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView authorView;
    public TextView contentView;
    public CardView card;

    public MultiHanyuHolder(View itemView) {
      super(itemView);
      card = itemView.findViewById(R.id.multi);
      titleView = itemView.findViewById(R.id.multi_title);
      authorView = itemView.findViewById(R.id.multi_author);
      contentView = itemView.findViewById(R.id.multi_content);
    }
  }

  public interface MultiHanyuClickListener {
    void onItemClick(View v, int position);
  }
}
