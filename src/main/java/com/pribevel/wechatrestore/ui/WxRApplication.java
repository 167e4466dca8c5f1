package com.pribevel.wechatrestore.ui;

import android.app.Application;
import android.arch.persistence.room.Room;
import android.content.Context;

import com.pribevel.wechatrestore.core.database.AppDatabase;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.http.response.LoginData;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.CacheUtil;

/**
 * The application: holds the context and the one task database, and signs the device in silently
 * at start so a login is stored before the task list reads it.
 */
public class WxRApplication extends Application {
    private static Context context;
    private static AppDatabase database;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        database = Room.databaseBuilder(context, AppDatabase.class, "wxrestore.db")
                .fallbackToDestructiveMigration().build();
        AppExecutors.runOnMulti(() -> {
            DataResponse<LoginData> response = HttpManager.login();
            if (response.isOk()) {
                CacheUtil.setLoginData(response.getData(), null);
            }
        });
    }

    public static Context getContext() {
        return context;
    }

    public static AppDatabase getDatabase() {
        return database;
    }
}
