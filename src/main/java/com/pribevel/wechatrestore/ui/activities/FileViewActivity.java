/*
 * Reads the path and two flags from the launching intent in initView, fills in the icon, name and
 * size, and wires the recover button. A click either routes to the purchase screen or shows a
 * progress dialog and copies the file on an AppExecutors worker. The worker reports back only
 * through postUIMessage, and processUIMessage on the UI side closes the dialog and shows the
 * result. The path and canRecover fields carry the intent values from setup into the click
 * handler.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;

import java.io.File;
import java.util.UUID;

/**
 * Shows one file's icon, name and size. Its recover button copies the file into the file recover
 * directory when EXTRA_CAN_RECOVER allows it, else opens the buy screen; a recovered file has no
 * button.
 */
public class FileViewActivity extends BaseActivity {
    /**
     * These two codes are the only ones posted. processUIMessage treats any code other than
     * MSG_RECOVER_COMPLETE as a failure.
     */
    private static final int MSG_RECOVER_COMPLETE = 1;
    private static final int MSG_RECOVER_FAILED = 2;

    private String path;
    private boolean canRecover;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_file_view;
    }

    @Override
    protected void initView() {
        super.initView();
        setToolbarTitle("查看文件").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);

        // EXTRA_PATH is required, because new File(null) throws a NullPointerException.
        path = getIntent().getStringExtra(NavigateUtil.EXTRA_PATH);
        canRecover = getIntent().getBooleanExtra(NavigateUtil.EXTRA_CAN_RECOVER, false);
        // isRecovered only decides the button's visibility, so it stays local. canRecover is kept
        // in a field for the click handler.
        boolean isRecovered = getIntent().getBooleanExtra(NavigateUtil.EXTRA_RECOVERED, false);
        File file = new File(path);

        ImageView ivFileIcon = findViewById(R.id.ivFileIcon);
        ivFileIcon.setImageResource(FileUtil.getFileIconByExtension(FileUtil.getFileExtension(path)));
        ((TextView) findViewById(R.id.tvFileName)).setText(file.getName());
        ((TextView) findViewById(R.id.tvFileSize)).setText(FileUtil.formatFileSize(file.length()));

        View btnRecover = findViewById(R.id.btnRecover);
        // GONE removes the button from the layout instead of leaving an empty gap.
        btnRecover.setVisibility(isRecovered ? View.GONE : View.VISIBLE);
        btnRecover.setOnClickListener(v -> onRecoverClick());
    }

    public void onRecoverClick() {
        // Without permission nothing is copied, and the buy screen opens for the file recovery
        // product.
        if (!canRecover) {
            goBuyProductActivity(ProductTypeEnum.TYPE_FILE_RECOVER, false);
            return;
        }
        showPgDialog("恢复文件", "正在恢复文件，请稍候...");
        AppExecutors.runOnMulti(() -> {
            // A fresh random name on every click means recovering the same file twice yields two
            // copies instead of one overwriting the other.
            String filename = UUID.randomUUID().toString().replace("-", "") + FileUtil.getFileExtension(path);
            boolean ok = FileUtil.copyFile(path, PathUtil.getFileRecoverDir() + File.separator + filename);
            // The boolean from copyFile picks the message code. This runs off the UI thread, so
            // all UI work waits for processUIMessage.
            postUIMessage(ok ? MSG_RECOVER_COMPLETE : MSG_RECOVER_FAILED);
        });
    }

    @Override
    public void processUIMessage(Message message) {
        super.processUIMessage(message);
        // Every message dismisses the dialog, since the click always shows it before the worker
        // posts.
        dismissPgDialog();
        showToast(message.what == MSG_RECOVER_COMPLETE ? "恢复成功" : "恢复失败");
    }
}
