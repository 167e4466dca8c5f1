/*
 * Runs the main screen's two file tabs against a fake MediaStore and against real files written
 * under the Robolectric external-storage folder, then checks the listed names after each search.
 * Media answers every MediaStore query from three fixed rows. The document-conversion test
 * registers Media before it builds DocMainActivity, so the tab's queries reach it. The search
 * helper types a keyword and clicks the search icon. Because the lists load in the background,
 * each test polls with until before it reads names through texts.
 */
package com.pribevel.wechatrestore.ui.fragments;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pribevel.wechatrestore.core.services.commonfinder.ContentResolveFile;
import com.pribevel.wechatrestore.ui.DocMainActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.activities.ConvertFileSelectActivity;
import com.pribevel.wechatrestore.utils.NavigateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import static com.pribevel.wechatrestore.ui.UiWait.texts;
import static com.pribevel.wechatrestore.ui.UiWait.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The two file tabs of the main screen: document conversion (MediaStore by type, name search)
 * and text recognition (images on the SD card, keyword filter, a new scan once storage is granted).
 */
@RunWith(RobolectricTestRunner.class)
public class ConverterTabsTest {
    /**
     * MediaStore stand-in: rows whose MIME type is among the query's arguments and whose title
     * holds the "like" argument, if any.
     */
    public static class Media extends ContentProvider {
        /**
         * Each row must match the query's projection column for column, since MatrixCursor.addRow
         * rejects a row whose length differs from the projection. Index 0 is the title the filter
         * matches and index 4 is the MIME type. Only the first two rows share a MIME type.
         */
        static final Object[][] ROWS = {
                {"report", 1200L, 1L, 1L, "application/pdf", "/sdcard/report.pdf"},
                {"notes", 800L, 1L, 2L, "application/pdf", "/sdcard/notes.pdf"},
                {"letter", 500L, 1L, 3L, "application/msword", "/sdcard/letter.doc"}};

        /**
         * Expects a non-null selection and args, because Arrays.asList and contains would throw on
         * null; the uri and sort order are ignored.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            List<String> a = Arrays.asList(args);
            // A name search is recognised only by " like " in the selection, and its pattern is
            // taken to be the last argument. For args {"application/pdf", "%rep%"} this gives like
            // = "rep". Without a search, like is "", which every title contains.
            String like = selection.contains(" like ") ? a.get(a.size() - 1).replace("%", "") : "";
            MatrixCursor c = new MatrixCursor(projection);
            for (Object[] row : ROWS) {
                // A row passes when its MIME type equals any argument and its title holds the
                // pattern (case-sensitive). With args {"application/pdf", "%rep%"}, only "report"
                // passes: "notes" fails on the title and "letter" fails on the type.
                if (a.contains(row[4]) && ((String) row[0]).contains(like)) {
                    c.addRow(row);
                }
            }
            return c;
        }

        /**
         * Returning true marks the provider as ready; the write methods below change nothing, and
         * getType gives null.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * The click on ivSearch is what runs the search, so setting the text alone would leave the
     * list unchanged.
     */
    private void search(View root, String keyword) {
        ((EditText) root.findViewById(R.id.etKeyWord)).setText(keyword);
        root.findViewById(R.id.ivSearch).performClick();
    }

