/*
 * Holds the finder's UnqliteArray plus a separate visible row count. addImages swaps in a new
 * array, and notifyChanged reconciles the count with the array size, so the RecyclerView mostly
 * learns only of appended rows. Binding loads a thumbnail through Glide, shows the file size and
 * the selection state from selectedImages, and attaches the tap and long-press handlers. The
 * selection map is keyed by position; taps, selectAll and cancelSelectAll change it, and each tap
 * reports the new count to ImageSelectChangedListener. Each holder keeps its own selected flag,
 * which is reset from the map on every bind.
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
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Grid of image files backed by an UnqliteArray; in recovered mode a tap opens the image view,
 * otherwise a tap toggles selection and a long press opens the image view.
 */
public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ImageListItemHolder> {

    /**
     * This is null until the first addImages. onBindViewHolder and notifyChanged skip their work
     * while it is null, and selectAll needs it set.
     */
    private UnqliteArray files;
    /**
     * Rows the RecyclerView is told about; notifyChanged() catches it up with files.size().
     */
    private AtomicInteger count = new AtomicInteger(0);
    /**
     * true means recovered mode: a tap opens the viewer, and there is no selection or long press.
     */
    private boolean isRecoverd;
    private int imgSize;

    /**
     * Selection keyed by adapter position.
     */
    Map<Integer, File> selectedImages = new HashMap<>();

    /**
     * Optional. Taps still toggle selection when no listener is set.
     */
    private ImageSelectChangedListener imageSelectChangedListener;

    /**
     * Thumbnails are decoded at imageSize by imageSize.
     */
    public ImageListAdapter(boolean isRecoverd, int imageSize) {
        this.isRecoverd = isRecoverd;
        this.imgSize = imageSize;
    }

    @Override
    @NonNull
    public ImageListItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the item view itself.
        View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_image_list, parent, false);
        return new ImageListItemHolder(itemview);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageListItemHolder holder, int position) {
        if (files != null) {
            // The array returns Object, so entries are cast to File.
            File file = (File) files.get(position);
            // Null entries are left unbound.
            if (file != null) {
                // Glide uses the application context, so loads are not tied to one activity.
                // override decodes at imgSize by imgSize instead of full resolution.
                GlideApp.with(WxRApplication.getContext())
                        .load(file)
                        .fitCenter()
                        .override(imgSize, imgSize)
                        .into(holder.ivImage);
                holder.tvFileSize.setText(FileUtil.formatFileSize(file.length()));
                // Recycled holders carry the previous row's state, so the selection is reset from
                // the map on every bind.
                holder.setSelected(selectedImages.containsKey(position));
                // The listener captures this bind's position and file. notifyChanged only inserts
                // rows at the end, so existing positions stay valid.
                holder.itemView.setOnClickListener(v -> {
                    if (isRecoverd) {
                        // The two ways into the viewer differ only in the last flag: true for a
                        // tap in recovered mode, false for a long press.
                        NavigateUtil.goImageViewActivity(v.getContext(), file.getAbsolutePath(), true);
                    } else {
                        // Flips the holder's flag first, then mirrors it into the map so both stay
                        // in step.
                        holder.setSelected(!holder.isSelected());
                        if (holder.isSelected()) {
                            selectedImages.put(position, file);
                        } else {
                            selectedImages.remove(position);
                        }
                        if (imageSelectChangedListener != null) {
                            // The count passed on already includes this tap.
                            imageSelectChangedListener.onImageSelectChanged(holder.isSelected(), position, file, selectedImages.size());
                        }
                    }
                });
                // Long press is wired only outside recovered mode; in recovered mode a tap already
                // opens the viewer.
                if (!isRecoverd) {
                    holder.itemView.setLongClickable(true);
                    holder.itemView.setOnLongClickListener(v -> {
                        NavigateUtil.goImageViewActivity(v.getContext(), file.getAbsolutePath(), false);
                        return true;
                    });
                }
            }
        }
    }

    /**
     * Replaces the reference instead of appending, so each call must pass the whole list.
     */
    public void addImages(UnqliteArray imgs) {
        files = imgs;
        notifyChanged();
    }

    /**
     * Grow: notify only the new range; shrink: full refresh; same size: nothing.
     */
    public void notifyChanged() {
        // Does nothing until addImages has set files.
        if (files != null) {
            int i = count.get();
            int size = files.size();
            // Example: with count 40 and size 55, count becomes 55 and 15 rows are inserted
            // starting at 40. With size 30, count becomes 30 and the whole list refreshes.
            if (i < size) {
                count.set(size);
                notifyItemRangeInserted(i, size - i);
            } else if (i > size) {
                count.set(size);
                notifyDataSetChanged();
            }
        }
    }

    public void selectAll() {
        // Keys 0 to size-1 cover every row in the array, even rows not yet announced, so the
        // selection size equals files.size().
        for (int i = 0; i < files.size(); i++) {
            selectedImages.put(i, (File) files.get(i));
        }
        // A full refresh makes every bound holder redraw its selection frame.
        notifyDataSetChanged();
    }

    public void cancelSelectAll() {
        selectedImages.clear();
        notifyDataSetChanged();
    }

    public Collection<File> getSelectedImages() {
        // Returns the map's live values view, not a copy, so later selection changes show through
        // it.
        return selectedImages.values();
    }

    @Override
    public int getItemCount() {
        // Uses count rather than files.size(), so new rows appear only after notifyChanged.
        return count.get();
    }

    public class ImageListItemHolder extends RecyclerView.ViewHolder {

        public final ImageView ivImage;
        public final View selectFrame;
        public final View selectCheckIcon;
        public final TextView tvFileSize;

        /**
         * Mirrors the frame's visibility; onBindViewHolder sets it on every bind.
         */
        private boolean selected = false;

        public ImageListItemHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.ivImage);
            selectFrame = itemView.findViewById(R.id.selectFrame);
            selectCheckIcon = itemView.findViewById(R.id.selectCheckIcon);
            tvFileSize = itemView.findViewById(R.id.tvFileSize);
        }

        /**
         * The frame and the check icon are always shown or hidden together.
         */
        public void setSelected(boolean isselected) {
            this.selected = isselected;
            selectFrame.setVisibility(isselected ? View.VISIBLE : View.GONE);
            selectCheckIcon.setVisibility(isselected ? View.VISIBLE : View.GONE);
        }

        public boolean isSelected() {
            return this.selected;
        }
    }

    public interface ImageSelectChangedListener {
        void onImageSelectChanged(boolean isSelected, int position, File file, int selectedCount);
    }

    /**
     * Returns the adapter so calls can be chained.
     */
    public ImageListAdapter setImageSelectChangedListener(ImageSelectChangedListener imageSelectChangedListener) {
        this.imageSelectChangedListener = imageSelectChangedListener;
        return this;
    }
}
