/*
 * Tests the recovery list screens against files written to Robolectric's external storage. Each
 * test writes files with put, opens a screen with open, and waits until that screen's scan dialog
 * is no longer showing. It then reads the toolbar count or the laid-out rows. Recover on these
 * screens is checked to lead to the buy screen. Voice rows are driven by synthetic long presses on
 * the paused main looper, and their play counts are read back from VoicePlayCounter's shared
 * instance. The last test reaches the voice list from the home screen's button instead of a
 * hand-built intent.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.ui.Main2Activity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.VoicePlayCounter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import static com.pribevel.wechatrestore.ui.UiWait.texts;
import static com.pribevel.wechatrestore.ui.UiWait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The recovery list screens on files placed on the SD card: what each lists, the recover button
 * without a purchase, the recovered lists, WeChat's voices played and their play limit, and all
 * voices from the recovery home.
 */
@RunWith(RobolectricTestRunner.class)
public class RecoveryListsTest {

    private static File put(String dir, String name, int size) throws Exception {
        // A dir starting with "/" is used as given; any other dir is taken relative to external
        // storage.
        File f = new File(dir.startsWith("/") ? dir : Environment.getExternalStorageDirectory() + "/" + dir, name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The file holds only zero bytes; its size is what the screens' filters see.
            out.write(new byte[size]);
        }
        return f;
    }

    /** Starts the screen and waits until its scan is over (the progress dialog is gone). */
    private static <T extends Activity> T open(Class<T> clazz, String key, Object value) throws Exception {
        // Only Boolean and String values become extras; with a null value no extra is added, so a
        // null key is fine.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), clazz);
        if (value instanceof Boolean) intent.putExtra(key, (Boolean) value);
        if (value instanceof String) intent.putExtra(key, (String) value);
        T a = Robolectric.buildActivity(clazz, intent).setup().get();
        // Assumes the screen showed a dialog for its scan; getLatestDialog would be null
        // otherwise.
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        return a;
    }

    private static String title(Activity a) {
        // The toolbar title carries the list's kind and item count.
        return ((TextView) a.findViewById(R.id.toolbar_title)).getText().toString();
    }

    /** Select all, recover: without free time or a purchase the buy screen of the type opens. */
    private static void assertRecoverGoesToBuy(Activity a, String productType) {
        a.findViewById(R.id.tvbtnSelectAll).performClick();
        a.findViewById(R.id.tvbtnRecover).performClick();
        // Recover with everything selected still starts the buy screen; nothing is recovered
        // first.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BuyProductActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(productType, next.getStringExtra(NavigateUtil.EXTRA_PRODUCT_TYPE));
    }

    @Test
    public void imageListSkipsRejectedFilesAndRecoverNeedsPurchase() throws Exception {
        put("Pictures", "a.jpg", 100);
        put("Pictures", "b.png", 100);
        put("Pictures", "tiny.jpg", 5);
        put("Pictures", "note.txt", 100);
        put("DCIM", "c.jpg", 100);
        // A file already in the recovered image dir, absolute path, so put uses it as is.
        put(PathUtil.getRecoveredImageDir(), "old.jpg", 100);

        ImageListActivity a = open(ImageListActivity.class, null, null);
        // Of the six files placed, the title counts two.
        assertEquals("全部图片(2张)", title(a));
        assertRecoverGoesToBuy(a, "TYPE_IMAGE_RECOVER");
        // The recovered dir still holds only old.jpg, so the refused recover copied nothing.
        assertEquals(1, new File(PathUtil.getRecoveredImageDir()).list().length);
    }

    @Test
    public void videoListIsWeixinOnlyUnlessScanAll() throws Exception {
        put("tencent/MicroMsg/0a1b2c/video", "v1.mp4", 2000);
        put("tencent/MicroMsg/0a1b2c/Download", "d.mp4", 2000);
        put("Movies", "m.mp4", 2000);
        put("Movies", "small.mp4", 100);

        // Without the extra the list counts one of the four videos.
        assertEquals("微信视频(1个)", title(open(VideoListActivity.class, null, null)));
        // Key and value are the same literal string; open puts it as a String extra.
        VideoListActivity all = open(VideoListActivity.class, "EXTRA_SCAN_ALL", "EXTRA_SCAN_ALL");
        // With the extra the count rises to three of the four files.
        assertEquals("全部视频(3个)", title(all));
        assertRecoverGoesToBuy(all, "TYPE_VIDEO_RECOVER");
    }

    @Test
    public void documentListSkipsRejectedFilesAndRecoverNeedsPurchase() throws Exception {
        put("Documents", "report.pdf", 100);
        put("Documents", "short.doc", 10);
        put("Documents", "song.mp3", 100);

        DocumentListActivity a = open(DocumentListActivity.class, null, null);
        // One of the three documents is listed.
        assertEquals("全部文档(1个)", title(a));
        assertRecoverGoesToBuy(a, "TYPE_FILE_RECOVER");
        RecyclerView rv = a.findViewById(R.id.rvImagelist);
        // Called only so the list is measured and laid out and rows exist as children; the texts
        // are unused.
        texts(rv, R.id.tvFileName);
        // After select all, the first row shows its selection frame.
        assertEquals(View.VISIBLE, rv.getChildAt(0).findViewById(R.id.selectFrame).getVisibility());
    }

