package app.bbs.topics;

/**
 * One line of the chat room: type 0 a user's message (title = the user), type 1 a system line.
 */
public class ChatMessage {
    private final int type;
    private final String title;
    private final String body;

    private ChatMessage(Builder builder) {
        type = builder.type;
        title = builder.title;
        body = builder.body;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public static class Builder {
        private final int type;
        private String title;
        private String body;

        public Builder(int type) {
            this.type = type;
        }

        public Builder withTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder withBody(String body) {
            this.body = body;
            return this;
        }

        public ChatMessage build() {
            return new ChatMessage(this);
        }
    }
}
