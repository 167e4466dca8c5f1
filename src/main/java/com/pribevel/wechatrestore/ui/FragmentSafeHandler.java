/*
 * Gives the same weak-reference dispatch as ActivitySafeHandler, but the target is a BaseFragment
 * whose processUIMessage receives each message. The fragment reports its lifecycle through
 * onResume, onPause, onStop and onDestory; only onDestory, or the fragment being collected, stops
 * delivery.
 */
package com.pribevel.wechatrestore.ui;

import android.os.Handler;
import android.os.Message;

import com.pribevel.wechatrestore.ui.fragments.BaseFragment;

import java.lang.ref.WeakReference;

public class FragmentSafeHandler extends Handler {
    private WeakReference<BaseFragment> weakReferenceHandler;
    private ActivityState activityState = ActivityState.CREATED;

    public FragmentSafeHandler(BaseFragment handler) {
        weakReferenceHandler = new WeakReference<>(handler);
    }

    @Override
    public void handleMessage(Message msg) {

        BaseFragment activity = weakReferenceHandler.get();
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

    /**
     * A separate enum from ActivitySafeHandler.ActivityState; the two types are not
     * interchangeable.
     */
    public static enum ActivityState {
        CREATED,
        RESUMED,
        PAUSED,
        STOPED,
        DESTORYED
    }


}
