/*
 * Shows video files from an UnqliteArray as a grid of Glide thumbnails with a size label. A flag
 * fixed at construction picks the mode. In recovered mode a tap opens the video viewer. Otherwise
 * a tap toggles selection and reports it to the listener, and a long press opens the viewer. The
 * item count lives in its own counter that only notifyChanged moves, so the array can grow before
 * the RecyclerView is told. Selection is kept by position in a map, so it survives holders being
 * reused.
 */
package com.pribevel.wechatrestore.ui.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoListItemHolder> {

    /**
     * Backing array, null until addFiles; its entries are cast to File when bound.
     */
    private UnqliteArray files;
    /**
     * Number of items the RecyclerView has been told about. getItemCount returns this rather than
     * files.size(), so entries added to the array stay hidden until notifyChanged runs.
     */
    private AtomicInteger count = new AtomicInteger(0);
    private boolean isRecoverd;

    /**
     * Selected files keyed by adapter position; onBindViewHolder reads it to restore each row's
     * check state.
     */
    Map<Integer, File> selectedFiles = new HashMap<>();

    DecimalFormat filesizeFormat = new DecimalFormat(".##");
    private VideoSelectChangedListener videoSelectChangedListener;

    public VideoListAdapter(boolean isRecoverd) {
        this.isRecoverd = isRecoverd;
    }

    @Override
    @NonNull
    public VideoListItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_image_list, parent, false);
        return new VideoListItemHolder(itemview);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoListItemHolder holder, int position) {
        if (files != null) {
            File file = (File) files.get(position);
            // A null entry leaves the holder as it is: no thumbnail, size, state or listeners are
            // set for it.
            if (file != null) {
                GlideApp.with(WxRApplication.getContext())
                        .load(file)
                        .fitCenter()
                        .into(holder.ivImage);
                holder.tvFileSize.setText(FileUtil.formatFileSize(file.length()));
                // Runs on every bind because holders are reused; without it a recycled row would
                // keep the check state of the item it showed before.
                holder.setSelected(selectedFiles.containsKey(position));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isRecoverd) {
                            NavigateUtil.goVideoViewActivity(v.getContext(), file.getAbsolutePath(), isRecoverd);
                        } else {
                            // The holder's flag is flipped first and the map follows it, so view
                            // and map agree. The listener then gets the new state and the map size
                            // after the change.
                            holder.setSelected(!holder.isSelected());
                            if (holder.isSelected()) {
                                selectedFiles.put(position, file);
                            } else {
                                selectedFiles.remove(position);
                            }
                            if (videoSelectChangedListener != null) {
                                videoSelectChangedListener.onVideoSelectChanged(holder.isSelected(), position, file, selectedFiles.size());
                            }
                            Log.d("wx-video", file.getAbsolutePath());
                        }
                    }
                });
                if (!isRecoverd) {
                    holder.itemView.setLongClickable(true);
                    // Only in selection mode, where the plain tap is taken by selection, does a
                    // long press open the viewer.
                    holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            File f = (File) files.get(position);
                            NavigateUtil.goVideoViewActivity(v.getContext(), f.getAbsolutePath(), isRecoverd);
                            // Consumed, so the tap that toggles the selection does not fire as well.
                            return true;
                        }
                    });
                }
            }

        }
    }

    public void addFiles(UnqliteArray files) {
        this.files = files;
        notifyChanged();
    }

    /**
     * Brings count up or down to files.size(). With count 10 and size 25, count becomes 25 and
     * notifyItemRangeInserted(10, 15) adds only the new rows. If size drops to 8, count becomes 8
     * and the whole list is refreshed. Equal sizes or a null array change nothing.
     */
    public void notifyChanged() {
        if (files != null) {
            int i = count.get();
            int size = files.size();
            if (i < size) {
                count.set(size);
                notifyItemRangeInserted(i, size-i);
            } else if (i > size) {
                count.set(size);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Selects every index of the array, including entries past count that are not shown yet, then
     * refreshes all rows so bound holders redraw their overlays.
     */
    public void selectAll() {
        for(int i=0;i<files.size();i++) {
            selectedFiles.put(i, (File)files.get(i));
        }
        notifyDataSetChanged();
    }

    public void cancelSelectAll() {
        selectedFiles.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the map's live values view, so later toggles show up in a collection already handed
     * out.
     */
    public Collection<File> getSelectedFiles() {
        return selectedFiles.values();
    }

    @Override
    public int getItemCount() {
        return count.get();
    }

    public class VideoListItemHolder extends RecyclerView.ViewHolder {

        public final ImageView ivImage;
        public final View selectFrame;
        public final View selectCheckIcon;
        public final TextView tvFileSize;

        private boolean selected = false;

        public VideoListItemHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.ivImage);
            selectFrame = itemView.findViewById(R.id.selectFrame);
            selectCheckIcon = itemView.findViewById(R.id.selectCheckIcon);
            tvFileSize = itemView.findViewById(R.id.tvFileSize);
        }

        /**
         * Keeps the flag and the two overlay views in step; hidden overlays use GONE, so they take
         * no space.
         */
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

    public interface VideoSelectChangedListener {
        /**
         * isSelected is the row's new state, and selectedCount is the number of selected files
         * after the change.
         */
        void onVideoSelectChanged(boolean isSelected, int position, File file, int selectedCount);
    }

    public VideoSelectChangedListener getVideoSelectChangedListener() {
        return videoSelectChangedListener;
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public VideoListAdapter setVideoSelectChangedListener(VideoSelectChangedListener videoSelectChangedListener) {
        this.videoSelectChangedListener = videoSelectChangedListener;
        return this;
    }
}
