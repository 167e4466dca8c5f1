/*
 * Runs conversions end to end against a local AppServer on port 18321. The server keeps its
 * per-task files under a temp work dir shared by all tests in the class. Each test waits for the
 * app's start-up sign-in, writes a source file, and submits it from ConvertFileSelectActivity. It
 * then checks the task saved in Room, or what the server received, or the task tab in
 * DocMainActivity. The task tab polls and downloads results into the converted-file dir. The tests
 * cover a watermark passed between screens as parcelled intents, numbered download names, retry
 * after a failed download, FileProvider open and share, and a failed conversion.
 */
package com.pribevel.wechatrestore.ui.fragments;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.core.database.Task;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.ui.DocMainActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.ui.activities.ConvertFileSelectActivity;
import com.pribevel.wechatrestore.ui.activities.FileViewActivity;
import com.pribevel.wechatrestore.ui.activities.WatermarkSettingActivity;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Executors;

import stubserver.AppServer;

import static com.pribevel.wechatrestore.ui.UiWait.texts;
import static com.pribevel.wechatrestore.ui.UiWait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A conversion from the convert screen to the task list, against the server stand-in: the saved
 * task, the watermark sent with it, the download, the downloaded file opened and shared, and a
 * failed conversion.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversionTaskTest {
    /**
     * The server writes each task's files under tasks/<task id>/ in this dir.
     */
    private static File work;
    private static AppServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        work = Files.createTempDirectory("h3server").toFile();
        // The server starts once per class, so all tests share it and its data.
        server = AppServer.start(18321, new File("stubs/server/data"), work);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The app signs in at start (see DeviceApp); the tasks belong to that user. */
    @Before
    public void signIn() throws Exception {
        // Login data is cached once the start-up sign-in returns.
        until(() -> CacheUtil.getLoginData() != null);
    }

    /** Opens the convert screen on one new file, as the file lists do, and converts it. */
    private ConvertFileSelectActivity convert(AbilityEnum ability, String name, String content, boolean submit) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(f.toPath(), content.getBytes());
        Application app = RuntimeEnvironment.getApplication();
        // Started from the application context, so the intent is read from the application's
        // shadow, not an activity's.
        NavigateUtil.goConvertFileSelectActivity(app, ability, new ArrayList<>(Collections.singletonList(f.getPath())), null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ConvertFileSelectActivity a = Robolectric.buildActivity(ConvertFileSelectActivity.class, intent).setup().get();
        // Callers that set options first pass false and call submit themselves.
        if (submit) {
            submit(a);
        }
        return a;
    }

    private void submit(ConvertFileSelectActivity a) throws Exception {
        a.findViewById(R.id.tvbtnConvert).performClick();
        // The screen finishes once the task has been added.
        until(a::isFinishing);
        assertEquals("已添加到转换任务", ShadowToast.getTextOfLatestToast());
    }

    /** Read off the main thread, which Room refuses. */
    private static Task onlyTask() throws Exception {
        // get() blocks until the query ends; the first row is taken, and an empty table would
        // throw.
        return Executors.newSingleThreadExecutor().submit(() -> WxRApplication.getDatabase().taskDao().getAll()).get().get(0);
    }

    /** The task tab (index 2) and its list. */
    private RecyclerView taskTab() throws Exception {
        // Clicking child 2 of the bottom tab bar opens the task tab.
        DocMainActivity a = Robolectric.buildActivity(DocMainActivity.class).setup().get();
        ((ViewGroup) a.findViewById(R.id.bottom_tab)).getChildAt(2).performClick();
        // shown after the text-recognition tab, so it is the second fragment added
        until(() -> a.getSupportFragmentManager().getFragments().size() == 2);
        // Fragment index 1 is the task tab, per the wait above.
        return a.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.recyclerView);
    }

    /** The task tab's list once the first row shows status. */
    private RecyclerView taskList(String status) throws Exception {
        RecyclerView rv = taskTab();
        // Each poll lays the list out again, so rows that arrive from the poll are read.
        until(() -> texts(rv, R.id.tvStatus).equals(Collections.singletonList(status)));
        return rv;
    }

    @Test
    public void convertSavesTheReturnedTaskUnderItsOutputName() throws Exception {
        convert(AbilityEnum.PDF_TO_IMAGE, "report.pdf", "%PDF-1.4", true);
        Task t = onlyTask();
        // The task takes its output's name: report.pdf to images gives report.zip.
        assertEquals("report.zip", t.getFilename());
        assertEquals("PDF_TO_IMAGE", t.getAbility());
        assertEquals("NEW_TASK", t.getStatus());
        assertEquals(CacheUtil.getLoginData().getUsername(), t.getUsername());
    }

    /** A copy as another process gets it: the extras parcelled, not shared. */
    private static Intent marshalled(Intent intent) {
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        // Rewinds before reading, or the Intent would be read from the end of the data.
        p.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(p);
    }

    @Test
    public void theWatermarkSetOnItsScreenTravelsWithTheUpload() throws Exception {
        // Not submitted yet, so the watermark can be set first.
        ConvertFileSelectActivity a = convert(AbilityEnum.PDF_ADD_WATER, "contract.pdf", "%PDF-1.4", false);
        a.findViewById(R.id.vbtnWatermark).performClick();
        // The watermark screen was started for a result; its intent is also the request passed
        // back below.
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        WatermarkSettingActivity w = Robolectric.buildActivity(WatermarkSettingActivity.class, marshalled(started)).setup().get();
        ((SeekBar) w.findViewById(R.id.seekbarRotate)).setProgress(90);
        w.findViewById(R.id.tvMenuOk).performClick();
        // The result goes back through a parcel, so only what the intent carries reaches the
        // convert screen.
        shadowOf(a).receiveResult(started, shadowOf(w).getResultCode(), marshalled(shadowOf(w).getResultIntent()));
        submit(a);
        String stamp = new String(Files.readAllBytes(new File(work, "tasks/" + onlyTask().getId() + "/stamp.json").toPath()));
        // The server stored the rotation as a float, 90 becoming 90.0.
        assertTrue(stamp, stamp.contains("\"rotate\":90.0"));
    }

    @Test
    public void aConvertedTaskDownloadsUnderANumberedNameWhenTheNameIsTaken() throws Exception {
        String dir = PathUtil.getConvertedFileDir();
        // An existing memo.pdf means the download cannot take that name.
        Files.write(new File(dir, "memo.pdf").toPath(), "older".getBytes());
        convert(AbilityEnum.WORD_TO_PDF, "memo.doc", "memo text", true);
        RecyclerView rv = taskList("已下载");
        Task t = onlyTask();
        File numbered = new File(dir, "memo01.pdf");
        // The download was saved as memo01.pdf, the first free numbered name, and the task records
        // it.
        assertEquals(numbered.getPath(), t.getSavedPath());
        assertEquals("memo01.pdf", t.getFilename());
        assertEquals("memo text", new String(Files.readAllBytes(numbered.toPath())));
        t.setFilename("memo.pdf");
        // With memo.pdf and memo01.pdf both present, the next free name for memo.pdf is
        // memo02.pdf.
        assertEquals(new File(dir, "memo02.pdf").getPath(), new TaskFragment().getSavePath(t));

        ViewGroup bar = (ViewGroup) rv.getParent();
        ((EditText) bar.findViewById(R.id.etKeyWord)).setText("zzz");
        // No row matches "zzz", so none show.
        bar.findViewById(R.id.ivSearch).performClick();
        assertEquals(0, texts(rv, R.id.tvFileName).size());
        bar.findViewById(R.id.ivClearKeyword).performClick();
        // Clearing the keyword brings back the full list.
        assertEquals(Arrays.asList("memo01.pdf"), texts(rv, R.id.tvFileName));

        rv.getChildAt(0).performClick();
        // The tap starts the viewer from the application context.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FileViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(numbered.getPath(), next.getStringExtra(NavigateUtil.EXTRA_PATH));
    }

    /**
     * The first download fails (the server has lost the output for a while) and its chain retries
     * after 10 s; the poll 5 s in starts no second chain, so one copy is saved.
     */
    @Test
    public void aFailedDownloadIsRetriedByOneChainAndSavedOnce() throws Exception {
        convert(AbilityEnum.WORD_TO_PDF, "draft.doc", "draft text", true);
        File dir = new File(work, "tasks/" + onlyTask().getId());
        File out = new File(dir, "draft.pdf");
        // Waits until the server marks the task converted, so its output file exists to be hidden.
        until(() -> {
            try {
                return new String(Files.readAllBytes(new File(dir, "task.json").toPath())).contains("CONVERTED");
            } catch (IOException e) {
                return false;
            }
        });
        File held = new File(dir, "held");
        // With the output renamed away, the first download attempt fails.
        assertTrue(out.renameTo(held));
        long start = System.currentTimeMillis();
        // Opening the task tab starts the polling and the first download.
        RecyclerView rv = taskTab();
        Thread.sleep(3000);
        // The output is back after 3 s, before the retry at 10 s.
        assertTrue(held.renameTo(out));
        until(() -> texts(rv, R.id.tvStatus).equals(Collections.singletonList("已下载")));
        // Sleeps until 12 s after start, past both the 5 s poll and the 10 s retry, so any second
        // chain would have saved a copy.
        Thread.sleep(Math.max(0, start + 12000 - System.currentTimeMillis()));
        // A second save would have added a numbered copy such as draft01.pdf.
        assertEquals(Collections.singletonList("draft.pdf"), Arrays.asList(new File(PathUtil.getConvertedFileDir()).list()));
    }

    /** Long presses the first row and picks the context menu's item at index (0 分享, 1 打开). */
    private static void menu(RecyclerView rv, int index) {
        rv.getChildAt(0).performLongClick();
        // Picks the menu item by its index in the list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        // Runs the work the menu item posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDownloadedTaskOpensAndSharesItsFileThroughTheFileProvider() throws Exception {
        convert(AbilityEnum.WORD_TO_PDF, "plan.doc", "plan text", true);
        RecyclerView rv = taskList("已下载");
        Application app = RuntimeEnvironment.getApplication();
        menu(rv, 1);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        menu(rv, 0);
        // Share wraps a chooser around the send intent, which is read from EXTRA_INTENT.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Both the viewer and the share use content URIs from the FileProvider, not file paths.
        for (Uri uri : new Uri[]{open.getData(), shared}) {
            assertEquals("content", uri.getScheme());
            try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
                c.moveToFirst();
                assertEquals("plan.pdf", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
                // 9 is the byte length of "plan text", the converted file's content.
                assertEquals(9, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
            }
        }
    }

    @Test
    public void aFailedConversionIsMarkedFailed() throws Exception {
        // An empty source file makes the conversion fail.
        convert(AbilityEnum.WORD_TO_PDF, "blank.doc", "", true);
        RecyclerView rv = taskList("转换失败");
        assertEquals("CONVERT_FAILED", onlyTask().getStatus());
        menu(rv, 1);
        // Opening a failed task shows a not-yet-downloaded toast instead of starting a viewer.
        assertEquals("文件还未下载完成", ShadowToast.getTextOfLatestToast());
    }
}
