/*
 * Plays the video URI passed in the Intent full screen with standard playback controls, hiding the
 * top bar. play() is the entry point that packs the URI into the Intent, and onCreate starts
 * playback immediately. The activity finishes itself when playback completes, returning to the
 * caller.
 */
package com.meldarex.androidapp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.meldarex.androidapp.R;
import com.meldarex.androidapp.app.TopBarFragmentActivity;

/**
 * 视频播放
 *
 */
public class VideoPlayerActivity extends TopBarFragmentActivity {

	private VideoView mVideoView = null;
	private String mUri = null;
	
	public static void play(Activity context, String uri) {
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.putExtra("uri", uri);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getTopBar().hide();
		setContentView(R.layout.video_player);
		// Full-screen flags hide the status bar so the video fills the display.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		mVideoView = (VideoView) findViewById(R.id.video_view);
		
		mUri = getIntent().getStringExtra("uri");
		mVideoView.setVideoURI(Uri.parse(mUri));
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.requestFocus();
		mVideoView.start();
		mVideoView.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Closes the player once the video reaches its end.
				finish();
			}
		});
		
	}

	
	
}
