package app.words.data;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.norvolix.knowledgeAll.database.WordRoomDatabase;

import java.util.List;

import app.ui.helper.FortuneRecord;

/**
 * The bookmarks for the screens. Reads come as LiveData; writes run on
 * WordRoomDatabase.databaseWriteExecutor, off the main thread.
 */
public class WordViewModel extends AndroidViewModel {

    private final WordDao wordDao;
    private final LiveData<List<FortuneRecord>> allWords;

    public WordViewModel(Application application) {
        super(application);
        wordDao = WordRoomDatabase.getDatabase(application).wordDao();
        allWords = wordDao.getAllWords();
    }

    public LiveData<List<FortuneRecord>> getAllWords() {
        return allWords;
    }

    public void insert(FortuneRecord record) {
        WordRoomDatabase.databaseWriteExecutor.execute(() -> wordDao.insert(record));
    }

    /**
     * The timestamp is the record's key.
     */
    public void deleteById(long timestamp) {
        WordRoomDatabase.databaseWriteExecutor.execute(() -> wordDao.deleteById(timestamp));
    }
}
