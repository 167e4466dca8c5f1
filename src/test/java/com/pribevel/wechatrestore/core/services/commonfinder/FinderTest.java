/*
 * Builds a small file tree on Robolectric's external storage, then runs each finder to its end and
 * compares the sorted "name=extension" pairs it reports. setUp fills each file with 'x' bytes of a
 * chosen size and may overwrite its first bytes, so the size and the leading bytes decide what the
 * filters keep. run() installs a listener, starts the search, pumps the main looper until
 * onFindComplete delivers the result array, then destroys the finder. The expected lists show
 * which files each finder drops and which extension each match gets.
 */
package com.pribevel.wechatrestore.core.services.commonfinder;

import android.os.Environment;
import android.os.Looper;

import com.pribevel.wechatrestore.core.services.PathUtil;
import com.xsl.unqlite.UnqliteArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The finders on a small SD card tree: what they keep, what their filters drop, the extension
 * each match gets.
 */
@RunWith(RobolectricTestRunner.class)
public class FinderTest {
    private String sd;
    private FileFinder.FileFindListener listener;

    @Before
    public void setUp() throws Exception {
        // Every path below is made relative to this folder, as the finders search the same root.
        sd = Environment.getExternalStorageDirectory().getAbsolutePath();
        put("Pictures/a.jpg", 20);
        // At 5 bytes this file is smaller than a.jpg (20 bytes); the image test expects it to be
        // dropped.
        put("Pictures/tiny.png", 5);
        // No extension, so only the leading bytes can make this a match; the image test expects
        // ".png".
        put("Pictures/noext", 20, 0x89, 'P', 'N', 'G');
        // The image test expects a DCIM file of the same size as a.jpg to be left out.
        put("DCIM/b.jpg", 20);
        put("Documents/report.docx", 30);
        // Extension-less; the document test expects these header bytes to give ".xls_doc".
        put("Documents/sheet", 30, 0xD0, 0xCF, 0x11, 0xE0);
        // 10 bytes against book.pdf's 30; only book.pdf is expected from the document finders.
        put("Documents/short.pdf", 10);
        put("Documents/book.pdf", 30);
        // The upper-case extension checks case-insensitive matching, and the extension is reported
        // with its case kept.
        put("Movies/clip.MP4", 2000);
        // The header bytes at offsets 0 and 8 are expected to be recognised as ".avi".
        put("Movies/raw", 2000, 'R', 'I', 'F', 'F', 0, 0, 0, 0, 'A', 'V', 'I', ' ');
        // 100 bytes against clip.MP4's 2000; the video finders are expected to skip it.
        put("Movies/small.mp4", 100);
        put("Music/song.mp3", 100);
        put("tencent/MicroMsg/0a1b2c/voice2/3d/msg_1.amr", 100);
        // The recovered image folder is turned into a path relative to sd by cutting off sd and
        // the following slash, which assumes it lies under sd; the image finder is expected to
        // skip files there.
        put(PathUtil.getRecoveredImageDir().substring(sd.length() + 1) + "/old.jpg", 20);
    }

