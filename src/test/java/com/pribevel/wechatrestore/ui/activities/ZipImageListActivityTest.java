package com.pribevel.wechatrestore.ui.activities;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.NavigateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.pribevel.wechatrestore.ui.UiWait.texts;
import static com.pribevel.wechatrestore.ui.UiWait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The preview of a converted zip: its pages in number order, a tap opening the image view.
 */
@RunWith(RobolectricTestRunner.class)
public class ZipImageListActivityTest {

    @Test
    public void zipPreviewShowsPagesInNumberOrderAndOpensTheImageView() throws Exception {
        File zip = new File(Environment.getExternalStorageDirectory(), "report.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[]{"10.png", "2.png", "1.png", "notes.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(new byte[32]);
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZipImageListActivity.class)
                .putExtra(ZipImageListActivity.EXTRA_ZIP_FILE_PATH, zip.getPath());
        ZipImageListActivity a = Robolectric.buildActivity(ZipImageListActivity.class, intent).setup().get();
        RecyclerView rv = a.findViewById(R.id.rvImagelist);
        until(() -> rv.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("1.png", "2.png", "10.png"), texts(rv, R.id.tvFileSize));

        rv.getChildAt(1).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra(NavigateUtil.EXTRA_PATH).endsWith(File.separator + "2.png"));
    }
}
