/*
 * Builds a horizontal control bar in code and binds it to a player given as a listener interface.
 * forceUpdate reads the player's state into the widgets and, while the player plays or records,
 * reposts itself every 250 ms, so the bar keeps itself current. While recording, the seek bar is
 * disabled and turned into a level meter, and the time shows how long ago the recording began. A
 * separate countdown runnable, restarted by each use of the controls, fires after 3 s without use.
 * Both runnables are posted on the view itself and removed when it leaves its window.
 */
package com.ralvavan.utils.media;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Bar that drives a media player: play/pause, a seek bar with the buffered part, the elapsed and
 * total time, a caption, and a full-screen button when a full-screen listener is set. While the
 * player records, the bar shows the recording time and the signal level instead. Unless it is
 * always shown, the bar reports inactivity after a few seconds without use (or hides itself when
 * no one listens).
 */
public class MediaControllerView extends LinearLayout
{
    /**
     * The player driven by the bar.
     */
    public interface MediaPlayerViewListener
    {
        void onMediaStarted();

        void onMediaPaused();

        /**
         * Durations and positions are read as milliseconds: formatTime and the 5000 ms skip step
         * treat them so.
         */
        int getMediaDuration();

        int getMediaCurrentPosition();

        /** Signal level while recording, 0 to 32767. */
        int getMediaSignalValue();

        void seekMediaTo(int position);

        boolean isMediaPlaying();

        boolean isMediaRecording();

        /**
         * Taken as 0 to 100 and applied to the duration to mark the buffered part of the seek bar.
         */
        int getMediaBufferPercentage();
    }

    public interface FullScreenListener
    {
        void gotoFullScreen();
    }

    public interface OnInactivityListener
    {
        void onTimeout(View view);
    }

    /** Time without use after which the bar reports inactivity, in milliseconds. */
    private static final long INACTIVITY_TIMEOUT = 3000;
    /** Refresh period of the time and progress, in milliseconds. */
    private static final long REFRESH_PERIOD = 250;
    /** Seek step of the rewind and fast forward buttons, in milliseconds. */
    private static final int SKIP_STEP = 5000;
    /** Highest signal level of a recorder. */
    private static final int MAX_SIGNAL = 32767;

    private MediaPlayerViewListener _player;
    private FullScreenListener _fullScreenListener;
    private OnInactivityListener _inactivityListener;
    private boolean _alwaysShown = false;
    /**
     * Compared with System.currentTimeMillis() to show the recording's elapsed time.
     */
    private long _recorderBeginTime = 0;
    /**
     * True while a finger drags the seek bar. forceUpdate then leaves the thumb and time alone, so
     * polling does not pull the thumb back under the finger.
     */
    private boolean _userSeeking = false;

    private final ImageButton _playButton;
    private final TextView _captionView;
    private final TextView _timeView;
    private final SeekBar _seekBar;
    private final TextView _durationView;
    private final ImageButton _fullScreenButton;

