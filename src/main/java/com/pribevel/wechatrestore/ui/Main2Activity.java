/*
 * Runs a home screen whose buttons open recovery, settings, consultation and purchase screens
 * through BaseActivity's guarded navigation. Each resume fetches recovery history on a worker
 * thread, stores it and starts a notice loop that shows one entry every five seconds in tvNotice.
 * The loop lives on a private Handler that is cleared on pause, stop and destroy, so it runs only
 * while the screen is in front and restarts with the next fetch.
 */
package com.pribevel.wechatrestore.ui;

import android.Manifest;
import android.arch.lifecycle.Lifecycle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.http.response.RecoverHistoryData;
import com.pribevel.wechatrestore.ui.activities.DocumentListActivity;
import com.pribevel.wechatrestore.ui.activities.ImageListActivity;
import com.pribevel.wechatrestore.ui.activities.RecoverIntroActivity;
import com.pribevel.wechatrestore.ui.activities.SettingActivity;
import com.pribevel.wechatrestore.ui.activities.VideoListActivity;
import com.pribevel.wechatrestore.ui.activities.VoiceListActivity;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.PublicUtil;

import java.util.ArrayList;
import java.util.List;

public class Main2Activity extends BaseActivity {

    private TextView tvNotice;

    /**
     * A plain Handler for Runnables, separate from the inherited uiHandler; it carries the notice
     * loop.
     */
    private Handler noticeHandler;

    private List<RecoverHistoryData> historyData = new ArrayList<>();
    private int noticeIndex = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main2;
    }

    @Override
    protected void initView() {
        super.initView();
        noticeHandler = new Handler();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.INTERNET
            }, 0);
        }


        setToolbarTitle(PublicUtil.getAppName());
        tvNotice = findViewById(R.id.tvNotice);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched on every resume, so the notice loop restarts after onPause cleared it.
        getRecoverHistory();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the pending updateNotice so the loop stops while the screen is not in front.
        noticeHandler.removeCallbacksAndMessages(null);

    }

    @Override
    protected void onStop() {
        super.onStop();
        noticeHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        noticeHandler.removeCallbacksAndMessages(null);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_setting:
                goActivity(SettingActivity.class);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public void recoverMessageClick(View view) {

        goActivity(RecoverIntroActivity.class);
    }

    public void recoverImageClick(View view) {
        goActivity(ImageListActivity.class);
    }

    public void recoverVideoClick(View view) {
        goActivity(VideoListActivity.class);
    }

    public void recoverVideoClickAll(View view) {

        Bundle bundle = new Bundle();
        // Sends EXTRA_SCAN_ALL as both key and value to VideoListActivity.
        bundle.putString(VideoListActivity.EXTRA_SCAN_ALL, VideoListActivity.EXTRA_SCAN_ALL);
        goActivity(VideoListActivity.class, bundle);
    }

    public void recoverVoiceClick(View view) {
        goActivity(VoiceListActivity.class);
    }

    public void recoverVoiceClickAll(View view) {
        Bundle bundle = new Bundle();
        bundle.putString(VoiceListActivity.EXTRA_SCAN_ALL, VoiceListActivity.EXTRA_SCAN_ALL);
        goActivity(VoiceListActivity.class, bundle);
    }

    public void recoverDocumentClick(View view) {
        goActivity(DocumentListActivity.class);
    }

    public void kefuClick(View view) {
        showMDialog("温馨提示", "为节省您的时间，我们提供付费咨询服务"
                , "支付并咨询",
                (dialog1, which1) -> NavigateUtil.goBuyZixunActivity(this),
                "取消", (d, w) -> dismissDialog(), false);

    }

    public void vipClick(View view) {
        goBuyProductActivity(ProductTypeEnum.TYPE_VIDEO_RECOVER, false);
    }

    public void getRecoverHistory() {

        // The network call runs off the main thread; on success the list is swapped in and
        // updateNotice is posted to noticeHandler, created in initView, where it restarts the loop if
        // the screen is still in front. On failure nothing changes and no loop starts.
        AppExecutors.runOnMulti(() -> {

            DataResponse<List<RecoverHistoryData>> recoveryHistory = HttpManager.getRecoveryHistory();
            if (recoveryHistory.isOk()) {
                historyData = recoveryHistory.getData();
                noticeHandler.post(() -> {
                    // Only a screen in front runs the loop, and only one loop at a time.
                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                        noticeHandler.removeCallbacksAndMessages(null);
                        updateNotice();
                    }
                });
            }
        });
    }

    public void updateNotice() {

        if (historyData.size() != 0) {


            // The modulo wraps around the list: with 3 entries and noticeIndex 4, entry 1 is
            // shown.
            int index = noticeIndex % historyData.size();
            RecoverHistoryData d = historyData.get(index);
            // Elapsed milliseconds, where the largest whole unit wins: e.g. 7,500,000 ms gives 0
            // days and 2 hours, so "2小时前". Under a minute, or a time in the future, shows "1分钟前".
            long timediff = System.currentTimeMillis() - d.getTime();
            long days = timediff / DateUtils.DAY_IN_MILLIS;
            long hours = timediff / DateUtils.HOUR_IN_MILLIS;
            long minutes = timediff / DateUtils.MINUTE_IN_MILLIS;
            String daystr = "";
            if (days > 0) {
                daystr = days + "天前";
            } else if (hours > 0) {
                daystr = hours + "小时前";
            } else if (minutes > 0) {
                daystr = minutes + "分钟前";
            } else {
                daystr = "1分钟前";
            }

            tvNotice.setText(d.getContactPhone() + "  " + d.getRecoverDesc() + "  " + daystr);
            noticeIndex++;
            // Reschedules itself every 5000 ms; an empty list skips this branch, so the loop runs
            // only while there is data.
            noticeHandler.postDelayed(() -> updateNotice(), 5000);
        }
    }
}
