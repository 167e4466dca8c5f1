/*
 * Tests ZipImageListActivity on a zip written to external storage. The zip holds three numbered
 * PNG entries and a text note. Opening waits until the adapter, filled off the main thread, has
 * rows. The tests check page order, both through the screen and directly on
 * FileNameNumberComparator. They also check that a tap opens the image view, and that recover
 * needs a selection, clears the selection on success and fills the recovered image list.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.NavigateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.pribevel.wechatrestore.ui.UiWait.texts;
import static com.pribevel.wechatrestore.ui.UiWait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The preview of a converted zip: its pages in number order, a tap opening the image view, and the
 * selected pages recovered.
 */
@RunWith(RobolectricTestRunner.class)
public class ZipImageListActivityTest {

    /** Opens the preview of a zip of three pages and a note, once its pages show. */
    private static ZipImageListActivity open() throws Exception {
        File zip = new File(Environment.getExternalStorageDirectory(), "report.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Entries are written out of number order, and one is not an image, so ordering and
            // filtering both show.
            for (String name : new String[]{"10.png", "2.png", "1.png", "notes.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                // Each entry is 32 zero bytes; the content is never decoded by the checks.
                out.write(new byte[32]);
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZipImageListActivity.class)
                .putExtra(ZipImageListActivity.EXTRA_ZIP_FILE_PATH, zip.getPath());
        ZipImageListActivity a = Robolectric.buildActivity(ZipImageListActivity.class, intent).setup().get();
        RecyclerView rv = a.findViewById(R.id.rvImagelist);
        // The adapter fills asynchronously; any row at all means the pages are loaded.
        until(() -> rv.getAdapter().getItemCount() > 0);
        return a;
    }

    @Test
    public void zipPreviewShowsPagesInNumberOrderAndOpensTheImageView() throws Exception {
        ZipImageListActivity a = open();
        RecyclerView rv = a.findViewById(R.id.rvImagelist);
        // Numeric order puts 10 last, where plain string order would give 1, 10, 2; notes.txt is
        // left out.
        assertEquals(Arrays.asList("1.png", "2.png", "10.png"), texts(rv, R.id.tvFileSize));
        // numbered pages first, then the other names
        List<File> mixed = new ArrayList<>(Arrays.asList(new File("2.png"), new File("1a.png"), new File("10.png")));
        Collections.sort(mixed, new ZipImageListActivity.FileNameNumberComparator());
        // 2 and 10 parse as numbers and keep numeric order; 1a.png does not parse, so it sorts
        // after them.
        assertEquals("[2.png, 10.png, 1a.png]", mixed.toString());

        // Row 1 is 2.png in the sorted order.
        rv.getChildAt(1).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), next.getComponent().getClassName());
        // The image view gets a path to a file named 2.png, so the pages exist as files on disk.
        assertTrue(next.getStringExtra(NavigateUtil.EXTRA_PATH).endsWith(File.separator + "2.png"));
    }

    @Test
    public void selectedPagesAreRecoveredThenListedAsRecovered() throws Exception {
        ZipImageListActivity a = open();
        a.findViewById(R.id.tvbtnRecover).performClick();
        // Recover with nothing selected only shows a toast.
        assertEquals("请选择要恢复的图片。", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.tvbtnSelectAll).performClick();
        // Select all counts the three pages, not the note.
        assertEquals("已选择3张", ((TextView) a.findViewById(R.id.tvSelectCount)).getText().toString());
        RecyclerView rv = a.findViewById(R.id.rvImagelist);
        // Lays the list out so its rows can be read.
        texts(rv, R.id.tvFileSize);
        // The third row is selected too.
        assertEquals(View.VISIBLE, rv.getChildAt(2).findViewById(R.id.selectFrame).getVisibility());

        a.findViewById(R.id.tvbtnRecover).performClick();
        // Recovery finishes off the main thread; the success toast marks its end.
        until(() -> "恢复成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful recover clears the selection.
        assertEquals("已选择0张", ((TextView) a.findViewById(R.id.tvSelectCount)).getText().toString());
        a.findViewById(R.id.tvbtnRecoveredImage).performClick();
        ImageListActivity recovered = Robolectric.buildActivity(ImageListActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        // All three pages were copied into the recovered image dir.
        assertEquals("已恢复图片(3张)", ((TextView) recovered.findViewById(R.id.toolbar_title)).getText().toString());
    }
}
