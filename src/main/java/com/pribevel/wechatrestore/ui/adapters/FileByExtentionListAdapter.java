/*
 * Lists ExtFile entries from an UnqliteArray with an optional name filter, and opens the
 * convert-file-select screen for a tapped file. Rows from the full array are published as in the
 * other document adapter: count trails the array size until notifyChanged catches up. filterFiles
 * switches the adapter between two sources: with a non-empty key, getItemCount and
 * getItemByPosition read the filtered list, and with an empty key they read count and the full
 * array.
 */
package com.pribevel.wechatrestore.ui.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class FileByExtentionListAdapter extends RecyclerView.Adapter<FileByExtentionListAdapter.DocumentListItemHolder> {
    private AtomicInteger count = new AtomicInteger(0);
    private UnqliteArray files;
    private boolean isRecoverd;
    Map<Integer, File> selectedFiles = new HashMap<>();
    private FileByExtentionSelectChangedListener documentSelectChangedListener;
    AbilityEnum convertType;

    public FileByExtentionListAdapter(boolean isRecoverd, AbilityEnum convertType) {
        this.isRecoverd = isRecoverd;
        this.convertType = convertType;
    }

    public ExtFile getItemByPosition(int position) {
        // Uses the same empty-key test as getItemCount, so the list a position indexes is the one
        // whose size was reported.
        return TextUtils.isEmpty(filterKey) ? (ExtFile) files.get(position) : filterFiles.get(position);
    }

    @NonNull
    @Override
    public DocumentListItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemview = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_file_by_extension_list, parent, false);
        return new DocumentListItemHolder(itemview);
    }

    @Override
    public void onBindViewHolder(@NonNull DocumentListItemHolder holder, final int position) {
        // filterFiles starts as an empty list and is only cleared, never set to null, so in effect
        // this waits for addFiles.
        if (files != null && filterFiles != null) {
            final ExtFile file = getItemByPosition(position);
            holder.ivImage.setImageResource(FileUtil.getFileIconByExtension(file.getExtension()));
            holder.tvFileName.setText(file.getName());
            holder.tvFileSize.setText(FileUtil.formatFileSize(file.length()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> paths = new ArrayList<>();
                    // Only a path list is passed here, with null for the content-resolver list,
                    // the reverse of FileByContentResolverListAdapter.
                    paths.add(file.getAbsolutePath());
                    NavigateUtil.goConvertFileSelectActivity(v.getContext(), convertType, paths, null);
                }
            });


        }
    }

    public void addFiles(UnqliteArray files) {
        this.files = files;
        notifyChanged();
    }

    public void notifyChanged() {
        if (this.files == null) {
            return;
        }
        // Worked case: count 3 and size 7 announce rows 3 to 6 as inserted; a drop to 5 resets
        // count to 5 with a full refresh. With a filter active the count still moves, but
        // getItemCount reports the filtered size.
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

    private String filterKey = "";
    private List<ExtFile> filterFiles = new ArrayList<>();

    public void filterFiles(String key) {
        // A null key throws here. Matching is case-insensitive, e.g. key "Rep" keeps
        // "report.docx".
        filterKey = key.toLowerCase();
        if (!TextUtils.isEmpty(filterKey)) {
            // Rebuilt from the full array on every call rather than narrowed from the last result,
            // so shortening the key widens the list again. An empty key leaves the old filtered
            // list in place, unread while the key stays empty.
            filterFiles.clear();
            for (int i = 0; i < files.size(); i++) {
                ExtFile f = (ExtFile) files.get(i);
                if (f.getName().toLowerCase().contains(filterKey)) {
                    filterFiles.add(f);
                }
            }
        }
        // A full refresh because both the row count and what each position shows can change.
        notifyDataSetChanged();
    }

    public void selectAll() {
        // Keys are indexes into the full array, whatever filter is active.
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
        return selectedFiles.values();
    }

    @Override
    public int getItemCount() {
        return TextUtils.isEmpty(filterKey) ? count.get() : filterFiles.size();
    }

    public class DocumentListItemHolder extends RecyclerView.ViewHolder {
        public final ImageView ivImage;
        public final View selectFrame;
        public final View selectCheckIcon;
        public final TextView tvFileSize;
        public final TextView tvFileName;

        public DocumentListItemHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.ivImage);
            selectFrame = itemView.findViewById(R.id.selectFrame);
            selectCheckIcon = itemView.findViewById(R.id.selectCheckIcon);
            tvFileSize = itemView.findViewById(R.id.tvFileSize);
            tvFileName = itemView.findViewById(R.id.tvFileName);
        }


    }

    public FileByExtentionSelectChangedListener getDocumentSelectChangedListener() {
        return documentSelectChangedListener;
    }

    public FileByExtentionListAdapter setDocumentSelectChangedListener(FileByExtentionSelectChangedListener documentSelectChangedListener) {
        this.documentSelectChangedListener = documentSelectChangedListener;
        return this;
    }

    public interface FileByExtentionSelectChangedListener {
        void onDocumentSelectChanged(boolean isSelected, int selectIndex, ExtFile file, int selectedCount);
    }

    DecimalFormat filesizeFormat = new DecimalFormat(".##");
}
