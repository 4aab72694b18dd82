/*
 * Full-screen VideoView player that keeps track of its own position. onCreate checks the path and
 * hands the URI to the VideoView; onPrepared hides the spinner, seeks to any saved position and
 * starts. onPause stores the position and pauses, onResume seeks back and restarts, and
 * onSaveInstanceState carries the position across recreation. Completion or an error finishes the
 * screen, and onDestroy stops playback.
 */
package com.raltator.jobnowchina.ui.activity.resume;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.raltator.jobnowchina.R;
import com.raltator.jobnowchina.ui.activity.BaseActivity;

/**
 * Plays one video full screen: the extra "path" is a local file:// URI (a new recording) or a
 * remote URL (a resume's video). The screen closes when the clip ends, and with a toast when it
 * cannot be played.
 */
public class VideoPlayerActivity extends BaseActivity implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private VideoView mVideoView;
    private View mLoading;
    /** Where playback stood when the screen was paused, in milliseconds. */
    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content is set, so this call comes
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_player);
        mVideoView = (VideoView) findViewById(R.id.video_view);
        mLoading = findViewById(R.id.video_loading);

        String path = getIntent().getStringExtra("path");
        if (TextUtils.isEmpty(path)) {
            toast(R.string.video_play_failed);
            finish();
            return;
        }
        // After recreation the stored position is applied in onPrepared, once the new player is
        // ready.
        if (savedInstanceState != null) {
            mPosition = savedInstanceState.getInt("position", 0);
        }
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setVideoURI(Uri.parse(path));
        mVideoView.requestFocus();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mLoading.setVisibility(View.GONE);
        // Zero means playing from the beginning, so no seek is done.
        if (mPosition > 0) {
            mVideoView.seekTo(mPosition);
        }
        mVideoView.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        finish();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mLoading.setVisibility(View.GONE);
        toast(R.string.video_play_failed);
        finish();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a playing video updates mPosition; pausing a video that is not playing keeps the
        // previous value.
        if (mVideoView != null && mVideoView.isPlaying()) {
            mPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On a fresh start mPosition is 0 and onPrepared starts playback; this branch restarts a
        // clip that onPause stopped part-way through.
        if (mVideoView != null && mPosition > 0 && !mVideoView.isPlaying()) {
            mVideoView.seekTo(mPosition);
            mVideoView.start();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", mPosition);
    }

    @Override
    protected void onDestroy() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        super.onDestroy();
    }
}
