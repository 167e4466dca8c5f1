package com.pribevel.wechatrestore.ui.fragments;

import android.os.Message;
import android.support.v4.app.Fragment;

import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.FragmentSafeHandler;

/**
 * Base of the main screen's tabs: messages posted with postUIMessage come back on the main thread
 * to processUIMessage through a FragmentSafeHandler, and the toolbar and toasts go through the
 * hosting BaseActivity.
 */
public abstract class BaseFragment extends Fragment {
    protected FragmentSafeHandler uiHandler = new FragmentSafeHandler(this);

    public void processUIMessage(Message message) {

    }

    public void postUIMessage(int msgType, int arg1, int arg2, Object data) {
        Message.obtain(uiHandler, msgType, arg1, arg2, data).sendToTarget();
    }

    @Override
    public void onResume() {
        super.onResume();
        uiHandler.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHandler.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        uiHandler.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler.onDestory();
    }

    public void setToolbarTitle(String title) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setToolbarTitle(title);
        }
    }

    public void showToast(String msg) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showToast(msg);
        }
    }
}
