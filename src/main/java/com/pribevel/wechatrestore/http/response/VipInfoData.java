/*
 * Holds a user's VIP state: a flag, start and end times kept as plain strings, a name, a type
 * number and six flags for what the user may view, export or recover. Every setter returns this so
 * calls can be chained. The vip flag has two getters and two setters, and both pairs act on the
 * same field.
 */
package com.pribevel.wechatrestore.http.response;

public class VipInfoData {
    /**
     * The first five fields are package-private, so code in this package can change them without
     * the setters.
     */
    boolean vip;
    /**
     * Kept as text; nothing here parses or compares these times.
     */
    String starttime;
    String endtime;
    String vipname;
    int viptypeno;
    /**
     * Each capability flag is separate from vip; nothing here ties them together, so a non-VIP
     * user can still have a flag set.
     */
    private boolean canViewChat;
    private boolean canExportChat;
    private boolean canRecoverImage;
    private boolean canRecoverVideo;
    private boolean canRecoverVoice;
    private boolean canRecoverFile;

    public boolean getVip() {
        return vip;
    }

    /**
     * Takes the boxed type, so passing null unboxes and throws NullPointerException.
     * setVip(boolean) below avoids the boxing.
     */
    public VipInfoData setVip(Boolean vip) {
        this.vip = vip;
        return this;
    }

    public String getStarttime() {
        return starttime;
    }

    public VipInfoData setStarttime(String starttime) {
        this.starttime = starttime;
        return this;
    }

    public String getEndtime() {
        return endtime;
    }

    public VipInfoData setEndtime(String endtime) {
        this.endtime = endtime;
        return this;
    }

    public String getVipname() {
        return vipname;
    }

    public VipInfoData setVipname(String vipname) {
        this.vipname = vipname;
        return this;
    }

    public int getViptypeno() {
        return viptypeno;
    }

    public VipInfoData setViptypeno(int viptypeno) {
        this.viptypeno = viptypeno;
        return this;
    }

    public boolean isCanViewChat() {
        return canViewChat;
    }

    public VipInfoData setCanViewChat(boolean canViewChat) {
        this.canViewChat = canViewChat;
        return this;
    }

    public boolean isCanExportChat() {
        return canExportChat;
    }

    public VipInfoData setCanExportChat(boolean canExportChat) {
        this.canExportChat = canExportChat;
        return this;
    }

    public boolean isCanRecoverImage() {
        return canRecoverImage;
    }

    public VipInfoData setCanRecoverImage(boolean canRecoverImage) {
        this.canRecoverImage = canRecoverImage;
        return this;
    }

    public boolean isCanRecoverVideo() {
        return canRecoverVideo;
    }

    public VipInfoData setCanRecoverVideo(boolean canRecoverVideo) {
        this.canRecoverVideo = canRecoverVideo;
        return this;
    }

    public boolean isCanRecoverVoice() {
        return canRecoverVoice;
    }

    public VipInfoData setCanRecoverVoice(boolean canRecoverVoice) {
        this.canRecoverVoice = canRecoverVoice;
        return this;
    }

    public boolean isCanRecoverFile() {
        return canRecoverFile;
    }

    public VipInfoData setCanRecoverFile(boolean canRecoverFile) {
        this.canRecoverFile = canRecoverFile;
        return this;
    }

    /**
     * Returns the same field as getVip.
     */
    public boolean isVip() {
        return vip;
    }

    public VipInfoData setVip(boolean vip) {
        this.vip = vip;
        return this;
    }

}
