package com.pribevel.wechatrestore.http.response;

/**
 * One recovery someone made, shown in the home screen's notice line: who (a masked phone number),
 * what was recovered and when (milliseconds since the epoch).
 */
public class RecoverHistoryData {
    private String contactPhone;
    private String recoverDesc;
    private long time;

    public String getContactPhone() {
        return contactPhone;
    }

    public String getRecoverDesc() {
        return recoverDesc;
    }

    public long getTime() {
        return time;
    }
}
