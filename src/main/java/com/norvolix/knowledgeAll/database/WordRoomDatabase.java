/*
 * Lazily builds the single shared Room database stored as "word_database" and hands out its
 * WordDao. getDatabase checks the volatile INSTANCE, then checks it again under the class lock, so
 * concurrent first calls build it only once. Writes are meant to go through the shared pool of
 * four threads, and the registered callback only passes onOpen on to the base class.
 */
package com.norvolix.knowledgeAll.database;

import android.content.Context;

import app.words.data.WordDao;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class WordRoomDatabase extends RoomDatabase {

    public abstract WordDao wordDao();

    public static volatile WordRoomDatabase INSTANCE;
    public static final ExecutorService databaseWriteExecutor =
            Executors.newFixedThreadPool(4);

    public static WordRoomDatabase getDatabase(final Context context) {
        if (INSTANCE == null) {
            synchronized (WordRoomDatabase.class) {
                if (INSTANCE == null) {
                    // Uses the application context so the long-lived instance does not keep the
                    // caller's Activity alive.
                    RoomDatabase.Builder builder=Room.databaseBuilder(context.getApplicationContext(),
                                    WordRoomDatabase.class, "word_database");
                    builder.addCallback(sRoomDatabaseCallback);
                    INSTANCE=(WordRoomDatabase) builder.build();
                }
            }
        }
        return INSTANCE;
    }

    public static RoomDatabase.Callback sRoomDatabaseCallback =
            new RoomDatabase.Callback(){
        // Called when the database is opened
        @Override
        public void onOpen(SupportSQLiteDatabase db) {
            super.onOpen(db);
        }
    };
}
