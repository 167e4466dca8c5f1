/*
 * A read-only counterpart of the list screens. It hides the select bar and creates
 * VoiceListAdapter in recovered mode with a shared Mp3Palyer2. It then scans the recovered voice
 * folder with a VoiceFinder whose callbacks feed the adapter and the count in the title. Playback
 * stops in onPause, and the finder is destroyed in onDestroy.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.VoiceFinder;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.adapters.Mp3Palyer2;
import com.pribevel.wechatrestore.ui.adapters.VoiceListAdapter;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;

/**
 * Lists the recovered voices in VoiceListAdapter's recovered mode, where a tap plays the file.
 */
public class RecoveredVoiceActivity extends BaseActivity implements FileFinder.FileFindListener {
    private VoiceListAdapter adapter;
    private VoiceFinder voiceFinder;
    /**
     * A single player is shared with the adapter, so the activity can stop whatever the adapter
     * started.
     */
    private Mp3Palyer2 mp3Palyer = new Mp3Palyer2();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voicelist;
    }

    @Override
    protected void initView() {
        super.initView();
        setToolbarTitle("已恢复语音").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        // Recovered voices cannot be selected or recovered again, so the selection bar is hidden.
        findViewById(R.id.llSelectBar).setVisibility(View.GONE);

        RecyclerView rvImageList = findViewById(R.id.rvImagelist);
        rvImageList.setLayoutManager(new GridLayoutManager(this, 4));
        // true puts the adapter in recovered mode, where a tap plays the file.
        adapter = new VoiceListAdapter(this, true, mp3Palyer);
        rvImageList.setAdapter(adapter);

        showPgDialog("加载语音文件", "正在加载语音文件，请稍候...");
        // This key string sets the finder apart from the one used for the full voice list.
        voiceFinder = new VoiceFinder("recoveredvoicelist");
        voiceFinder.setFileFindListener(this);
        // The recovered dir is the scan root, so VoiceFinder's exclusion of it below other roots
        // does not apply.
        voiceFinder.startFind(PathUtil.getRecoveredVoiceDir());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback once the screen leaves the foreground.
        mp3Palyer.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the finder together with the activity.
        voiceFinder.destroy();
    }

    @Override
    public void onFileFind(File file, int scannedCount, UnqliteArray files) {
        adapter.addVoices(files);
        // While scanning, the title shows the running scannedCount. onFindComplete replaces it
        // with the final array size.
        setToolbarTitle("已恢复语音(" + scannedCount + "个)");
    }

    @Override
    public void onFindComplete(UnqliteArray files) {
        adapter.addVoices(files);
        setToolbarTitle("已恢复语音(" + files.size() + "个)");
        dismissPgDialog();
    }
}
