/*
 * Backs an image grid with its own ArrayList. addImages replaces the contents and addImage appends
 * to them, and either one refreshes every row. Thumbnails are loaded by Glide into a square of the
 * size given at construction, and each row is labelled with the file name. Selection changes only
 * through selectAll and cancelSelectAll; both go through selectChanged, which redraws the rows and
 * reports the new count.
 */
package com.pribevel.wechatrestore.ui.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.pribevel.wechatrestore.utils.NavigateUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Image grid fed from a plain list of files, selected all or none at once; a tap opens the image
 * viewer with the whole list.
 */
public class ZipImageListAdapter extends RecyclerView.Adapter<ZipImageListAdapter.ImageListItemHolder> {

    private List<File> files = new ArrayList<>();

    /**
     * Selected files keyed by adapter position.
     */
    private Map<Integer, File> selectedImages = new HashMap<>();

    DecimalFormat filesizeFormat = new DecimalFormat("0.##");

    /**
     * The size is used as both width and height in Glide's override for every thumbnail.
     */
    public ZipImageListAdapter(int imageSize) {
        this.imgSize = imageSize;
    }

    @Override
    @NonNull
    public ImageListItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_image_list, parent, false);
        return new ImageListItemHolder(itemview);
    }

    private String formatFileSize(long size) {
        if (size > 1024 * 1024) {
            return (size / (1024 * 1024.0)) + "MB";
        } else if (size > 1024) {
            return (size / 1024.0) + "KB";
        } else {
            return size + "B";
        }
    }

    private int imgSize = 0;

    @Override
    public void onBindViewHolder(@NonNull ImageListItemHolder holder, int position) {
        if (files != null) {
            File file = files.get(position);
            GlideApp.with(WxRApplication.getContext()).load(file).fitCenter().override(imgSize, imgSize).into(holder.ivImage);
            holder.tvFileSize.setText(file.getName());
            // Restores each row's overlay from the map, since holders are reused.
            holder.setSelected(selectedImages.containsKey(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the list at tap time by the bound position and passes the viewer the
                    // whole list along with the tapped path.
                    File f = files.get(position);
                    NavigateUtil.goImageViewActivity(v.getContext(), f.getAbsolutePath(), true, files);
                }
            });
        }
    }

    /**
     * Appends and refreshes every row; existing selection keys stay valid because earlier
     * positions do not move.
     */
    public void addImage(File img) {
        files.add(img);
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents but leaves selectedImages as it was, so positions chosen from the
     * earlier list stay in the map.
     */
    public void addImages(List<File> imgs) {
        files.clear();
        files.addAll(imgs);
        notifyDataSetChanged();
    }

    /**
     * Keys are 0 to size - 1; with 4 files the listener gets true, -1, null and 4.
     */
    public void selectAll() {
        for (int i = 0; i < files.size(); i++) {
            selectedImages.put(i, files.get(i));
        }
        selectChanged(true);
    }

    public void cancelSelectAll() {
        selectedImages.clear();
        selectChanged(false);
    }

    /**
     * Redraws the grid and hands the listener the new count (no single position or file).
     */
    private void selectChanged(boolean isSelected) {
        notifyDataSetChanged();
        if (imageSelectChangedListener != null) {
            // A bulk change has no single row, so position is -1 and file is null.
            imageSelectChangedListener.onImageSelectChanged(isSelected, -1, null, selectedImages.size());
        }
    }

    public Collection<File> getSelectedImages() {
        return selectedImages.values();
    }

    @Override
    public int getItemCount() {
        // Unlike the Unqlite-backed grids, the count is the live list size, so every list change
        // must be followed by a notify call.
        return files.size();
    }

    public class ImageListItemHolder extends RecyclerView.ViewHolder {

        public final ImageView ivImage;
        public final View selectFrame;
        public final View selectCheckIcon;
        public final TextView tvFileSize;

        private boolean selected = false;

        public ImageListItemHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.ivImage);
            selectFrame = itemView.findViewById(R.id.selectFrame);
            selectCheckIcon = itemView.findViewById(R.id.selectCheckIcon);
            tvFileSize = itemView.findViewById(R.id.tvFileSize);
            // Starts unselected so the overlays are hidden before the first bind.
            setSelected(false);
        }

        public void setSelected(boolean isselected) {
            this.selected = isselected;
            if (isselected) {
                selectFrame.setVisibility(View.VISIBLE);
                selectCheckIcon.setVisibility(View.VISIBLE);
            } else {
                selectFrame.setVisibility(View.GONE);
                selectCheckIcon.setVisibility(View.GONE);
            }
        }

        public boolean isSelected() {
            return this.selected;
        }
    }

    private ImageSelectChangedListener imageSelectChangedListener;

    public interface ImageSelectChangedListener {
        /**
         * For bulk changes position is -1 and file is null; selectedCount is the map size
         * afterwards.
         */
        void onImageSelectChanged(boolean isSelected, int position, File file, int selectedCount);
    }

    public ImageSelectChangedListener getImageSelectChangedListener() {
        return imageSelectChangedListener;
    }

    public ZipImageListAdapter setImageSelectChangedListener(ImageSelectChangedListener imageSelectChangedListener) {
        this.imageSelectChangedListener = imageSelectChangedListener;
        return this;
    }
}
