/*
 * Tests that the list adapters announce rows added by a scan or a pick as inserted ranges. Each
 * adapter gets a fresh observer that logs insert and change events while the add runs. The five
 * scan adapters take the same two files in one call and must report one insert at 0 of 2. The
 * picked-file adapter takes files one at a time and must report one insert per file.
 */
package com.pribevel.wechatrestore.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.core.services.commonfinder.ContentResolveFile;
import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
import com.xsl.unqlite.UnqliteArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Rows that a scan or a pick adds to a list are announced as inserted, so the list's count and
 * the RecyclerView's stay in step.
 */
@RunWith(RobolectricTestRunner.class)
public class ListGrowthTest {

    /** What the adapter announces while add runs: "+start,count" or "~start,count". */
    private static List<String> announced(RecyclerView.Adapter<?> adapter, Runnable add) {
        // The observer is registered just before add runs, so only the add's events are recorded.
        List<String> out = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            // A bulk notifyDataSetChanged reaches onChanged, which is not logged, so it would show
            // up here as an empty list.
            public void onItemRangeInserted(int start, int count) {
                out.add("+" + start + "," + count);
            }

            public void onItemRangeChanged(int start, int count) {
                out.add("~" + start + "," + count);
            }
        });
        add.run();
        return out;
    }

    @Test
    public void grownListsAnnounceInsertedRows() {
        UnqliteArray files = new UnqliteArray();
        files.add(new ExtFile("/sdcard/a.pdf"));
        files.add(new ExtFile("/sdcard/b.pdf"));
        Context c = RuntimeEnvironment.getApplication();
        // Two files added in one call give a single insert starting at 0 with count 2.
        List<String> once = Arrays.asList("+0,2");
        ImageListAdapter images = new ImageListAdapter(false, 100);
        assertEquals(once, announced(images, () -> images.addImages(files)));
        VideoListAdapter videos = new VideoListAdapter(false);
        assertEquals(once, announced(videos, () -> videos.addFiles(files)));
        VoiceListAdapter voices = new VoiceListAdapter(c, false, new Mp3Palyer2());
        assertEquals(once, announced(voices, () -> voices.addVoices(files)));
        DocumentListAdapter docs = new DocumentListAdapter(false);
        assertEquals(once, announced(docs, () -> docs.addFiles(files)));
        FileByExtentionListAdapter ocr = new FileByExtentionListAdapter(false, AbilityEnum.OCR_COMMON);
        assertEquals(once, announced(ocr, () -> ocr.addFiles(files)));
        FileByContentResolverListAdapter picked = new FileByContentResolverListAdapter(c, AbilityEnum.WORD_TO_PDF);
        // Each addFile appends one row at the current end: first at 0, then at 1.
        assertEquals(Arrays.asList("+0,1", "+1,1"), announced(picked, () -> {
            picked.addFile(new ContentResolveFile().setFileName("a.doc"));
            picked.addFile(new ContentResolveFile().setFileName("b.doc"));
        }));
    }
}
