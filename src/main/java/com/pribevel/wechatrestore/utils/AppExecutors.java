/*
 * Runs work in three places: a single-thread executor that runs database work one job at a time in
 * submit order, a fixed pool of five threads for network work, and a Handler posting to the main
 * thread.
 */
package com.pribevel.wechatrestore.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

public class AppExecutors {
    static ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Every caller shares these five threads, and a job that sleeps holds its thread for the whole
     * sleep.
     */
    static ExecutorService fixedThreadPool = Executors.newFixedThreadPool(5);

    /**
     * Created on the first runOnUi call; every Handler built here posts to the main looper.
     */
    static AtomicReference<Handler> handler = new AtomicReference<>();

    public static void runDbThread(Runnable runnable) {
        singleThreadExecutor.execute(runnable);
    }

    public static void runOnMulti(Runnable runnable) {
        fixedThreadPool.execute(runnable);
    }

    public static void runOnUi(Runnable runnable) {
        if (handler.get() == null) {
            handler.set(new Handler(Looper.getMainLooper()));
        }
        handler.get().post(runnable);
    }

}
