/*
 * Shared RecyclerView and bookmark-database helpers for these tests. row makes one position's view
 * exist, texts and tap build on it, and the bookmark calls reach word_table through the Room
 * database's open helper.
 */
package com.norvolix.knowledgeAll;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvolix.knowledgeAll.database.WordRoomDatabase;

import org.robolectric.RuntimeEnvironment;

/** Test helper: the rows a list shows, a tap on one, and the newest bookmark in the database. */
public final class Rows {
    private Rows() {
    }

    /**
     * Scrolling and then idling the main looper lays the row out. findViewHolderForAdapterPosition
     * returns null for a row that is not laid out, so a failed scroll ends in a
     * NullPointerException here.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of view textId in every row, one row a line. */
    public static String texts(RecyclerView list, int textId) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Rows are joined by newlines with none at the end: rows a, b, c give "a\nb\nc", and
            // an empty list gives an empty string.
            out.append(i == 0 ? "" : "\n").append(((TextView) row(list, i).findViewById(textId)).getText());
        }
        return out.toString();
    }

    /** Taps view viewId of the row at position. */
    public static void tap(RecyclerView list, int position, int viewId) {
        row(list, position).findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Empties the bookmarks: the app's database outlives each test, and the test clock gives every
     * test the same save times (the records' key), so an old record would stop a new one.
     */
    public static void freshBookmarks() {
        WordRoomDatabase.getDatabase(RuntimeEnvironment.getApplication()).getOpenHelper().getWritableDatabase()
                .execSQL("DELETE FROM word_table");
    }

    /** "body|author|title|source" of the newest bookmark, or null. */
    public static String newestStar(Context context) {
        // Highest id first, so the first row is the newest. moveToFirst is false on an empty
        // table, which gives null, and try-with-resources closes the cursor.
        try (Cursor c = WordRoomDatabase.getDatabase(context).getOpenHelper().getReadableDatabase()
                .query("SELECT Froms, Links, summary, Contents FROM word_table ORDER BY id DESC")) {
            return c.moveToFirst() ? c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) : null;
        }
    }
}
