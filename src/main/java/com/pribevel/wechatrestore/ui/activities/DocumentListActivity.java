package com.pribevel.wechatrestore.ui.activities;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.DocumentFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.ui.adapters.DocumentListAdapter;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;
import java.util.Collection;

/**
 * Lists the documents and archives on the SD card and recovers the selection into the file recover
 * directory; with EXTRA_RECOVERED it lists that directory.
 */
public class DocumentListActivity extends RecoverListActivity implements DocumentListAdapter.DocumentSelectChangedListener {
    private DocumentListAdapter adapter;

    @Override
    protected String kind() {
        return "文档";
    }

    @Override
    protected String unit() {
        return "个";
    }

    @Override
    protected void initList(RecyclerView rvList) {
        rvList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DocumentListAdapter(isRecovered);
        adapter.setDocumentSelectChangedListener(this);
        rvList.setAdapter(adapter);
    }

    @Override
    protected FileFinder createFinder() {
        return new DocumentFinder(isRecovered ? "recovereddocumentlist" : "alldocumentlist");
    }

    @Override
    protected void findAll(FileFinder finder) {
        ((DocumentFinder) finder).startFind();
    }

    @Override
    protected String getRecoveredDir() {
        return PathUtil.getFileRecoverDir();
    }

    @Override
    protected boolean canRecover() {
        return CacheUtil.isFreeTime() || CacheUtil.canRecoverFile();
    }

    @Override
    protected ProductTypeEnum getProductType() {
        return ProductTypeEnum.TYPE_FILE_RECOVER;
    }

    @Override
    protected void goRecoveredList() {
        NavigateUtil.goRecoveredDocumentActivity(this);
    }

    @Override
    protected void addFiles(UnqliteArray files) {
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
        return adapter.getSelectedFiles();
    }

    @Override
    public void onDocumentSelectChanged(boolean isSelected, int selectIndex, ExtFile file, int selectedCount) {
        onSelectChanged(selectedCount);
    }
}
