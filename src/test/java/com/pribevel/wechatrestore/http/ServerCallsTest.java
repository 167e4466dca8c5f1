/*
 * Runs the app's server calls against an AppServer on port 18321 whose data folder is filled from
 * this class: a recovery history and a product list. The sign-in test relies on DeviceApp's
 * ANDROID_ID "testdevice" and waits for the cached login. The notice tests step the main looper's
 * clock to watch the line rotate. They block the network threads with a latch and later drain them
 * with a barrier, so a history answer arrives while the activity is resumed or paused. The last
 * test renames the history file away and expects a failed answer.
 */
package com.pribevel.wechatrestore.http;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.http.response.LoginData;
import com.pribevel.wechatrestore.ui.Main2Activity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.activities.BuyProductActivity;
import com.pribevel.wechatrestore.ui.adapters.VipListAdapter;
import com.pribevel.wechatrestore.ui.viewholder.VipItem;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

import stubserver.AppServer;

import static com.pribevel.wechatrestore.ui.UiWait.texts;
import static com.pribevel.wechatrestore.ui.UiWait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's server calls against the stand-in, with data written here: the silent sign-in, the
 * home screen's notice line, the buy screen, and a server error.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {
    /**
     * Kept so that a test can rename files in the served folder while the server runs.
     */
    private static File data;
    private static AppServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        File dir = Files.createTempDirectory("h2server").toFile();
        data = new File(dir, "data");
        data.mkdirs();
        // The test expects 3000 minutes to show as "2天前" (3000 / 1440 gives 2 whole days), 125 as
        // "2小时前" (125 / 60 gives 2 hours), 5 as "5分钟前" and 0 as "1分钟前".
        write("history.json", "[{contactPhone:'131****0001',recoverDesc:'恢复聊天记录',minutesAgo:3000},"
                + "{contactPhone:'132****0002',recoverDesc:'恢复图片',minutesAgo:125},"
                + "{contactPhone:'133****0003',recoverDesc:'恢复视频',minutesAgo:5},"
                + "{contactPhone:'134****0004',recoverDesc:'恢复语音',minutesAgo:0}]");
        // Two products share productTypeNo 4100, and the buy test expects exactly those two for
        // TYPE_VIDEO_RECOVER, in file order.
        write("products.json", "[{productSku:'doc',name:'文档会员',productTypeNo:1200,oldprice:38,currentprice:19.9},"
                + "{productSku:'v1',name:'视频月卡',description:'30天',productTypeNo:4100,oldprice:68,currentprice:38.8},"
                + "{productSku:'v2',name:'视频永久',description:'永久',productTypeNo:4100,oldprice:128,currentprice:68.8}]");
        // Uses the same port as StartExample, so the two servers cannot run at once.
        server = AppServer.start(18321, data, new File(dir, "work"));
    }

    private static void write(String name, String json) throws Exception {
        Files.write(new File(data, name).toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void silentSignInStoresAUserWithoutProducts() throws Exception {
        // The sign-in runs in the background without any call from this test, so the cached login
        // is polled for.
        until(() -> CacheUtil.getLoginData() != null);
        LoginData login = CacheUtil.getLoginData();
        // The username is built from the device id that DeviceApp sets.
        assertEquals("user_testdevice", login.getUsername());
        assertFalse(CacheUtil.getToken().isEmpty());
        // With no user products in the answer, the cache reports no document-conversion
        // membership.
        assertTrue(login.getUserProducts().isEmpty());
        assertFalse(CacheUtil.isDocConvertVip());
    }

    @Test
    public void noticeShowsEachEntryInTurnWithItsAge() throws Exception {
        Main2Activity a = Robolectric.buildActivity(Main2Activity.class).setup().get();
        TextView tvNotice = a.findViewById(R.id.tvNotice);
        until(() -> tvNotice.length() > 0);
        // setup() runs create, start and resume; the first entry is shown as soon as the history
        // arrives.
        assertEquals("131****0001  恢复聊天记录  2天前", tvNotice.getText().toString());
        String[] next = {"132****0002  恢复图片  2小时前", "133****0003  恢复视频  5分钟前",
                "134****0004  恢复语音  1分钟前", "131****0001  恢复聊天记录  2天前"};
        for (String text : next) {
            // Advancing the clock by 5 s moves the line one entry on; after the fourth entry it
            // wraps back to the first.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(text, tvNotice.getText().toString());
        }
    }

    /** Queues one job on each of the five network threads that waits in await. */
    private static void queueOnNetwork(Callable<?> await) {
        for (int i = 0; i < 5; i++) {
            // Exceptions are swallowed, so a timed-out await ends the job quietly and frees the
            // thread.
            AppExecutors.runOnMulti(() -> {
                try {
                    await.call();
                } catch (Exception ignored) {
                }
            });
        }
    }

    /** Holds the network threads until the gate opens, so a history fetch queues. */
    private static CountDownLatch holdNetwork() {
        CountDownLatch gate = new CountDownLatch(1);
        // The one-minute bound frees the threads even if a test fails before opening the gate.
        queueOnNetwork(() -> gate.await(1, TimeUnit.MINUTES));
        return gate;
    }

    /** Returns once the network jobs queued before it have ended: the five threads meet here. */
    private static void drainNetwork() throws Exception {
        // Six parties are the five network jobs plus this thread; the barrier trips only once
        // every thread has reached its job.
        CyclicBarrier all = new CyclicBarrier(6);
        queueOnNetwork(all::await);
        // If the threads do not all arrive within 20 s, await throws and the test fails.
        all.await(20, TimeUnit.SECONDS);
    }

    @Test
    public void lateHistoryStartsOneNoticeLoopAndNoneWhilePaused() throws Exception {
        CountDownLatch gate = holdNetwork();
        // The pause and resume happen while the history fetch is still held back, so more than one
        // answer may arrive later.
        ActivityController<Main2Activity> c = Robolectric.buildActivity(Main2Activity.class).setup().pause().resume();
        gate.countDown();
        drainNetwork();
        // Delivers the history answers that the background threads posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        TextView tvNotice = c.get().findViewById(R.id.tvNotice);
        assertEquals("131****0001  恢复聊天记录  2天前", tvNotice.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Exactly one step in 5 s shows that a single rotation loop runs; two loops would have
        // moved the line two entries on.
        assertEquals("132****0002  恢复图片  2小时前", tvNotice.getText().toString());

        c.pause();
        gate = holdNetwork();
        // The resume queues a fetch behind the held threads, and the pause comes before that
        // answer can arrive.
        c.resume().pause();
        gate.countDown();
        drainNetwork();
        // After 10 s with the activity paused the line has not moved, so the late answer started
        // no loop and the earlier loop stopped at pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("132****0002  恢复图片  2小时前", tvNotice.getText().toString());
    }

    @Test
    public void buyScreenListsTheTypesProductsFirstSelectedAndPayIsUnpaid() throws Exception {
        until(() -> CacheUtil.getLoginData() != null);
        // The product type is passed by its enum name, not by its number.
        Intent intent = new Intent().putExtra(NavigateUtil.EXTRA_PRODUCT_TYPE, ProductTypeEnum.TYPE_VIDEO_RECOVER.name());
        BuyProductActivity a = Robolectric.buildActivity(BuyProductActivity.class, intent).setup().get();
        RecyclerView rv = a.findViewById(R.id.rvProductList);
        VipListAdapter adapter = (VipListAdapter) rv.getAdapter();
        // The product list loads asynchronously, so the adapter is polled until it has rows.
        until(() -> adapter.getItemCount() > 0);
        assertEquals(Arrays.asList("视频月卡", "视频永久"), texts(rv, R.id.tv_vip_type_name));
        // The price row shows currentprice with a "￥" prefix, here 38.8.
        assertEquals("￥38.8", ((VipItem) rv.findViewHolderForAdapterPosition(0)).tv_vip_type_price.getText().toString());
        // The first product is selected by default, and only its radio button is checked.
        assertEquals(adapter.getList().get(0), adapter.getSelectedItem());
        assertTrue(((VipItem) rv.findViewHolderForAdapterPosition(0)).rb_vip_type_item.isChecked());
        assertFalse(((VipItem) rv.findViewHolderForAdapterPosition(1)).rb_vip_type_item.isChecked());

        a.findViewById(R.id.btnPay).performClick();
        // The pay answer comes back asynchronously, so the test polls until the latest dialog is
        // the result dialog.
        until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && "支付结果".equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));
        MaterialDialog answer = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("订单未支付：视频月卡", answer.getContentView().getText().toString());
        // An unpaid order must not grant the product in the cache.
        assertFalse(CacheUtil.hasProduct(ProductTypeEnum.TYPE_VIDEO_RECOVER));
    }

    @Test
    public void aServerErrorBecomesAFailedAnswer() throws Exception {
        File history = new File(data, "history.json");
        File away = new File(data, "history.away");
        // Without the history file the server answers with an error, which the call below is
        // expected to turn into a failed response.
        assertTrue(history.renameTo(away));
        try {
            // Called directly on the test thread, so the response is returned synchronously.
            DataResponse<?> response = HttpManager.getRecoveryHistory();
            assertFalse(response.isOk());
            assertEquals("Internal Server Error", response.getMsg());
        } finally {
            // Restored in finally so that later tests still find the history data.
            away.renameTo(history);
        }
    }
}
