/*
 * Holds two lists: allTasks, the full set given to setAllTasks, and shownTasks, the
 * keyword-matched subset that backs every row position, binding and the context menu. filter
 * rebuilds shownTasks and redraws the whole list. updateTask reads one task on the database
 * thread, then on the UI thread swaps it into both lists by id and redraws only its row if that
 * row is shown. A long press records pressedTask before the menu is inflated, so the menu handler
 * can read getPressedTask. Tap behaviour is set at bind time from the task's status.
 */
package com.pribevel.wechatrestore.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.constants.FileTaskStatusEnum;
import com.pribevel.wechatrestore.core.database.Task;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversion tasks, filtered by a file-name keyword. A downloaded task opens on tap (a zip in
 * the image preview, anything else in the file view); a long press shows the task context menu,
 * whose items reach the hosting fragment's onContextItemSelected, for the pressed task.
 */
public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.TaskItemHolder> {
    private Context context;
    private List<Task> allTasks = new ArrayList<>();
    private List<Task> shownTasks = new ArrayList<>();
    private String keyword = "";
    /**
     * The task whose row was long pressed last, for the context menu's items.
     */
    private Task pressedTask;

    public TaskAdapter(Context context) {
        this.context = context;
    }

    public void setAllTasks(List<Task> tasks) {
        // A copy, so later changes to the caller's list do not reach the adapter's rows.
        allTasks = new ArrayList<>(tasks);
        // Reapplies the stored keyword, so a search stays in force when the tasks are reloaded.
        filter(keyword);
    }

    /**
     * Shows the tasks whose file name contains the keyword, ignoring case; an empty keyword shows
     * them all.
     */
    public void filter(String keyword) {
        // Both the keyword and each file name are lower-cased, so "REP" and "rep" both match
        // "Report.doc".
        this.keyword = keyword.toLowerCase();
        // A new list instead of a cleared one, so no stale task stays at a shown position.
        shownTasks = new ArrayList<>();
        for (Task t : allTasks) {
            if (TextUtils.isEmpty(this.keyword) || t.getFilename().toLowerCase().contains(this.keyword)) {
                shownTasks.add(t);
            }
        }
        // The whole list is redrawn because filtering can move every row.
        notifyDataSetChanged();
    }

    /**
     * Reads the task again from the database and redraws its row.
     */
    public void updateTask(long id) {
        // The database read runs off the main thread; both lists and the notify are touched only
        // in the UI-thread block below.
        AppExecutors.runDbThread(() -> {
            Task task = WxRApplication.getDatabase().taskDao().getById(id);
            AppExecutors.runOnUi(() -> {
                // allTasks is updated too, so the next filter shows the fresh copy; its position
                // is not needed.
                replace(allTasks, task);
                int position = replace(shownTasks, task);
                // -1 means the task is filtered out, so there is no row to redraw.
                if (position >= 0) {
                    notifyItemChanged(position);
                }
            });
        });
    }

    /**
     * Linear search by id; it replaces the first match and returns its index, or -1 when the id is
     * absent.
     */
    private int replace(List<Task> tasks, Task task) {
        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).getId() == task.getId()) {
                tasks.set(i, task);
                return i;
            }
        }
        return -1;
    }

    @NonNull
    @Override
    public TaskItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_task_list, parent, false);
        TaskItemHolder holder = new TaskItemHolder(itemView);
        // Attached once per holder; getAdapterPosition is read at press time, so it gives the
        // row's current place even after filtering.
        itemView.setOnCreateContextMenuListener((menu, v, menuInfo) -> {
            // Must be set before any menu item is chosen, since the fragment's item handler takes
            // the task from getPressedTask.
            pressedTask = shownTasks.get(holder.getAdapterPosition());
            new MenuInflater(v.getContext()).inflate(R.menu.menu_task, menu);
        });
        return holder;
    }

    public Task getPressedTask() {
        return pressedTask;
    }

    @Override
    public void onBindViewHolder(@NonNull TaskItemHolder holder, int position) {
        Task task = shownTasks.get(position);
        // valueOf throws IllegalArgumentException for a status string that names no constant.
        FileTaskStatusEnum status = FileTaskStatusEnum.valueOf(task.getStatus());
        holder.ivImage.setImageResource(FileUtil.getFileIconByExtension(FileUtil.getFileExtension(task.getFilename())));
        holder.tvFileName.setText(task.getFilename());
        holder.tvAbility.setText(AbilityEnum.valueOf(task.getAbility()).getDesc());
        holder.tvStatus.setText(status.getStatusDesc());
        // Set again on every bind, capturing this task and status, so a recycled row acts for the
        // task it now shows.
        holder.itemView.setOnClickListener(v -> {
            if (status != FileTaskStatusEnum.DOWNLOADED) {
                return;
            }
            String path = task.getSavedPath();
            // The extension is compared ignoring case, so "a.ZIP" also opens the zip image list.
            if (".zip".equalsIgnoreCase(FileUtil.getFileExtension(path))) {
                NavigateUtil.goZipImageListActivity(context, path);
            } else {
                // canRecover false and isRecovered true.
                NavigateUtil.goFileViewActivity(context, path, false, true);
            }
        });
    }

    @Override
    public int getItemCount() {
        return shownTasks.size();
    }

    public class TaskItemHolder extends RecyclerView.ViewHolder {
        public final ImageView ivImage;
        public final TextView tvFileName;
        public final TextView tvAbility;
        public final TextView tvStatus;

        public TaskItemHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.ivImage);
            tvFileName = itemView.findViewById(R.id.tvFileName);
            tvAbility = itemView.findViewById(R.id.tvAbility);
            tvStatus = itemView.findViewById(R.id.tvStatus);
        }
    }
}
