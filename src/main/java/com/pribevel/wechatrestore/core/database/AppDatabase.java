/*
 * Room database for the task table at schema version 2, with TaskDao handling its queries.
 */
package com.pribevel.wechatrestore.core.database;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

@Database(entities = Task.class, version = 2)
public abstract class AppDatabase extends RoomDatabase {
    public abstract TaskDao taskDao();
}
