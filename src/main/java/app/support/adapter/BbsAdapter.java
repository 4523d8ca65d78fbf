package app.support.adapter;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;

import app.bbs.topics.TopicItem;

import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;
import com.norvolix.knowledgeAll.bbs.QDetail;
import com.norvolix.knowledgeAll.bbs.ThumbUp;

import java.util.List;

public class BbsAdapter extends RecyclerView.Adapter<BbsAdapter.BbsViewHolder> {
    private Context context;
    private List<TopicItem> items;
    private final LayoutInflater inflater;
    private String titleHtml;

    /**
     * 5 selects answer-style rows, 1 reveals the edit/delete card, and any other value shows plain
     * topic rows.
     */
    private int mode;
    private boolean finished;

    public BbsAdapter(Context context, List<TopicItem> items, String titleHtml, int mode, boolean finished) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.titleHtml = titleHtml;
        this.mode = mode;
        this.finished = finished;
    }

    //使用自定义的ViewHolder,为每个item填充布局
    @Override
    public BbsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // viewType is the value returned by getItemViewType, which is the item's own type.
        switch (viewType) {
            case 3:
                view = inflater.inflate(R.layout.long_list_progress_bar_layout, parent, false);
                break;
            case 5:
                // The header text is set here, at creation, because onBindViewHolder returns early
                // for every type other than 1.
                view = inflater.inflate(R.layout.long_list_title_layout, parent, false);
                TextView titleText = view.findViewById(R.id.title_text);
                view.findViewById(R.id.title_text).setBackgroundColor(MyApp.mutedColor);
                titleText.setText(Html.fromHtml(titleHtml, Html.FROM_HTML_MODE_LEGACY));
                break;
            case 6:
                view = inflater.inflate(R.layout.long_list_footer_layout, parent, false);
                break;
            // Every type other than 3, 5 and 6 falls through to the topic row layout, including
            // type 1.
            default:
                view = inflater.inflate(R.layout.recycle_bbs_q, parent, false);
        }
        return new BbsViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(BbsViewHolder holder, final int position) {
        TopicItem topicItem = items.get(position);
        // only items of type 1 carry data to bind
        if (topicItem.getType() != 1) {
            return;
        } else {
            holder.bind(topicItem, context, mode, finished);
        }
    }

    //ViewHolder中的赋值成员变量
    public static class BbsViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout multiLayout;
        private TableRow scoreRow;
        private TextView authorText;
        private TextView scoreText;
        private TextView titleText;
        private CardView card;
        private ImageView editButton;
        private ImageView deleteButton;

        public BbsViewHolder(View view) {
            super(view);
            multiLayout = view.findViewById(R.id.multi);
            scoreRow = view.findViewById(R.id.row_score);
            titleText = view.findViewById(R.id.bbs_list_q_title);
            authorText = view.findViewById(R.id.bbs_list_q__author);
            scoreText = view.findViewById(R.id.bbs_list_q_score);
            card = view.findViewById(R.id.myLayout_cv);
            editButton = view.findViewById(R.id.bbs_topic_edit);
            deleteButton = view.findViewById(R.id.bbs_topic_delete);
        }

        /**
         * Reads fields from the item's JSON record. Views are reset in each branch because holders
         * are recycled across rows and modes.
         */
        public void bind(TopicItem item, Context context, int mode, boolean finished) {
            JSONObject record = item.getJson();


            if (mode != 5) {
                boolean isStarTopic;
                String name = record.getString("Name");
                // A name that starts with this prefix marks a special topic. It hides the score
                // row with INVISIBLE, which keeps its space, and uses its own background.
                isStarTopic = name.startsWith("#话题");
                titleText.setText(name);
                String creator = record.getString("Creator");
                String nick = record.getString("Nick");
                if (nick == null) {
                    nick = "(" + creator + ")";
                }
                authorText.setText(nick);

                if (isStarTopic) {
                    scoreRow.setVisibility(View.INVISIBLE);
                    multiLayout.setBackground(context.getDrawable(R.drawable.ripple_limit_topic));
                } else {
                    scoreRow.setVisibility(View.VISIBLE);
                    String score = record.getString("score");
                    scoreText.setText(score);
                    // The score string must parse as an integer. A score of 20 or more gets the
                    // high background, so "25" is high and "19" is normal.
                    if (Integer.parseInt(score) >= 20) {
                        multiLayout.setBackground(context.getDrawable(R.drawable.ripple_limit_high));
                    } else {
                        multiLayout.setBackground(context.getDrawable(R.drawable.ripple_limit));
                    }
                }
                multiLayout.setOnClickListener(view -> {
                    MyApp.printLog(0, "!");
                    Intent i = new Intent(context, QDetail.class);
                    i.putExtra("id", record.getString("id"));
                    // The context is cast to Activity to build the scene transition, so the
                    // adapter must be created with an Activity.
                    context.startActivity(i, ActivityOptions.makeSceneTransitionAnimation((Activity) context).toBundle());
                });
            } else {
                String content = record.getString("Content");
                titleText.setText(content);
                // Answer content may wrap over several lines, unlike a topic name.
                titleText.setSingleLine(false);
                String who = record.getString("Who");
                String nick = record.getString("Nick");
                if (nick == null) {
                    nick = "(" + who + ")";
                }
                authorText.setText(nick);
                // In this mode the score view shows the creation time instead of a score.
                scoreText.setText(record.getString("create_time"));
                multiLayout.setOnLongClickListener(view -> {
                    Intent i = new Intent(context, ThumbUp.class);
                    i.putExtra("num", record.getString("Count"));
                    i.putExtra("finished", finished);
                    context.startActivity(i);
                    return true;
                });
            }

            // The card is set in both branches, so a recycled holder never keeps the edit/delete
            // controls of a mode 1 row.
            if (mode == 1) {
                card.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(view -> MyApp.toast(context, "该问题不支持撤回"));
                editButton.setOnClickListener(view -> MyApp.toast(context, "该问题不支持编辑"));
            } else {
                card.setVisibility(View.GONE);
            }
        }
    }
}
