/*
 * initView loads the finder's help page into a WebView and wires the start button. A click shows a
 * progress dialog, then a worker asks MIUIBackupFinder for the newest backup and unpacks it. Each
 * of the three outcomes is posted as its own message code. processUIMessage then closes the dialog
 * on the UI thread and writes the outcome into tvResult. The finder is created together with the
 * activity, so the help page and the unpacking use the same instance.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.os.Message;
import android.webkit.WebView;
import android.widget.TextView;

import com.pribevel.wechatrestore.core.beans.BackupFileItem;
import com.pribevel.wechatrestore.core.services.backupfilefinder.MIUIBackupFinder;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.AppExecutors;

import java.io.File;

/**
 * Shows how to make a MIUI backup of WeChat (MIUIBackupFinder's help page). The start button
 * unpacks the newest backup on a worker and says where, or that no backup was found.
 */
public class RecoverIntroActivity extends BaseActivity {
    /**
     * Each code matches one outcome of onStartClick; processUIMessage maps each code to its own
     * text.
     */
    private static final int MSG_UNPACKED = 1;
    private static final int MSG_NOT_FOUND = 2;
    private static final int MSG_FAILED = 3;

    private MIUIBackupFinder backupFinder = new MIUIBackupFinder();
    private TextView tvResult;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recover_intro;
    }

    @Override
    protected void initView() {
        super.initView();
        setToolbarTitle("恢复聊天记录").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        tvResult = findViewById(R.id.tvResult);
        WebView wvHelp = findViewById(R.id.wvHelp);
        // The WebView loads whatever location getHelpIndexPath returns.
        wvHelp.loadUrl(backupFinder.getHelpIndexPath());
        findViewById(R.id.btnStart).setOnClickListener(v -> onStartClick());
    }

    public void onStartClick() {
        showPgDialog("解压备份", "正在查找并解压微信备份，请稍候...");
        AppExecutors.runOnMulti(() -> {
            BackupFileItem item = backupFinder.getNewestBackup();
            // When no backup exists, unpacking is skipped entirely.
            if (item == null) {
                postUIMessage(MSG_NOT_FOUND);
                return;
            }
            // processBackupFile gives null when the backup could not be unpacked.
            File dir = backupFinder.processBackupFile(item.getFilePath());
            if (dir == null) {
                postUIMessage(MSG_FAILED);
            } else {
                // The unpacked folder's absolute path travels in message.obj, and processUIMessage
                // appends it to the result text.
                postUIMessage(MSG_UNPACKED, 0, 0, dir.getAbsolutePath());
            }
        });
    }

    @Override
    public void processUIMessage(Message message) {
        super.processUIMessage(message);
        // The dialog closes for every code. An unknown code leaves tvResult unchanged, since the
        // switch has no default.
        dismissPgDialog();
        switch (message.what) {
            case MSG_UNPACKED:
                tvResult.setText("已解压到：" + message.obj);
                break;
            case MSG_NOT_FOUND:
                tvResult.setText("未找到微信备份文件");
                break;
            case MSG_FAILED:
                tvResult.setText("备份文件解压失败");
                break;
        }
    }
}
