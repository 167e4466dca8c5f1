/*
 * Holds app-wide constants.
 */
package com.pribevel.wechatrestore.ui;

public class AppConfig {

    /**
     * DocMainActivity compares this with "doc" and "ocr" to choose its tab order.
     */
    public static final String MAIN_FUNCTION = "ocr";




    /**
     * 加载任务状态的定时器间隔
     */
    public static final int LOAD_TASK_STATUS_TICK = 4000;

    /**
     * 免费使用到期时间
     */
    public static final long FREE_EXPIRE_TIME = 1552974002;


    public static final int VOICE_FREE_PALY_COUNT = 3;
}
