/*
 * Plays a sound through MediaPlayer beneath a MediaControllerView strip that is kept at least 32dp
 * tall, and records microphone audio to a per-element 3GP file. Playback starts in loadSource,
 * which is posted to _handler; it builds a new player, picks a data source and prepares it.
 * onSourcePrepared then marks the element prepared and starts playback at once or after the
 * auto-play delay. The flags prepared, sourceLoaded, buffered and seekable are shared by the
 * controller callbacks, and each callback checks them before touching the player. A finished
 * recording is loaded as the new source, and getSourceFile prefers that recording over the
 * description's file.
 */
package com.ralvavan.dp.reader.layoutelements.sound;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.storage.StorageManager;
import com.ralvavan.dp.reader.AppResources;
import com.ralvavan.dp.reader.layoutelements.GestureHandler;
import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.layoutelements.visitor.LayoutElementVisitor;
import com.ralvavan.dp.reader.layoutelements.visitor.SoundVisitor;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LESoundDescription;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.media.MediaControllerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class
        LESound extends LayoutElementMedia<LESoundDescription> implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener,
        MediaControllerView.MediaPlayerViewListener {
    /**
     * The player is null before the first loadSource and after releasePlayer, so callers test it
     * or test prepared first.
     */
    protected MediaPlayer player;
    /**
     * Set by onActivityPause when playback was running, so onActivityResume knows to restart it.
     */
    protected boolean resumeAfterActivity;
    /**
     * True only between onSourcePrepared and the next reset or error; the player getters return 0
     * while it is false.
     */
    protected boolean prepared;
    protected boolean sourceLoaded;
    /**
     * Position to seek to once the player is prepared; 0 means start from the beginning.
     */
    protected int pendingSeekPosition;
    /**
     * False while a seek or a buffering stall is in progress; seekMediaTo refuses new seeks until
     * it is true again.
     */
    protected boolean buffered;
    protected boolean seekable;
    protected int bufferPercentage;
    protected MediaControllerView controller;
    /**
     * Variables for Recorder.
     */
    protected MediaRecorder recorder;
    /**
     * 0 = not recording, 1 = recording, 3 = recording stopped.
     */
    protected int recordState;
    /**
     * Holds the descriptor that feeds the player for files in the app's own files directory;
     * destroy closes it.
     */
    protected FileInputStream fileStream;

    public LESound(Context context) {
        super(context);
        resetState();

        setMinimumHeight(Pixels.convertDipsToPixels(context, 32));

        controller = new MediaControllerView(this.getContext(), false);
        controller.setAlwaysShown(true);
        controller.setMediaPlayer(this);
        controller.setVisibility(VISIBLE);
        addView(controller, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, Pixels.convertDipsToPixels(context, 32), Gravity.TOP));
    }

    /**
     * Returns the flags to the unloaded state; the player itself is released separately by
     * releasePlayer.
     */
    private void resetState() {
        resumeAfterActivity = false;
        prepared = false;
        sourceLoaded = false;
        pendingSeekPosition = 0;
        recordState = 0;
        setAllowedStart(false);
    }

    private void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The controller takes the view's height, capped at 32dp.
        if (h < Pixels.convertDipsToPixels(getContext(), 32)) {
            controller.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, h, Gravity.TOP));
            controller.invalidate();
        } else {
            controller.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, Pixels.convertDipsToPixels(getContext(), 32), Gravity.TOP));
            controller.invalidate();
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Negative heights are the MATCH_PARENT and WRAP_CONTENT constants and are passed through
        // unchanged; any explicit smaller height is raised to 32dp.
        if (params.height >= 0) {
            if (params.height < Pixels.convertDipsToPixels(getContext(), 32)) {
                params.height = Pixels.convertDipsToPixels(getContext(), 32);
            }
        }
        super.setLayoutParams(params);
    }

    @Override
    public void updateBounds() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.width = (int) _bounds.size.width;
        // Like setLayoutParams, the height from the bounds is raised to at least 32dp.
        params.height = Math.max((int) _bounds.size.height, Pixels.convertDipsToPixels(getContext(), 32));
        params.setMargins((int) _bounds.origin.x, (int) _bounds.origin.y, 0, 0);
        requestLayout();
    }

    @Override
    public void onPreload() {
        setLoadContentState(Status.LoadState.Loaded);
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onStart() {
        final String sourceFilePath = getSourceFile();
        final File sourceFile = new File(sourceFilePath);
        if (!sourceFile.exists() && !sourceFilePath.startsWith("http://") && !sourceFilePath.startsWith("ftp://")) {
            controller.setAlwaysShown(false);
            controller.setVisibility(INVISIBLE);
        } else {
            controller.setAlwaysShown(true);
            controller.setVisibility(VISIBLE);
        }

        // Only auto-play elements load here; otherwise loading waits for start2.
        if (_layoutElementDescription.isAutoPlay()) {
            loadSource(getSourceFile(), true);
            fireStarted();
        }
    }

    @Override
    public void onPause() {
        if (isMediaPlaying()) {
            player.pause();
        }
        if (isMediaRecording()) {
            stopRecording();
        }
    }

    @Override
    public void onUnload() {
        unregisterChannel(_layoutElementDescription.getChannel(), this);
        resetState();
        releasePlayer();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void cancelLoading() {
    }

    @Override
    public void destroy() {
        recordState = 0;
        controller.setMediaPlayer(null);
        if (fileStream != null) {
            try {
                fileStream.close();
            } catch (IOException ignored) {
            }
            fileStream = null;
        }
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        // This cancels a pending delayed auto-start, so playback does not begin while the activity
        // is paused.
        removeCallbacks(autoPlayRunnable);
        if (isMediaPlaying()) {
            // The position is saved so that a re-prepare of the player can seek back to it.
            pendingSeekPosition = player.getCurrentPosition();
            player.pause();
            resumeAfterActivity = true;
        }
        if (isMediaRecording()) {
            stopRecording();
        }
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        if (resumeAfterActivity) {
            player.start();
            resumeAfterActivity = false;
        }
    }

    Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            // This runs after a delay, by which time reset or an error may have released the
            // player or cleared prepared.
            if (player != null && prepared) {
                player.start();
            }
        }
    };

    private void loadSource(final String sourcePath, final boolean autoPlay) {
        // All player setup happens on _handler's thread. prepare() below blocks that thread until
        // the source is ready or fails.
        _handler.post(new Runnable() {
            @Override
            public void run() {
                seekable = true;
                sourceLoaded = true;

                LESound.this.registerChannel(_layoutElementDescription.getChannel(),
                        LESound.this);

                try {
                    // The new player is assigned before the old one is released, so player never
                    // refers to a released instance.
                    final MediaPlayer oldPlayer = player;
                    player = new MediaPlayer();
                    if (oldPlayer != null) {
                        oldPlayer.release();
                    }
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            onSourcePrepared(mp, autoPlay);
                        }
                    });
                    player.setOnCompletionListener(LESound.this);
                    player.setOnErrorListener(LESound.this);
                    player.setLooping(_layoutElementDescription.isLoop());
                    controller.setCaption(_layoutElementDescription.getCaption());

                    fileStream = null;
                    if (sourcePath.startsWith("http://")) {
                        player.setDataSource(sourcePath);
                    } else {
                        final Uri localUri = Uri.parse(sourcePath);
                        if (localUri.getPath() != null) {
                            final File soundFile = new File(sourcePath);
                            // Files under the app's files directory are opened by descriptor.
                            // Other paths and URIs are handed to the player as a Uri.
                            if (soundFile.exists() && soundFile.getAbsolutePath().startsWith(getContext().getFilesDir().getAbsolutePath())) {
                                fileStream = new FileInputStream(soundFile);
                                player.setDataSource(fileStream.getFD());
                            } else {
                                player.setDataSource(getContext().getApplicationContext(), localUri);
                            }
                        } else {
                            player.setDataSource(getContext().getApplicationContext(), localUri);
                        }
                    }
                    player.prepare();
                } catch (Exception ignored) {
                    controller.setCaption(getContext().getResources().getString(AppResources.Strings.afdpreaderengine_cant_read_file));
                    controller.setAlwaysShown(false);
                    controller.setVisibility(VISIBLE);
                    controller.show();
                    sourceLoaded = false;
                    recordState = 0;
                    onError(player, 0, 0);
                }
            }
        });
    }

    @Override
    public void onParentVisibleRectChange(Constants.Rect visibleRect, Constants.Rect parentBounds) {
    }

    public final void onSourcePrepared(final MediaPlayer mp, final boolean autoPlay) {
        prepared = true;
        mp.setOnBufferingUpdateListener(LESound.this);
        mp.setOnSeekCompleteListener(LESound.this);
        mp.setOnInfoListener(LESound.this);
        mp.setLooping(_layoutElementDescription.isLoop());

        // A saved position is restored first, and buffered stays false until onSeekComplete.
        if (pendingSeekPosition != 0) {
            buffered = false;
            player.seekTo(pendingSeekPosition);
        } else {
            buffered = true;
        }
        // autoPlay is false only for the source loaded after a recording stops, which is prepared
        // but not started.
        if (autoPlay) {
            if (!isRegistered(_layoutElementDescription.getChannel(), LESound.this)) {
                LayoutElementMedia.registerChannel(_layoutElementDescription.getChannel(), LESound.this);
            }
            // Auto-play elements wait getAutoPlayDelay milliseconds before starting; a start
            // requested from the controller plays at once.
            if (_layoutElementDescription.isAutoPlay()) {
                postDelayed(autoPlayRunnable, _layoutElementDescription.getAutoPlayDelay());
            } else {
                player.start();
            }
            if (_layoutElementDescription.isAutoPlay()) {
                setLoadContentState(Status.LoadState.Loaded);
            }
        }
        controller.forceUpdate();
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Returning true marks the info code as handled; other codes return false.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                seekable = false;
                return true;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                buffered = false;
                return true;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                buffered = true;
                return true;
        }
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferPercentage = percent;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        buffered = true;
    }

    protected String getSourceFile() {
        File file = new File(getRecordFilePath());
        // A recording, when present, replaces the description's file. Without one, the
        // description's absolute path is used if set; otherwise the recording path is returned,
        // and a missing file there makes onStart hide the controller.
        if (!file.exists() && _layoutElementDescription != null) {
            if (_layoutElementDescription.getFileSource() != null) {
                if (_layoutElementDescription.getFileSource().getAbsoluteFilePath() != null) {
                    return _layoutElementDescription.getFileSource().getAbsoluteFilePath();
                }
            }
        }
        return getRecordFilePath();
    }

    /*MediaControllerView.MediaPlayerViewListener implementation*/
    @Override
    public void onMediaStarted() {
        start2();
    }

    @Override
    public void onMediaPaused() {
        unregisterChannel(_layoutElementDescription.getChannel(), this);
        if (prepared) {
            player.pause();
            firePaused();
        }
    }

    @Override
    public int getMediaDuration() {
        return prepared ? player.getDuration() : 0;
    }

    @Override
    public int getMediaCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    @Override
    public int getMediaSignalValue() {
        // The level meter is fed from the recorder's peak amplitude only while recording.
        if (recorder != null && isMediaRecording()) {
            return recorder.getMaxAmplitude();
        } else {
            return 0;
        }
    }

    @Override
    public void seekMediaTo(int i) {
        // Seeks are ignored until the player is prepared, the previous seek or stall has finished,
        // and the source has not been reported as not seekable.
        if (prepared && buffered && seekable) {
            buffered = false;
            player.seekTo(i);
        }
    }

    @Override
    public boolean isMediaPlaying() {
        return prepared && player.isPlaying();
    }

    @Override
    public boolean isMediaRecording() {
        return recordState == 1;
    }

    @Override
    public int getMediaBufferPercentage() {
        return prepared ? bufferPercentage : 0;
    }

    @Override
    public GestureHandler<?> getEventWellListener() {
        return null;
    }

    @Override
    public final void pause2() {
        onMediaPaused();
    }

    @Override
    public final void start2() {
        // The first press loads the source and starts it once prepared. A press while the source
        // is loaded but not yet prepared does nothing.
        if (sourceLoaded) {
            if (prepared) {
                if (!isRegistered(_layoutElementDescription.getChannel(), LESound.this)) {
                    LayoutElementMedia.registerChannel(_layoutElementDescription.getChannel(), LESound.this);
                }
                player.start();
                controller.forceUpdate();
                fireStarted();
            }
        } else {
            loadSource(getSourceFile(), true);
        }
    }

    @Override
    public final void toggle() {
        if (isMediaPlaying()) {
            onMediaPaused();
        } else {
            start2();
        }
    }

    @Override
    public final void seekTo(int i) {
        if (prepared) {
            seekMediaTo(i);
        } else {
            // Before preparation the position is stored and applied in onSourcePrepared.
            pendingSeekPosition = i;
        }
    }

    @Override
    public final void reset() {
        unregisterChannel(_layoutElementDescription.getChannel(), this);
        resetState();
        releasePlayer();
        fireStopped();
    }

    @Override
    public void accept(LayoutElementVisitor layoutElementVisitor) {
        if (layoutElementVisitor instanceof SoundVisitor) {
            ((SoundVisitor) layoutElementVisitor).visitSound(this);
        } else {
            super.accept(layoutElementVisitor);
        }
    }

    /*OnErrorListener implementation*/
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The reset is posted to the UI thread because this can be called from player callbacks or
        // from the loading runnable on _handler. Returning true tells MediaPlayer that the error
        // has been handled.
        new StringBuilder("onError : ").append(what).append(", ").append(extra);
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                unregisterChannel(_layoutElementDescription.getChannel(), LESound.this);
                prepared = false;
                pendingSeekPosition = 0;
                reset();
            }
        });
        onCompletion(player);
        return true;
    }

    @Override
    protected long onComputeMemorySize() {
        return 0;
    }

    /**
     * Recorder.
     *
     */
    private String getRecordFilePath() {
        getContext();
        // One recording file per element ID in the storage path, so re-recording the same element
        // overwrites it.
        return StorageManager.getInstance().getStoragePath() + File.separator + "LESoundRecorder_" + _layoutElementDescription.getID() + ".3gp";
    }

    /**
     * Allow to start recording.
     *
     */
    public final void startRecording() {
        if (!isRegistered(_layoutElementDescription.getChannel(), LESound.this)) {
            LayoutElementMedia.registerChannel(_layoutElementDescription.getChannel(), LESound.this);
        }

        // A second call while recording is ignored.
        if (recordState != 1) {
            controller.setVisibility(VISIBLE);
            if (player != null) {
                player.stop();
            }
            recorder = new MediaRecorder();
            File file = new File(getRecordFilePath());
            // Any previous recording is deleted so the new one starts from an empty file.
            if (file.exists()) {
                file.delete();
            }
            // MediaRecorder needs the source set before the output format, and the format before
            // the output file and encoder, or it throws.
            recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setOutputFile(getRecordFilePath());
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            try {
                recorder.prepare();
                controller.setCaption(_layoutElementDescription.getCaption());
                controller.setAlwaysShown(true);
                recorder.start();
                recordState = 1;

                // The start time lets the controller show elapsed recording time.
                controller.setRecorderBeginTime(System.currentTimeMillis());
                controller.forceUpdate();
            } catch (IOException e) {
                controller.setCaption(getContext().getResources().getString(AppResources.Strings.afdpreaderengine_cant_read_file));
                controller.setAlwaysShown(false);
                controller.setVisibility(VISIBLE);
                controller.show();
                sourceLoaded = false;
                recordState = 0;
            }
        }
    }

    /**
     * Allow to stop recording.
     *
     */
    public final void stopRecording() {
        if (recordState == 1) {
            controller.show();
            new StringBuilder("STOPRECORD ").append(getRecordFilePath());
            // State 3 marks a finished recording, which isMediaRecording treats as not recording.
            recordState = 3;

            recorder.stop();
            recorder.release();
            recorder = null;

            // The recording becomes the playback source but is not started, because autoPlay is
            // false.
            loadSource(getRecordFilePath(), false);
            controller.setAlwaysShown(true);
            controller.setVisibility(VISIBLE);
        }
        controller.forceUpdate();
    }

    /**
     * Allow to discard recording.
     *
     */
    public final void discardRecording() {

        // When not recording, the recording file is deleted and sourceLoaded is cleared, so the
        // next start2 reloads through getSourceFile, which now falls back to the description's
        // file.
        if (recordState != 1) {
            File f = new File(getRecordFilePath());
            if (f.exists()) {
                f.delete();
                sourceLoaded = false;
            }
            if (player != null) {
                player.stop();
            }
            controller.forceUpdate();
        } else {
            // A recording in progress is stopped first, which sets state 3. The recursive call
            // then takes the deletion branch, so the recursion is only one level deep.
            stopRecording();
            discardRecording();
        }
        controller.setVisibility(INVISIBLE);
    }

}
