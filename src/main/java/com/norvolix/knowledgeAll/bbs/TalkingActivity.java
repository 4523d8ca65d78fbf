/*
 * Shows a live chat room: messages holds the entries that MessageAdapter renders in a
 * RecyclerView. MyApp supplies the socket, the user's nickname and listeners for participant
 * counts and incoming messages, and each of these becomes a list entry. The user's own messages
 * come from the pen button or from the "text" extra of any activity result. Outgoing text is added
 * to the list locally, then emitted on the socket as "new message".
 */
package com.norvolix.knowledgeAll.bbs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bbs.topics.ChatMessage;
import app.bbs.topics.MessageAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norvolix.knowledgeAll.MyApp;
import com.norvolix.knowledgeAll.R;

import io.socket.client.Socket;

import java.util.ArrayList;
import java.util.List;

public class TalkingActivity extends Activity {
    public String nick = "";
    public Socket socket;
    public EditText inputEdit;
    public final List<ChatMessage> messages = new ArrayList<>();
    public MessageAdapter adapter;
    public RecyclerView messageList;
    /**
     * True while the input field is shown; the pen button flips it.
     */
    public boolean editing = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sendMessage(data.getStringExtra("text"));
    }

    @Override
    @SuppressLint("UseCompatLoadingForDrawables")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main2);
        inputEdit = findViewById(R.id.pub_edit);
        inputEdit.setVisibility(View.GONE);
        messageList = findViewById(R.id.messages);
        messageList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MessageAdapter(this, messages);
        messageList.setAdapter(adapter);
        MyApp application = (MyApp) getApplication();
        socket = application.getSocket();
        nick = MyApp.getBbsNick();
        addSystemMessage("欢迎");
        showParticipants(MyApp.getBbsNum());
        // Registered after the welcome line and the current count are shown, so later changes
        // arrive as new system messages.
        application.setOnCountChangeListener(
                TalkingActivity.this::showParticipants);
        application.setOnNewMessageListener(
                TalkingActivity.this::addChatMessage);
        FloatingActionButton penFab = findViewById(R.id.pen_fab);
        // the pen button toggles the input field; the second press sends its text
        penFab.setOnClickListener(v -> {
            if (!editing) {
                editing = true;
                penFab.setImageResource(R.drawable.ic_tick);
                inputEdit.setVisibility(View.VISIBLE);
            } else {
                editing = false;
                String text = inputEdit.getText().toString();
                inputEdit.setText("");
                penFab.setImageResource(R.drawable.ic_pen);
                inputEdit.setVisibility(View.GONE);
                if (text.isEmpty())
                    return;
                sendMessage(text);
            }
        });
    }

    /**
     * Builder type 1 marks a system line with a body only, while type 0 in addChatMessage marks a
     * user message with title and body. The list is appended on the caller's thread, but adapter
     * notifications and scrolling are posted to the UI thread, so listeners on other threads can
     * call these methods.
     */
    public final void addSystemMessage(String msg) {
        ChatMessage.Builder builder = new ChatMessage.Builder(1);
        builder.withBody(msg);
        this.messages.add(builder.build());
        runOnUiThread(()->{
            adapter.notifyItemInserted(messages.size() - 1);
            adapter.notifyDataSetChanged();
        });
        scrollToBottom();
    }

    public final void addChatMessage(String user, String body) {
        ChatMessage.Builder builder = new ChatMessage.Builder(0);
        builder.withTitle(user);
        builder.withBody(body);
        messages.add(builder.build());
        runOnUiThread(()->{
                adapter.notifyItemInserted(messages.size() - 1);
                adapter.notifyDataSetChanged();
                scrollToBottom();
        });

    }

    public final void showParticipants(int size) {
        // getQuantityString picks the plural form for size and also passes size as the format
        // argument. For example, size 3 selects the "other" form in English and inserts 3.
        this.addSystemMessage(getResources().getQuantityString(R.plurals.message_participants, size, size));
    }

    public final void sendMessage(String msg) {
        this.addChatMessage(nick, msg);
        // The message is shown locally first under the user's own nick; only the text is emitted,
        // not the nick.
        this.socket.emit("new message", msg);
    }

    public final void scrollToBottom() {
        // The target index is the item count minus one. This is posted, so it runs after the
        // insert notification posted just before it.
        runOnUiThread(()-> messageList.scrollToPosition(adapter.getItemCount() - 1));
    }
}