    /**
     * forceUpdate posts this again itself, which makes a polling loop that runs while the player
     * plays or records.
     */
    private final Runnable _refreshRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            forceUpdate();
        }
    };

    private final Runnable _timeoutRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // With no listener the bar hides itself. Otherwise hiding, or anything else, is left
            // to the listener.
            if (_inactivityListener != null)
            {
                _inactivityListener.onTimeout(MediaControllerView.this);
            }
            else
            {
                setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * @param useFastForward
     *            whether the bar has rewind and fast forward buttons
     */
    public MediaControllerView(Context context, boolean useFastForward)
    {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Alpha 160 of 255 gives a semi-transparent black backdrop.
        setBackgroundColor(Color.argb(160, 0, 0, 0));

        _playButton = makeButton(context, android.R.drawable.ic_media_play);
        _playButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (_player != null)
                {
                    if (_player.isMediaPlaying())
                    {
                        _player.onMediaPaused();
                    }
                    else
                    {
                        _player.onMediaStarted();
                    }
                }
                // A click counts as use: the countdown restarts and the button icon is refreshed
                // at once.
                refreshTimeout();
                forceUpdate();
            }
        });
        addView(_playButton);

        if (useFastForward)
        {
            ImageButton rewind = makeButton(context, android.R.drawable.ic_media_rew);
            rewind.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    skip(-SKIP_STEP);
                }
            });
            addView(rewind);
            ImageButton forward = makeButton(context, android.R.drawable.ic_media_ff);
            forward.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    skip(SKIP_STEP);
                }
            });
            addView(forward);
        }

        _captionView = makeText(context);
        _captionView.setVisibility(View.GONE);
        addView(_captionView);
        _timeView = makeText(context);
        addView(_timeView);

        _seekBar = new SeekBar(context);
        _seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // The fromUser check ignores the setProgress calls made by forceUpdate. While
                // recording, the progress is a signal level, not a position, so it is not sent to
                // the player.
                if (fromUser && _player != null && !_player.isMediaRecording())
                {
                    _player.seekMediaTo(progress);
                    // The time is updated here because forceUpdate skips it while the user is
                    // seeking.
                    _timeView.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                _userSeeking = true;
                // The countdown is stopped for the whole drag; onStopTrackingTouch starts it
                // again.
                clearTimeout();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                _userSeeking = false;
                refreshTimeout();
                forceUpdate();
            }
        });
        // Zero width with weight 1 gives the seek bar all the width the other views leave.
        addView(_seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        _durationView = makeText(context);
        addView(_durationView);

        _fullScreenButton = makeButton(context, android.R.drawable.ic_menu_zoom);
        // Stays hidden until setFullScreenListener gives it a listener.
        _fullScreenButton.setVisibility(View.GONE);
        _fullScreenButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (_fullScreenListener != null)
                {
                    _fullScreenListener.gotoFullScreen();
                }
            }
        });
        addView(_fullScreenButton);

        // Puts the empty, no-player state on screen before any player is set.
        forceUpdate();
    }

    private static ImageButton makeButton(Context context, int drawable)
    {
        ImageButton button = new ImageButton(context);
        button.setImageResource(drawable);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return button;
    }

    private static TextView makeText(Context context)
    {
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setTextSize(12);
        text.setSingleLine();
        text.setEllipsize(TextUtils.TruncateAt.END);
        // 4 dips in pixels, so a density of 2 gives 8 px on each side.
        int padding = (int) (4 * context.getResources().getDisplayMetrics().density);
        text.setPadding(padding, 0, padding, 0);
        return text;
    }

    private void skip(int delta)
    {
        if (_player != null && !_player.isMediaRecording())
        {
            int duration = _player.getMediaDuration();
            // The target is clamped to 0..duration. At 3000 ms, a rewind of 5000 gives -2000 and
            // seeks to 0. At 58000 of 60000, a forward skip seeks to 60000.
            _player.seekMediaTo(Math.max(0, Math.min(duration, _player.getMediaCurrentPosition() + delta)));
        }
        refreshTimeout();
        forceUpdate();
    }

    /** Formats milliseconds as m:ss, or h:mm:ss from an hour. */
    static String formatTime(long millis)
    {
        // Negative times show as 0:00. For example, 65000 ms gives "1:05" and 3725000 ms gives
        // "1:02:05".
        long seconds = Math.max(0, millis) / 1000;
        if (seconds >= 3600)
        {
            // Locale.US keeps the digits ASCII whatever the device locale.
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The player driven by the bar; null detaches it.
     */
    public void setMediaPlayer(MediaPlayerViewListener player)
    {
        _player = player;
        forceUpdate();
    }

    public void setFullScreenListener(FullScreenListener listener)
    {
        _fullScreenListener = listener;
        // The full-screen button shows only while a listener is set.
        _fullScreenButton.setVisibility(listener != null ? View.VISIBLE : View.GONE);
    }

    public void setOnInactivityListener(OnInactivityListener listener)
    {
        _inactivityListener = listener;
    }

    /**
     * An always shown bar never times out.
     */
    public void setAlwaysShown(boolean alwaysShown)
    {
        _alwaysShown = alwaysShown;
        if (alwaysShown)
        {
            // Turning the flag off does not start a countdown; the next refreshTimeout or show
            // does.
            clearTimeout();
        }
    }

    public void setCaption(String caption)
    {
        _captionView.setText(caption);
        _captionView.setVisibility(TextUtils.isEmpty(caption) ? View.GONE : View.VISIBLE);
    }

    /**
     * Start of the recording in progress, as System.currentTimeMillis().
     */
    public void setRecorderBeginTime(long time)
    {
        _recorderBeginTime = time;
    }

    /**
     * Brings the bar up to date and starts the inactivity countdown; its visibility is the
     * owner's.
     */
    public void show()
    {
        forceUpdate();
        refreshTimeout();
    }

    /**
     * Restarts the inactivity countdown (none for an always shown bar).
     */
    public void refreshTimeout()
    {
        // Removing first leaves at most one countdown pending, however often this is called.
        removeCallbacks(_timeoutRunnable);
        if (!_alwaysShown)
        {
            postDelayed(_timeoutRunnable, INACTIVITY_TIMEOUT);
        }
    }

    public void clearTimeout()
    {
        removeCallbacks(_timeoutRunnable);
    }

    /**
     * The position shown by the bar, in milliseconds.
     */
    public int getMSecondsProgress()
    {
        // Otherwise the seek bar's progress is returned. That is 0 with no player, as forceUpdate
        // leaves it, and the signal level while recording.
        return _player != null && !_player.isMediaRecording() ? _player.getMediaCurrentPosition() : _seekBar.getProgress();
    }

    /**
     * Reads the player's state now, and keeps reading it while it plays or records.
     */
    public void forceUpdate()
    {
        // Called from clicks, seeks, show and the runnable itself, so clearing first keeps a
        // single refresh pending.
        removeCallbacks(_refreshRunnable);
        if (_player == null)
        {
            // With no player, the bar shows a play icon, an empty seek bar, 0:00 and no duration,
            // and stops polling.
            _playButton.setImageResource(android.R.drawable.ic_media_play);
            _seekBar.setProgress(0);
            _seekBar.setSecondaryProgress(0);
            _timeView.setText(formatTime(0));
            _durationView.setText("");
            return;
        }
        if (_player.isMediaRecording())
        {
            _playButton.setEnabled(false);
            _seekBar.setEnabled(false);
            // The seek bar becomes a level meter, so a level of 16384 fills about half of it.
            _seekBar.setMax(MAX_SIGNAL);
            _seekBar.setProgress(_player.getMediaSignalValue());
            _seekBar.setSecondaryProgress(0);
            _timeView.setText(formatTime(System.currentTimeMillis() - _recorderBeginTime));
            _durationView.setText("");
            // Recording is polled whatever the play state, so the elapsed time and level keep
            // moving.
            postDelayed(_refreshRunnable, REFRESH_PERIOD);
            return;
        }
        _playButton.setEnabled(true);
        _seekBar.setEnabled(true);
        boolean playing = _player.isMediaPlaying();
        _playButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        // A negative duration, such as an unknown one, is treated as 0.
        int duration = Math.max(0, _player.getMediaDuration());
        int position = _player.getMediaCurrentPosition();
        if (!_userSeeking)
        {
            _seekBar.setMax(duration);
            _seekBar.setProgress(position);
            _timeView.setText(formatTime(position));
        }
        // The buffered mark is a share of the duration. With 200000 ms at 25 %, it is 50000.
        _seekBar.setSecondaryProgress(duration * _player.getMediaBufferPercentage() / 100);
        _durationView.setText(formatTime(duration));
        // When paused, no refresh is posted, so polling stops until something calls forceUpdate
        // again.
        if (playing)
        {
            postDelayed(_refreshRunnable, REFRESH_PERIOD);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Pending refresh and countdown runnables are dropped, so neither runs for a view no
        // longer in a window.
        removeCallbacks(_refreshRunnable);
        removeCallbacks(_timeoutRunnable);
        super.onDetachedFromWindow();
    }
}
