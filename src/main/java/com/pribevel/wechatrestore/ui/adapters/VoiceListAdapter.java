/*
 * Shows voice files from an UnqliteArray as a grid with a size label. In recovered mode a tap
 * plays the file. Otherwise a tap toggles selection and reports it to the listener, and a long
 * press plays. Playback goes through a player passed in by the caller. .amr files are first
 * converted to an mp3 copy that is kept for later plays. Without the voice VIP a per-path play
 * counter caps playback. The player is stopped when the holder it is playing for is recycled or
 * detached.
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
import android.widget.Toast;

import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.VoicePlayCounter;
import com.xsl.unqlite.UnqliteArray;
import com.xsl.voice.VoiceToMp3;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class VoiceListAdapter extends RecyclerView.Adapter<VoiceListAdapter.VoiceListItemHolder> {

    private UnqliteArray files;
    /**
     * Number of items announced to the RecyclerView; only notifyChanged moves it, and getItemCount
     * returns it.
     */
    AtomicInteger count = new AtomicInteger(0);
    /**
     * Player shared with the caller. It remembers the holder it plays for, which the recycle and
     * detach callbacks compare against.
     */
    private Mp3Palyer2 mp3Palyer;
    private boolean isRecoverd;

    /**
     * Selected files keyed by adapter position, restored on each bind.
     */
    Map<Integer, File> selectedVoices = new HashMap<>();

    private Context context;

    public VoiceListAdapter(Context context, boolean isRecoverd, Mp3Palyer2 mp3Palyer) {
        this.context = context;
        this.isRecoverd = isRecoverd;
        this.mp3Palyer = mp3Palyer;
    }

    @Override
    @NonNull
    public VoiceListItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_voice_list, parent, false);
        return new VoiceListItemHolder(itemview);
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

    @Override
    public void onBindViewHolder(@NonNull VoiceListItemHolder holder, int position) {
        if (files != null) {
            // Entries are read here as File, but the play paths cast them to ExtFile, so playback
            // relies on the array holding ExtFile objects.
            File file = (File) files.get(position);
            holder.tvFileSize.setText(FileUtil.formatFileSize(file.length()));
            // Set on every bind so a reused holder does not show another row's check state.
            holder.setSelected(selectedVoices.containsKey(position));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isRecoverd) {
                        ExtFile f = (ExtFile) files.get(position);
                        playVoice(f, holder);
                    } else {
                        holder.setSelected(!holder.isSelected());
                        if (holder.isSelected()) {
                            selectedVoices.put(position, files.get(position));
                        } else {
                            selectedVoices.remove(position);
                        }
                        // The listener type is named for images but receives voice files.
                        // selectedCount is the map size after the toggle.
                        if (imageSelectChangedListener != null) {
                            imageSelectChangedListener.onImageSelectChanged(holder.isSelected(), position, (File)files.get(position), selectedVoices.size());
                        }
                    }
                }
            });
            if (!isRecoverd) {
                holder.itemView.setLongClickable(true);
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ExtFile f = (ExtFile) files.get(position);
                        playVoice(f, holder);
                        // Consumed, so the tap that toggles selection does not fire as well.
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Checks the play limit, converts .amr to mp3 if needed, starts the player and only then
     * counts the play. Any exception ends in a short toast instead.
     */
    private void playVoice(ExtFile f, VoiceListItemHolder holder) {
        try {
            // Without the voice VIP, each file may only be played a few times
            if (!CacheUtil.canRecoverVoice()) {
                // With three earlier plays recorded for this path, the fourth attempt shows the
                // VIP tip and returns before anything plays.
                if (VoicePlayCounter.getInstance().getPlayCount(f.getAbsolutePath()) >= 3) {
                    NavigateUtil.showBuyVoiceVipTip(context);
                    return;
                }
            }
            if (".amr".equalsIgnoreCase(f.getExtension())) {
                // The mp3 copy is named after the source plus ".mp3", so "a.amr" becomes
                // "a.amr.mp3" in the unzip directory. An existing copy is reused, so conversion
                // runs once per file name.
                String mp3File = PathUtil.getVoiceFileUnzipDir()+File.separator+f.getName()+".mp3";
                if (!(new File(mp3File).exists())) {
                    // If no mp3 copy exists yet, the shared temporary PCM file is deleted, then the
                    // voice is turned into it and it into the mp3 copy.
                    String tempPCM = PathUtil.getVoiceFileUnzipDir()+File.separator+"aaa.pcm";
                    new File(tempPCM).delete();
                    VoiceToMp3.convert(f.getAbsolutePath(), tempPCM, mp3File);
                }
                // The holder is registered before playback so that onViewRecycled and
                // onViewDetachedFromWindow can tell whether this row is the one playing.
                mp3Palyer.setCurrenViewHolder(holder);
                mp3Palyer.playMp3(context, mp3File, holder.ivImage);
            } else {
                mp3Palyer.setCurrenViewHolder(holder);
                mp3Palyer.playMp3(context, f.getAbsolutePath(), holder.ivImage);
            }
            // Reached only if conversion and playMp3 threw nothing, so failed attempts do not use
            // up the free plays.
            VoicePlayCounter.getInstance().increasePlayCount(f.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "播放失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onViewRecycled(@NonNull VoiceListItemHolder holder) {
        super.onViewRecycled(holder);
        // Stops playback only when the recycled holder is the one playing, so scrolling other rows
        // away does not interrupt it.
        if (holder == mp3Palyer.getCurrenViewHolder()) {
            mp3Palyer.stop();
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull VoiceListItemHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder == mp3Palyer.getCurrenViewHolder() && mp3Palyer != null) {
            mp3Palyer.stop();
        }
    }

    public void addVoices(UnqliteArray voices) {
        files = voices;
        notifyChanged();
    }

    /**
     * Same rule as the other grids: with count 10 and 25 voices, rows 10 to 24 are inserted. A
     * shorter array sets count down and refreshes everything. Equal sizes or a null array do
     * nothing.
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
     * Selects every index of the array, even ones not yet counted, then redraws all rows. The
     * listener is not called.
     */
    public void selectAll() {
        for(int i=0;i<files.size();i++) {
            selectedVoices.put(i, (File)files.get(i));
        }
        notifyDataSetChanged();
    }

    public void cancelSelectAll() {
        selectedVoices.clear();
        notifyDataSetChanged();
    }

    /**
     * Live values view of the map; it changes with later selection changes.
     */
    public Collection<File> getSelectedVoices() {
        return selectedVoices.values();
    }

    @Override
    public int getItemCount() {
        return count.get();
    }

    public class VoiceListItemHolder extends RecyclerView.ViewHolder {

        public final ImageView ivImage;
        public final View selectFrame;
        public final View selectCheckIcon;
        public final TextView tvFileSize;

        private boolean selected = false;

        public VoiceListItemHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.ivImage);
            selectFrame = itemView.findViewById(R.id.selectFrame);
            selectCheckIcon = itemView.findViewById(R.id.selectCheckIcon);
            tvFileSize = itemView.findViewById(R.id.tvFileSize);
        }

        /**
         * Shows or hides both overlays together; GONE means they take no space when hidden.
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

    private ImageSelectChangedListener imageSelectChangedListener;

    public interface ImageSelectChangedListener {
        void onImageSelectChanged(boolean isSelected, int position, File file, int selectedCount);
    }

    public ImageSelectChangedListener getImageSelectChangedListener() {
        return imageSelectChangedListener;
    }

    public VoiceListAdapter setImageSelectChangedListener(ImageSelectChangedListener imageSelectChangedListener) {
        this.imageSelectChangedListener = imageSelectChangedListener;
        return this;
    }
}
