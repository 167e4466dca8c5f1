/*
 * Fills RecoverListActivity's hooks for videos in one of three modes. In recovered mode it lists
 * the recovered folder; with the scan-all extra it searches wherever VideoFinder looks by default;
 * otherwise it searches each WeChat account's video folder. scanAll re-reads the intent on every
 * call, so listTitle, createFinder and findAll always agree on the mode. Selection changes from
 * VideoListAdapter reach onSelectChanged through onVideoSelectChanged.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.VideoFinder;
import com.pribevel.wechatrestore.ui.adapters.VideoListAdapter;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.EnvironmentUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Lists WeChat's videos (<sd>/tencent/MicroMsg/<account>/video of every account), or every video on
 * the SD card when EXTRA_SCAN_ALL is given, and recovers the selection into the recovered-video
 * directory; with EXTRA_RECOVERED it lists that directory.
 */
public class VideoListActivity extends RecoverListActivity implements VideoListAdapter.VideoSelectChangedListener {
    /**
     * The key doubles as the expected value. Scan-all is on only when the extra's string equals
     * this name, ignoring case; any other value, or no extra at all, means WeChat mode.
     */
    public static final String EXTRA_SCAN_ALL = "EXTRA_SCAN_ALL";
    private VideoListAdapter adapter;

    private boolean scanAll() {
        // Calling equalsIgnoreCase on the constant turns a missing extra (null) into false instead
        // of throwing.
        return EXTRA_SCAN_ALL.equalsIgnoreCase(getIntent().getStringExtra(EXTRA_SCAN_ALL));
    }

    @Override
    protected String kind() {
        return "视频";
    }

    @Override
    protected String unit() {
        return "个";
    }

    @Override
    protected String listTitle() {
        // Example: recovered mode or scan-all uses the base title (prefix plus kind). The default
        // WeChat mode uses its own fixed title.
        return isRecovered || scanAll() ? super.listTitle() : "微信视频";
    }

    @Override
    protected void initList(RecyclerView rvImageList) {
        rvImageList.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new VideoListAdapter(isRecovered);
        adapter.setVideoSelectChangedListener(this);
        rvImageList.setAdapter(adapter);
    }

    @Override
    protected FileFinder createFinder() {
        // Each of the three modes gives the finder its own key string.
        return new VideoFinder(isRecovered ? "recoveredvideolist" : (scanAll() ? "allvideolist" : "wxvideolist"));
    }

    @Override
    protected void findAll(FileFinder finder) {
        // Scan-all uses VideoFinder's no-argument startFind. The cast holds because createFinder
        // always returns a VideoFinder.
        if (scanAll()) {
            ((VideoFinder) finder).startFind();
        } else {
            // If no account has a video folder, the finder gets an empty list.
            finder.startFind(getWeixinVideoDirs());
        }
    }

    /**
     * The "video" folder of each WeChat account folder that has one.
     */
    private List<String> getWeixinVideoDirs() {
        List<String> dirs = new ArrayList<>();
        // listFiles returns null when the folder is missing or unreadable, hence the null check.
        File[] accounts = new File(EnvironmentUtil.getSDPath() + "/tencent/MicroMsg").listFiles();
        if (accounts != null) {
            for (File account : accounts) {
                File videoDir = new File(account, "video");
                // Example: <sd>/tencent/MicroMsg/abc/video is added if it is a directory. An
                // account folder without one, or a plain file in MicroMsg, is skipped.
                if (videoDir.isDirectory()) {
                    dirs.add(videoDir.getAbsolutePath());
                }
            }
        }
        return dirs;
    }

    @Override
    protected String getRecoveredDir() {
        return PathUtil.getRecoveredVideoDir();
    }

    @Override
    protected boolean canRecover() {
        // Recovery is allowed during free time or with the video purchase. Otherwise the buy
        // screen opens for TYPE_VIDEO_RECOVER.
        return CacheUtil.isFreeTime() || CacheUtil.canRecoverVideo();
    }

    @Override
    protected ProductTypeEnum getProductType() {
        return ProductTypeEnum.TYPE_VIDEO_RECOVER;
    }

    @Override
    protected void goRecoveredList() {
        NavigateUtil.goRecoveredVideoActivity(this);
    }

    @Override
    protected void addFiles(UnqliteArray files) {
        // Passes the finder's whole array to the adapter on each callback.
        adapter.addFiles(files);
    }

    @Override
    protected void selectAll(boolean select) {
        if (select) {
            adapter.selectAll();
        } else {
            adapter.cancelSelectAll();
        }
    }

    @Override
    protected Collection<File> getSelectedFiles() {
        // Returns the selection that RecoverListActivity counts and copies.
        return adapter.getSelectedFiles();
    }

    @Override
    public void onVideoSelectChanged(boolean isSelected, int position, File file, int selectedCount) {
        // selectedCount comes from the adapter, so the label matches its selection.
        onSelectChanged(selectedCount);
    }
}
