package com.pribevel.wechatrestore.ui.activities;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribevel.wechatrestore.constants.AbilityEnum;
import com.pribevel.wechatrestore.core.database.Task;
import com.pribevel.wechatrestore.core.services.commonfinder.ContentResolveFile;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.StampParam;
import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.http.response.FileTaskData;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the files chosen for one ability and uploads them for conversion; the task the server
 * makes is saved locally, where the task list picks it up. PDF_ADD_WATER also carries the
 * watermark set in WatermarkSettingActivity.
 */
public class ConvertFileSelectActivity extends BaseActivity {
    private static final int REQUEST_WATERMARK = 0x31;
    private static final int MSG_CONVERT_OK = 0x32;
    private static final int MSG_CONVERT_FAILED = 0x33;

    private AbilityEnum ability;
    private List<String> paths = new ArrayList<>();
    /**
     * Null unless the ability is PDF_ADD_WATER.
     */
    private StampParam stampParam;
    private TextView tvWatermark;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_convert_file_select;
    }

    @Override
    protected void initView() {
        super.initView();
        parseIntent();
        setToolbarTitle(ability.getDesc()).setToolbarLeftIcon(R.drawable.ic_arrow_back_white);

        ((TextView) findViewById(R.id.tvAbility)).setText("转换方式：" + ability.getDesc());
        LinearLayout llFiles = findViewById(R.id.llFiles);
        for (String path : paths) {
            View row = getLayoutInflater().inflate(R.layout.rv_file_by_extension_list, llFiles, false);
            ((ImageView) row.findViewById(R.id.ivImage)).setImageResource(FileUtil.getFileIconByExtension(FileUtil.getFileExtension(path)));
            ((TextView) row.findViewById(R.id.tvFileName)).setText(new File(path).getName());
            ((TextView) row.findViewById(R.id.tvFileSize)).setText(FileUtil.formatFileSize(new File(path).length()));
            llFiles.addView(row);
        }

        if (ability == AbilityEnum.PDF_ADD_WATER) {
            stampParam = new StampParam();
            tvWatermark = findViewById(R.id.tvWatermark);
            tvWatermark.setText(stampParam.getContent());
            View vbtnWatermark = findViewById(R.id.vbtnWatermark);
            vbtnWatermark.setVisibility(View.VISIBLE);
            vbtnWatermark.setOnClickListener(v -> {
                Intent intent = new Intent(this, WatermarkSettingActivity.class);
                intent.putExtra(WatermarkSettingActivity.EXTRA_STAMP_PARAM, stampParam);
                startActivityForResult(intent, REQUEST_WATERMARK);
            });
        }
        findViewById(R.id.tvbtnConvert).setOnClickListener(v -> convert());
    }

    /**
     * The files come either as paths or as content-resolver files, whose paths are used.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        ability = AbilityEnum.valueOf(intent.getStringExtra(NavigateUtil.EXTRA_ABILITY));
        ArrayList<String> pathList = intent.getStringArrayListExtra(NavigateUtil.EXTRA_PATH_LIST);
        if (pathList != null) {
            paths.addAll(pathList);
        }
        ArrayList<ContentResolveFile> contentFiles = intent.getParcelableArrayListExtra(NavigateUtil.EXTRA_CONTENT_FILES);
        if (contentFiles != null) {
            for (ContentResolveFile f : contentFiles) {
                paths.add(f.getFilePath());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_WATERMARK && resultCode == RESULT_OK && data != null) {
            stampParam = data.getParcelableExtra(WatermarkSettingActivity.EXTRA_STAMP_PARAM);
            tvWatermark.setText(stampParam.getContent());
        }
    }

    private void convert() {
        showPgDialog("文件转换", "正在上传文件，请稍候...");
        AppExecutors.runOnMulti(() -> {
            DataResponse<FileTaskData> response = HttpManager.convertFile(ability, paths, stampParam);
            if (!response.isOk()) {
                postUIMessage(MSG_CONVERT_FAILED, 0, 0, response.getMsg());
                return;
            }
            FileTaskData data = response.getData();
            Task task = new Task();
            task.setId(data.getId());
            task.setUsername(data.getUsername());
            // the name the converted output is saved under, e.g. "report.zip" for pdf转图片
            task.setFilename(data.getConvertedSavedFileName());
            task.setAbility(data.getAbility().name());
            task.setStatus(data.getStatus().name());
            task.setCreateTime(data.getCreateTime());
            task.setSize(data.getFileSize());
            AppExecutors.runDbThread(() -> {
                WxRApplication.getDatabase().taskDao().insertAll(task);
                postUIMessage(MSG_CONVERT_OK);
            });
        });
    }

    @Override
    public void processUIMessage(Message message) {
        super.processUIMessage(message);
        switch (message.what) {
            case MSG_CONVERT_OK:
                dismissPgDialog();
                showToast("已添加到转换任务");
                finish();
                break;
            case MSG_CONVERT_FAILED:
                dismissPgDialog();
                showToast((String) message.obj);
                break;
            default:
                break;
        }
    }
}
