/*
 * Lists files found through a content resolver as rows of icon, name and size. Callers append
 * entries one at a time with addFile, each announced as a single insertion, and empty the list
 * with clear. A tap opens the convert-file-select screen for just that file, using the context and
 * AbilityEnum given at construction; the file goes in the last argument and the path list is
 * passed as null.
 */
package com.pribevel.wechatrestore.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.core.services.commonfinder.ContentResolveFile;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileByContentResolverListAdapter extends RecyclerView.Adapter<FileByContentResolverListAdapter.DocumentListItemHolder> {
    /**
     * Created non-null and only changed by addFile and clear, so getItemCount can read its size
     * directly.
     */
    private List<ContentResolveFile> files = new ArrayList<>();
    Map<Integer, File> selectedFiles = new HashMap<>();
    DecimalFormat filesizeFormat = new DecimalFormat(".##");
    /**
     * Navigation uses this constructor context rather than the tapped view's context.
     */
    private Context context;
    private AbilityEnum convertType;

    public FileByContentResolverListAdapter(Context context, AbilityEnum convertType) {
        this.context = context;
        this.convertType = convertType;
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
        if (files != null) {
            final ContentResolveFile file = files.get(position);
            holder.ivImage.setImageResource(FileUtil.getFileIconByExtension(file.getFileExtension()));
            holder.tvFileName.setText(file.getFileName());
            holder.tvFileSize.setText(FileUtil.formatFileSize(file.getFileSize()));
            holder.itemView.setOnClickListener(v -> {
                // A fresh one-element list per tap, so the opened screen gets only the tapped
                // file.
                ArrayList<ContentResolveFile> arr = new ArrayList<>();
                arr.add(file);
                NavigateUtil.goConvertFileSelectActivity(context, convertType, null, arr);
            });
        }
    }


    private boolean canRecoverFile() {
        return CacheUtil.isFreeTime() || CacheUtil.canRecoverFile();
    }

    public void addFile(ContentResolveFile file) {
        this.files.add(file);
        // Notifies just the appended last position as inserted, e.g. position 4 after the 5th add.
        notifyItemInserted(files.size() - 1);
    }

    public void clear() {
        files.clear();
        // A full refresh, since every position goes away at once.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return files.size();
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
}
