/*
 * Hands EXTRA_PATH straight to a VideoView with a MediaController and starts playback in initView.
 * onPause pauses the video so playback stops when the screen is left.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.widget.MediaController;
import android.widget.VideoView;

import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.NavigateUtil;

/**
 * Plays the video at EXTRA_PATH with the system playback controls.
 */
public class VideoViewActivity extends BaseActivity {

    private VideoView videoView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_view;
    }

    @Override
    protected void initView() {
        super.initView();
        setToolbarTitle("播放视频").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        videoView = findViewById(R.id.videoView);
        // The MediaController supplies play, pause and seek controls attached to the video view.
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra(NavigateUtil.EXTRA_PATH));
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }
}
