/*
 * Lists voice files found by a background finder in a four-column grid and copies the ones the
 * user selects into the recovered-voice folder. initView wires the views, picks the finder from
 * the launch intent and starts it; the finder reports batches through onFileFind and the end of
 * the search through onFindComplete, and both feed the adapter. Selection changes come back from
 * the adapter through onImageSelectChanged. Recovery copies files on a worker from AppExecutors
 * and then signals with a MessageRecoverImageComplete, which the EventBus subscriber handles on
 * the main thread. EventBus registration in initView is paired with unregistration in onDestroy.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pribevel.wechatrestore.constants.ProductTypeEnum;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.VoiceFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.WeixinVoiceFinder;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.ui.adapters.Mp3Palyer2;
import com.pribevel.wechatrestore.ui.adapters.VoiceListAdapter;
import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.pribevel.wechatrestore.utils.AppExecutors;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.xsl.unqlite.UnqliteArray;

import java.io.File;
import java.util.Collection;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VoiceListActivity extends BaseActivity implements FileFinder.FileFindListener, VoiceListAdapter.ImageSelectChangedListener {
    private RecyclerView rvImageList;
    private TextView tvSelectCount; //已选图片数
    private TextView tvbtnSelectAll;
    private TextView tvbtnRecover;
    private TextView tvbtnRecoveredImage;
    private VoiceListAdapter adapter;
    public static final String EXTRA_SCAN_ALL = "EXTRA_SCAN_ALL";
    private VoiceFinder voiceFinder;

    /**
     * The player is shared with the adapter so that onPause can stop whatever item is playing when
     * the screen leaves the foreground.
     */
    private Mp3Palyer2 mp3Palyer = new Mp3Palyer2();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voicelist;
    }

    @Override
    protected void initView() {
        super.initView();

        // Registered here so onImageRecoverComplete can receive the completion event after a
        // recovery; it is unregistered again in onDestroy.
        EventBus.getDefault().register(this);

        setToolbarTitle("全部语音").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);

        tvbtnSelectAll = findViewById(R.id.tvbtnSelectAll);
        tvbtnRecover = findViewById(R.id.tvbtnRecover);
        tvSelectCount = findViewById(R.id.tvSelectCount);
        tvbtnRecoveredImage = findViewById(R.id.tvbtnRecoveredImage);

        rvImageList = findViewById(R.id.rvImagelist);

        rvImageList.setLayoutManager(new GridLayoutManager(this,4));

        getResources().getDisplayMetrics();

        adapter = new VoiceListAdapter(this,false,mp3Palyer);
        adapter.setImageSelectChangedListener(this);
        rvImageList.setAdapter(adapter);

        rvImageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Image requests paused by a fast fling resume only when scrolling stops.
                if(newState==RecyclerView.SCROLL_STATE_IDLE){
                    GlideApp.with(WxRApplication.getContext()).resumeRequests();
                }
            }
        });

        rvImageList.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                // Vertical flings faster than 3000 pixels per second pause image loading.
                // Returning false leaves the RecyclerView's own fling handling in place.
                if(Math.abs(velocityY)>3000){
                    GlideApp.with(WxRApplication.getContext()).pauseAllRequests();
                }
                return false;
            }
        });

        // This dialog stays up until onFindComplete dismisses it.
        showPgDialog("加载语音文件","正在加载语音文件，请稍候...");



        // The broad VoiceFinder is used only when the extra EXTRA_SCAN_ALL holds its own key name
        // in any case, such as "extra_scan_all". A missing intent, missing extras or any other
        // value falls back to WeixinVoiceFinder.
        if(getIntent()!=null&&getIntent().getExtras()!=null) {
            String scanAll = getIntent().getExtras().getString(EXTRA_SCAN_ALL);
            if (EXTRA_SCAN_ALL.equalsIgnoreCase(scanAll)) {
                voiceFinder = new VoiceFinder("allvoicelist");
            } else {
                voiceFinder = new WeixinVoiceFinder("wxviocelist");
            }
        }else {
            voiceFinder = new WeixinVoiceFinder("wxviocelist");
        }
        // The listener is attached before startFind so that results from the search reach this
        // activity.
        voiceFinder.setFileFindListener(this);
        voiceFinder.startFind();


        tvbtnSelectAll.setOnClickListener(v -> onSelectAllClick(v));
        tvbtnRecover.setOnClickListener(v -> onRecoverClick(v));
        tvbtnRecoveredImage.setOnClickListener(v -> NavigateUtil.goRecoveredVoiceActivity(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // voiceFinder is assigned on every path in initView, so it is non-null here if
        // initView ran.
        voiceFinder.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mp3Palyer.stop();
    }

    /**
     * Each batch is appended to the adapter, and the title shows the running scanned count: 120
     * scanned files give "全部语音(120个)".
     */
    @Override
    public void onFileFind(File voiceFile, int scannedCount, UnqliteArray voices) {
        adapter.addVoices(voices);
        setToolbarTitle("全部语音(" + scannedCount + "个)");
    }

    @Override
    public void onFindComplete(UnqliteArray allVoices) {
        // The completion callback adds allVoices again on top of any batches already added through
        // onFileFind.
        adapter.addVoices(allVoices);
        dismissPgDialog();
    }

    @Override
    public void onImageSelectChanged(boolean isSelected, int position, File image, int selectCount) {
        tvSelectCount.setText("已选择" + selectCount + "张");
    }

    /**
     * The current button label decides the mode. While it reads "全选", every item is selected and
     * the label flips to "全不选"; otherwise the selection is cleared and the label flips back.
     */
    public void onSelectAllClick(View v){
        if(tvbtnSelectAll.getText().equals("全选")) {
            adapter.selectAll();
            tvbtnSelectAll.setText("全不选");
        }else{
            adapter.cancelSelectAll();
            tvbtnSelectAll.setText("全选");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageRecoverComplete(MessageRecoverImageComplete data) {
        dismissPgDialog();
        showToast("恢复成功");
        adapter.cancelSelectAll();
    }

    public class MessageRecoverImageComplete {

    }

    public void onRecoverClick(View v){
        // An empty selection stops here with a hint, before the purchase check and before any
        // dialog is shown.
        if(adapter.getSelectedVoices().size()==0){
            showToast("请选择要恢复的语音。");
            return;
        }

        // Recovery goes ahead when either check passes. The user is sent to buy TYPE_VOICE_RECOVER
        // only when both fail.
        if(!CacheUtil.isFreeTime()&&!CacheUtil.canRecoverImage()){
            goBuyProductActivity(ProductTypeEnum.TYPE_VOICE_RECOVER,false);
            return;
        }

        showPgDialog("恢复语音","正在恢复语音，请稍候...");

        AppExecutors.runOnMulti(() -> {
            // The selection is read inside the worker, so it reflects the adapter's state at the
            // moment the task runs.
            Collection<File> selectedVoices = adapter.getSelectedVoices();
            for (File f : selectedVoices) {
                // Every selected entry must be an ExtFile, or this cast throws.
                ExtFile extFile = (ExtFile) f;
                // A random UUID with its hyphens removed (32 hex characters) plus the file's
                // extension makes name clashes with earlier copies unlikely.
                String filename = UUID.randomUUID().toString().replace("-", "") + extFile.getExtension();
                String recoveredVoicePath = PathUtil.getRecoveredVoiceDir() + File.separator + filename;
                FileUtil.copyFile(f.getAbsolutePath(), recoveredVoicePath);
            }
            // Sent once after all files are copied, not once per file.
            postEvent(new MessageRecoverImageComplete());
        });
    }
}
