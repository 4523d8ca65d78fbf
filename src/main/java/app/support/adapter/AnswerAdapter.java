/*
 * Shows a list of answer records from a JSON array, one row per object, with HTML content clipped
 * to two lines, an author name and a creation time. Tapping a row switches its content between two
 * lines and no line limit. A long press opens the ThumbUp screen, passing the record's Count and
 * the adapter's finished flag. The array and the flag are fixed at construction, and getItemCount
 * reads the array's size.
 */
package app.support.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.norvolix.knowledgeAll.R;
import com.norvolix.knowledgeAll.bbs.ThumbUp;

public class AnswerAdapter extends RecyclerView.Adapter<AnswerAdapter.AnswerViewHolder> {

    private Context context;
    private JSONArray records;
    /**
     * Passed unchanged into every long-press intent as the "finished" extra.
     */
    private boolean finished;

    public AnswerAdapter(Context context, JSONArray records, boolean finished) {
        this.context = context;
        this.records = records;
        this.finished = finished;
    }

    @Override
    public void onBindViewHolder(AnswerViewHolder holder, int position) {
        // The row's position indexes the array directly, so the array must hold a JSON object at
        // every index below its size.
        JSONObject answer = this.records.getJSONObject(position);
        // folded state of this item, toggled by clicks
        boolean[] fold = {true};

        String content = answer.getString("Content");
        holder.contentText.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY));
        holder.contentText.setEllipsize(TextUtils.TruncateAt.END);
        holder.contentText.setMaxLines(2);
        String who = answer.getString("Who");
        String nick = answer.getString("Nick");
        // A missing Nick falls back to the Who value in parentheses; for example, Who "u42" shows
        // as "(u42)".
        if (nick == null) {
            nick = "(" + who + ")";
        }
        holder.authorText.setText(nick);
        holder.timeText.setText(answer.getString("create_time"));
        // The listener is replaced on each bind, so it always toggles the holder's current content
        // view and its own fold flag.
        holder.multiLayout.setOnClickListener(view -> {
            if (fold[0]) {
                fold[0] = false;
                holder.contentText.setMaxLines(Integer.MAX_VALUE);
            } else {
                fold[0] = true;
                holder.contentText.setMaxLines(2);
            }

        });
        // Returning true consumes the long press, so the tap toggle does not also fire when the
        // finger lifts.
        holder.multiLayout.setOnLongClickListener(view -> {
            Intent i = new Intent(context, ThumbUp.class);
            i.putExtra("num", answer.getString("Count"));
            i.putExtra("finished", finished);
            context.startActivity(i);
            return true;
        });
    }

    @Override
    public AnswerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycle_bbs_a, parent, false);
        return new AnswerViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    public static class AnswerViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout multiLayout;
        private TextView contentText;
        private TextView authorText;
        private TextView timeText;

        public AnswerViewHolder(View itemView) {
            super(itemView);
            multiLayout = itemView.findViewById(R.id.multi2);
            contentText = itemView.findViewById(R.id.bbs_list_a_title);
            authorText = itemView.findViewById(R.id.bbs_list_a_author);
            timeText = itemView.findViewById(R.id.bbs_list_a_time);
        }
    }
}
