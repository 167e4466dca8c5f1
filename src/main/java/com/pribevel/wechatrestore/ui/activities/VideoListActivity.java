package com.pribevel.wechatrestore.ui.activities;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.VideoFinder;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.adapters.VideoListAdapter;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.EnvironmentUtil;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists WeChat's videos (<sd>/tencent/MicroMsg/<account>/video of every account), or every video on
 * the SD card when EXTRA_SCAN_ALL is given, and copies the selection into the recovered-video
 * directory. With EXTRA_RECOVERED it lists that directory in the adapter's recovered mode.
 */
public class VideoListActivity extends BaseActivity implements FileFinder.FileFindListener, VideoListAdapter.VideoSelectChangedListener {
    public static final String EXTRA_SCAN_ALL = "EXTRA_SCAN_ALL";
    private TextView tvSelectCount;
    private TextView tvbtnSelectAll;
    private VideoListAdapter adapter;
    private VideoFinder videoFinder;
    private String title;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voicelist;
    }

    @Override
    protected void initView() {
        super.initView();
        EventBus.getDefault().register(this);

        boolean isRecovered = getIntent().getBooleanExtra(NavigateUtil.EXTRA_RECOVERED, false);
        boolean scanAll = EXTRA_SCAN_ALL.equalsIgnoreCase(getIntent().getStringExtra(EXTRA_SCAN_ALL));
        title = isRecovered ? "已恢复视频" : (scanAll ? "全部视频" : "微信视频");
        setToolbarTitle(title).setToolbarLeftIcon(R.drawable.ic_arrow_back_white);

        tvbtnSelectAll = findViewById(R.id.tvbtnSelectAll);
        tvSelectCount = findViewById(R.id.tvSelectCount);
        tvSelectCount.setText("已选择0个");
        TextView tvbtnRecover = findViewById(R.id.tvbtnRecover);
        TextView tvbtnRecoveredImage = findViewById(R.id.tvbtnRecoveredImage);
        tvbtnRecoveredImage.setText("已恢复视频");
        RecyclerView rvImageList = findViewById(R.id.rvImagelist);
        rvImageList.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new VideoListAdapter(isRecovered);
        adapter.setVideoSelectChangedListener(this);
        rvImageList.setAdapter(adapter);

        showPgDialog("加载视频", "正在加载视频文件，请稍候...");

        videoFinder = new VideoFinder(isRecovered ? "recoveredvideolist" : (scanAll ? "allvideolist" : "wxvideolist"));
        videoFinder.setFileFindListener(this);
        if (isRecovered) {
            findViewById(R.id.llSelectBar).setVisibility(View.GONE);
            videoFinder.startFind(PathUtil.getRecoveredVideoDir());
        } else if (scanAll) {
            videoFinder.startFind();
        } else {
            videoFinder.startFind(getWeixinVideoDirs());
        }

        tvbtnSelectAll.setOnClickListener(v -> onSelectAllClick(v));
        tvbtnRecover.setOnClickListener(v -> onRecoverClick(v));
        tvbtnRecoveredImage.setOnClickListener(v -> NavigateUtil.goRecoveredVideoActivity(this));
    }

    /**
     * The "video" folder of each WeChat account folder that has one.
     */
    private List<String> getWeixinVideoDirs() {
        List<String> dirs = new ArrayList<>();
        File[] accounts = new File(EnvironmentUtil.getSDPath() + "/tencent/MicroMsg").listFiles();
        if (accounts != null) {
            for (File account : accounts) {
                File videoDir = new File(account, "video");
                if (videoDir.isDirectory()) {
                    dirs.add(videoDir.getAbsolutePath());
                }
            }
        }
        return dirs;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        videoFinder.destroy();
    }

    @Override
    public void onFileFind(File file, int scannedCount, UnqliteArray files) {
        adapter.addFiles(files);
        setToolbarTitle(title + "(" + scannedCount + "个)");
    }

    @Override
    public void onFindComplete(UnqliteArray files) {
        adapter.addFiles(files);
        setToolbarTitle(title + "(" + files.size() + "个)");
        dismissPgDialog();
    }

    @Override
    public void onVideoSelectChanged(boolean isSelected, int position, File file, int selectedCount) {
        tvSelectCount.setText("已选择" + selectedCount + "个");
    }

    public void onSelectAllClick(View v) {
        if (tvbtnSelectAll.getText().equals("全选")) {
            adapter.selectAll();
            tvbtnSelectAll.setText("全不选");
        } else {
            adapter.cancelSelectAll();
            tvbtnSelectAll.setText("全选");
        }
        tvSelectCount.setText("已选择" + adapter.getSelectedFiles().size() + "个");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoRecoverComplete(MessageRecoverVideoComplete data) {
        dismissPgDialog();
        showToast("恢复成功");
        adapter.cancelSelectAll();
        tvbtnSelectAll.setText("全选");
        tvSelectCount.setText("已选择0个");
    }

    public class MessageRecoverVideoComplete {
    }

    public void onRecoverClick(View v) {
        if (adapter.getSelectedFiles().size() == 0) {
            showToast("请选择要恢复的视频。");
            return;
        }
        if (!CacheUtil.isFreeTime() && !CacheUtil.canRecoverVideo()) {
            goBuyProductActivity(ProductTypeEnum.TYPE_VIDEO_RECOVER, false);
            return;
        }
        showPgDialog("恢复视频", "正在恢复视频，请稍候...");
        List<File> selected = new ArrayList<>(adapter.getSelectedFiles());
        AppExecutors.runOnMulti(() -> {
            for (File f : selected) {
                // VideoFinder stores an extension only for files typed by their content, and
                // without its dot; others keep the one in their name.
                String ext = FileUtil.getFileExtension(f.getAbsolutePath());
                String typedExt = ((ExtFile) f).getExtension();
                if (ext.isEmpty() && typedExt != null) {
                    ext = "." + typedExt;
                }
                String filename = UUID.randomUUID().toString().replace("-", "") + ext;
                FileUtil.copyFile(f.getAbsolutePath(), PathUtil.getRecoveredVideoDir() + File.separator + filename);
            }
            postEvent(new MessageRecoverVideoComplete());
        });
    }
}
