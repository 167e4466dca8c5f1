/*
 * Builds a list of paths from the intent, falling back to a one-item list built from EXTRA_PATH. A
 * horizontal RecyclerView with a PagerSnapHelper turns that list into a pager. PageAdapter makes
 * one full-size ImageView per page, and Glide loads the file into it on bind. The paths field is
 * shared between initView and the adapter, so it must be set before the adapter is attached.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.pribevel.wechatrestore.utils.NavigateUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the image at EXTRA_PATH; with EXTRA_PATH_LIST the user swipes page by page through the
 * list, starting at that image.
 */
public class ImageViewActivity extends BaseActivity {

    private ArrayList<String> paths;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_view;
    }

    @Override
    protected void initView() {
        super.initView();
        setToolbarTitle("查看图片").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);

        String path = getIntent().getStringExtra(NavigateUtil.EXTRA_PATH);
        paths = getIntent().getStringArrayListExtra(NavigateUtil.EXTRA_PATH_LIST);
        // Without EXTRA_PATH_LIST, the single path becomes a one-page list.
        if (paths == null) {
            paths = new ArrayList<>();
            paths.add(path);
        }

        RecyclerView rvImages = findViewById(R.id.rvImages);
        rvImages.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The snap helper settles every fling on exactly one full page.
        new PagerSnapHelper().attachToRecyclerView(rvImages);
        rvImages.setAdapter(new PageAdapter());
        // indexOf gives -1 when the path is not in the list, and max clamps that to the first
        // page. Example: with the list [a, b, c], path b opens page 1 and path d opens page 0.
        rvImages.scrollToPosition(Math.max(paths.indexOf(path), 0));
    }

    /**
     * One full-screen page per image.
     */
    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Pages are plain ImageViews created in code, with no layout file, sized to fill the
            // RecyclerView.
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(imageView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // fitCenter scales the whole image into the page while keeping its aspect ratio.
            // Binding Glide to the activity ties the loads to the activity's lifecycle.
            GlideApp.with(ImageViewActivity.this).load(new File(paths.get(position))).fitCenter().into((ImageView) holder.itemView);
        }

        @Override
        public int getItemCount() {
            return paths.size();
        }
    }
}
