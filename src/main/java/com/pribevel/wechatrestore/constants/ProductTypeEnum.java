/*
 * Product types that gate paid services, each with a type number and a label. AbilityEnum maps
 * document abilities to TYPE_DOC_CONVERT_VIP and text recognition to TYPE_OCR_COMMON.
 */
package com.pribevel.wechatrestore.constants;

public enum ProductTypeEnum {
    /**
     * word,excel,ppt,pdf文件之间相互转换
     */
    TYPE_DOC_CONVERT_VIP(1200, "文档转换会员"),
    /**
     * OCR服务类型
     */
    TYPE_OCR_COMMON(1300, "通用文字识别服务"),

    /**
     * 咨询服务类型
     */
    TYPE_ZIXUN(2000, "咨询服务"),

    /**
     * 图片恢复服务
     */
    TYPE_IMAGE_RECOVER(3100, "图片恢复服务"),

    /**
     * 视频恢复服务
     */
    TYPE_VIDEO_RECOVER(4100, "视频恢复服务"),
    /**
     * 语音恢复服务
     */
    TYPE_VOICE_RECOVER(6100, "语音恢复服务"),
    /**
     * 文档恢复服务
     */
    TYPE_FILE_RECOVER(7100, "文档恢复服务"),

    /**
     * 未知服务
     */
    UNKOWN(9999999, "未知类型"),
    ;



    private final int typeno;

    private final String typeDesc;

    ProductTypeEnum(int typeno, String typeDesc){
        this.typeno = typeno;
        this.typeDesc = typeDesc;
    }


    public int getTypeno() {
        return typeno;
    }

    public String getTypeDesc() {
        return typeDesc;
    }

    /**
     * Scans the constants in declaration order and returns the first one with this number; a
     * number with no match falls back to UNKOWN. For example, 1300 gives TYPE_OCR_COMMON and 1201
     * gives UNKOWN.
     */
    public static ProductTypeEnum valueOfNo(int no){
        for(ProductTypeEnum pte:ProductTypeEnum.values()){
            if(pte.getTypeno() == no){
                return pte;
            }
        }
        return UNKOWN;
    }
}
