package com.pribevel.wechatrestore.core.services;

import com.pribevel.wechatrestore.utils.EnvironmentUtil;

import java.io.File;

/**
 * The app's working folders, all under "WxRestore" on the SD card. Each getter makes its folder
 * if needed and returns the absolute path without a trailing separator.
 */
public class PathUtil {
    private static final String BASE = "WxRestore";

    private static String dir(String relative) {
        File dir = new File(EnvironmentUtil.getSDPath() + File.separator + BASE + File.separator + relative);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getRecoveredImageDir() {
        return dir("recovered" + File.separator + "image");
    }

    public static String getRecoveredVideoDir() {
        return dir("recovered" + File.separator + "video");
    }

    public static String getRecoveredVoiceDir() {
        return dir("recovered" + File.separator + "voice");
    }

    public static String getFileRecoverDir() {
        return dir("recovered" + File.separator + "file");
    }

    /**
     * Where voice files are converted for playing (e.g. an .amr's .mp3 copy).
     */
    public static String getVoiceFileUnzipDir() {
        return dir("voice_unzip");
    }

    /**
     * Where a WeChat backup is unpacked.
     */
    public static String getWxBackupUnzipDir() {
        return dir("wx_backup");
    }

    /**
     * Where the converted documents downloaded from the server are saved.
     */
    public static String getConvertedFileDir() {
        return dir("converted");
    }
}
