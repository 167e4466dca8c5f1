package com.pribevel.wechatrestore;

import android.provider.Settings;

import com.pribevel.wechatrestore.ui.WxRApplication;

/**
 * The app as on a device: Robolectric leaves ANDROID_ID unset, and the server signs a device in by
 * its id. Named in robolectric.properties, so every test and the start example run on it.
 */
public class DeviceApp extends WxRApplication {
    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "testdevice");
        super.onCreate();
    }
}
