/*
 * Builds archives on disk and checks what the project's unpacking code extracts from them. The
 * MIUI test writes two backup folders: an older one holding only a text header, and a newer one
 * with a header followed by a tar of three entries. MIUIBackupFinder must pick the newer backup
 * and extract only the database and the prefs file, each at the top level of the output folder.
 * The zip test checks that ZipUtil.unzip rebuilds nested entry paths under its target folder.
 */
package com.pribevel.wechatrestore.utils;

import android.os.Environment;

import com.pribevel.wechatrestore.core.beans.BackupFileItem;
import com.pribevel.wechatrestore.core.services.backupfilefinder.MIUIBackupFinder;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * A MIUI backup unpacked through MIUIBackupFinder (TarUtil), and ZipUtil.
 */
@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {

    /**
     * The entry size must be set before putArchiveEntry, because TarArchiveOutputStream refuses
     * data beyond the declared size. Text is encoded as UTF-8, so the size counts bytes, not
     * characters.
     */
    private static void entry(TarArchiveOutputStream tar, String name, String text) throws Exception {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        TarArchiveEntry e = new TarArchiveEntry(name);
        e.setSize(data.length);
        tar.putArchiveEntry(e);
        tar.write(data);
        tar.closeArchiveEntry();
    }

    @Test
    public void newestMiuiBackupGivesOnlyListedFiles() throws Exception {
        File sd = Environment.getExternalStorageDirectory();
        File old = new File(sd, "MIUI/backup/AllBackup/20240101_000000/微信(com.tencent.mm).bak");
        File bak = new File(sd, "MIUI/backup/AllBackup/20240202_000000/微信(com.tencent.mm).bak");
        old.getParentFile().mkdirs();
        bak.getParentFile().mkdirs();
        // The older backup holds only a header line and "old", with no tar, so extracting it would
        // yield nothing.
        Files.write(old.toPath(), "MIUI BACKUP\nold".getBytes());
        try (OutputStream out = new FileOutputStream(bak)) {
            // a text header of an odd length, then the tar
            out.write("MIUI BACKUP\n2\ncom.tencent.mm\n微信\n-1\n0\nANDROID BACKUP\n5\n0\nnone\n".getBytes(StandardCharsets.UTF_8));
            TarArchiveOutputStream tar = new TarArchiveOutputStream(out);
            // The image entry is the one that must be left out. The two entries that are expected
            // sit in different folders, yet both must come out side by side.
            entry(tar, "apps/com.tencent.mm/r/MicroMsg/0a1b/EnMicroMsg.db", "db");
            entry(tar, "apps/com.tencent.mm/r/MicroMsg/0a1b/image2/x.jpg", "img");
            entry(tar, "apps/com.tencent.mm/sp/auth_info_key_prefs.xml", "<map/>");
            tar.finish();
        }
        // Both the folder names and these modification times (2000 ms after 1000 ms) place bak's
        // folder last, so the newer backup wins under either ordering.
        old.getParentFile().setLastModified(1000);
        bak.getParentFile().setLastModified(2000);

        MIUIBackupFinder finder = new MIUIBackupFinder();
        BackupFileItem newest = finder.getNewestBackup();
        assertEquals(bak.getAbsolutePath(), newest.getFilePath());
        File dir = finder.processBackupFile(newest.getFilePath());
        String[] names = dir.list();
        Arrays.sort(names);
        // The names are sorted first because File.list gives no order. Exactly two files are
        // expected: x.jpg is dropped and the entry folders are not kept.
        assertArrayEquals(new String[]{"EnMicroMsg.db", "auth_info_key_prefs.xml"}, names);
        assertEquals("db", new String(Files.readAllBytes(new File(dir, "EnMicroMsg.db").toPath())));
    }

    @Test
    public void unzipKeepsFolders() throws Exception {
        File root = Files.createTempDirectory("zip").toFile();
        File zip = new File(root, "pages.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // No directory entry is written for "sub", so unzip has to create the parent folder of
            // sub/2.png itself.
            for (String name : new String[]{"1.png", "sub/2.png"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes());
                out.closeEntry();
            }
        }
        File dir = new File(root, "out");
        ZipUtil.unzip(zip, dir);
        assertEquals("sub/2.png", new String(Files.readAllBytes(new File(dir, "sub/2.png").toPath())));
        assertEquals("1.png", new String(Files.readAllBytes(new File(dir, "1.png").toPath())));
    }
}
