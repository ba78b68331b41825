/*
 * Keeps at most one MediaPlayer bound to the view's SurfaceTexture. setVideoURI and resume build a
 * new player through openVideo, while suspend and stopPlayback release it. The texture callbacks
 * attach or detach the Surface whenever it appears or goes, whether the player exists yet or not.
 * Calls made before preparation are held in flags: start records a request that onPrepared carries
 * out, and the queries return defaults until then. Once the player is prepared, onMeasure sizes
 * the view from the video.
 */
package com.ralvavan.utils.widgets.video;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

/**
 * Video view drawn in a TextureView, so it moves, fades and stacks like any other view. The
 * player is prepared as soon as a video is set and draws once the texture is available; the view
 * keeps the video's aspect ratio.
 */
public class VideoTextureViewImpl extends TextureView implements InterfaceVideo, TextureView.SurfaceTextureListener
{
    private Uri _uri;
    private MediaPlayer _player;
    private Surface _surface;
    /**
     * True only from onPrepared until the next release; every call that needs a prepared player
     * checks this flag first.
     */
    private boolean _prepared = false;
    /**
     * Records whether playback is wanted. start sets it so that an early start takes effect in
     * onPrepared; pause, completion, errors and stopPlayback clear it.
     */
    private boolean _startRequested = false;
    /**
     * While this is true, getCurrentPosition reports _seekTarget instead of the player's position;
     * seekTo sets it, and changeSeekState(false) or a new video clears it.
     */
    private boolean _seeking = false;
    private int _seekTarget = 0;
    private int _bufferPercentage = 0;
    private MediaPlayer.OnPreparedListener _onPreparedListener;
    private MediaPlayer.OnCompletionListener _onCompletionListener;
    private MediaPlayer.OnErrorListener _onErrorListener;

    public VideoTextureViewImpl(Context context)
    {
        super(context);
        setSurfaceTextureListener(this);
    }

    @Override
    public View getView()
    {
        return this;
    }

    @Override
    public void setVideoURI(Uri uri)
    {
        _uri = uri;
        _startRequested = false;
        _seeking = false;
        // Replaces the current player with one preparing the new video; the layout request makes
        // onMeasure drop the old video's size.
        openVideo();
        requestLayout();
    }

    @Override
    public Uri getUri()
    {
        return _uri;
    }

    private void openVideo()
    {
        // Releasing first means only one player is ever alive, and a null uri leaves the view with
        // no player at all.
        release();
        if (_uri == null)
        {
            return;
        }
        _player = new MediaPlayer();
        _player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                _prepared = true;
                // The video size is known only from this point, so the view is measured again to
                // take the video's ratio.
                requestLayout();
                if (_onPreparedListener != null)
                {
                    _onPreparedListener.onPrepared(mp);
                }
                // Carries out a start() made before preparation; the check on isPlaying covers a
                // listener above that has already started the player.
                if (_startRequested && !mp.isPlaying())
                {
                    mp.start();
                }
            }
        });
        _player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                _startRequested = false;
                if (_onCompletionListener != null)
                {
                    _onCompletionListener.onCompletion(mp);
                }
            }
        });
        _player.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                _startRequested = false;
                // Returning false lets MediaPlayer go on to call its completion listener, as it
                // does for any error left unhandled.
                return _onErrorListener != null && _onErrorListener.onError(mp, what, extra);
            }
        });
        _player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener()
        {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent)
            {
                _bufferPercentage = percent;
            }
        });
        try
        {
            _player.setDataSource(getContext(), _uri);
            // If the texture is not available yet, onSurfaceTextureAvailable attaches the surface
            // later.
            if (_surface != null)
            {
                _player.setSurface(_surface);
            }
            // Preparation ends in onPrepared. A failure in setting the source reaches the error
            // listener as MEDIA_ERROR_UNKNOWN with extra 0.
            _player.prepareAsync();
        }
        catch (Exception e)
        {
            if (_onErrorListener != null)
            {
                _onErrorListener.onError(_player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    private void release()
    {
        if (_player != null)
        {
            _player.reset();
            _player.release();
            _player = null;
        }
        // These flags are reset even when there is no player, so any query after a release returns
        // its default.
        _prepared = false;
        _bufferPercentage = 0;
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener)
    {
        _onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener)
    {
        _onCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener)
    {
        _onErrorListener = listener;
    }

    @Override
    public void start()
    {
        _startRequested = true;
        // Before preparation, only the request is kept, and onPrepared starts playback later.
        if (_prepared)
        {
            _player.start();
        }
    }

    @Override
    public void pause()
    {
        _startRequested = false;
        if (_prepared && _player.isPlaying())
        {
            _player.pause();
        }
    }

    @Override
    public void seekTo(int msec)
    {
        if (_prepared)
        {
            changeSeekState(true);
            _seekTarget = msec;
            _player.seekTo(msec);
        }
    }

    @Override
    public void changeSeekState(boolean seeking)
    {
        _seeking = seeking;
    }

    @Override
    public boolean isPlaying()
    {
        return _prepared && _player.isPlaying();
    }

    @Override
    public int getDuration()
    {
        // Returns -1 while no prepared player exists.
        return _prepared ? _player.getDuration() : -1;
    }

    /**
     * While a seek is pending, the position it goes to.
     */
    @Override
    public int getCurrentPosition()
    {
        if (!_prepared)
        {
            return 0;
        }
        return _seeking ? _seekTarget : _player.getCurrentPosition();
    }

    /**
     * A local video is wholly available; a streamed one as far as the player buffered it.
     */
    @Override
    public int getBufferPercentage()
    {
        // A uri with no scheme or with the file scheme counts as local, so a plain path reports
        // 100, while an http uri reports the last buffering percent.
        if (_uri != null && (_uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(_uri.getScheme())))
        {
            return 100;
        }
        return _bufferPercentage;
    }

    @Override
    public void stopPlayback()
    {
        if (_player != null)
        {
            _player.stop();
        }
        release();
        _startRequested = false;
    }

    @Override
    public void suspend()
    {
        release();
    }

    @Override
    public void resume()
    {
        // Builds a fresh player for the same uri. Because suspend leaves _startRequested as it
        // was, a video that was meant to play starts again in onPrepared.
        openVideo();
    }

    /**
     * A TextureView is drawn in its place among the views, so there is no separate surface to
     * order.
     */
    @Override
    public void setZOrderOnTop(boolean onTop)
    {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Both sizes are 0 before preparation, so the view takes its size from the measure specs
        // alone.
        int videoWidth = _prepared ? _player.getVideoWidth() : 0;
        int videoHeight = _prepared ? _player.getVideoHeight() : 0;
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0)
        {
            // fit the video's ratio inside the space given
            if (videoWidth * height > width * videoHeight)
            {
                // For example, a 1920x1080 video in 1000x1000: 1920*1000 is greater than
                // 1000*1080, so the height becomes 1000*1080/1920 = 562 and the width stays 1000.
                height = width * videoHeight / videoWidth;
            }
            else
            {
                // A 1080x1920 video in the same space gives a width of 1000*1080/1920 = 562 and
                // keeps the height of 1000.
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height)
    {
        // A new Surface wraps each texture; a player created before the texture existed receives
        // it now.
        _surface = new Surface(surfaceTexture);
        if (_player != null)
        {
            _player.setSurface(_surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height)
    {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture)
    {
        if (_player != null)
        {
            // The player is detached before the surface is released, so it no longer draws into
            // it.
            _player.setSurface(null);
        }
        if (_surface != null)
        {
            _surface.release();
            _surface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself, since nothing
        // here uses it after this point.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture)
    {
    }
}
