package com.pribevel.wechatrestore.utils;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Turns a MIUI backup (.bak) into the tar it holds and extracts chosen files from a tar. A MIUI
 * .bak is a text header followed by a ustar tar; the tar starts at the first 512-byte block that
 * carries the "ustar" magic at offset 257 and a valid header checksum. Failures are thrown as
 * unchecked exceptions.
 */
public class TarUtil {
    private static final byte[] MAGIC = "ustar".getBytes(StandardCharsets.US_ASCII);

    /**
     * Writes the tar stream found in bak to tar (its folder is made).
     */
    public static void unpackBak2Tar(String bak, String tar) {
        try (RandomAccessFile in = new RandomAccessFile(bak, "r")) {
            long start = findTarStart(in);
            if (start < 0) {
                throw new IllegalArgumentException("no tar found in " + bak);
            }
            new File(tar).getParentFile().mkdirs();
            in.seek(start);
            try (OutputStream out = new FileOutputStream(tar)) {
                byte[] buf = new byte[64 * 1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Extracts the file entries whose name (last path part) is in names, flat into dir.
     */
    public static void unpackTar2Dir(String tar, String dir, List<String> names) {
        try (TarArchiveInputStream in = new TarArchiveInputStream(new BufferedInputStream(new FileInputStream(tar)))) {
            TarArchiveEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                String name = new File(entry.getName()).getName();
                if (entry.isFile() && names.contains(name)) {
                    try (OutputStream out = new FileOutputStream(new File(dir, name))) {
                        FileUtil.copy(in, out);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Offset of the first tar header in the file, or -1.
     */
    private static long findTarStart(RandomAccessFile in) throws IOException {
        byte[] buf = new byte[256 * 1024];
        long base = 0;
        while (base < in.length()) {
            in.seek(base);
            int n = in.read(buf);
            for (int i = 0; i + MAGIC.length <= n; i++) {
                long start = base + i - 257;
                if (start >= 0 && startsWith(buf, i, MAGIC) && isHeader(in, start)) {
                    return start;
                }
            }
            if (n < buf.length) {
                break;
            }
            base += n - MAGIC.length;
        }
        return -1;
    }

    private static boolean startsWith(byte[] buf, int at, byte[] magic) {
        for (int i = 0; i < magic.length; i++) {
            if (buf[at + i] != magic[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the 512 bytes at start are a tar header: the octal checksum at 148 equals the sum
     * of the block's bytes with the checksum field counted as spaces.
     */
    private static boolean isHeader(RandomAccessFile in, long start) throws IOException {
        if (start + 512 > in.length()) {
            return false;
        }
        byte[] block = new byte[512];
        in.seek(start);
        in.readFully(block);
        long sum = 0;
        for (int i = 0; i < 512; i++) {
            sum += (i >= 148 && i < 156) ? ' ' : (block[i] & 0xff);
        }
        String field = new String(block, 148, 8, StandardCharsets.US_ASCII).replace('\0', ' ').trim();
        try {
            return !field.isEmpty() && Long.parseLong(field, 8) == sum;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
