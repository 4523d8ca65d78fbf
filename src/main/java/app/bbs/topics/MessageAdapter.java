package app.bbs.topics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvolix.knowledgeAll.R;

import java.util.List;

/**
 * The chat room's list: a user's message shows its user and text, a system line only its text.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageHolder> {
    private final LayoutInflater inflater;
    private final List<ChatMessage> messages;

    public MessageAdapter(Context context, List<ChatMessage> messages) {
        inflater = LayoutInflater.from(context);
        this.messages = messages;
    }

    @Override
    public int getItemViewType(int position) {
        return messages.get(position).getType();
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageHolder(inflater.inflate(viewType == 0 ? R.layout.recycle_chat_message
                : R.layout.recycle_chat_log, parent, false));
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        ChatMessage message = messages.get(position);
        if (holder.user != null) holder.user.setText(message.getTitle());
        holder.body.setText(message.getBody());
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public static class MessageHolder extends RecyclerView.ViewHolder {
        private final TextView user;
        private final TextView body;

        public MessageHolder(View view) {
            super(view);
            user = view.findViewById(R.id.chat_user);
            body = view.findViewById(R.id.chat_body);
        }
    }
}
