package app.ui.helper;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One bookmark, stored as a row of word_table (see database/WordRoomDatabase_Impl). The body is
 * the category label Bookmark switches on, the title the payload the target screen opens, the
 * author the short title and the source the short text shown on the card. The save time is the
 * row's key.
 */
@Entity(tableName = "word_table")
public class FortuneRecord {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private long timestamp;

    @ColumnInfo(name = "Contents")
    private String source;

    @ColumnInfo(name = "Froms")
    private String body;

    @ColumnInfo(name = "Links")
    private String author;

    @ColumnInfo(name = "summary")
    private String title;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
