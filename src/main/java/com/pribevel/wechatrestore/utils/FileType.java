package com.pribevel.wechatrestore.utils;

/**
 * File kinds told apart by their first bytes (magic numbers), for files found without an
 * extension. Each kind has the byte offset its magic starts at and one or more magics in hex.
 */
public enum FileType {
    ZIP(0, "504B0304"),
    RTF(0, "7B5C727466"),
    XLS_DOC(0, "D0CF11E0"),
    DWG(0, "41433130"),
    GIF(0, "47494638"),
    PNG(0, "89504E47"),
    JPEG(0, "FFD8FF"),
    TIFF(0, "49492A00", "4D4D002A"),
    BMP(0, "424D"),
    RM(0, "2E524D46"),
    // RIFF container whose form type is "AVI "
    AVI(8, "41564920"),
    // QuickTime atoms: moov, mdat, wide, free, or ftyp with brand "qt  "
    MOV(4, "6D6F6F76", "6D646174", "77696465", "66726565", "6674797071742020");

    private final int offset;
    private final String[] magics;

    FileType(int offset, String... magics) {
        this.offset = offset;
        this.magics = magics;
    }

    /**
     * True when the hex of the file's head (upper case, from byte 0) has one of the magics at
     * this kind's offset.
     */
    boolean matches(String headHex) {
        for (String magic : magics) {
            if (headHex.startsWith(magic, offset * 2)) {
                return true;
            }
        }
        return false;
    }
}
