/*
 * Unpacks a zip archive into a folder, reading it entry by entry as one stream and writing each
 * file under dir with its folder path kept. Any I/O failure is thrown to the caller.
 */
package com.pribevel.wechatrestore.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks zip archives with java.util.zip.
 */
public class ZipUtil {

    /**
     * Extracts every entry of zip under dir, keeping the entries' folders.
     */
    public static void unzip(File zip, File dir) throws Exception {
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // The entry name is used as a path relative to dir, so "a/b.txt" lands in
                // dir/a/b.txt.
                File out = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // An archive can list a file without a directory entry before it, so the parent
                // folders are made here.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    // ZipInputStream signals end of data at the end of the current entry, so this
                    // copy takes only this entry's bytes.
                    FileUtil.copy(in, os);
                }
            }
        }
    }
}
