package com.pribevel.wechatrestore.ui.activities;

import android.os.Environment;
import android.widget.TextView;

import com.pribevel.wechatrestore.ui.R;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.pribevel.wechatrestore.ui.UiWait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The start button of the message recovery intro: the newest MIUI backup of WeChat is unpacked
 * (only the files a restore needs), or the screen says none was found.
 */
@RunWith(RobolectricTestRunner.class)
public class RecoverIntroActivityTest {

    /** A MIUI-style .bak: a text header, then a tar of name/content pairs. */
    private static File backup(String folder, long time, String... nameContent) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "MIUI/backup/AllBackup/" + folder);
        dir.mkdirs();
        File bak = new File(dir, "微信(com.tencent.mm).bak");
        try (FileOutputStream out = new FileOutputStream(bak)) {
            out.write("MIUI BACKUP\n2\ncom.tencent.mm\n微信\n-1\n0\n".getBytes(StandardCharsets.UTF_8));
            TarArchiveOutputStream tar = new TarArchiveOutputStream(out);
            for (int i = 0; i < nameContent.length; i += 2) {
                byte[] data = nameContent[i + 1].getBytes(StandardCharsets.UTF_8);
                TarArchiveEntry entry = new TarArchiveEntry("apps/com.tencent.mm/r/MicroMsg/" + nameContent[i]);
                entry.setSize(data.length);
                tar.putArchiveEntry(entry);
                tar.write(data);
                tar.closeArchiveEntry();
            }
            tar.finish();
        }
        dir.setLastModified(time);
        return bak;
    }

    private static String start() throws Exception {
        RecoverIntroActivity a = Robolectric.buildActivity(RecoverIntroActivity.class).setup().get();
        TextView tvResult = a.findViewById(R.id.tvResult);
        a.findViewById(R.id.btnStart).performClick();
        until(() -> tvResult.length() > 0);
        return tvResult.getText().toString();
    }

    @Test
    public void newestBackupIsUnpackedWithOnlyTheListedFiles() throws Exception {
        // The newest backup sorts last by name, so picking by name would take the old one.
        backup("a_old", 1_000_000_000_000L, "EnMicroMsg.db", "old");
        backup("b_new", 2_000_000_000_000L, "EnMicroMsg.db", "new", "notes.txt", "x");

        String result = start();
        assertTrue(result, result.startsWith("已解压到："));
        File dir = new File(result.substring("已解压到：".length()));
        assertEquals("new", new String(Files.readAllBytes(new File(dir, "EnMicroMsg.db").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(dir, "notes.txt").exists());
    }

    @Test
    public void noBackupIsSaid() throws Exception {
        assertEquals("未找到微信备份文件", start());
        // a backup root that cannot be listed holds none either
        File root = new File(Environment.getExternalStorageDirectory(), "MIUI/backup/AllBackup");
        root.getParentFile().mkdirs();
        assertTrue(root.createNewFile());
        assertEquals("未找到微信备份文件", start());
    }
}
