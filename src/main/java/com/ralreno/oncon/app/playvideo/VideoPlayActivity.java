package com.ralreno.oncon.app.playvideo;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;

/**
 * 播放视频: 有本地文件 (local_path) 播本地, 否则播 remote_url / download_url.
 */
public class VideoPlayActivity extends Activity {
    public VideoView videoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        String local = getIntent().getStringExtra("local_path");
        String remote = getIntent().getStringExtra("remote_url");
        if (TextUtils.isEmpty(remote)) {
            remote = getIntent().getStringExtra("download_url");
        }
        if (!TextUtils.isEmpty(local) && new File(local).exists()) {
            videoView.setVideoPath(local);
        } else if (!TextUtils.isEmpty(remote)) {
            videoView.setVideoURI(Uri.parse(remote));
        } else {
            finish();
            return;
        }
        videoView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }
}
