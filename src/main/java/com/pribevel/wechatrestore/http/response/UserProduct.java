/*
 * Records one product a user has bought and works out whether it is still in force. Setters return
 * this so calls can be chained.
 */
package com.pribevel.wechatrestore.http.response;

import java.sql.Timestamp;

public class UserProduct {
    private long id;
    private String userName;
    private int productTypeNo;
    private boolean limitTime;//购买的商品是否有时间限制
    /**
     * java.sql.Timestamp carries milliseconds since the epoch, which isValid compares with the
     * device clock.
     */
    private Timestamp expireTime;//有时间限制时此时间生效，此时间为过期时间;无限制则此值无效

    public long getId() {
        return id;
    }

    public UserProduct setId(long id) {
        this.id = id;
        return this;
    }

    public String getUserName() {
        return userName;
    }

    public UserProduct setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public int getProductTypeNo() {
        return productTypeNo;
    }

    public UserProduct setProductTypeNo(int productTypeNo) {
        this.productTypeNo = productTypeNo;
        return this;
    }

    public boolean isLimitTime() {
        return limitTime;
    }

    public UserProduct setLimitTime(boolean limitTime) {
        this.limitTime = limitTime;
        return this;
    }

    public Timestamp getExpireTime() {
        return expireTime;
    }

    public UserProduct setExpireTime(Timestamp expireTime) {
        this.expireTime = expireTime;
        return this;
    }

    /**
     * A product with no time limit is always valid. A limited one is valid only while its expiry
     * is strictly after the current time, so at exactly the expiry millisecond it counts as
     * expired. A limited product whose expireTime is null throws NullPointerException.
     */
    public boolean isValid() {
        if (!limitTime) {
            return true;
        } else {
            return expireTime.getTime() > System.currentTimeMillis();
        }
    }
}
