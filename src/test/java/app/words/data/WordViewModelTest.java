/*
 * Checks WordViewModel end to end: an insert appears in the observed list of all words, is stored
 * in word_database with the record's timestamp as its id, and is removed again by deleteById.
 * Because the work finishes off the main thread, await idles the main looper between short sleeps
 * until each condition holds.
 */
package app.words.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.ui.helper.FortuneRecord;

@RunWith(RobolectricTestRunner.class)
public class WordViewModelTest {
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 seconds. Idling delivers LiveData values posted
        // from the worker thread.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void insertedRecordIsListedStoredAndDeletedById() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        WordViewModel model = new ViewModelProvider(activity).get(WordViewModel.class);
        // A one-element array, because a lambda can only capture an effectively final variable;
        // creating it from the raw List type is unchecked.
        List<FortuneRecord>[] seen = new List[1];
        model.getAllWords().observe(activity, list -> seen[0] = list);
        FortuneRecord r = new FortuneRecord();
        r.setBody("作文");
        // The timestamp doubles as the row id: the raw query selects by it, and deleteById takes
        // it.
        r.setTimestamp(1700000000123L);
        r.setAuthor("春天");
        r.setTitle("{\"title\":\"春天\"}");
        r.setSource("春天来了...");
        model.insert(r);
        await(() -> seen[0] != null && seen[0].size() == 1);
        FortuneRecord got = seen[0].get(0);
        assertEquals(1700000000123L, got.getTimestamp());
        assertEquals("作文 春天 {\"title\":\"春天\"} 春天来了...",
                got.getBody() + " " + got.getAuthor() + " " + got.getTitle() + " " + got.getSource());

        File file = activity.getDatabasePath("word_database");
        // The joined string matches the column order: body is stored in Froms, author in Links,
        // title in summary and source in Contents.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT Froms, Links, summary, Contents FROM word_table WHERE id = ?",
                     new String[]{"1700000000123"})) {
            assertTrue(c.moveToFirst());
            assertEquals("作文 春天 {\"title\":\"春天\"} 春天来了...",
                    c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3));
        }

        model.deleteById(1700000000123L);
        // The observer receives an empty list once the row is deleted.
        await(() -> seen[0].isEmpty());
    }
}
