/*
 * Room data access for the task table: reads all rows, by id, by id list or by user name, plus
 * batch insert, update and delete.
 */
package com.pribevel.wechatrestore.core.database;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface TaskDao {
    @Query("SELECT * FROM task")
    List<Task> getAll();

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM task where id = :id")
    Task getById(long id);

    @Query("SELECT * FROM task WHERE id IN (:ids)")
    List<Task> loadAllByIds(long[] ids);

    /**
     * LIKE matches a pattern, so % or _ in the argument act as wildcards; the newest ids come
     * first.
     */
    @Query("SELECT * FROM task WHERE username LIKE :username order by  id desc")
    List<Task> findByUserName(String username);

    @Insert
    void insertAll(Task... task);

    @Update
    void updateAll(Task... tasks);

    @Delete
    void delete(Task task);
}
