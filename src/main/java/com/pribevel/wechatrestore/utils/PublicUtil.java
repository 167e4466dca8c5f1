/*
 * Reads this app's own manifest meta-data, package name, label and version through the package
 * manager, always using the context that WxRApplication.getContext() returns. The methods share no
 * state and need no call order. A package-manager lookup that fails with NameNotFoundException
 * comes back as null instead of an exception.
 */
package com.pribevel.wechatrestore.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.pribevel.wechatrestore.ui.WxRApplication;

/**
 * Facts about this app read from the package manager: manifest meta-data, package, label and
 * version.
 */
public class PublicUtil {

    /**
     * The value of the application's manifest <meta-data> named key, or null when absent.
     */
    public static String metadata(String key) {
        Context context = WxRApplication.getContext();
        try {
            // GET_META_DATA is what makes the package manager fill ai.metaData; without the flag
            // the bundle stays null and every key reads as absent.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = ai.metaData;
            // metaData is null when the manifest declares no meta-data at all.
            Object value = data == null ? null : data.get(key);
            // Meta-data values can be numbers or booleans as well as strings, so any type is
            // turned into text; for example, an integer value 5 comes back as "5".
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getAppPackage() {
        return WxRApplication.getContext().getPackageName();
    }

    public static String getAppName() {
        Context context = WxRApplication.getContext();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static PackageInfo getAppInfo() {
        Context context = WxRApplication.getContext();
        try {
            // Flags 0 asks for the basic package info only, which includes the version fields.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
