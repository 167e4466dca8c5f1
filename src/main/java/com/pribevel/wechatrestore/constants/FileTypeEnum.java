/*
 * Groups file extensions, stored without dots, into the source file types that AbilityEnum refers
 * to. Dotted extensions and MIME types are derived from them on request.
 */
package com.pribevel.wechatrestore.constants;

import android.webkit.MimeTypeMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum FileTypeEnum {
    WORD("doc", "docx"),
    EXCEL("xls", "xlsx"),
    PPT("ppt", "pptx"),
    PDF("pdf"),
    IMAGE("jpg", "jpeg", "png", "bmp"),
    ;


    private List<String> fileExtensions;

    /**
     * Arrays.asList gives a fixed-size list backed by the varargs array, so callers of
     * getFileExtensions cannot add or remove entries.
     */
    FileTypeEnum(String... fileExtensions){
        this.fileExtensions = Arrays.asList(fileExtensions);
    }

    public List<String> getFileExtensions() {
        return fileExtensions;
    }

    public List<String> getFileExtensionWithDot(){
        List<String> arr = new ArrayList<>();
        for(String ext: fileExtensions){
            arr.add("." + ext);
        }
        return arr;
    }

    /**
     * Looks up each extension through Android's MimeTypeMap on every call. An extension the map
     * does not know puts null at its position in the list.
     */
    public List<String> getMimeTypes(){
        List<String> arr = new ArrayList<>();
        for(String ext: fileExtensions){
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            arr.add(mimeType);
        }

        return arr;
    }
}
