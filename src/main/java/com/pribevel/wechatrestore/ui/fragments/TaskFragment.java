/*
 * Lists the logged-in user's conversion tasks, polls a server for their status and downloads
 * converted files. loadData reads the user's tasks on the single database thread, posts them to
 * the UI as MSG_LOAD_TASK_FINISHED, then starts getTaskStatus, which re-queries the server every
 * five seconds on the shared pool while shouldLoading is set. A CONVERTED report starts one
 * retrying download chain, and a CONVERT_FAILED report is written back to the database. Finished
 * downloads and failures reach the adapter as MSG_TASK_STATUS_UPDATE. The tasks field is read by
 * all these background threads and is replaced on every loadData.
 */
package com.pribevel.wechatrestore.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;

import com.pribevel.wechatrestore.constants.FileTaskStatusEnum;
import com.pribevel.wechatrestore.core.database.Task;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.http.response.FileTaskData;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.ui.adapters.TaskAdapter;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.ListUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class TaskFragment extends BaseFragment {
    private EditText etKeyword;
    private RecyclerView recyclerView;
    private TaskAdapter adapter;
    private View rootView;
    /**
     * Message id for a freshly read task list; its obj is the List<Task>.
     */
    private static final int MSG_LOAD_TASK_FINISHED = 0x107;
    /**
     * Cleared in onDestroy so the five-second polling chain stops rescheduling itself at its next
     * check.
     */
    private AtomicBoolean shouldLoading = new AtomicBoolean(true);
    /**
     * Cleared in onDestroy so a failed download is not retried again; a download already in
     * progress still runs to its end.
     */
    private AtomicBoolean shouldDownload = new AtomicBoolean(true);
    /**
     * Ids of the tasks whose download chain has started, so a later poll starts no second one.
     */
    private Set<Long> downloadingIds = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Message id for a single changed task; its obj is that task's Long id.
     */
    private static final int MSG_TASK_STATUS_UPDATE = 0x3A5;

    /**
     * The polling and download threads look tasks up by id in this list, and loadData swaps in a
     * new one, so a running chain may hold a task object from an earlier read.
     */
    private List<Task>tasks=new ArrayList<>();
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_task, null, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        etKeyword = rootView.findViewById(R.id.etKeyWord);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new TaskAdapter(getContext());
        recyclerView.setAdapter(adapter);

        rootView.findViewById(R.id.ivSearch).setOnClickListener(v -> {
            filterTask();
        });
        rootView.findViewById(R.id.ivClearKeyword).setOnClickListener(v -> {
            etKeyword.getText().clear();
            filterTask();
        });
        // This covers the first display; onHiddenChanged reloads when the fragment is shown again
        // after being hidden.
        loadData();

        setToolbarTitle("转换任务列表");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each reload starts another polling chain if tasks are still pending, so chains can
        // overlap; downloadingIds keeps them from starting duplicate downloads.
        if(!hidden){
            loadData();

            setToolbarTitle("转换任务列表");
        }
    }

    @Override
    public void processUIMessage(Message message) {
        super.processUIMessage(message);
        switch (message.what) {
            case MSG_LOAD_TASK_FINISHED:
                // The full list goes to the adapter first, then the current keyword is applied
                // again so the rows shown match the search box.
                List<Task> tasks = (List<Task>) message.obj;
                adapter.setAllTasks(tasks);
                filterTask();
                break;
            case MSG_TASK_STATUS_UPDATE:
                long taskId = (Long) message.obj;
                adapter.updateTask(taskId);
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both flags are only checked by loops on pool threads, so clearing them ends each loop at
        // its next check rather than interrupting a sleep.
        shouldLoading.set(false);
        shouldDownload.set(false);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.shareFile:
                startWithFile(Intent.ACTION_SEND);
                break;
            case R.id.openFile:
                startWithFile(Intent.ACTION_VIEW);
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Hands the pressed task's downloaded file to another app through the FileProvider: sent in a
     * chooser, or opened, with the MIME type of its extension.
     */
    private void startWithFile(String action) {
        Task task = adapter.getPressedTask();
        // Only a DOWNLOADED task has a saved path to hand over; valueOf throws if the stored
        // status is not an enum constant name.
        if (task == null || FileTaskStatusEnum.valueOf(task.getStatus()) != FileTaskStatusEnum.DOWNLOADED) {
            showToast("文件还未下载完成");
            return;
        }
        File file = new File(task.getSavedPath());
        Uri uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", file);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtil.getFileExtension(file.getName()).replace(".", "").toLowerCase());
        if (type == null) {
            type = "*/*";
        }
        // The read grant lets the receiving app open the content URI.
        Intent intent = new Intent(action).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (Intent.ACTION_SEND.equals(action)) {
            // SEND carries the file as EXTRA_STREAM inside a chooser, while VIEW sets the URI and
            // type as the intent data.
            intent = Intent.createChooser(intent.setType(type).putExtra(Intent.EXTRA_STREAM, uri), "分享文件");
        } else {
            intent.setDataAndType(uri, type);
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast("没有可以打开此文件的应用");
        }
    }

    private void loadData() {
        // Runs on the single database thread, in order with the status writes queued there;
        // getTaskStatus then moves its network work to the pool.
        AppExecutors.runDbThread(() -> {
            tasks = WxRApplication.getDatabase().taskDao().findByUserName(CacheUtil.getLoginData().getUsername());
            postUIMessage(MSG_LOAD_TASK_FINISHED, 0, 0, tasks);
            getTaskStatus();
        });
    }

    private void filterTask() {
        String keyword = etKeyword.getText().toString();
        adapter.filter(keyword);
    }

    /**
     * 去服务器更新转换状态
     */
    private void getTaskStatus() {
        // Only tasks neither failed nor downloaded are sent. Because the status of the in-memory
        // Task objects is changed on success or failure, finished tasks drop out of later rounds,
        // and the chain ends once none remain or after onDestroy.
        List<Task> tasks = ListUtil.findAll(this.tasks, t -> {
            FileTaskStatusEnum taskStatusEnum = FileTaskStatusEnum.valueOf(t.getStatus());
            return taskStatusEnum !=FileTaskStatusEnum.CONVERT_FAILED&&taskStatusEnum!=FileTaskStatusEnum.DOWNLOADED;
        });
        if(tasks.size()==0||!shouldLoading.get()){
            return;
        }


        // Each round sleeps five seconds on its pool thread, then submits the next round and
        // returns.
        AppExecutors.runOnMulti(() -> {
            DataResponse<List<FileTaskData>> responseBean = HttpManager.taskStatus(tasks);
            if(responseBean.isOk()){
                List<FileTaskData> data = responseBean.getData();
                for (FileTaskData ft : data) {
                    if(ft.getStatus()==FileTaskStatusEnum.CONVERTED){
                        // Ids are never removed, so this fragment instance starts at most one
                        // download chain per id, even after that download succeeds.
                        if(downloadingIds.add(ft.getId())){
                            downloadFile(ft);
                        }
                    }else if(ft.getStatus()== FileTaskStatusEnum.CONVERT_FAILED){
                        // The in-memory task is changed together with its row, so the next poll no
                        // longer asks for it.
                        Task task = ListUtil.find(this.tasks, t -> t.getId() == ft.getId());
                        AppExecutors.runDbThread(()->{
                            task.setStatus(FileTaskStatusEnum.CONVERT_FAILED.name());
                            WxRApplication.getDatabase().taskDao().updateAll(task);
                        });
                        postUIMessage(MSG_TASK_STATUS_UPDATE,0,0,ft.getId());
                    }
                }
            }
            if(shouldLoading.get()){
                try {
                    Thread.sleep(1000*5);
                } catch (InterruptedException e) {e.printStackTrace();}
                getTaskStatus();
            }
        });
    }

    /**
     * Returns a path in the converted-file directory, adding a two-digit counter before the
     * extension while the name is taken: for a.docx with a.docx and a01.docx present it yields
     * a02.docx. The counter stops at 99, so if a.docx and a01 through a99 all exist, the a99.docx
     * path is returned although it exists.
     */
    String getSavePath(Task task){
        String savedPath = PathUtil.getConvertedFileDir() +File.separator + task.getFilename();
        int index=1;
        // The pattern pads to two digits, so 1 becomes 01.
        DecimalFormat decimalFormat = new DecimalFormat("00");
        // keep the extension after the numbered suffix
        String filename = task.getFilename();
        int dotIndex = filename.lastIndexOf(".");
        // Splitting at the last dot gives archive.tar01.gz for archive.tar.gz; a name without a
        // dot gets the counter at its end, as in notes01.
        String baseName = dotIndex < 0 ? filename : filename.substring(0, dotIndex);
        String extension = dotIndex < 0 ? "" : filename.substring(dotIndex);

        while (new File(savedPath).exists()&&index<100){
            savedPath= PathUtil.getConvertedFileDir() +File.separator + baseName+decimalFormat.format(index)+extension;
            index++;
        }
        return savedPath;
    }

    /**
     * Downloads one converted file on the pool and retries every ten seconds after a failure until
     * it succeeds or shouldDownload is cleared. On success the database thread stores DOWNLOADED,
     * the saved path and the numbered name, then posts the row update.
     */
    private void downloadFile(FileTaskData ft) {
        AppExecutors.runOnMulti(() -> {
            Task task = ListUtil.find(tasks, t -> t.getId() == ft.getId());
            String savedPath = getSavePath(task);
            boolean success = HttpManager.downloadTaskFile(task, savedPath);
            if(success){
                AppExecutors.runDbThread(()->{
                    task.setStatus(FileTaskStatusEnum.DOWNLOADED.name());
                    task.setSavedPath(savedPath);
                    // The stored name becomes the last path segment, such as a02.docx, so it
                    // matches the file actually written.
                    task.setFilename(savedPath.substring(savedPath.lastIndexOf(File.separator)+1));
                    WxRApplication.getDatabase().taskDao().updateAll(task);
                    postUIMessage(MSG_TASK_STATUS_UPDATE,0,0,task.getId());
                });
            }else if(shouldDownload.get()){
                try {
                    Thread.sleep(10*1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The retry looks the task up again in whatever list tasks holds at that moment.
                downloadFile(ft);
            }
        });
    }
}
