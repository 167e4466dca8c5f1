/*
 * Statuses of a file conversion task, each with a number and a display label.
 */
package com.pribevel.wechatrestore.constants;

public enum FileTaskStatusEnum {
    NEW_TASK(1000, "新任务"),
    RUNNING(2000, "正在转换"),
    CONVERTED(3000, "已转换"),
    DOWNLOADED(4000, "已下载"),
    CONVERT_FAILED(5000, "转换失败"),
    ;

    /**
     * Numbers rise in steps of 1000 in declaration order, from 1000 for a new task to 5000 for a
     * failed conversion.
     */
    private final int statusNo;

    private final String statusDesc;


    FileTaskStatusEnum(int statusNo, String statusDesc){
        this.statusNo = statusNo;
        this.statusDesc = statusDesc;
    }


    public int getStatusNo() {
        return statusNo;
    }

    public String getStatusDesc() {
        return statusDesc;
    }
}
