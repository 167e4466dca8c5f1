/*
 * Carries the result of a login: the username and token, a support contact, VIP details, two app
 * download URLs, conversion limits and the products the user has bought. Every setter returns
 * this, so values can be chained. The fields are package-private, so classes in this package can
 * also read and write them directly.
 */
package com.pribevel.wechatrestore.http.response;

import java.util.List;

public class LoginData {
    String username;
    String token;
    String kefuqq;//客服qq
    VipInfoData vipinfo;
    String appUrl;//app下载网址
    String huaweiBackupApkUrl;

    /**
     * Limits are whole megabytes. maxFileSize is the VIP limit and noVipMaxFileSize the one for
     * users without VIP, so callers pick between them using vipinfo.
     */
    int maxFileSize;//最大可转换文件大小（mb）
    int noVipMaxFileSize;//无VIP最大可转换文件大小（mb）
    int noVipMaxPageCount;//无VIP最大可转换文件页数
    /**
     * null when it was never set; callers should check before iterating.
     */
    List<UserProduct> userProducts;//用户购买的商品

    public String getUsername() {
        return username;
    }

    public LoginData setUsername(String username) {
        this.username = username;
        return this;
    }

    public String getKefuqq() {
        return kefuqq;
    }

    public LoginData setKefuqq(String kefuqq) {
        this.kefuqq = kefuqq;
        return this;
    }

    public String getToken() {
        return token;
    }

    public LoginData setToken(String token) {
        this.token = token;
        return this;
    }

    public VipInfoData getVipinfo() {
        return vipinfo;
    }

    public LoginData setVipinfo(VipInfoData vipinfo) {
        this.vipinfo = vipinfo;
        return this;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public LoginData setAppUrl(String appUrl) {
        this.appUrl = appUrl;
        return this;
    }

    public String getHuaweiBackupApkUrl() {
        return huaweiBackupApkUrl;
    }

    public LoginData setHuaweiBackupApkUrl(String huaweiBackupApkUrl) {
        this.huaweiBackupApkUrl = huaweiBackupApkUrl;
        return this;
    }

    public int getMaxFileSize() {
        return maxFileSize;
    }

    public LoginData setMaxFileSize(int maxFileSize) {
        this.maxFileSize = maxFileSize;
        return this;
    }

    public int getNoVipMaxFileSize() {
        return noVipMaxFileSize;
    }

    public LoginData setNoVipMaxFileSize(int noVipMaxFileSize) {
        this.noVipMaxFileSize = noVipMaxFileSize;
        return this;
    }

    public int getNoVipMaxPageCount() {
        return noVipMaxPageCount;
    }

    public LoginData setNoVipMaxPageCount(int noVipMaxPageCount) {
        this.noVipMaxPageCount = noVipMaxPageCount;
        return this;
    }

    public List<UserProduct> getUserProducts() {
        return userProducts;
    }

    public LoginData setUserProducts(List<UserProduct> userProducts) {
        this.userProducts = userProducts;
        return this;
    }
}
