/*
 * Plays an audio track with a MediaPlayer and reveals the items of a child LEHighlight in step
 * with the playback position. loadAudio prepares the player on _handler, onPrepared schedules
 * autoPlayRunnable, and that runnable starts the audio and sends the first message 0 to the
 * internal handler; each message shows the item whose time has been reached and reschedules itself
 * for the next one. The playback flags, pendingIndex and lastHighlightIndex are shared by the
 * media callbacks, tap selection and media-control actions, and releasePlayer clears them
 * together.
 */
package com.ralvavan.dp.reader.layoutelements.karaoke;

import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.ralvavan.dp.reader.AppResources;
import com.ralvavan.dp.reader.engine.navigation.SubLayoutContainer;
import com.ralvavan.dp.reader.layoutelements.ActionListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.layoutelements.MediaControl;
import com.ralvavan.dp.reader.layoutelements.pdf.LEPDF;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEHighlightDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEKaraokeDescription;
import com.ralvavan.utils.SafeHandler;

import java.util.List;
import java.util.Map;

/**
 * LayoutElement to hold and display audio karaoke
 */
public class LEKaraoke extends LESubLayout implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaControl,
        ActionListener<Map<String, String>> {

    
    /**
     * Created in loadAudio and set back to null by releasePlayer.
     */
    private MediaPlayer mediaPlayer;
    
    private LEHighlight highlight;
    
    /**
     * prepared comes from onPrepared, loading covers the time from loadAudio until release or
     * failure, completed lasts from onCompletion until start2 replays, paused from pausePlayback
     * until start2, and resumeAfterActivity records playback that was active when the activity
     * paused.
     */
    private boolean prepared, loading, completed, paused, resumeAfterActivity;
    
    /**
     * Index into the description's audio tracks; starts at 0 and changes only when a tapped
     * highlight belongs to another track.
     */
    private int currentTrack;
    
    /**
     * Delay between the visibility of the highlight in the document and
     * the appearance sound
     */
    private int apparitionDuration;
    
    private Handler handler;
    
    /**
     * Highlight index to jump to, or -1 when there is none; set by a tap selection or by a tick
     * that arrives while paused.
     */
    private int pendingIndex;
    
    /**
     * Highest index shown so far, which stops a late tick from moving the highlight backwards;
     * reset to 0 on release and completion.
     */
    private int lastHighlightIndex = 0;
    
    /**
     * Message and bundle reused for the next tick; autoPlayRunnable replaces the bundle with a new
     * one.
     */
    private Message message;
    
    private Bundle bundle;

    public LEKaraoke(Context context) {
        super(context);
        eventWellListener = new KaraokeGestureHandler(this);
        bundle = new Bundle();        
        pendingIndex = -1;
        // The Handler is built inside the runnable given to SafeHandler.postAndWait, so the
        // no-argument Handler binds to the Looper of the thread that runs that runnable.
        SafeHandler.getInstance().postAndWait(new Runnable() {
            
            @Override
            public void run() {
                handler = new Handler(){
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                        case 0:
                            int highLightIndex;
                            // Playing with nothing pending: use the requested index, but never one
                            // below lastHighlightIndex; e.g. last 5 and request 3 gives 5.
                            if (!paused && pendingIndex == -1) {
                                highLightIndex = msg.getData().getInt("highLightIndex");
                                if (lastHighlightIndex <= highLightIndex) {
                                    lastHighlightIndex = highLightIndex;
                                } else {
                                    highLightIndex = lastHighlightIndex;
                                }
                            } else if (paused && pendingIndex == -1) {
                                pendingIndex = msg.getData().getInt("highLightIndex");
                                highLightIndex = 0;
                            } else if (!paused && pendingIndex != -1) {
                                highLightIndex = pendingIndex;
                                lastHighlightIndex = highLightIndex;
                                pendingIndex = -1;
                            } else {
                                // Still paused with a pending index: keep pointing at it.
                                highLightIndex = pendingIndex;
                            }
                            
                            message = handler.obtainMessage(0);
                            // The item is shown and the next index requested when playing and
                            // either PDF-audio compat is on or the item's time is at or before
                            // position plus apparitionDuration; otherwise the same index is
                            // requested again. E.g. time 4000, position 3500, duration 500 gives
                            // 4000 <= 4000, so it shows.
                            if (mediaPlayer != null && !paused && (((LEKaraokeDescription)_layoutElementDescription).isPDFAudioCompatEnabled()) || 
                               (mediaPlayer != null && !paused && ((LEKaraokeDescription)_layoutElementDescription).getHighlightTimes().size() > highLightIndex && 
                                ((LEKaraokeDescription)_layoutElementDescription).getHighlightTimes().get(highLightIndex).getTime() <= mediaPlayer.getCurrentPosition() + apparitionDuration)) {
                                bundle.putInt("highLightIndex", highLightIndex + 1);
                                highlight.setItemAtVisible(highLightIndex);
                            } else {
                                bundle.putInt("highLightIndex", highLightIndex);
                            }
                            
                            message.setData(bundle);
                           
                            // Rescheduling stops once the index passes the last highlight time.
                            // The delay is the item's time minus position plus apparitionDuration,
                            // clamped to 0: a just-shown item gives 0, so the next index is
                            // checked at once, while time 6000, position 4000, duration 500 waits
                            // 1500 ms.
                            if (mediaPlayer != null && ((LEKaraokeDescription)_layoutElementDescription).getHighlightTimes().size() > highLightIndex && highLightIndex >= 0) {
                                int timeDif = ((LEKaraokeDescription)_layoutElementDescription).getHighlightTimes().get(highLightIndex).getTime() 
                                                - (mediaPlayer.getCurrentPosition() + apparitionDuration);
                                handler.sendMessageDelayed(message, (timeDif) < 0 ? 0 : timeDif);
                            }
                            break;
                        }
                    };
                };
            }
        });
    }
    
    
    @Override
    public void onPreload() {
        super.onPreload();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Only the first layout container is scanned; if it holds several LEHighlight elements the
        // last one becomes highlight, and its apparitionDuration feeds the tick timing.
        for (LayoutElement layoutElement : ((SubLayoutContainer)getLayoutContainers().get(0)).getLayoutElements()) {
            if (layoutElement instanceof LEHighlight){
                highlight = (LEHighlight)layoutElement;
                apparitionDuration = highlight.getLayoutElementDescription().getHighlightDetails().getApparitionDuration();
            } else if (layoutElement instanceof LEPDF){
                ((LEPDF)layoutElement).setBlockRendererQuality(true, false);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without autoPlay nothing loads until start2, toggle or a tap.
        if (((LEKaraokeDescription)_layoutElementDescription).isAutoPlay()) {
            loadAudio(getAudioTrackPath(0));
        }
    }

    @Override
    public void onUnload() {
        super.onUnload();
        LayoutElementMedia.unregisterChannel(((LEKaraokeDescription) _layoutElementDescription).getChannel(), this);
        releasePlayer();
        // Relies on onLoad having found an LEHighlight in the first container.
        highlight.resetHighlights();        
    }
    
    @Override
    public void onActivityPause() {
        super.onActivityPause();
        // Records only real playback, so onActivityResume restarts audio only in that case.
        if (!paused && mediaPlayer != null && mediaPlayer.isPlaying()) {
            resumeAfterActivity = true;
        }
        pausePlayback();
    }
    
    @Override
    public void onActivityResume() {
        super.onActivityResume();
        if (resumeAfterActivity) {
            start2();
            resumeAfterActivity = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending highlight ticks so none run after destruction.
        handler.removeMessages(0);        
    }
    
    /**
     * Posted by onPrepared after the auto-play delay; tick 0 is then raised by the handler to
     * lastHighlightIndex, or replaced by pendingIndex when one is set.
     */
    private Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null) {
                mediaPlayer.start();
                bundle = new Bundle();
                message = handler.obtainMessage(0);
                bundle.putInt("highLightIndex", 0);
                message.setData(bundle);
                handler.sendMessage(message);
            }
        }
    };

    /**
     * The player is built and prepared synchronously on _handler's thread. loading stays true
     * until releasePlayer clears it or preparation fails.
     */
    private void loadAudio(final String filePath) {
        _handler.post(new Runnable() {

            @Override
            public void run() {
                loading = true;
                LayoutElementMedia.registerChannel(((LEKaraokeDescription) _layoutElementDescription).getChannel(), LEKaraoke.this);
                try {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setOnPreparedListener(LEKaraoke.this);
                    mediaPlayer.setOnCompletionListener(LEKaraoke.this);
                    mediaPlayer.setOnErrorListener(LEKaraoke.this);
                    // Plain http paths go to the string data source; every other path is parsed as
                    // a Uri and resolved through the application context.
                    if (filePath.startsWith("http://")) {
                        mediaPlayer.setDataSource(filePath);
                    } else {
                        mediaPlayer.setDataSource(getContext().getApplicationContext(), Uri.parse(filePath));
                    }
                    // prepare runs synchronously on _handler's thread.
                    mediaPlayer.prepare();
                } catch (Exception ex) {
                    loading = false; 
                    onError(mediaPlayer, 0, 0);
                }
            }
        });
    }
    
    public final void selectHighlightAt(final Point point) {
        
        // With PDF-audio compat off, a tap just toggles playback.
        if (((LEKaraokeDescription) _layoutElementDescription).isPDFAudioCompatEnabled()) {
            
            // find the highlight whose views contain the point
            int highlightIndex = -1;
            // Hit test in element coordinates; when views of several highlights contain the point,
            // the last one checked wins.
            for (List<LEHighlight.HighlightView> views : highlight.highlightViews) {
                for (LEHighlight.HighlightView view : views) {
                    int left = view.getLeft();
                    int right = view.getWidth() + left;
                    int top = view.getTop();
                    int bottom = view.getHeight() + top;
                    if (point.x >= left && right >= point.x && point.y >= top && bottom >= point.y) {
                        highlightIndex = highlight.highlightViews.indexOf(views);
                    }
                }
            }
            
            if (highlightIndex != -1) {            
                
                LEHighlightDescription highlightDescription = highlight.getLayoutElementDescription();
                int track;
                // The tapped index maps to its track through the highlight description; an index
                // outside that list or a null entry gives -1, and the tap then does nothing.
                if (highlightDescription.getHighlights().size() > highlightIndex
                        && highlightDescription.getHighlights().get(highlightIndex) != null) {
                    track = highlightDescription.getHighlights().get(highlightIndex).getTrack();
                } else {
                    track = -1;
                }
                
                if (track != -1) {
                    // A different track releases the player so start2 loads the new one; on the
                    // same track a prepared, unfinished player is paused and rewound to 0, and
                    // pendingIndex makes the ticks jump to the tapped item.
                    if (track != currentTrack) {
                        // really another track, reset first
                        reset();
                        currentTrack = track;
                    } else if (prepared && !completed) {
                        pausePlayback();
                        mediaPlayer.seekTo(0);
                    }
                    
                    pendingIndex = highlightIndex;
                    start2();                
                }
                
            } else {
                // A tap outside every highlight stops playback, cancels ticks and clears the
                // highlights.
                releasePlayer();
                handler.removeMessages(0);
                highlight.resetHighlights();
            }
            
            
        } else {
            toggle();
        }
    }
    
    private void pausePlayback() {
        LayoutElementMedia.unregisterChannel(((LEKaraokeDescription) _layoutElementDescription).getChannel(), this);
        // Only a prepared, playing player is paused, but the channel is unregistered in every
        // case.
        if (prepared && mediaPlayer.isPlaying()) {
            paused = true;
            mediaPlayer.pause();
        }
    }

    /**
     * 
     * @return the current media player position
     */
    public int getMediaPlayerCurrentPosition() {
        // Returns 0 before preparation and after release.
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }
    
    private void releasePlayer() {
        if (mediaPlayer != null) {
            // Nothing changes when no player exists, so the flags keep their values in that case.
            lastHighlightIndex = 0;
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            prepared = false;
            loading = false;
            completed = false;
            paused = false;
            resumeAfterActivity = false;
        }
    }
    
    @Override
    public final void start2() {
        // After completion the existing player replays through onPrepared; when not loading, the
        // current track is loaded; when loaded and prepared, playback resumes. While preparation
        // is still running only paused is cleared.
        if (!loading || completed) {
            if (completed) {
                completed = false;
                onPrepared(mediaPlayer);
            } else {
                loadAudio(getAudioTrackPath(currentTrack));
            }
        } else if (prepared){
            // The channel is registered again, because pausing through pausePlayback unregistered
            // it.
            if (!LayoutElementMedia.isRegistered(((LEKaraokeDescription) _layoutElementDescription).getChannel(), this)) {
                LayoutElementMedia.registerChannel(((LEKaraokeDescription) _layoutElementDescription).getChannel(), this);
            }
            mediaPlayer.start();
        }
        paused = false;
    }
    
    @Override
    public final void pause2() {
        pausePlayback();
    }
    
    @Override
    public final void toggle() {
        // With no player, or one that is not playing, this goes to start2.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            pausePlayback();
        } else {
            start2();
        }
    }
    
    @Override
    public final void reset() {
        // currentTrack is kept, so the next start2 reloads the same track.
        LayoutElementMedia.unregisterChannel(((LEKaraokeDescription) _layoutElementDescription).getChannel(), this);
        releasePlayer();
    }
    
    @Override
    public final void seekTo(final int msec) {
    }
    
    @Override
    public final void onActionResult(final AveGenAction action, final List<Map<String, String>> data) {
    }
    
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Runs for a newly prepared player and, from start2, to replay after completion; the
        // highlights are prepared again and autoPlayRunnable waits for the description's auto-play
        // delay.
        prepared = true;
        highlight.prepareHighlights();
        postDelayed(autoPlayRunnable, ((LEKaraokeDescription) _layoutElementDescription).getAutoPlayDelay());
    }
    
    @Override
    public void onCompletion(MediaPlayer mp) {
        // completed lets start2 replay without reloading; ticks are cancelled and highlights
        // cleared before each FinishedMedia action runs.
        completed = true;
        LayoutElementMedia.unregisterChannel(((LEKaraokeDescription) _layoutElementDescription).getChannel(), this);
        lastHighlightIndex = 0;
        handler.removeMessages(0);
        highlight.resetHighlights();
       
        final List<AveActionDescription> descriptions = ((LEKaraokeDescription) _layoutElementDescription).getAveActions(AveActionDescription.TriggerType.FinishedMedia);
        for (AveActionDescription aveActionDescription : descriptions) {
            performOnAveAction(aveActionDescription);
        }       
    }
    
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {        
        // The toast appears right away, player cleanup is posted to _handler, and completion
        // handling with its FinishedMedia actions runs directly. Returning true tells MediaPlayer
        // the error was handled, so it does not call onCompletion itself.
        Toast.makeText(getContext(), AppResources.Strings.afdpreaderengine_lekaraoke_error, Toast.LENGTH_LONG).show();        
        _handler.post(new Runnable() {            
            @Override
            public void run() {
                LayoutElementMedia.unregisterChannel(((LEKaraokeDescription) _layoutElementDescription).getChannel(), LEKaraoke.this);
                prepared = false;
                reset();                
            }
        });
        
        onCompletion(mediaPlayer);
        return true;
    }

    private String getAudioTrackPath(int trackIndex) {
        // Returns null when the description, track list, entry or path is missing.
        if (this._layoutElementDescription != null && ((LEKaraokeDescription)this._layoutElementDescription).getAudioTracks() != null 
                && ((LEKaraokeDescription)this._layoutElementDescription).getAudioTracks().get(trackIndex) != null
                && ((LEKaraokeDescription)this._layoutElementDescription).getAudioTracks().get(trackIndex).getAbsoluteFilePath() != null) {
            return ((LEKaraokeDescription)this._layoutElementDescription).getAudioTracks().get(trackIndex).getAbsoluteFilePath();
        }
        return null;
    }

    /**
     * Handles the media control actions
     */
    @Override
    public final void performGenAction(View sender, AveGenAction action) {
        // Each action matches either a name or a numeric code string; unmatched names do nothing.
        if (action.getActionName().equals("start") || action.getActionName().equals("812")) {
            start2();
        } else if (action.getActionName().equals("pause") || action.getActionName().equals("814")) {
            pause2();
        } else if (action.getActionName().equals("reset") || action.getActionName().equals("813")) {
            reset();
        } else if (action.getActionName().equals("toggle") || action.getActionName().equals("815")) {
            toggle();
        }
    }

}
