/*
 * Plays an image sequence as a media element through a full-size AnimatedImageView. Preload
 * gathers frame paths, either from a folder sorted by file name or from an explicit list, and
 * configures the view from the description. Lifecycle and media controls start, stop, reset and
 * seek the view while firing started, paused and stopped events. Named actions are posted to the
 * handler: a start action runs through an ActionExecutor whose parameters may change duration and
 * loop before playback restarts from frame 0. The view that triggered the start is remembered so
 * that each finished loop sends notifyEndOfLoop carrying that element's id.
 */
package com.ralvavan.dp.reader.layoutelements.animatedimage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.layoutelements.ActionExecutor;
import com.ralvavan.dp.reader.layoutelements.GestureHandler;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionMediaGoTo;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEAnimatedImageDescription;
import com.ralvavan.utils.widgets.AnimatedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Display a sequence of images.<br/>
 *
 */
public class LEAnimatedImage extends LayoutElementMedia<LEAnimatedImageDescription> implements AnimatedImageView.AnimationLoopListener
{
    /**
     * Package-visible so the gesture listener can drive playback, scrolling and flings directly.
     */
    AnimatedImageView imageView;

    private View triggerView;

    public LEAnimatedImage(Context context)
    {
        super(context);

        imageView = new AnimatedImageView(context);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        // The element receives its own view's loop-end callbacks in onAnimationLoopFinished.
        imageView.setLoopListener(this);
        addView(imageView);
    }

    @Override
    @SuppressLint("NewApi")
    public void onPreload()
    {
        try
        {
            // A single folder source takes precedence over a list of sources; with neither, no
            // paths are set but the view is still configured.
            if (_layoutElementDescription.getFileSource() != null)
            {
                // frame file names of the source folder, in sorted order
                String[] fileNames = new File(_layoutElementDescription.getFileSource().getAbsoluteFilePath()).list();
                // File.list gives no fixed order, so sorting makes frames follow their names, e.g.
                // img_01.png before img_02.png.
                Arrays.sort(fileNames);
                // the view opens each frame by its path
                for (int i = 0; i < fileNames.length; i++)
                {
                    fileNames[i] = new File(_layoutElementDescription.getFileSource().getAbsoluteFilePath(), fileNames[i]).getPath();
                }
                // The list is wrapped in a new ArrayList rather than passed as the fixed-size
                // Arrays.asList view.
                imageView.setFilePaths(new ArrayList<>(Arrays.asList(fileNames)));
            }
            else if (_layoutElementDescription.getFileSources() != null && !_layoutElementDescription.getFileSources().isEmpty())
            {
                imageView.setFilePaths(_layoutElementDescription.getFilePaths());
            }

            imageView.setScrollStepSize(_layoutElementDescription.getScrollStepSize());
            imageView.setDirection(_layoutElementDescription.getDirection(), _layoutElementDescription.getIndicatorStyle());
            imageView.setAnimationFrameRate(_layoutElementDescription.getAnimationFrameRate());
            imageView.setLoop(_layoutElementDescription.isLoop());
            // Called only once the paths and the settings above are in place.
            imageView.initializeComponent();
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        catch (Exception e)
        {
            // the element stays without frames
        }
    }

    @Override
    public void onLoad()
    {
    }

    @Override
    public void onStart()
    {
        if (_layoutElementDescription.isAutoPlay())
        {
            // only play while visible
            if (getVisibility() == View.VISIBLE)
            {
                imageView.start();
            }
        }
    }

    @Override
    public void setVisibility(int visibility)
    {
        // Every visibility change re-runs onStart, so an autoplay element starts again when it is
        // shown; hiding it does not stop playback here.
        super.setVisibility(visibility);

        onStart();
    }

    /**
     * Only the first size change sets the bitmap resolution; a later resize from 800x600 to
     * 1024x768 keeps 800x600.
     */
    private boolean bitmapResolutionSet = false;
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        if (imageView != null && !bitmapResolutionSet)
        {
            imageView.setBitmapResolution(new Point(w, h));
            bitmapResolutionSet = true;
        }

    }

    @Override
    public void onPause()
    {
        imageView.stop();
    }

    @Override
    public void onUnload()
    {
        imageView.stop();

        // A non-persistent element rewinds to frame 0 on unload, while a persistent one keeps its
        // current frame.
        if (!_layoutElementDescription.isPersistent())
        {
            imageView.selectFrame(0);
        }

    }

    @Override
    public void onDestroy()
    {
        imageView.freeMemory();
    }

    /**
     * Pause the element
     */
    @Override
    public final void pause2()
    {
        imageView.stop();
        firePaused();
    }

    /**
     * Start the element
     */
    @Override
    public final void start2()
    {
        // Playback is stopped and started again, and started is fired, even when it was already
        // running.
        imageView.stop();
        imageView.start();
        fireStarted();
    }

