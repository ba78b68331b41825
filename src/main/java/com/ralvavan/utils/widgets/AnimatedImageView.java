package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * ImageView that shows a sequence of image files as an animation, at a frame rate, once or in a
 * loop; a drag along its direction steps through the frames (one frame per scroll step) and a
 * fling plays on for a while. Frames are decoded on demand, scaled down to the bitmap resolution.
 */
public class AnimatedImageView extends ImageView
{
    /**
     * Told each time the animation reaches its last frame.
     */
    public interface AnimationLoopListener
    {
        void onAnimationLoopFinished();
    }

    /** Direction: frames follow horizontal drags. */
    public static final int DIRECTION_HORIZONTAL = 0;
    /** Direction: frames follow vertical drags. */
    public static final int DIRECTION_VERTICAL = 1;

    /** Frames played by a fling for each 1000 pixels a second of velocity. */
    private static final float FLING_FRAMES_PER_KPX = 4f;

    /**
     * Holds a copy of the caller's list, so later changes to that list cannot shift its indices
     * away from those of _frames.
     */
    private List<String> _filePaths = new ArrayList<String>();
    /**
     * One slot per file path, in the same order; a null slot is a frame not decoded yet.
     */
    private Bitmap[] _frames = new Bitmap[0];
    private int _currentFrame = 0;
    private float _scrollStepSize = 20f;
    private int _direction = DIRECTION_HORIZONTAL;
    private int _indicatorStyle = 0;
    private float _frameRate = 12f;
    /**
     * 1000 / 12 gives 83 ms between frames.
     */
    private long _frameInterval = (long) (1000f / 12f);
    private boolean _loop = false;
    private Point _bitmapResolution;
    private AnimationLoopListener _loopListener;
    private boolean _playing = false;
    /** Frames left to play, or -1 to play on (looping or up to the end). */
    private int _framesToPlay = -1;
    /**
     * +1 plays forward and -1 backward; only a fling sets -1.
     */
    private int _step = 1;
    /**
     * Drag distance smaller than one scroll step, kept for the next scroll event so slow drags
     * still add up.
     */
    private float _scrollRemainder = 0f;
    private final Paint _indicatorPaint = new Paint();

