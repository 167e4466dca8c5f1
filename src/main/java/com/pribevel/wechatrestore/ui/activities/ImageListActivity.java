package com.pribevel.wechatrestore.ui.activities;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.ImageFinder;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.ui.adapters.ImageListAdapter;
import com.pribevel.wechatrestore.ui.modules.GlideApp;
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
 * Lists the image files on the SD card, lets the user select some, and copies the selection into
 * the recovered-image directory. With EXTRA_RECOVERED it lists that directory instead, in the
 * adapter's recovered mode and without the select/recover bar.
 */
public class ImageListActivity extends BaseActivity implements FileFinder.FileFindListener, ImageListAdapter.ImageSelectChangedListener {
    private RecyclerView rvImageList;
    private TextView tvSelectCount;
    private TextView tvbtnSelectAll;
    private TextView tvbtnRecover;
    private TextView tvbtnRecoveredImage;
    private ImageListAdapter adapter;
    private ImageFinder imageFinder;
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
        title = isRecovered ? "已恢复图片" : "全部图片";
        setToolbarTitle(title).setToolbarLeftIcon(R.drawable.ic_arrow_back_white);

        tvbtnSelectAll = findViewById(R.id.tvbtnSelectAll);
        tvbtnRecover = findViewById(R.id.tvbtnRecover);
        tvSelectCount = findViewById(R.id.tvSelectCount);
        tvbtnRecoveredImage = findViewById(R.id.tvbtnRecoveredImage);
        tvbtnRecoveredImage.setText("已恢复图片");
        rvImageList = findViewById(R.id.rvImagelist);
        rvImageList.setLayoutManager(new GridLayoutManager(this, 4));

        adapter = new ImageListAdapter(isRecovered, getResources().getDisplayMetrics().widthPixels / 4);
        adapter.setImageSelectChangedListener(this);
        rvImageList.setAdapter(adapter);

        rvImageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    GlideApp.with(WxRApplication.getContext()).resumeRequests();
                }
            }
        });
        rvImageList.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                // Fast flings pause thumbnail loading until scrolling stops.
                if (Math.abs(velocityY) > 3000) {
                    GlideApp.with(WxRApplication.getContext()).pauseAllRequests();
                }
                return false;
            }
        });

        showPgDialog("加载图片", "正在加载图片，请稍候...");

        imageFinder = new ImageFinder(isRecovered ? "recoveredimagelist" : "allimagelist");
        imageFinder.setFileFindListener(this);
        if (isRecovered) {
            findViewById(R.id.llSelectBar).setVisibility(View.GONE);
            imageFinder.startFind(PathUtil.getRecoveredImageDir());
        } else {
            imageFinder.startFind(EnvironmentUtil.getSDPath() + "/");
        }

        tvbtnSelectAll.setOnClickListener(v -> onSelectAllClick(v));
        tvbtnRecover.setOnClickListener(v -> onRecoverClick(v));
        tvbtnRecoveredImage.setOnClickListener(v -> NavigateUtil.goRecoveredImageActivity(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        imageFinder.destroy();
    }

    @Override
    public void onFileFind(File imgFile, int scannedCount, UnqliteArray imgs) {
        adapter.addImages(imgs);
        setToolbarTitle(title + "(" + scannedCount + "张)");
    }

    @Override
    public void onFindComplete(UnqliteArray allImgs) {
        adapter.addImages(allImgs);
        setToolbarTitle(title + "(" + allImgs.size() + "张)");
        dismissPgDialog();
    }

    @Override
    public void onImageSelectChanged(boolean isSelected, int position, File image, int selectCount) {
        tvSelectCount.setText("已选择" + selectCount + "张");
    }

    public void onSelectAllClick(View v) {
        // The button's label holds the toggle state.
        if (tvbtnSelectAll.getText().equals("全选")) {
            adapter.selectAll();
            tvbtnSelectAll.setText("全不选");
        } else {
            adapter.cancelSelectAll();
            tvbtnSelectAll.setText("全选");
        }
        tvSelectCount.setText("已选择" + adapter.getSelectedImages().size() + "张");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageRecoverComplete(MessageRecoverImageComplete data) {
        dismissPgDialog();
        showToast("恢复成功");
        adapter.cancelSelectAll();
        tvbtnSelectAll.setText("全选");
        tvSelectCount.setText("已选择0张");
    }

    public class MessageRecoverImageComplete {
    }

    public void onRecoverClick(View v) {
        if (adapter.getSelectedImages().size() == 0) {
            showToast("请选择要恢复的图片。");
            return;
        }
        // Allowed during the free period or with the image recovery product; otherwise the buy
        // screen of TYPE_IMAGE_RECOVER opens and nothing is copied.
        if (!CacheUtil.isFreeTime() && !CacheUtil.canRecoverImage()) {
            goBuyProductActivity(ProductTypeEnum.TYPE_IMAGE_RECOVER, false);
            return;
        }
        showPgDialog("恢复图片", "正在恢复图片，请稍候...");
        List<File> selected = new ArrayList<>(adapter.getSelectedImages());
        AppExecutors.runOnMulti(() -> {
            for (File f : selected) {
                // A random name keeps repeated recoveries of one file from overwriting each other.
                String filename = UUID.randomUUID().toString().replace("-", "") + ((ExtFile) f).getExtension();
                FileUtil.copyFile(f.getAbsolutePath(), PathUtil.getRecoveredImageDir() + File.separator + filename);
            }
            postEvent(new MessageRecoverImageComplete());
        });
    }
}
