package com.wellaren.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.coupons.coupons_finder.R;
import com.wellaren.common.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.MediaManager;

import java.io.IOException;

/**
 * Plays the media that MediaManager holds (with playlist mode off, that one item) and shows its
 * title; one button pauses and resumes it once it is prepared. The player is released when the
 * screen closes.
 */
public final class MediaPlayerActivity extends AppCompatActivity {
	private MediaPlayer player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_player);
		MediaManager media = ((ApplicationContext) getApplicationContext()).mediaManager;
		((TextView) findViewById(R.id.media_title)).setText(media.mediaTitle);
		final Button playPause = (Button) findViewById(R.id.play_pause);
		playPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (player.isPlaying()) {
					player.pause();
					playPause.setText(R.string.play);
				} else {
					player.start();
					playPause.setText(R.string.pause);
				}
			}
		});
		player = new MediaPlayer();
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
				playPause.setEnabled(true);
			}
		});
		try {
			player.setDataSource(media.mediaUrl);
			player.prepareAsync();
		} catch (IOException ex) {
			ErrorLogger.log(ex);
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onDestroy() {
		player.release();
		super.onDestroy();
	}
}