    @Test
    public void recoveredListsShowTheRecoveredDirs() throws Exception {
        put(PathUtil.getRecoveredImageDir(), "r1.jpg", 100);
        put(PathUtil.getRecoveredImageDir(), "r2.png", 100);
        put("Pictures", "a.jpg", 100);
        put(PathUtil.getRecoveredVoiceDir(), "r.mp3", 100);

        // In recovered mode the screen lists the recovered image dir, so a.jpg in Pictures is not
        // counted.
        ImageListActivity images = open(ImageListActivity.class, NavigateUtil.EXTRA_RECOVERED, true);
        assertEquals("已恢复图片(2张)", title(images));
        // The selection bar is hidden when showing recovered files.
        assertEquals(View.GONE, images.findViewById(R.id.llSelectBar).getVisibility());
        RecyclerView rv = images.findViewById(R.id.rvImagelist);
        texts(rv, R.id.tvFileSize);
        rv.getChildAt(0).performClick();
        Intent next = shadowOf(images).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), next.getComponent().getClassName());
        // The image view is told the file is a recovered one.
        assertTrue(next.getBooleanExtra(NavigateUtil.EXTRA_RECOVERED, false));

        // Opened without extras, this screen counts the one mp3 in the recovered voice dir.
        assertEquals("已恢复语音(1个)", title(open(RecoveredVoiceActivity.class, null, null)));
    }

    /** A WeChat voice: 0x02 "#!SILK_V3" and 2-byte little-endian frame lengths, or "#!AMR\n" and 12.2k frames. */
    private static File weixinVoice(String name, boolean silk) throws Exception {
        // Created empty here, then overwritten with the header and frames below.
        File f = put("tencent/MicroMsg/0a1b2c/voice2/ab", name, 0);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // "\2" is the octal escape for byte 0x02. The SILK file is 10 header bytes plus 4
            // frames of 2+10 bytes, 58 in all. The AMR file is 6 header bytes plus 4 frames of
            // 1+31 bytes, 134 in all.
            out.write(silk ? "\2#!SILK_V3".getBytes() : "#!AMR\n".getBytes());
            for (int i = 0; i < 4; i++) {
                out.write(silk ? new byte[]{10, 0} : new byte[]{0x3C});
                out.write(new byte[silk ? 10 : 31]);
            }
        }
        // Playback uses an mp3 copy named after the voice file in the unzip dir. ShadowMediaPlayer
        // only plays a path once media info is registered for it: 60000 ms long, no preparation
        // delay.
        String copy = PathUtil.getVoiceFileUnzipDir() + "/" + name + ".mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(copy), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The caller checks that this copy was actually written.
        return new File(copy);
    }

    /** As a finger gives it: down, held past the long-press timeout, up (a tap unless consumed). */
    private static void longPress(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Advancing the paused looper's clock past the timeout lets the long-press callback fire
        // before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // Runs whatever the up event posted, such as a click when the long press was not consumed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void weixinVoicesPlayFromTheirMp3CopyThreeTimesThenTheBuyTipShows() throws Exception {
        File[] copies = {weixinVoice("silk.amr", true), weixinVoice("nb.amr", false)};
        VoiceListActivity a = open(VoiceListActivity.class, null, null);
        RecyclerView rv = a.findViewById(R.id.rvImagelist);
        // One row each for the SILK and the AMR voice.
        assertEquals(2, texts(rv, R.id.tvFileSize).size());
        for (int r = 0; r < 2; r++) {
            for (int i = 0; i < 3; i++) {
                // Three long presses per row, each one a play of that voice.
                longPress(rv.getChildAt(r));
            }
            // Long presses play the voice without selecting the row.
            assertEquals(View.GONE, rv.getChildAt(r).findViewById(R.id.selectFrame).getVisibility());
        }
        for (File copy : copies) {
            // A non-empty copy shows the voice was converted before playing.
            assertTrue(copy.length() > 0);
            // Plays are counted under the original voice path, which is the copy's name without
            // ".mp3" under voice2/ab.
            String voice = Environment.getExternalStorageDirectory() + "/tencent/MicroMsg/0a1b2c/voice2/ab/" + copy.getName().replace(".mp3", "");
            assertEquals(3, VoicePlayCounter.getInstance().getPlayCount(voice));
        }
        View row = rv.getChildAt(1);
        ImageView icon = row.findViewById(R.id.ivImage);
        // Row 1 was played last, so it shows the playing icon.
        assertEquals(R.drawable.ic_voice_playing, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // A fourth play of a voice already played three times shows the tip dialog instead.
        row.performLongClick();
        MaterialDialog tip = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertEquals("温馨提示", tip.getTitleView().getText().toString());
    }

    @Test
    public void allVoicesFromTheHomeListVoicesOutsideWeixin() throws Exception {
        put("Music", "song.mp3", 100);
        Main2Activity home = Robolectric.buildActivity(Main2Activity.class).setup().get();
        ArrayList<View> button = new ArrayList<>();
        // The home button is found by its text rather than by an id.
        home.getWindow().getDecorView().findViewsWithText(button, "恢复全部语音", View.FIND_VIEWS_WITH_TEXT);
        button.get(0).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // The intent the home screen started is reused as is, so its extras reach the voice list.
        VoiceListActivity a = Robolectric.buildActivity(VoiceListActivity.class, next).setup().get();
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The one mp3 outside the MicroMsg folders is listed.
        assertEquals("全部语音(1个)", title(a));
    }
}
