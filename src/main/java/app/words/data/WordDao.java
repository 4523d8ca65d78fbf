package app.words.data;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import app.ui.helper.FortuneRecord;

/**
 * Data access for the bookmarks in word_table. WordDaoImpl is its implementation.
 */
@Dao
public interface WordDao {

    // A record saved again with the same timestamp is ignored.
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insert(FortuneRecord record);

    @Query("SELECT * FROM word_table")
    LiveData<List<FortuneRecord>> getAllWords();

    @Query("DELETE FROM word_table WHERE id = :timestamp")
    void deleteById(long timestamp);
}
