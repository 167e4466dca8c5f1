package com.pribevel.wechatrestore.ui.adapters;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.pribevel.wechatrestore.ui.R;

import java.io.IOException;

/**
 * One MediaPlayer shared by a voice list: plays a file and shows the "playing" icon on the row's
 * ImageView until the sound ends or stop() is called, which puts the voice icon back.
 */
public class Mp3Palyer2 {

    private MediaPlayer mediaPlayer;
    private ImageView playingView;
    /**
     * The row that started the current sound, so the adapter can stop it when that row goes away.
     */
    private RecyclerView.ViewHolder currenViewHolder;

    /**
     * Stops any sound first. A file that cannot be opened throws, and then no row is marked.
     */
    public void playMp3(Context context, String path, ImageView imageView) throws IOException {
        stop();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
        } catch (Exception e) {
            player.release();
            throw e;
        }
        player.setOnCompletionListener(mp -> stop());
        player.start();
        mediaPlayer = player;
        playingView = imageView;
        imageView.setImageResource(R.drawable.ic_voice_playing);
    }

    public void stop() {
        if (mediaPlayer != null) {
            // release() is allowed in every player state, an error state included.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (playingView != null) {
            playingView.setImageResource(R.drawable.ic_voice);
            playingView = null;
        }
    }

    public RecyclerView.ViewHolder getCurrenViewHolder() {
        return currenViewHolder;
    }

    public void setCurrenViewHolder(RecyclerView.ViewHolder currenViewHolder) {
        this.currenViewHolder = currenViewHolder;
    }
}
