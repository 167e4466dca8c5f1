/*
 * Small stand-in for Umeng's analytics SDK (no registry serves it), written from its caller
 * BaseActivity: page resume/pause are accepted and nothing is sent anywhere.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
