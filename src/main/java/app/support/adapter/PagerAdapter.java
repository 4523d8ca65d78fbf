/*
 * Drives a five-row form inside a RecyclerView: row 0 picks a type with a radio group, rows 1 to 3
 * are text fields for a title, content and a count, and row 4 is a tick image that submits.
 * Binding a row stores its view in an adapter field, and both the tick handler and the speech
 * callback work through those fields, so they only see rows bound so far. Voice results arrive
 * through a callback that is registered with the provider at construction.
 */
package app.support.adapter;

import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.helper.NoticeItem;

import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;
import com.norvolix.knowledgeAll.bbs.NewTopic;

import java.util.ArrayList;
import java.util.List;

public class PagerAdapter extends RecyclerView.Adapter<PagerAdapter.PagerHolder> {
    public PagerClickListener listener;
    public NewTopic.SpeechResultListener topicCallback;
    public List<NoticeItem> items;
    public RadioGroup radioGroup;
    public EditText titleEdit;
    public EditText contentEdit;
    public EditText countEdit;

    public PagerAdapter(List<NoticeItem> items, TopicCallbackProvider provider) {
        this.items = items;
        // The callback writes type 1 results into the title field and type 2 results into the
        // content field; it ignores other types and any field not yet bound.
        topicCallback = (type,content)->{
            if(type==1&&titleEdit!=null){
                titleEdit.setText(content);
            }
            else if(type==2&&contentEdit!=null){
                contentEdit.setText(content);
            }
        };
        // A null provider leaves the callback unregistered, so voice input never reaches the
        // fields.
        if(provider!=null) {
            provider.registerTopicCallback(topicCallback);
        }
    }

    @Override
    public void onBindViewHolder(PagerHolder holder, final int position) {
        NoticeItem item = items.get(position);
        holder.titleView.setText(item.getText());
        MyApp.printLog(0,"!!");
        // A recycled holder may have had these hidden at position 0 or 4.
        holder.titleView.setVisibility(View.VISIBLE);
        holder.editText.setVisibility(View.VISIBLE);
        // Rows are chosen by position, so the item list must hold at least five entries for the
        // tick row to appear; items past 4 only get their title text. Hidden rows use INVISIBLE
        // for the radio group, which keeps its space, and GONE for the other widgets.
        switch(position){
            case 0:
                holder.radioGroup.setVisibility(View.VISIBLE);
                holder.editText.setVisibility(View.GONE);
                holder.tickImage.setVisibility(View.GONE);
                radioGroup = holder.radioGroup;
                break;
            case 1:
                holder.tickImage.setVisibility(View.GONE);
                holder.radioGroup.setVisibility(View.INVISIBLE);
                holder.editText.setInputType(InputType.TYPE_CLASS_TEXT);
                titleEdit = holder.editText;
                titleEdit.getText();
                holder.editText.setHint("语音或文字输入");
                break;
            case 2:
                holder.tickImage.setVisibility(View.GONE);
                holder.radioGroup.setVisibility(View.INVISIBLE);
                holder.editText.setInputType(InputType.TYPE_CLASS_TEXT);
                contentEdit = holder.editText;
                contentEdit.getText();
                holder.editText.setHint("语音或文字输入(可选)");
                break;
            case 3:
                holder.tickImage.setVisibility(View.GONE);
                holder.radioGroup.setVisibility(View.INVISIBLE);
                // Number-only input for the count; if the field is left empty, an empty string is
                // submitted.
                holder.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                countEdit = holder.editText;
                countEdit.getText();
                holder.editText.setHint("(可选，默认为5)");
                break;
            case 4:
                holder.radioGroup.setVisibility(View.INVISIBLE);
                holder.titleView.setVisibility(View.GONE);
                holder.editText.setVisibility(View.GONE);
                holder.tickImage.setVisibility(View.VISIBLE);
                // Tapping the tick collects type, title, content and count in that order. The type
                // is 0 when the radio_topic button is checked and 1 otherwise, including when none
                // is checked. Rows 0 to 3 must have been bound before the tap, since their stored
                // views are read without null checks.
                holder.tickImage.setOnClickListener(
                        view -> {
                            if (listener != null) {
                                List<String> list = new ArrayList<>();
                                list.add(0, radioGroup.getCheckedRadioButtonId() == R.id.radio_topic ? "0":"1");
                                list.add(1, String.valueOf(titleEdit.getText()));
                                list.add(2, String.valueOf(contentEdit.getText()));
                                list.add(3, String.valueOf(countEdit.getText()));
                                listener.onItemClick(holder.tickImage, list);
                            }
                        });
                break;
            default:
                break;
        }
    }

    @Override
    public PagerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.recycle_pager, parent, false);
        return new PagerHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(PagerClickListener listener) {
        this.listener = listener;
    }

    /**
     * Every row inflates the same layout with all four widgets, and onBindViewHolder shows only
     * the ones its position needs.
     */
    public static class PagerHolder extends RecyclerView.ViewHolder {
        public EditText editText;
        public TextView titleView;
        public ImageView tickImage;
        public RadioGroup radioGroup;

        public PagerHolder(View itemView) {
            super(itemView);
            editText = itemView.findViewById(R.id.editText_pager);
            titleView = itemView.findViewById(R.id.title_pager);
            tickImage = itemView.findViewById(R.id.img_tick_pager);
            radioGroup = itemView.findViewById(R.id.rg_new_topics);
        }
    }

    public interface PagerClickListener {
        void onItemClick(View v, List<String> strings);
    }

    /**
     * Implemented by whoever supplies speech results; it receives the adapter's callback once, in
     * the constructor.
     */
    public interface TopicCallbackProvider {
        void registerTopicCallback(NewTopic.SpeechResultListener topicCallback);
    }
}
