package com.pribevel.wechatrestore.ui.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * VoiceListActivity's pattern for the image, video and document lists: a finder fills the adapter
 * and the title counts the finds; the user selects files and recovers them into the kind's
 * recovered dir behind the purchase check, else the kind's buy screen opens. With EXTRA_RECOVERED
 * the recovered dir itself is listed, in the adapter's recovered mode and without the select bar.
 */
public abstract class RecoverListActivity extends BaseActivity implements FileFinder.FileFindListener {
    protected boolean isRecovered;
    private TextView tvSelectCount;
    private TextView tvbtnSelectAll;
    private FileFinder finder;
    private String title;

    /** The kind's name in texts, e.g. "图片". */
    protected abstract String kind();

    /** The counting word, e.g. "张". */
    protected abstract String unit();

    /** Sets up the list and its adapter, whose selection changes call onSelectChanged. */
    protected abstract void initList(RecyclerView rvList);

    /** A finder of the kind's files, not yet started. */
    protected abstract FileFinder createFinder();

    /** Starts finder on the SD card (only the first find is not in recovered mode). */
    protected abstract void findAll(FileFinder finder);

    protected abstract String getRecoveredDir();

    protected abstract boolean canRecover();

    protected abstract ProductTypeEnum getProductType();

    protected abstract void goRecoveredList();

    protected abstract void addFiles(UnqliteArray files);

    protected abstract void selectAll(boolean select);

    protected abstract Collection<File> getSelectedFiles();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voicelist;
    }

    @Override
    protected void initView() {
        super.initView();
        EventBus.getDefault().register(this);

        isRecovered = getIntent().getBooleanExtra(NavigateUtil.EXTRA_RECOVERED, false);
        title = listTitle();
        setToolbarTitle(title).setToolbarLeftIcon(R.drawable.ic_arrow_back_white);

        tvbtnSelectAll = findViewById(R.id.tvbtnSelectAll);
        tvSelectCount = findViewById(R.id.tvSelectCount);
        onSelectChanged(0);
        TextView tvbtnRecoveredImage = findViewById(R.id.tvbtnRecoveredImage);
        tvbtnRecoveredImage.setText("已恢复" + kind());
        initList(findViewById(R.id.rvImagelist));

        showPgDialog("加载" + kind(), "正在加载" + kind() + "，请稍候...");

        finder = createFinder();
        finder.setFileFindListener(this);
        if (isRecovered) {
            findViewById(R.id.llSelectBar).setVisibility(View.GONE);
            finder.startFind(getRecoveredDir());
        } else {
            findAll(finder);
        }

        tvbtnSelectAll.setOnClickListener(v -> onSelectAllClick(v));
        findViewById(R.id.tvbtnRecover).setOnClickListener(v -> onRecoverClick(v));
        tvbtnRecoveredImage.setOnClickListener(v -> goRecoveredList());
    }

    protected String listTitle() {
        return (isRecovered ? "已恢复" : "全部") + kind();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        finder.destroy();
    }

    @Override
    public void onFileFind(File file, int scannedCount, UnqliteArray files) {
        addFiles(files);
        setToolbarTitle(title + "(" + scannedCount + unit() + ")");
    }

    @Override
    public void onFindComplete(UnqliteArray files) {
        addFiles(files);
        setToolbarTitle(title + "(" + files.size() + unit() + ")");
        dismissPgDialog();
    }

    protected void onSelectChanged(int selectedCount) {
        tvSelectCount.setText("已选择" + selectedCount + unit());
    }

    public void onSelectAllClick(View v) {
        // The button's label holds the toggle state.
        boolean select = tvbtnSelectAll.getText().equals("全选");
        selectAll(select);
        tvbtnSelectAll.setText(select ? "全不选" : "全选");
        onSelectChanged(getSelectedFiles().size());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecoverComplete(MessageRecoverComplete data) {
        dismissPgDialog();
        showToast("恢复成功");
        selectAll(false);
        tvbtnSelectAll.setText("全选");
        onSelectChanged(0);
    }

    public static class MessageRecoverComplete {
    }

    public void onRecoverClick(View v) {
        if (getSelectedFiles().size() == 0) {
            showToast("请选择要恢复的" + kind() + "。");
            return;
        }
        // Allowed during the free period or with the kind's recovery product; otherwise its buy
        // screen opens and nothing is copied.
        if (!canRecover()) {
            goBuyProductActivity(getProductType(), false);
            return;
        }
        showPgDialog("恢复" + kind(), "正在恢复" + kind() + "，请稍候...");
        List<File> selected = new ArrayList<>(getSelectedFiles());
        AppExecutors.runOnMulti(() -> {
            for (File f : selected) {
                // A random name keeps repeated recoveries of one file from overwriting each other.
                String filename = UUID.randomUUID().toString().replace("-", "") + ((ExtFile) f).getExtension();
                FileUtil.copyFile(f.getAbsolutePath(), getRecoveredDir() + File.separator + filename);
            }
            postEvent(new MessageRecoverComplete());
        });
    }
}
