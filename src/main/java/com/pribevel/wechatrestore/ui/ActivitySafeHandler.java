/*
 * Delivers Messages to a BaseActivity's processUIMessage while holding the activity only through a
 * weak reference, so queued messages never keep it reachable. The activity reports its lifecycle
 * through onResume, onPause, onStop and onDestory, and the recorded state decides whether a
 * message is dropped.
 */
package com.pribevel.wechatrestore.ui;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class ActivitySafeHandler extends Handler {
    private WeakReference<BaseActivity> activityReference;
    private ActivityState activityState = ActivityState.CREATED;

    public ActivitySafeHandler(BaseActivity activity) {
        activityReference = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {

        BaseActivity activity = activityReference.get();
        // Paused and stopped still deliver; only a collected activity or DESTORYED drops the
        // message.
        if (activity == null || activityState == ActivityState.DESTORYED) {
            return;
        }
        activity.processUIMessage(msg);
    }

    public void onResume() {
        activityState = ActivityState.RESUMED;
    }

    public void onPause() {
        activityState = ActivityState.PAUSED;
    }

    public void onStop() {
        activityState = ActivityState.STOPED;
    }

    public void onDestory() {
        activityState = ActivityState.DESTORYED;
    }

    public static enum ActivityState {
        CREATED,
        RESUMED,
        PAUSED,
        STOPED,
        DESTORYED
    }


}
