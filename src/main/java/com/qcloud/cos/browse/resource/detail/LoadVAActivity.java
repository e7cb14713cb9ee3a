/*
 * Plays a single video whose location arrives as the "uri" intent extra, showing a progress bar
 * until the player is prepared. Without an intent or that extra, the activity finishes at once.
 */
package com.qcloud.cos.browse.resource.detail;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.ContentLoadingProgressBar;

import com.qcloud.cos.browse.R;
import com.qcloud.cos.browse.ViewIds;

public class LoadVAActivity extends AppCompatActivity {
    private VideoView videoView;
    private ContentLoadingProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_va);
        videoView = findViewById(R.id.videoView);
        progressBar = findViewById(R.id.loadingProgress);

        playFromIntent(getIntent());
    }

    private void playFromIntent(Intent intent) {
        if (intent != null) {
            String uriString = intent.getStringExtra("uri");
            if (uriString != null) {
                progressBar.setVisibility(View.VISIBLE);

                Uri uri = Uri.parse(uriString);
                // The string is parsed to a Uri and turned back into a string for setVideoPath.
                // start is called right after, before preparation completes.
                videoView.setVideoPath(uri.toString());

                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        progressBar.setVisibility(View.GONE);
                    }
                });

                videoView.start();

                return;
            }
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Pauses a playing video before the default back handling closes the screen.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
        super.onBackPressed();
    }
}
