/*
 * Names the nine positions of a 3×3 grid where a watermark can sit, plus a whole-page tiling mode.
 * Each constant carries a horizontal index, a vertical index and a Chinese label.
 */
package com.pribevel.wechatrestore.http;

/**
 * 水印对齐方式枚举类
 */
public enum  StampAlignmentEnum {
    /**
     * Horizontal 1, 2, 3 mean left, center, right; vertical 1, 2, 3 mean top, center, bottom.
     * FULL_PAGE alone uses 0 for both.
     */
    LEFT_TOP(1, 1, "左上"), CENTER_TOP(2, 1, "中上"), RIGHT_TOP(3, 1, "右上"),
    LEFT_CENTER(1, 2, "左中"), CENTER_CENTER(2, 2, "中中"), RIGHT_CENTER(3, 2, "右中"),
    LEFT_BOTTOM(1, 3, "左下"), CENTER_BOTTOM(2, 3, "中下"), RIGHT_BOTTOM(3, 3, "右下"),
    FULL_PAGE(0, 0, "整页");


    private int horizontalAlignment;//水平方向
    private int verticalAlignment;//垂直方向
    private String desc;

    StampAlignmentEnum(int horizontalAlignment, int verticalAlignment, String desc) {
        this.horizontalAlignment = horizontalAlignment;
        this.verticalAlignment = verticalAlignment;
        this.desc = desc;
    }

    public int getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public int getVerticalAlignment() {
        return verticalAlignment;
    }

    public String getDesc() {
        return desc;
    }
}
