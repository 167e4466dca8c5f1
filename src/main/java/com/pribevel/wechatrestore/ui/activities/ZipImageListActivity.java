/*
 * Unzips the archive whose path arrives in the intent into a sibling folder, gathers its image
 * files and shows them in a four-column selectable grid, then copies the chosen images into the
 * recovered-image folder. Both slow jobs run through AppExecutors.runOnMulti off the UI thread.
 * Unzipping reports back through postUIMessage to processUIMessage, which fills the adapter. The
 * copy reports through an EventBus event that onImageRecoverComplete receives on the main thread.
 * A progress dialog opens before each job and is dismissed by whichever result arrives, and the
 * select-all button keeps its on/off state in its own label text.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.adapters.ZipImageListAdapter;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.ZipUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ZipImageListActivity extends BaseActivity implements ZipImageListAdapter.ImageSelectChangedListener {
    /**
     * Empty marker event posted once every selected image has been copied; it carries no data and
     * only triggers onImageRecoverComplete.
     */
    public class MessageRecoverImageComplete {
    }

    public static final String EXTRA_ZIP_FILE_PATH = "EXTRA_ZIP_FILE_PATH";
    /**
     * Codes matched against message.what in processUIMessage; only the list-complete message
     * carries a payload, the sorted image list in obj.
     */
    private static final int MSG_LIST_FILE_COMPLETE = 899;
    private static final int MSG_UNZIP_FAILED = 4;


    private ZipImageListAdapter adapter;
    private TextView tvbtnSelectAll;
    private TextView tvbtnRecover;
    private TextView tvSelectCount;
    private RecyclerView rvImageList;
    private ViewGroup loadingView;
    private List<File> tempImgs = new ArrayList<>();
    /**
     * Matched against the lowercased suffix from the last dot, dot included, so "A.JPG" counts and
     * "a.gif" does not.
     */
    private final List<String> extensions = Arrays.asList(".jpg", ".jpeg", ".png", ".bmp");

    private TextView tvbtnRecoveredImage;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zipimagelist;
    }

    @Override
    protected void initView() {
        super.initView();
        // Registered so onImageRecoverComplete gets the event posted by the copy in onRecoverClick.
        EventBus.getDefault().register(this);
        setToolbarTitle("图片预览")
                .setToolbarLeftIcon(R.drawable.ic_arrow_back_white);

        tvbtnSelectAll = findViewById(R.id.tvbtnSelectAll);
        tvbtnRecover = findViewById(R.id.tvbtnRecover);
        tvSelectCount = findViewById(R.id.tvSelectCount);
        tvbtnRecoveredImage = findViewById(R.id.tvbtnRecoveredImage);
        rvImageList = findViewById(R.id.rvImagelist);

        rvImageList.setLayoutManager(new GridLayoutManager(this, 4));
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Each cell gets a quarter of the screen width to fit the four grid columns, e.g. 270 px
        // on a screen 1080 px wide.
        adapter = new ZipImageListAdapter(dm.widthPixels / 4);
        adapter.setImageSelectChangedListener(this);
        rvImageList.setAdapter(adapter);
        // Opened before parseIntent starts the worker; processUIMessage dismisses it on both
        // success and failure.
        showPgDialog("加载图片", "正在解压文件，请稍候...");
        parseIntent();
        tvbtnSelectAll.setOnClickListener(v -> onSelectAllClick(v));
        tvbtnRecover.setOnClickListener(v -> onRecoverClick(v));
        tvbtnRecoveredImage.setOnClickListener(v -> NavigateUtil.goRecoveredImageActivity(ZipImageListActivity.this));
    }

    void parseIntent() {

        // The extra must be set: a null path makes the File constructor throw on the UI thread,
        // before any worker starts.
        String filePath = getIntent().getStringExtra(EXTRA_ZIP_FILE_PATH);
        File file = new File(filePath);
        // unzip into a sibling folder named after the archive name hash and its modification time
        String unzipFolderFileName = file.getName().hashCode() + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(file.lastModified()));
        File dir = new File(file.getParent() + File.separator + unzipFolderFileName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Any exception from unzipping, listing or sorting lands in the catch and becomes
        // MSG_UNZIP_FAILED, so the dialog still gets closed.
        AppExecutors.runOnMulti(() -> {
            try {
                ZipUtil.unzip(file, dir);
                List<File> images = new ArrayList<>();
                listFiles(dir, images);
                Collections.sort(images, new FileNameNumberComparator());
                // The adapter is only touched on the UI thread; the worker hands over the finished
                // list as the message object.
                postUIMessage(MSG_LIST_FILE_COMPLETE, 0, 0, images);
            } catch (Exception e) {
                e.printStackTrace();
                postUIMessage(MSG_UNZIP_FAILED);
            }
        });
    }

    void listFiles(File file, List<File> list) {
        // listFiles returns null for a path that is not a readable directory; the loop then
        // throws, which parseIntent turns into MSG_UNZIP_FAILED.
        File[] files = file.listFiles();
        for (File f : files) {
            if (f.isFile()) {
                int dotIndex = f.getName().lastIndexOf(".");
                // Worked case: "scan.tar.PNG" gives ".png" and is kept; a name with no dot gives
                // "", which never matches.
                String ext = dotIndex < 0 ? "" : f.getName().substring(dotIndex).toLowerCase();
                if (extensions.contains(ext)) {
                    list.add(f);
                }
            } else if (f.isDirectory()) {
                listFiles(f, list);
            }
        }
    }

    @Override
    public void processUIMessage(Message message) {
        super.processUIMessage(message);
        switch (message.what) {
            case MSG_LIST_FILE_COMPLETE:
                List<File> images = (List<File>) message.obj;
                adapter.addImages(images);

                dismissPgDialog();
                break;
            case MSG_UNZIP_FAILED:
                dismissPgDialog();
                showToast("非常抱歉,解压失败,请返回重试.");
                break;
        }
    }

    @Override
    public void onImageSelectChanged(boolean isSelected, int index, File image, int selectCount) {
        tvSelectCount.setText("已选择" + selectCount + "张");
    }

    public void onSelectAllClick(View v) {
        // The label doubles as the toggle state, so the strings tested here must match those set
        // below and in onImageRecoverComplete.
        if (tvbtnSelectAll.getText().equals("全选")) {
            adapter.selectAll();
            tvbtnSelectAll.setText("全不选");

        } else {
            adapter.cancelSelectAll();
            tvbtnSelectAll.setText("全选");

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageRecoverComplete(MessageRecoverImageComplete data) {
        dismissPgDialog();
        showToast("恢复成功");
        adapter.cancelSelectAll();
        tvbtnSelectAll.setText("全选");
    }

    /**
     * Copies the selected pages into the recovered-image directory on a worker, the way the voice
     * list recovers voices; a page keeps its extension under a random name.
     */
    public void onRecoverClick(View v) {
        if (adapter.getSelectedImages().size() == 0) {
            showToast("请选择要恢复的图片。");
            return;
        }
        showPgDialog("恢复图片", "正在恢复图片，请稍候...");
        // Snapshot of the selection, so the worker iterates its own list while the UI may go on
        // changing the adapter's selection.
        List<File> selected = new ArrayList<>(adapter.getSelectedImages());
        AppExecutors.runOnMulti(() -> {
            for (File f : selected) {
                // A UUID without hyphens is 32 hex characters, so two pages sharing a name still
                // get separate target files.
                String filename = UUID.randomUUID().toString().replace("-", "") + FileUtil.getFileExtension(f.getName());
                FileUtil.copyFile(f.getAbsolutePath(), PathUtil.getRecoveredImageDir() + File.separator + filename);
            }
            postEvent(new MessageRecoverImageComplete());
        });
    }

    /**
     * Orders purely numeric base names numerically ("2.jpg" before "10.jpg") and before all other
     * names, which are compared as full names ignoring case.
     */
    public static class FileNameNumberComparator implements Comparator<File> {

        /**
         * Strips from the last dot on, e.g. "12.5.jpg" becomes "12.5", which then does not parse
         * as an int.
         */
        public String getNameWithoutExtension(File f) {
            // Throws when the name has no dot; such a name counts as not numbered.
            return f.getName().substring(0, f.getName().lastIndexOf("."));
        }

        @Override
        public int compare(File o1, File o2) {
            int compare = 0;
            try {
                // Both must parse for a numeric comparison; a value past int range such as
                // "99999999999.jpg" fails to parse and is handled as not numbered, while "-3.jpg"
                // counts as numbered and sorts before "0.jpg".
                int o1name = Integer.parseInt(getNameWithoutExtension(o1));
                int o2name = Integer.parseInt(getNameWithoutExtension(o2));
                compare = Integer.compare(o1name, o2name);
            } catch (Exception e) {
                // Boolean.compare puts false first, so a numbered file (negated to false) precedes
                // an unnumbered one: "3.jpg" against "cover.jpg" gives -1.
                compare = Boolean.compare(!isNumbered(o1), !isNumbered(o2));
                if (compare == 0) {
                    compare = o1.getName().compareToIgnoreCase(o2.getName());
                }
            }
            return compare;
        }

        /**
         * True only when the base name parses as an int; a name without a dot gives false through
         * the exception from getNameWithoutExtension.
         */
        public boolean isNumbered(File f) {
            try {
                Integer.parseInt(getNameWithoutExtension(f));
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }
}
