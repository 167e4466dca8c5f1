/*
 * Shows documents held in an UnqliteArray as rows of icon, name and size, in one of two modes
 * chosen at construction. The row count the RecyclerView sees is kept in count and moves only when
 * notifyChanged compares it with the array size, so a caller that keeps filling the same array
 * must call notifyChanged to publish new rows. In recovered mode a tap opens the file. Otherwise a
 * tap toggles its selection, which is kept by position in selectedFiles and reported to the
 * listener, and a long press opens the file with a recover flag taken from CacheUtil.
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

import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class DocumentListAdapter extends RecyclerView.Adapter<DocumentListAdapter.DocumentListItemHolder> {
    /**
     * Number of rows already announced to the RecyclerView; it can lag files.size() until
     * notifyChanged runs.
     */
    private AtomicInteger count = new AtomicInteger(0);
    private UnqliteArray files;
    private boolean isRecoverd;
    /**
     * Keyed by adapter position, so a selection follows the index rather than the file; selecting
     * or clearing the same position twice leaves one entry or none.
     */
    Map<Integer, File> selectedFiles = new HashMap<>();
    private DocumentSelectChangedListener documentSelectChangedListener;

    public DocumentListAdapter(boolean isRecoverd) {
        this.isRecoverd = isRecoverd;
    }

    @NonNull
    @Override
    public DocumentListItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemview = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_document_list, parent, false);
        return new DocumentListItemHolder(itemview);
    }

    @Override
    public void onBindViewHolder(@NonNull DocumentListItemHolder holder, final int position) {
        if (files != null) {
            // Every element of the array is expected to be an ExtFile, else this cast throws.
            final ExtFile file = (ExtFile) files.get(position);
            holder.ivImage.setImageResource(FileUtil.getFileIconByExtension(file.getExtension()));
            holder.tvFileName.setText(file.getName());
            holder.tvFileSize.setText(FileUtil.formatFileSize(file.length()));
            // Holders are recycled, so the selection look is reset from the map on every bind
            // instead of being left over from the previous row.
            holder.setSelected(selectedFiles.containsKey(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isRecoverd) {
                        NavigateUtil.goFileViewActivity(v.getContext(), file.getAbsolutePath(),true,true);
                    } else {
                        // The holder's flag is flipped first and then mirrored into the map, so
                        // the count sent to the listener already includes this tap.
                        holder.setSelected(!holder.isSelected());
                        if (holder.isSelected()) {
                            selectedFiles.put(position, file);
                        } else {
                            selectedFiles.remove(position);
                        }
                        if (documentSelectChangedListener != null) {
                            documentSelectChangedListener.onDocumentSelectChanged(holder.isSelected(), position, file, selectedFiles.size());
                        }
                        Log.d("wx-video", file.getAbsolutePath());
                    }
                }
            });

            if (!isRecoverd) {
                holder.itemView.setLongClickable(true);
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        File f = (File) files.get(position);
                        // The recover flag is worked out at press time, so a change in CacheUtil
                        // state applies without rebinding.
                        NavigateUtil.goFileViewActivity(v.getContext(), f.getAbsolutePath(),canRecoverFile(),false);
                        // Consumed, so the tap that toggles the selection does not fire as well.
                        return true;
                    }
                });
            }
        }
    }


    private boolean canRecoverFile() {
        return CacheUtil.isFreeTime() || CacheUtil.canRecoverFile();
    }

    public void addFiles(UnqliteArray files) {
        this.files = files;
        notifyChanged();
    }

    public void notifyChanged() {
        if (this.files == null) {
            return;
        }
        // Worked case: count 10 and size 15 announce rows 10 to 14 as inserted and set count to
        // 15; a shrink to 8 sets count to 8 with a full refresh; equal sizes notify nothing.
        int i = count.get();
        int size = files.size();
        if (i < size) {
            count.set(size);
            notifyItemRangeInserted(i, size - i);
        } else if (i > size) {
            count.set(size);
            notifyDataSetChanged();
        }

    }

    public void selectAll() {
        // Keys every index of the array, including rows not yet published through notifyChanged,
        // and does not call the listener, so a selection counter fed by the listener is not
        // updated by this.
        for (int i = 0; i < files.size(); i++) {
            selectedFiles.put(i, (File) files.get(i));
        }
        notifyDataSetChanged();
    }

    public void cancelSelectAll() {
        selectedFiles.clear();
        notifyDataSetChanged();
    }

    public Collection<File> getSelectedFiles() {
        // A live view of the map values, in no position order; it changes as the selection
        // changes.
        return selectedFiles.values();
    }

    @Override
    public int getItemCount() {
        return count.get();
    }

    public class DocumentListItemHolder extends RecyclerView.ViewHolder {
        public final ImageView ivImage;
        public final View selectFrame;
        public final View selectCheckIcon;
        public final TextView tvFileSize;
        public final TextView tvFileName;
        private boolean selected = false;

        public DocumentListItemHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.ivImage);
            selectFrame = itemView.findViewById(R.id.selectFrame);
            selectCheckIcon = itemView.findViewById(R.id.selectCheckIcon);
            tvFileSize = itemView.findViewById(R.id.tvFileSize);
            tvFileName = itemView.findViewById(R.id.tvFileName);
        }

        public void setSelected(boolean isselected) {
            // This flag is what the click handler reads to decide the toggle, so it is set
            // together with the visibility.
            selected = isselected;
            if (isselected) {
                selectFrame.setVisibility(View.VISIBLE);
                selectCheckIcon.setVisibility(View.VISIBLE);
            } else {
                selectFrame.setVisibility(View.GONE);
                selectCheckIcon.setVisibility(View.GONE);
            }
        }

        public boolean isSelected() {
            return selected;
        }
    }

    public DocumentSelectChangedListener getDocumentSelectChangedListener() {
        return documentSelectChangedListener;
    }

    public DocumentListAdapter setDocumentSelectChangedListener(DocumentSelectChangedListener documentSelectChangedListener) {
        this.documentSelectChangedListener = documentSelectChangedListener;
        return this;
    }

    public interface DocumentSelectChangedListener {
        void onDocumentSelectChanged(boolean isSelected, int selectIndex, ExtFile file, int selectedCount);
    }

    DecimalFormat filesizeFormat = new DecimalFormat(".##");
}
