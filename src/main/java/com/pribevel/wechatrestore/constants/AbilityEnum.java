/*
 * Catalogue of conversion and text recognition abilities. Each one pairs a numeric code with the
 * source file type it accepts, the extension of its result file, a label and the product type that
 * grants it. The or and allAbility methods join codes into comma-separated strings.
 */
package com.pribevel.wechatrestore.constants;

public enum AbilityEnum {
    WORD_TO_PDF(1, FileTypeEnum.WORD, ".pdf", "word转pdf", ProductTypeEnum.TYPE_DOC_CONVERT_VIP),
    EXCEL_TO_PDF(2, FileTypeEnum.EXCEL, ".pdf", "excel转pdf", ProductTypeEnum.TYPE_DOC_CONVERT_VIP),
    PPT_TO_PDF(3, FileTypeEnum.PPT, ".pdf", "ppt转pdf", ProductTypeEnum.TYPE_DOC_CONVERT_VIP),
    IMAGE_TO_PDF(4, FileTypeEnum.IMAGE, ".pdf", "图片转pdf", ProductTypeEnum.TYPE_DOC_CONVERT_VIP),
    PDF_TO_WORD(5, FileTypeEnum.PDF, ".docx", "pdf转word", ProductTypeEnum.TYPE_DOC_CONVERT_VIP),
    PDF_TO_EXCEL(6, FileTypeEnum.PDF, ".xlsx", "pdf转excel", ProductTypeEnum.TYPE_DOC_CONVERT_VIP),
    PDF_TO_PPT(7, FileTypeEnum.PDF, ".pptx", "pdf转ppt", ProductTypeEnum.TYPE_DOC_CONVERT_VIP),
    PDF_TO_IMAGE(8, FileTypeEnum.PDF, ".zip", "pdf转图片", ProductTypeEnum.TYPE_DOC_CONVERT_VIP),
    WORD_TO_IMAGE(9, FileTypeEnum.WORD, ".zip", "word转图片", ProductTypeEnum.TYPE_DOC_CONVERT_VIP),
    EXCEL_TO_IMAGE(10, FileTypeEnum.EXCEL, ".zip", "excel转图片", ProductTypeEnum.TYPE_DOC_CONVERT_VIP),
    PPT_TO_IMAGE(11, FileTypeEnum.PPT, ".zip", "ppt转图片", ProductTypeEnum.TYPE_DOC_CONVERT_VIP),
    PDF_ADD_WATER(12, FileTypeEnum.PDF, ".pdf", "pdf加水印", ProductTypeEnum.TYPE_DOC_CONVERT_VIP),
    OCR_COMMON(13, FileTypeEnum.IMAGE, ".docx", "通用文字识别", ProductTypeEnum.TYPE_OCR_COMMON),

    ;



    /**
     * Numeric id used in the comma-separated ability strings; codes run from 1 to 13 in
     * declaration order.
     */
    private int code;
    private FileTypeEnum srcFileType;
    /**
     * Extension of the output file with its leading dot; every image output is a zip archive.
     */
    private String fileExtension;
    private String desc;
    private ProductTypeEnum productType;

    AbilityEnum(int code, FileTypeEnum srcFileType, String fileExtension, String desc, ProductTypeEnum productType){
        this.code = code;
        this.srcFileType = srcFileType;
        this.fileExtension = fileExtension;
        this.desc = desc;
        this.productType = productType;
    }

    public int getCode() {
        return code;
    }

    public FileTypeEnum getSrcFileType() {
        return srcFileType;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public ProductTypeEnum getProductType() {
        return productType;
    }

    /**
     * Writes this constant's code first, then each argument's code, with a comma after every one.
     * The string therefore ends with a comma and keeps duplicates. For example,
     * WORD_TO_PDF.or(PDF_TO_WORD, OCR_COMMON) gives "1,5,13,", and with no arguments the result is
     * just "1,".
     */
    public String or(AbilityEnum... permissions){
        StringBuilder result = new StringBuilder(getCode()+",");
        for(AbilityEnum p:permissions){
            result.append(p.getCode() + ",");
        }
        return result.toString();
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Lists the code of every constant in declaration order, giving "1,2,...,13," with a trailing
     * comma.
     */
    public static String allAbility(){
        StringBuilder result = new StringBuilder();
        for(AbilityEnum p:values()){
            result.append(p.getCode() + ",");
        }
        return result.toString();
    }
}
