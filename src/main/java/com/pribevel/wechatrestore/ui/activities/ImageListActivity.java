/*
 * Supplies the image-specific hooks that RecoverListActivity drives: kind texts, the finder, the
 * scan root, the permission check, the product and the adapter calls. It builds a 4-column grid
 * whose cells are a quarter of the screen wide. It also pauses Glide thumbnail loads during fast
 * flings and resumes them when scrolling goes idle. Selection changes flow from ImageListAdapter
 * through onImageSelectChanged into onSelectChanged, which updates the count label.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.ImageFinder;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.ui.adapters.ImageListAdapter;
import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.EnvironmentUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;
import java.util.Collection;

/**
 * Lists the image files on the SD card and recovers the selection into the recovered-image
 * directory; with EXTRA_RECOVERED it lists that directory.
 */
public class ImageListActivity extends RecoverListActivity implements ImageListAdapter.ImageSelectChangedListener {
    private ImageListAdapter adapter;

    @Override
    protected String kind() {
        return "图片";
    }

    @Override
    protected String unit() {
        return "张";
    }

    @Override
    protected void initList(RecyclerView rvImageList) {
        rvImageList.setLayoutManager(new GridLayoutManager(this, 4));
        // Example: on a 1080-pixel-wide screen each thumbnail is decoded at 270 by 270, matching
        // one of the 4 columns. Integer division drops any remainder.
        adapter = new ImageListAdapter(isRecovered, getResources().getDisplayMetrics().widthPixels / 4);
        adapter.setImageSelectChangedListener(this);
        rvImageList.setAdapter(adapter);
        rvImageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Restarts the requests paused by the fling listener once the list stops
                    // moving.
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
                // Returning false lets the RecyclerView still perform its normal fling; the
                // listener only pauses loading.
                return false;
            }
        });
    }

    @Override
    protected FileFinder createFinder() {
        // ImageFinder gets a different key string in recovered mode than for the full card list.
        return new ImageFinder(isRecovered ? "recoveredimagelist" : "allimagelist");
    }

    @Override
    protected void findAll(FileFinder finder) {
        // The scan starts at the SD card root, with a trailing slash added.
        finder.startFind(EnvironmentUtil.getSDPath() + "/");
    }

    @Override
    protected String getRecoveredDir() {
        return PathUtil.getRecoveredImageDir();
    }

    @Override
    protected boolean canRecover() {
        // Recovery is allowed during free time or with the image purchase. Otherwise
        // RecoverListActivity opens the buy screen for getProductType.
        return CacheUtil.isFreeTime() || CacheUtil.canRecoverImage();
    }

    @Override
    protected ProductTypeEnum getProductType() {
        return ProductTypeEnum.TYPE_IMAGE_RECOVER;
    }

    @Override
    protected void goRecoveredList() {
        NavigateUtil.goRecoveredImageActivity(this);
    }

    @Override
    protected void addFiles(UnqliteArray files) {
        // The finder hands over its whole array on every callback. addImages swaps it in, and the
        // adapter then announces only the newly added rows.
        adapter.addImages(files);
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
        // This is the values view of the adapter's selection map. RecoverListActivity copies it
        // before giving it to the worker.
        return adapter.getSelectedImages();
    }

    @Override
    public void onImageSelectChanged(boolean isSelected, int position, File image, int selectCount) {
        // selectCount already includes the tap that triggered this call.
        onSelectChanged(selectCount);
    }
}
