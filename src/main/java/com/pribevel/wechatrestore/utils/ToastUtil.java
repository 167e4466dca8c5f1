package com.pribevel.wechatrestore.utils;

import android.widget.Toast;

import com.pribevel.wechatrestore.ui.WxRApplication;

/**
 * Short toasts from places without an activity at hand; call on the main thread.
 */
public class ToastUtil {
    public static void showToast(String msg) {
        Toast.makeText(WxRApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
