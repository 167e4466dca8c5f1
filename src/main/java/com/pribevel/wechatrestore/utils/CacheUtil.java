/*
 * Keeps the login data, its token and the user's product list as strings in one private
 * SharedPreferences file, and answers feature checks from them. setLoginData writes the login JSON
 * and the token, then stores the product list under its own key. getLoginData rebuilds the object
 * from JSON and fills in its products from that separate key. The product checks read the stored
 * list on every call, while the other feature checks return fixed values.
 */
package com.pribevel.wechatrestore.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.http.response.LoginData;
import com.pribevel.wechatrestore.http.response.UserProduct;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.utils.gson.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class CacheUtil {
    private static final String SHARED_PREFERENCE_KEY = "com.pribevel.wxhf";

    private static SharedPreferences getSharedPreferences(String key) {
        return WxRApplication.getContext().getSharedPreferences(key, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getPublicPreferences() {
        return getSharedPreferences(SHARED_PREFERENCE_KEY);
    }

    public static void setLoginData(LoginData loginData, String password) {
        String json = GsonUtil.toJson(loginData);
        // commit writes synchronously, so a read made right after sees these values.
        getPublicPreferences().edit()
                .putString("loginData", json)
                .putString("loginData.token", loginData.getToken())
                .commit();

        setUserProducts(loginData.getUserProducts());
    }

    /**
     * Returns null when no login is stored or the stored JSON is empty.
     */
    public static LoginData getLoginData() {
        LoginData loginData = null;
        if (getPublicPreferences().contains("loginData")) {
            String json = getPublicPreferences().getString("loginData", "");
            if (!TextUtils.isEmpty(json)) {
                loginData = GsonUtil.fromJson(json, new TypeToken<LoginData>() {
                }.getType());
                // Products always come from the separate key, replacing any list carried in the
                // login JSON.
                loginData.setUserProducts(getUserProducts());
            }
        }
        return loginData;
    }

    /**
     * Returns an empty string when no token is stored.
     */
    public static String getToken() {
        return getPublicPreferences().getString("loginData.token", "");
    }

    /**
     * Never returns null: an absent or empty value, or JSON that parses to null, gives a new empty
     * list.
     */
    public static List<UserProduct> getUserProducts() {
        String json = getPublicPreferences().getString("userProducts", "");
        List<UserProduct> userProducts;
        if (TextUtils.isEmpty(json)) {
            userProducts = new ArrayList<>();
        } else {
            userProducts = GsonUtil.fromJson(json, new TypeToken<List<UserProduct>>() {
            }.getType());
            if (userProducts == null) {
                userProducts = new ArrayList<>();
            }
        }
        return userProducts;
    }

    public static void setUserProducts(List<UserProduct> userProducts) {
        if (userProducts == null) {
            getPublicPreferences().edit().remove("userProducts");
        }
        String json = GsonUtil.toJson(userProducts);
        getPublicPreferences().edit().putString("userProducts", json).commit();
    }

    /**
     * True when any stored product has the requested type number and reports itself valid; a null
     * from first means no product matched.
     */
    public static boolean hasProduct(ProductTypeEnum productType) {
        List<UserProduct> userProducts = getUserProducts();
        UserProduct first = Linq.of(userProducts).first(up -> up.getProductTypeNo() == productType.getTypeno() && up.isValid());
        return first != null;
    }

    public static boolean isOcrCommonVip() {
        return hasProduct(ProductTypeEnum.TYPE_OCR_COMMON);
    }

    public static boolean isDocConvertVip() {
        return hasProduct(ProductTypeEnum.TYPE_DOC_CONVERT_VIP);
    }


    /**
     * These six access checks return false for every user, whatever products are stored.
     */
    public static boolean canViewChat() {
        return false;
    }

    public static boolean canExportChat() {
        return false;
    }

    public static boolean canRecoverImage()
    {
        return false;
    }

    public static boolean canRecoverVideo()
    {
        return false;
    }

    public static boolean canRecoverVoice()
    {
        return false;
    }

    public static boolean canRecoverFile()
    {
        return false;
    }

    /**
     * Compares the current time in epoch seconds with a fixed cutoff and is true only before it.
     */
    public static boolean isFreeTime() {
        return System.currentTimeMillis() / 1000 < 1552974002;
    }


}
