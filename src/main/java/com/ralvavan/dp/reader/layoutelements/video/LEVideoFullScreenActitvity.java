/*
 * Builds its layout in code: a black frame with a full-size video view and, when the caption extra
 * is non-empty, a white caption at the top centre. Looping, autoplay and the start position come
 * from intent extras and are applied once the player is prepared. Leaving through finish returns
 * the current position so the page can resume there.
 */
package com.ralvavan.dp.reader.layoutelements.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * Plays a video of a page full screen with playback controls, from the position it had on the
 * page ("ExtraSeekTo"); gives back the position reached under the same extra.
 */
public class LEVideoFullScreenActitvity extends Activity {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Absent extras default to no loop, no autoplay and position 0.
        final boolean loop = intent.getBooleanExtra("ExtraLoop", false);
        final boolean autoPlay = intent.getBooleanExtra("ExtraAutoPlay", false);
        final int seekTo = intent.getIntExtra("ExtraSeekTo", 0);
        String caption = intent.getStringExtra("ExtraCaption");

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        this.videoView = new VideoView(this);
        root.addView(this.videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        if (caption != null && caption.length() > 0) {
            TextView captionView = new TextView(this);
            captionView.setText(caption);
            captionView.setTextColor(Color.WHITE);
            root.addView(captionView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        }
        setContentView(root);

        MediaController controller = new MediaController(this);
        controller.setAnchorView(this.videoView);
        this.videoView.setMediaController(controller);
        // Looping is set on the MediaPlayer, which is only handed over once preparation completes;
        // the seek and autoplay follow from the same callback.
        this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(loop);
                videoView.seekTo(seekTo);
                if (autoPlay) {
                    videoView.start();
                }
            }
        });
        // Set after the listener is registered so the prepared callback is in place when loading
        // starts.
        this.videoView.setVideoPath(intent.getStringExtra("ExtraFilePath"));
    }

    @Override
    public void finish() {
        Intent result = new Intent();
        // Position in milliseconds, read before the activity finishes, under the same key the
        // start position came from.
        result.putExtra("ExtraSeekTo", this.videoView.getCurrentPosition());
        setResult(RESULT_OK, result);
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback whenever the activity leaves the foreground.
        this.videoView.pause();
    }
}
