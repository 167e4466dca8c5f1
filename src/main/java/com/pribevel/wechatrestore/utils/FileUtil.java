package com.pribevel.wechatrestore.utils;

import android.support.annotation.DrawableRes;

import com.pribevel.wechatrestore.ui.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * File name, type, icon, size text and copy helpers.
 */
public class FileUtil {

    /**
     * The extension of the path's last part with its dot, as written (e.g. ".JPG"), or "" when the
     * name has no dot.
     */
    public static String getFileExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    /**
     * The file's kind from its first bytes, or null when unknown or unreadable.
     */
    public static FileType getType(String path) {
        byte[] head = new byte[16];
        int n;
        try (InputStream in = new FileInputStream(path)) {
            n = in.read(head);
        } catch (IOException e) {
            return null;
        }
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < n; i++) {
            hex.append(String.format("%02X", head[i] & 0xff));
        }
        for (FileType type : FileType.values()) {
            if (type.matches(hex.toString())) {
                return type;
            }
        }
        return null;
    }

    /**
     * An icon for the kind of file the extension (with or without its dot, any case) names.
     */
    @DrawableRes
    public static int getFileIconByExtension(String ext) {
        String e = ext == null ? "" : ext.toLowerCase().replace(".", "");
        switch (e) {
            case "doc":
            case "docx":
            case "wps":
            case "rtf":
                return R.drawable.ic_file_word;
            case "xls":
            case "xlsx":
            case "et":
                return R.drawable.ic_file_excel;
            case "ppt":
            case "pptx":
            case "dps":
                return R.drawable.ic_file_ppt;
            case "pdf":
                return R.drawable.ic_file_pdf;
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "bmp":
            case "webp":
                return R.drawable.ic_file_image;
            case "zip":
            case "rar":
                return R.drawable.ic_file_zip;
            case "txt":
                return R.drawable.ic_file_txt;
            default:
                return R.drawable.ic_file_other;
        }
    }

    /**
     * Size in B, KB, MB or GB with at most two decimals, e.g. 1536 gives "1.5KB".
     */
    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.##");
        if (size >= 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
        } else if (size >= 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        } else if (size >= 1024) {
            return df.format(size / 1024.0) + "KB";
        }
        return size + "B";
    }

    /**
     * Copies src to dst, making dst's folder; false when the copy failed.
     */
    public static boolean copyFile(String src, String dst) {
        File target = new File(dst);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[64 * 1024];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}
