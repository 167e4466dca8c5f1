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
    private WeakReference<BaseFragment> fragmentReference;
    private ActivityState activityState = ActivityState.CREATED;

    public FragmentSafeHandler(BaseFragment fragment) {
        fragmentReference = new WeakReference<>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {

        BaseFragment fragment = fragmentReference.get();
        if (fragment == null || activityState == ActivityState.DESTORYED) {
            return;
        }
        fragment.processUIMessage(msg);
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
