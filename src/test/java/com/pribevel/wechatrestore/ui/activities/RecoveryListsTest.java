package com.pribevel.wechatrestore.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pribevel.wechatrestore.core.services.PathUtil;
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

import static com.pribevel.wechatrestore.ui.UiWait.texts;
import static com.pribevel.wechatrestore.ui.UiWait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The recovery list screens on files placed on the SD card: what each lists, the recover button
 * without a purchase, the recovered lists, and the voice play limit.
 */
@RunWith(RobolectricTestRunner.class)
public class RecoveryListsTest {

    private static File put(String dir, String name, int size) throws Exception {
        File f = new File(dir.startsWith("/") ? dir : Environment.getExternalStorageDirectory() + "/" + dir, name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    /** Starts the screen and waits until its scan is over (the progress dialog is gone). */
    private static <T extends Activity> T open(Class<T> clazz, String key, Object value) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), clazz);
        if (value instanceof Boolean) intent.putExtra(key, (Boolean) value);
        if (value instanceof String) intent.putExtra(key, (String) value);
        T a = Robolectric.buildActivity(clazz, intent).setup().get();
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        return a;
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.toolbar_title)).getText().toString();
    }

    /** Select all, recover: without free time or a purchase the buy screen of the type opens. */
    private static void assertRecoverGoesToBuy(Activity a, String productType) {
        a.findViewById(R.id.tvbtnSelectAll).performClick();
        a.findViewById(R.id.tvbtnRecover).performClick();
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
        put(PathUtil.getRecoveredImageDir(), "old.jpg", 100);

        ImageListActivity a = open(ImageListActivity.class, null, null);
        assertEquals("全部图片(2张)", title(a));
        assertRecoverGoesToBuy(a, "TYPE_IMAGE_RECOVER");
        assertEquals(1, new File(PathUtil.getRecoveredImageDir()).list().length);
    }

    @Test
    public void videoListIsWeixinOnlyUnlessScanAll() throws Exception {
        put("tencent/MicroMsg/0a1b2c/video", "v1.mp4", 2000);
        put("tencent/MicroMsg/0a1b2c/Download", "d.mp4", 2000);
        put("Movies", "m.mp4", 2000);
        put("Movies", "small.mp4", 100);

        assertEquals("微信视频(1个)", title(open(VideoListActivity.class, null, null)));
        VideoListActivity all = open(VideoListActivity.class, "EXTRA_SCAN_ALL", "EXTRA_SCAN_ALL");
        assertEquals("全部视频(3个)", title(all));
        assertRecoverGoesToBuy(all, "TYPE_VIDEO_RECOVER");
    }

    @Test
    public void documentListSkipsRejectedFilesAndRecoverNeedsPurchase() throws Exception {
        put("Documents", "report.pdf", 100);
        put("Documents", "short.doc", 10);
        put("Documents", "song.mp3", 100);

        DocumentListActivity a = open(DocumentListActivity.class, null, null);
        assertEquals("全部文档(1个)", title(a));
        assertRecoverGoesToBuy(a, "TYPE_FILE_RECOVER");
    }

    @Test
    public void recoveredListsShowTheRecoveredDirs() throws Exception {
        put(PathUtil.getRecoveredImageDir(), "r1.jpg", 100);
        put(PathUtil.getRecoveredImageDir(), "r2.png", 100);
        put("Pictures", "a.jpg", 100);
        put(PathUtil.getRecoveredVoiceDir(), "r.mp3", 100);

        ImageListActivity images = open(ImageListActivity.class, NavigateUtil.EXTRA_RECOVERED, true);
        assertEquals("已恢复图片(2张)", title(images));
        assertEquals(View.GONE, images.findViewById(R.id.llSelectBar).getVisibility());
        RecyclerView rv = images.findViewById(R.id.rvImagelist);
        texts(rv, R.id.tvFileSize);
        rv.getChildAt(0).performClick();
        Intent next = shadowOf(images).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(NavigateUtil.EXTRA_RECOVERED, false));

        assertEquals("已恢复语音(1个)", title(open(RecoveredVoiceActivity.class, null, null)));
    }

    @Test
    public void voicePlaysThreeTimesThenTheBuyTipShows() throws Exception {
        File voice = put("Music", "a.mp3", 100);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        VoiceListActivity a = open(VoiceListActivity.class, VoiceListActivity.EXTRA_SCAN_ALL, VoiceListActivity.EXTRA_SCAN_ALL);
        RecyclerView rv = a.findViewById(R.id.rvImagelist);
        texts(rv, R.id.tvFileSize);
        View row = rv.getChildAt(0);
        for (int i = 0; i < 3; i++) {
            row.performLongClick();
        }
        assertEquals(3, VoicePlayCounter.getInstance().getPlayCount(voice.getAbsolutePath()));
        ImageView icon = row.findViewById(R.id.ivImage);
        assertEquals(R.drawable.ic_voice_playing, shadowOf(icon.getDrawable()).getCreatedFromResId());

        row.performLongClick();
        MaterialDialog tip = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertEquals("温馨提示", tip.getTitleView().getText().toString());
        assertEquals(3, VoicePlayCounter.getInstance().getPlayCount(voice.getAbsolutePath()));
    }
}
