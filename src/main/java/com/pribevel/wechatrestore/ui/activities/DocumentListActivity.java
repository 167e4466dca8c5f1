package com.pribevel.wechatrestore.ui.activities;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.DocumentFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.adapters.DocumentListAdapter;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.CacheUtil;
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
 * Lists the documents and archives on the SD card and copies the selection into the file recover
 * directory. With EXTRA_RECOVERED it lists that directory in the adapter's recovered mode.
 */
public class DocumentListActivity extends BaseActivity implements FileFinder.FileFindListener, DocumentListAdapter.DocumentSelectChangedListener {
    private TextView tvSelectCount;
    private TextView tvbtnSelectAll;
    private DocumentListAdapter adapter;
    private DocumentFinder documentFinder;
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
        title = isRecovered ? "已恢复文档" : "全部文档";
        setToolbarTitle(title).setToolbarLeftIcon(R.drawable.ic_arrow_back_white);

        tvbtnSelectAll = findViewById(R.id.tvbtnSelectAll);
        tvSelectCount = findViewById(R.id.tvSelectCount);
        tvSelectCount.setText("已选择0个");
        TextView tvbtnRecover = findViewById(R.id.tvbtnRecover);
        TextView tvbtnRecoveredImage = findViewById(R.id.tvbtnRecoveredImage);
        tvbtnRecoveredImage.setText("已恢复文档");
        RecyclerView rvImageList = findViewById(R.id.rvImagelist);
        rvImageList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DocumentListAdapter(isRecovered);
        adapter.setDocumentSelectChangedListener(this);
        rvImageList.setAdapter(adapter);

        showPgDialog("加载文档", "正在加载文档，请稍候...");

        documentFinder = new DocumentFinder(isRecovered ? "recovereddocumentlist" : "alldocumentlist");
        documentFinder.setFileFindListener(this);
        if (isRecovered) {
            findViewById(R.id.llSelectBar).setVisibility(View.GONE);
            documentFinder.startFind(PathUtil.getFileRecoverDir());
        } else {
            documentFinder.startFind();
        }

        tvbtnSelectAll.setOnClickListener(v -> onSelectAllClick(v));
        tvbtnRecover.setOnClickListener(v -> onRecoverClick(v));
        tvbtnRecoveredImage.setOnClickListener(v -> NavigateUtil.goRecoveredDocumentActivity(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        documentFinder.destroy();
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
    public void onDocumentSelectChanged(boolean isSelected, int selectIndex, ExtFile file, int selectedCount) {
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
    public void onDocumentRecoverComplete(MessageRecoverDocumentComplete data) {
        dismissPgDialog();
        showToast("恢复成功");
        adapter.cancelSelectAll();
        tvbtnSelectAll.setText("全选");
        tvSelectCount.setText("已选择0个");
    }

    public class MessageRecoverDocumentComplete {
    }

    public void onRecoverClick(View v) {
        if (adapter.getSelectedFiles().size() == 0) {
            showToast("请选择要恢复的文档。");
            return;
        }
        if (!CacheUtil.isFreeTime() && !CacheUtil.canRecoverFile()) {
            goBuyProductActivity(ProductTypeEnum.TYPE_FILE_RECOVER, false);
            return;
        }
        showPgDialog("恢复文档", "正在恢复文档，请稍候...");
        List<File> selected = new ArrayList<>(adapter.getSelectedFiles());
        AppExecutors.runOnMulti(() -> {
            for (File f : selected) {
                String filename = UUID.randomUUID().toString().replace("-", "") + ((ExtFile) f).getExtension();
                FileUtil.copyFile(f.getAbsolutePath(), PathUtil.getFileRecoverDir() + File.separator + filename);
            }
            postEvent(new MessageRecoverDocumentComplete());
        });
    }
}
