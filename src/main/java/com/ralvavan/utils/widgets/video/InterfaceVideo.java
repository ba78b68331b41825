package com.ralvavan.utils.widgets.video;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

/**
 * A view that plays a video, with the controls of a VideoView.
 */
public interface InterfaceVideo
{
    /**
     * The view to add to the layout.
     */
    View getView();

    void setVideoURI(Uri uri);

    Uri getUri();

    void setOnPreparedListener(MediaPlayer.OnPreparedListener listener);

    void setOnCompletionListener(MediaPlayer.OnCompletionListener listener);

    void setOnErrorListener(MediaPlayer.OnErrorListener listener);

    void start();

    void pause();

    /**
     * Position in milliseconds.
     */
    void seekTo(int msec);

    /**
     * Tells the view a seek is pending (true) or done (false).
     */
    void changeSeekState(boolean seeking);

    boolean isPlaying();

    int getDuration();

    int getCurrentPosition();

    /**
     * From 0 to 100.
     */
    int getBufferPercentage();

    void stopPlayback();

    /**
     * Releases the player, keeping the video to play; resume() opens it again.
     */
    void suspend();

    void resume();

    void setZOrderOnTop(boolean onTop);
}