    @Test
    public void homeListsTheAbilitysFilesAndSearchesByName() throws Exception {
        Robolectric.buildContentProvider(Media.class).create("media");
        DocMainActivity a = Robolectric.buildActivity(DocMainActivity.class).setup().get();
        // AppConfig "ocr": tab 0 is text recognition, tab 1 document conversion
        ((ViewGroup) a.findViewById(R.id.bottom_tab)).getChildAt(1).performClick();
        // The tab's views are created after the click, not during it, so the lookup is polled
        // until the ability strip exists.
        until(() -> a.findViewById(R.id.llAbilities) != null);
        ViewGroup abilities = a.findViewById(R.id.llAbilities);
        // Takes the ability strip's grandparent as the tab's root view; that root also holds the
        // search box and the file list.
        View root = (View) abilities.getParent().getParent();
        RecyclerView rv = root.findViewById(R.id.recyclerView);
        assertEquals(12, abilities.getChildCount());

        for (int i = 0; i < abilities.getChildCount(); i++) {
            // Clicks every ability whose label equals "pdf转word"; labels are compared as exact
            // strings.
            if (((TextView) abilities.getChildAt(i)).getText().equals("pdf转word")) {
                abilities.getChildAt(i).performClick();
            }
        }
        // Two items are expected: the two PDF rows. The msword row is excluded by its MIME type.
        until(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("report", "notes"), texts(rv, R.id.tvFileName));

        // "rep" becomes the like argument, so only the row titled "report" remains.
        search(root, "rep");
        until(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("report"), texts(rv, R.id.tvFileName));

        rv.getChildAt(0).performClick();
        // The file click must start ConvertFileSelectActivity and pass the chosen file's path from
        // ROWS index 5 in the parcelable list extra.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ConvertFileSelectActivity.class.getName(), next.getComponent().getClassName());
        List<ContentResolveFile> files = next.getParcelableArrayListExtra(NavigateUtil.EXTRA_CONTENT_FILES);
        assertEquals("/sdcard/report.pdf", files.get(0).getFilePath());
    }

    @Test
    public void ocrFiltersImagesByKeywordAndAnEmptyKeywordShowsAll() throws Exception {
        // Three of the four files are images. cat.pdf is left out by type even though its name
        // matches "cat", which is why the list settles at three. Each file gets 64 zero bytes, so
        // none is empty.
        for (String name : new String[]{"Pictures/cat.jpg", "Pictures/dog.png", "Download/bobcat.bmp", "Download/cat.pdf"}) {
            File f = new File(Environment.getExternalStorageDirectory(), name);
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[64]);
            }
        }
        DocMainActivity a = Robolectric.buildActivity(DocMainActivity.class).setup().get();
        until(() -> a.findViewById(R.id.recyclerView) != null);
        View root = (View) a.findViewById(R.id.recyclerView).getParent();
        RecyclerView rv = root.findViewById(R.id.recyclerView);
        until(() -> rv.getAdapter().getItemCount() == 3);

        // The filter ignores case: "CAT" matches both cat.jpg and bobcat.bmp, while dog.png drops
        // out.
        search(root, "CAT");
        // The names are sorted before comparing, because the order in which the scan finds files
        // is not fixed.
        assertEquals(Arrays.asList("bobcat.bmp", "cat.jpg"), sorted(texts(rv, R.id.tvFileName)));
        // An empty keyword clears the filter and brings back all three images.
        search(root, "");
        assertEquals(Arrays.asList("bobcat.bmp", "cat.jpg", "dog.png"), sorted(texts(rv, R.id.tvFileName)));
    }

    @Test
    public void ocrScansAgainWhenStorageIsGranted() throws Exception {
        DocMainActivity a = Robolectric.buildActivity(DocMainActivity.class).setup().get();
        // the first scan, on a card still refused, ends 1.5 to 2 s after its last find
        long end = System.currentTimeMillis() + 3000;
        until(() -> System.currentTimeMillis() > end);
        File f = new File(Environment.getExternalStorageDirectory(), "Pictures/scan.jpg");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[64]);
        }
        String read = Manifest.permission.READ_EXTERNAL_STORAGE;
        // Delivers the grant straight to the activity with request code 0, in place of the system
        // dialog. Only a new scan started by this call can find scan.jpg.
        a.onRequestPermissionsResult(0, new String[]{read}, new int[]{PackageManager.PERMISSION_GRANTED});
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        until(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("scan.jpg"), texts(rv, R.id.tvFileName));
    }

    /**
     * Sorts the list given in place, in natural String order (a null comparator), and returns that
     * same list, so the list from texts must be mutable.
     */
    private static List<String> sorted(List<String> l) {
        l.sort(null);
        return l;
    }
}