    private final Runnable _frameRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Ignores a run that was already due when the animation stopped.
            if (_playing)
            {
                nextFrame();
            }
        }
    };

    public AnimatedImageView(Context context)
    {
        super(context);
        _indicatorPaint.setColor(Color.WHITE);
    }

    public void setLoopListener(AnimationLoopListener listener)
    {
        _loopListener = listener;
    }

    public void setFilePaths(List<String> filePaths)
    {
        freeMemory();
        _filePaths = filePaths == null ? new ArrayList<String>() : new ArrayList<String>(filePaths);
        // Every frame starts undecoded and is decoded the first time it is shown.
        _frames = new Bitmap[_filePaths.size()];
        _currentFrame = 0;
    }

    /**
     * Drag distance, in pixels, that moves one frame.
     */
    public void setScrollStepSize(float stepSize)
    {
        if (stepSize > 0)
        {
            _scrollStepSize = stepSize;
        }
    }

    /**
     * The drag direction (0 horizontal, 1 vertical, other: no drag) and the style of the position
     * indicator (0: none, else a bar along that direction).
     */
    public void setDirection(int direction, int indicatorStyle)
    {
        _direction = direction;
        _indicatorStyle = indicatorStyle;
    }

    /** Frames a second. */
    public void setAnimationFrameRate(float frameRate)
    {
        if (frameRate > 0)
        {
            _frameRate = frameRate;
            _frameInterval = (long) (1000f / frameRate);
        }
    }

    public void setLoop(boolean loop)
    {
        _loop = loop;
    }

    /**
     * Makes one pass through the frames last this long, in milliseconds.
     */
    public void changeDuration(long duration)
    {
        if (_frames.length > 0 && duration > 0)
        {
            // Example: 24 frames over 2000 ms gives 83 ms a frame. The 1 ms floor keeps a duration
            // shorter than the frame count from giving a zero delay. initializeComponent() and
            // setAnimationFrameRate() replace this interval with one derived from the frame rate.
            _frameInterval = Math.max(1, duration / _frames.length);
        }
    }

    /**
     * Largest size of a decoded frame.
     */
    public void setBitmapResolution(Point resolution)
    {
        _bitmapResolution = resolution;
    }

    /**
     * Shows the current frame, once the settings are made.
     */
    public void initializeComponent()
    {
        // Recomputed from the frame rate, so any interval set earlier by changeDuration() is
        // discarded.
        _frameInterval = (long) (1000f / _frameRate);
        showFrame(_currentFrame);
    }

    public void start()
    {
        _framesToPlay = -1;
        _step = 1;
        play();
    }

    /**
     * Plays from the current frame to the last one once, whatever the loop setting.
     */
    public void startOneLoop()
    {
        if (_frames.length == 0)
        {
            return;
        }
        // Starting on the last frame would leave nothing to play, so the pass restarts from the
        // first frame.
        if (_currentFrame == _frames.length - 1)
        {
            showFrame(0);
        }
        // Example: with 10 frames and frame 3 showing, 6 frames play and the run ends on frame 9.
        _framesToPlay = _frames.length - 1 - _currentFrame;
        _step = 1;
        play();
    }

    private void play()
    {
        if (_frames.length == 0)
        {
            return;
        }
        // Without looping, an unbounded run that starts on the last frame would stop at once, so
        // it rewinds. A looping run wraps by itself in nextFrame().
        if (!_loop && _framesToPlay < 0 && _currentFrame == _frames.length - 1)
        {
            showFrame(0);
        }
        _playing = true;
        // Drops any pending frame first, so calling play() twice does not queue two runnables and
        // double the speed.
        removeCallbacks(_frameRunnable);
        postDelayed(_frameRunnable, _frameInterval);
    }

    public void stop()
    {
        _playing = false;
        removeCallbacks(_frameRunnable);
    }

    public void togglePlayPause()
    {
        if (_playing)
        {
            stop();
        }
        else
        {
            start();
        }
    }

    private void nextFrame()
    {
        int next = _currentFrame + _step;
        // next can go below zero only while a fling plays backward.
        boolean passedEnd = next >= _frames.length;
        boolean passedStart = next < 0;
        if (passedEnd || passedStart)
        {
            // The listener hears only about passing the last frame, never the first.
            if (passedEnd && _loopListener != null)
            {
                _loopListener.onAnimationLoopFinished();
            }
            // Only an unbounded, looping run wraps; a fling or a single pass stops at the edge.
            if (_loop && _framesToPlay < 0)
            {
                next = passedEnd ? 0 : _frames.length - 1;
            }
            else
            {
                stop();
                return;
            }
        }
        showFrame(next);
        // A bounded run counts down and stops on its last counted frame. It reports the end
        // itself, because that frame may be the last one without the end ever being passed.
        if (_framesToPlay > 0)
        {
            _framesToPlay--;
            if (_framesToPlay == 0)
            {
                if (_currentFrame == _frames.length - 1 && _loopListener != null && _step > 0)
                {
                    _loopListener.onAnimationLoopFinished();
                }
                stop();
                return;
            }
        }
        if (_playing)
        {
            postDelayed(_frameRunnable, _frameInterval);
        }
    }

    /**
     * Shows this frame (clamped to the sequence).
     */
    public void selectFrame(int index)
    {
        if (_frames.length > 0)
        {
            showFrame(Math.max(0, Math.min(_frames.length - 1, index)));
        }
    }

    public boolean isAtFirstImage()
    {
        return _currentFrame == 0;
    }

    public boolean isAtLastImage()
    {
        // Also true for an empty sequence, where length - 1 is -1.
        return _currentFrame >= _frames.length - 1;
    }

    private void showFrame(int index)
    {
        // Out-of-range indexes, including any index into an empty sequence, are ignored.
        if (index < 0 || index >= _frames.length)
        {
            return;
        }
        _currentFrame = index;
        if (_frames[index] == null)
        {
            // If decoding fails, decodeFile returns null and the slot stays null, so the file is
            // tried again on the next show.
            _frames[index] = decode(_filePaths.get(index));
        }
        setImageBitmap(_frames[index]);
    }

    /** Decodes a frame, halving its size until it fits the bitmap resolution. */
    private Bitmap decode(String path)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (_bitmapResolution != null && _bitmapResolution.x > 0 && _bitmapResolution.y > 0)
        {
            // Reads only the image size; no pixels are allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sampleSize = 1;
            // Doubles the sample size only while the next halving still keeps both sides at least
            // as large as the resolution. Example: 4000x3000 against 1000x700 gives 4, so the
            // frame is decoded at 1000x750.
            while (options.outWidth / (sampleSize * 2) >= _bitmapResolution.x && options.outHeight / (sampleSize * 2) >= _bitmapResolution.y)
            {
                sampleSize *= 2;
            }
            // A fresh Options object clears inJustDecodeBounds, so the second decode returns
            // pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Drops the decoded frames; they are decoded again when shown.
     */
    public void freeMemory()
    {
        stop();
        // Detaches the bitmap from the view before the references to it are dropped.
        setImageBitmap(null);
        for (int i = 0; i < _frames.length; i++)
        {
            _frames[i] = null;
        }
    }

    /**
     * Start of a drag: stops the animation.
     */
    public boolean onDown(MotionEvent event)
    {
        stop();
        _scrollRemainder = 0f;
        // Claims the gesture only when there are frames and the direction allows dragging.
        return _frames.length > 0 && (_direction == DIRECTION_HORIZONTAL || _direction == DIRECTION_VERTICAL);
    }

    /**
     * Steps through the frames by the drag distance along the direction; false when no frame
     * changed.
     */
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        float distance;
        if (_direction == DIRECTION_HORIZONTAL)
        {
            distance = distanceX;
        }
        else if (_direction == DIRECTION_VERTICAL)
        {
            distance = distanceY;
        }
        else
        {
            return false;
        }
        // GestureDetector gives the previous position minus the current one, so a drag left or up
        // moves forward. Example: with a 20 px step, two 15 px moves make one step and leave 10
        // px.
        _scrollRemainder += distance;
        // The cast truncates toward zero, so forward and backward drags are treated alike.
        int steps = (int) (_scrollRemainder / _scrollStepSize);
        if (steps == 0)
        {
            return true;
        }
        // The used distance is taken off even when the target is clamped at an end.
        _scrollRemainder -= steps * _scrollStepSize;
        int target = Math.max(0, Math.min(_frames.length - 1, _currentFrame + steps));
        if (target == _currentFrame)
        {
            return false;
        }
        showFrame(target);
        return true;
    }

    /**
     * Plays on in the fling's direction, a number of frames growing with its velocity.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        float velocity;
        if (_direction == DIRECTION_HORIZONTAL)
        {
            // Negated to match the sign of onScroll distances: a leftward fling, with negative
            // velocity, plays forward.
            velocity = -velocityX;
        }
        else if (_direction == DIRECTION_VERTICAL)
        {
            velocity = -velocityY;
        }
        else
        {
            return false;
        }
        // Example: 3000 px/s gives 12 frames; anything below 250 px/s gives none.
        int frames = (int) (Math.abs(velocity) / 1000f * FLING_FRAMES_PER_KPX);
        if (frames == 0 || _frames.length == 0)
        {
            return false;
        }
        _step = velocity > 0 ? 1 : -1;
        _framesToPlay = frames;
        // Bypasses play(), so a fling never rewinds from the last frame. Because _framesToPlay is
        // at least 1 here, the run stops at either end.
        _playing = true;
        removeCallbacks(_frameRunnable);
        postDelayed(_frameRunnable, _frameInterval);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (_indicatorStyle != 0 && _frames.length > 1)
        {
            // 0 on the first frame and 1 on the last; the check for more than one frame avoids
            // dividing by zero.
            float fraction = (float) _currentFrame / (_frames.length - 1);
            float thickness = 3 * getResources().getDisplayMetrics().density;
            if (_direction == DIRECTION_VERTICAL)
            {
                canvas.drawRect(getWidth() - thickness, 0, getWidth(), getHeight() * fraction, _indicatorPaint);
            }
            else
            {
                canvas.drawRect(0, getHeight() - thickness, getWidth() * fraction, getHeight(), _indicatorPaint);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Stops the frame posts so none run after the view leaves the window.
        stop();
        super.onDetachedFromWindow();
    }
}