    private void put(String path, int size, int... head) throws Exception {
        File f = new File(sd, path);
        f.getParentFile().mkdirs();
        // Filling with 'x' means that, apart from the head bytes, the content carries no file
        // signature.
        byte[] data = new byte[size];
        Arrays.fill(data, (byte) 'x');
        for (int i = 0; i < head.length; i++) {
            data[i] = (byte) head[i];
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
    }

    /**
     * Runs a finder to its end and lists "name=extension" of what it found, sorted.
     */
    private List<String> run(FileFinder finder, Runnable start) throws Exception {
        // onFindComplete may arrive on another thread than the polling loop, so the result is
        // passed through an AtomicReference.
        AtomicReference<UnqliteArray> done = new AtomicReference<>();
        listener = new FileFinder.FileFindListener() {
            public void onFileFind(File file, int number, UnqliteArray files) {
            }

            public void onFindComplete(UnqliteArray files) {
                done.set(files);
            }
        };
        finder.setFileFindListener(listener);
        start.run();
        // Waits at most 20 s; if the search has not finished by then, done.get() is still null and
        // reading it below fails the test.
        long end = System.currentTimeMillis() + 20000;
        while (done.get() == null && System.currentTimeMillis() < end) {
            // Completion may be posted to the main thread, and Robolectric only runs it when the
            // main looper is idled.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        List<String> found = new ArrayList<>();
        for (int i = 0; i < done.get().size(); i++) {
            ExtFile f = done.get().get(i);
            found.add(f.getName() + "=" + f.getExtension());
        }
        // The finder is destroyed only after its result array has been read into plain strings.
        finder.destroy();
        // The search order depends on the file system walk, so results are sorted before
        // comparing.
        Collections.sort(found);
        return found;
    }

    @Test
    public void imageFinderSkipsSmallDcimAndRecoveredAndReadsMagic() throws Exception {
        ImageFinder finder = new ImageFinder("imgs");
        // Only a.jpg and the header-detected noext are expected; tiny.png, DCIM/b.jpg and the
        // recovered old.jpg are dropped.
        assertEquals(Arrays.asList("a.jpg=.jpg", "noext=.png"), run(finder, () -> finder.startFind(sd)));
    }

    @Test
    public void documentAndExtensionFinders() throws Exception {
        DocumentFinder docs = new DocumentFinder("docs");
        assertEquals(Arrays.asList("book.pdf=.pdf", "report.docx=.docx", "sheet=.xls_doc"), run(docs, docs::startFind));
        FileByExtensionFinder pdfs = new FileByExtensionFinder("pdfs", Collections.singletonList(".pdf"));
        assertEquals(Collections.singletonList("book.pdf=.pdf"), run(pdfs, pdfs::startFind));
    }

    @Test
    public void videoFinderMatchesAnyCaseAndAviMagic() throws Exception {
        // This file exists only in this test, as setUp creates the shared tree anew for each one.
        put("Movies/film.avi", 2000);
        VideoFinder finder = new VideoFinder("videos");
        assertEquals(Arrays.asList("clip.MP4=.MP4", "film.avi=.avi", "raw=.avi"), run(finder, finder::startFind));
    }

    /**
     * A file that takes longer than the timeout to check is still waited for, and a second start
     * while the search runs is ignored.
     */
    @Test
    public void aSearchEndsWhenItsFilesAreCheckedAndIgnoresASecondStart() throws Exception {
        // Delays the check of "raw" by 3 s and keeps the normal filtering for every other file.
        VideoFinder slow = new VideoFinder("slowvideos") {
            @Override
            public boolean filterFile(ExtFile f) {
                if (f.getName().equals("raw")) {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
                return super.filterFile(f);
            }
        };
        // Searching only Movies keeps the slow file as the sole source of delay.
        List<String> movies = Collections.singletonList(sd + "/Movies");
        // small.mp4 is dropped by size, and no name appears twice, which shows that the second
        // start added no second search.
        assertEquals(Arrays.asList("clip.MP4=.MP4", "raw=.avi"), run(slow, () -> {
            slow.startFind(movies);
            slow.startFind(movies);
        }));
    }

    @Test
    public void voiceFindersAllAndWeixinOnly() throws Exception {
        VoiceFinder all = new VoiceFinder("voices");
        assertEquals(Arrays.asList("msg_1.amr=.amr", "song.mp3=.mp3"), run(all, all::startFind));
        // WeixinVoiceFinder is typed as a VoiceFinder; it is expected to keep only the .amr under
        // tencent/MicroMsg and drop the other mp3.
        VoiceFinder wx = new WeixinVoiceFinder("wxvoices");
        assertEquals(Collections.singletonList("msg_1.amr=.amr"), run(wx, wx::startFind));
    }
}