    /**
     *
     * Applies the given goto on the element
     *
     * @param action
     */
    @Override
    public final void applyGoTo(AveActionMediaGoTo action)
    {
        // Any position in the goto is not used: the element always rewinds to frame 0, then plays
        // or pauses while updating whether starting is allowed.
        seekTo(0);
        if (action.isPlaying())
        {
            setAllowedStart(true);
            start2();
        }
        else
        {
            setAllowedStart(false);
            pause2();
        }

    }

    /**
     * Toggle element
     */
    @Override
    public final void toggle()
    {
        // Unlike pause2 and start2, toggling fires no event.
        imageView.togglePlayPause();
    }

    /**
     * Seek to a postion
     */
    @Override
    public final void seekTo(int position)
    {
        // The position is used directly as a frame index.
        imageView.selectFrame(position);
    }

    /**
     * Reset the element
     */
    @Override
    public final void reset()
    {
        // Playback restarts only for autoplay elements, but stopped is fired in both cases.
        imageView.stop();
        if (_layoutElementDescription.isAutoPlay())
        {
            imageView.start();
        }
        fireStopped();
    }

    @Override
    public GestureHandler<?> getEventWellListener()
    {
        return gestureListener;
    }

    private AnimatedImageGestureListener gestureListener = new AnimatedImageGestureListener(this);

    /**
     * Overrides the onRestoreState to set the good state of the media.
     */
    @Override
    protected void onRestoreLEState()
    {
        super.onRestoreLEState();

        // Restoring state also rewinds a non-persistent element, matching onUnload.
        if (!_layoutElementDescription.isPersistent())
        {
            imageView.selectFrame(0);
        }
    }

    @Override
    public final void performAction(final AveGenAction action)
    {
        // "start" and "812" are handled alike. Each recognised action runs later on the handler,
        // and any other name goes to the base class.
        if (action.getActionName().equals("start") || action.getActionName().equals("812"))
        {
            Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    // The executor gets this element as its listener; onActionResult below handles
                    // start results.
                    ActionExecutor actionExecutor = new ActionExecutor(action);
                    actionExecutor.listener = LEAnimatedImage.this;
                    actionExecutor.execute();
                }
            };
            _handler.post(runnable);
        }
        else if (action.getActionName().equals("stop"))
        {
            _handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    LEAnimatedImage.this.reset();
                }
            });
        }
        else if (action.getActionName().equals("resetSelection"))
        {
            _handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Differs from stop by also selecting frame 0 after the reset.
                    LEAnimatedImage.this.reset();
                    LEAnimatedImage.this.seekTo(0);
                }
            });
        }
        else
        {
            super.performAction(action);
        }
    }

    @Override
    public final void performGenAction(final View view, final AveGenAction action)
    {
        if(action.getActionName().equals("start") || action.getActionName().equals("812"))
        {
            // Only start actions record the trigger view; other actions keep the one recorded
            // earlier.
            triggerView = view;
        }

        performAction(action);
    }

    @Override
    public final void onActionResult(AveGenAction action, List<Map<String, String>> startParams)
    {
        if (action.getActionName().equals("start") || action.getActionName().equals("812"))
        {
            if (startParams != null && startParams.size() > 0)
            {
                Map<String, String> params = startParams.get(0);

                if (params != null && params.size() > 0)
                {
                    // Duration is given in seconds and converted to milliseconds, e.g. "2.5"
                    // becomes 2500; a non-numeric value makes parseFloat throw.
                    if(params.get("duration") != null)
                    {
                        Float duration = Float.parseFloat(params.get("duration"));
                        long value = (long) (duration * 1000f);
                        imageView.changeDuration(value);
                    }

                    if(params.get("loop") != null)
                    {
                        // The loop parameter overrides the loop setting applied from the
                        // description in preload.
                        boolean looped = Constants.parseBoolean(params.get("loop"));
                        imageView.setLoop(looped);
                    }
                }

            }
            // Whatever the parameters, playback restarts from frame 0 and started is fired.
            imageView.stop();
            imageView.selectFrame(0);
            imageView.start();
            fireStarted();

        }
    }

    //Hack to scroll animatedImage
    public final boolean scrollAnimation(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        // Forwards to the view's onScroll and returns whether the view handled the scroll.
        return imageView.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public void onAnimationLoopFinished()
    {
        // The instanceof test also excludes null. Each finished loop builds a notifyEndOfLoop
        // action tagged with the triggering element's id and runs it.
        if(triggerView != null && triggerView instanceof LayoutElement)
        {
            LayoutElement layoutElement = (LayoutElement) triggerView;

            final AveGenAction aveAction = new AveGenAction("notifyEndOfLoop");
            aveAction.setContentId(layoutElement.getLayoutElementDescription().getID());
            aveAction.setActionXml("<notifyEndOfLoop />");
            performOnAveAction(aveAction);
        }
    }
}
