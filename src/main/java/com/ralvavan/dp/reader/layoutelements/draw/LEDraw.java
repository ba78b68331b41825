/*
 * A drawing layout element where the user paints with a bitmap brush, erases or flood-fills on a
 * drawing bitmap shown under an optional overlay image, and can step between several overlays.
 * Each overlay index keeps its own drawing, saved when it is dirty and restored from a persisted
 * or default image when loaded. Loading is coordinated by AtomicLocks used as one-shot signals:
 * lifecycle and switch code arms them, BitmapWrapper callbacks, animation ends and posted
 * runnables release them, and worker threads wait on them before building the drawing and fading
 * the container in. View touch points are mapped to image coordinates and stamped through
 * drawStroke, while drawing actions change colour, brush, tool or overlay, write PNG snapshots and
 * clear persisted drawings.
 */
package com.ralvavan.dp.reader.layoutelements.draw;

import org.apache.commons.io.IOUtils;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.ralvavan.dp.reader.engine.ColorChannelListener;
import com.ralvavan.dp.reader.AppResources.Drawables;
import com.ralvavan.dp.reader.AppResources.Strings;
import com.ralvavan.dp.reader.layoutelements.ActionListener;
import com.ralvavan.dp.reader.layoutelements.GestureHandler;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementValues;
import com.ralvavan.dp.reader.layoutelements.cameracapture.CameraCaptureActivity;
import com.ralvavan.dp.reader.layoutelements.cameracapture.CameraCaptureCallback;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.Status.LoadState;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionPhotoCapture;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.actions.draw.DrawAction;
import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription.Brush;
import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription.Tool;
import com.ralvavan.dp.reader.persistence.ReaderPersistence;
import com.ralvavan.dp.reader.storage.StorageManager;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.cache.BitmapCache;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.crypto.MD5;
import com.ralvavan.utils.media.BitmapWrapper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.seismic.ShakeDetector;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

/**
 * Shake events clear the drawing, colour-channel events set the colour for the matching channel,
 * and photo-capture requests launch the camera activity.
 */
public class LEDraw extends LayoutElement<LEDrawDescription> implements Animation.AnimationListener, ColorChannelListener,
CameraCaptureCallback, ActionListener<DrawAction>, BitmapWrapper.BitmapWrapperListener, ShakeDetector.Listener {
    /**
     * A simple non-reentrant lock backed by an AtomicBoolean.
     */
    public static final class AtomicLock implements Lock {
        /**
         * True means held; the same object is the monitor for wait and notifyAll.
         */
        AtomicBoolean state;
        
        public AtomicLock (boolean initial)
        {
            state = new AtomicBoolean(initial);
        }

        @Override
        public final void lock() {
            // Rechecks after every wake-up and swallows interrupts, so lock() returns only once it
            // has seen the state free and then set it.
            while(state.get()==true)
            {
                try {
                    synchronized(state)
                    {
                        if (state.get()) this.state.wait();
                    }
                } catch (InterruptedException e) {
                }
            }
            state.set(true);
            
        }
        
        @Override
        public final void lockInterruptibly()
        throws InterruptedException {
            // Waits for at most one release and then takes the lock; an interrupt during the wait
            // surfaces as InterruptedException, which is how the worker threads stop when
            // resetLocks interrupts them.
            if(state.get()==true)
            {
                synchronized(state)
                {
                    if (state.get()) state.wait();
                }
            }
            state.set(true);
        }
        
        @Override
        public final boolean tryLock() {
            // Never blocks; a false result leaves the lock held by its current holder, which is
            // how startLoad and others arm a lock only if it is not already held.
            if(state.get()==true) return false;
            state.set(true);
            return true;
        }
        
        @Override
        public final boolean tryLock(long time, TimeUnit unit)
        throws InterruptedException {
            // Waits for at most the given time for a release, then checks the state once more
            // before giving up.
            if(state.get()==true) {
                synchronized(state)
                {
                    state.wait(unit.toMillis(time));
                }
                if(state.get()==true) return false;
            }
            state.set(true);
            return true;
        }
        
        @Override
        public final void unlock() {
            // Releasing a lock that is already free just leaves it free, which lets resetLocks
            // unlock every lock without checking its state.
            state.set(false);
            synchronized (state) {
                state.notifyAll();
            }
        }
        
        // Conditions are not supported
        @Override
        public final Condition newCondition() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Writes a flattened PNG of the drawing and the overlay into the public Pictures directory
     * while a blocking progress dialog is shown, and reports the outcome in a dialog.
     */
    private final class SnapshotTask extends AsyncTask<Void, Void, Void> {
        protected DrawAction action;
        protected ProgressDialog progressDialog;
        /**
         * Set by doInBackground on the worker thread and read by onPostExecute on the UI thread to
         * pick the success or error dialog.
         */
        protected Exception error = null;
        
        public SnapshotTask(DrawAction action) {
            super();
            this.action = action;
        }

        @Override
        protected final void onPreExecute() {
            // Shown on the UI thread before the background work starts, and not cancelable, so the
            // user waits until the file is written.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setTitle(getContext().getString(Strings.afdpreaderengine_ledraw_wait));
            progressDialog.setMessage(getContext().getString(Strings.afdpreaderengine_ledraw_saving));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected final Void doInBackground(Void... params) {
            try {
                // Picks the next free Drawing.NNN.png name, creating the directory if needed.
                File snapshotFile = nextDrawingFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));            
                Bitmap toSave = Bitmap.createBitmap(drawingBitmap.getWidth(), drawingBitmap.getHeight(), Config.ARGB_8888);
                // The white fill makes the drawing's transparent areas come out white in the PNG;
                // the overlay is drawn last, matching the screen where overlayView sits above
                // drawView.
                toSave.eraseColor(Color.WHITE);
                Canvas toSaveCanvas = new Canvas(toSave);
                toSaveCanvas.drawBitmap(drawingBitmap, identityMatrix, null);
                // The overlay is included only when its bitmap is currently loaded.
                if (hasOverlayImage() && overlayBitmap.loaded()) toSaveCanvas.drawBitmap(overlayBitmap.get(), identityMatrix, null);
                BufferedOutputStream out;
                out = new BufferedOutputStream(new FileOutputStream(snapshotFile));
                toSave.compress(Bitmap.CompressFormat.PNG, 100, out);
                IOUtils.closeQuietly(out);
                // Asks the media scanner to index the new file so it shows up in gallery apps.
                Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(snapshotFile);
                i.setData(uri);
                getContext().sendBroadcast(i);
            } catch (Exception e) { error = e; }
            return null;
        }

        @Override
        protected final void onPostExecute(Void result) {
            // Makes the next onActivityResume only clear the flag instead of reloading and
            // restarting the element.
            skipResume = true;
            progressDialog.dismiss();
            if (error == null) {
                DialogUtils.showSimpleDialog(getContext(), -1, action.getTitle(), action.getMessage(), null);
                skipResume = true;
            } else {
                DialogUtils.showSimpleDialog(getContext(), android.R.drawable.ic_dialog_alert, getContext().getString(Strings.afdpreaderengine_dialog_title_error),
                        getContext().getString(Strings.afdpreaderengine_ledraw_error), null);
                skipResume = true;
            }
            // Clearing the field lets onActionResult start another snapshot; SNAPSHOT actions are
            // ignored while this is non-null.
            snapshotTask = null;
        }
    }

    /**
     * Shared and never changed here; drawing with it places a bitmap at the origin at its own
     * pixel size.
     */
    private static final Matrix identityMatrix = new Matrix();

    /**
     * Matches the names nextDrawingFile produces, such as Drawing.007.png.
     */
    private static final FilenameFilter drawingFilter = new FilenameFilter() {
        @Override
        public final boolean accept(File dir, String filename) {
            return filename.startsWith("Drawing.") && filename.endsWith(".png");
        }
    };

    /**
     * Scans the existing drawings and returns the number after the highest one. For example, with
     * Drawing.001.png and Drawing.007.png present, the result is Drawing.008.png; with none it is
     * Drawing.001.png.
     */
    public static File nextDrawingFile(File directory) {
        if (!directory.exists()) directory.mkdirs();
        int max = 0;
        // list returns null when the directory cannot be read, in which case numbering starts
        // again at 1.
        if (directory.list(drawingFilter) != null) {
            for (String filename : directory.list(drawingFilter)) {
                // Offset 8 skips the "Drawing." prefix and length-4 drops ".png", leaving just the
                // number, e.g. "007" parses to 7.
                max = Math.max(max, Integer.parseInt(filename.substring(8, filename.length()-4)));
            }
        }
        max++;
        // The number is padded to three digits, so 8 becomes "008", while numbers above 999 simply
        // print in full.
        return new File(directory, "Drawing." + String.format("%03d", max) + ".png");
    }

    //Layout
    ImageView drawView;
    /**
     * Stacked above drawView in the container so the overlay image covers the drawing.
     */
    ImageView overlayView;
    /**
     * The fade animations run on this container, so both views fade together.
     */
    FrameLayout container;

    @SuppressLint("UseSparseArrays")
    private Map<Integer, String> savedOverlays;
    /**
     * Compared against pixel alpha in the range 0 to 255 to build the hit mask; -1 when the
     * element has no overlays.
     */
    private float alphaTolerance;
    /**
     * Index of the current overlay, kept in the range 0 to count-1 by switchOverlay.
     */
    private int overlayIndex = 0;

    //Current tool settings
    private LEDrawDescription.Tool tool;
    LEDrawDescription.Brush brush;
    int color;

    // Physical components
    BitmapWrapper overlayBitmap = null;
    private BitmapWrapper brushBitmap = null;
    /**
     * Indexed [x][y] at the overlay's pixel size; true where a flood fill may spread. It is null
     * without an overlay image, which turns onFloodFill into a no-op.
     */
    private boolean[][] hitMask;
    /**
     * Loaded from the saved drawing path of the current index, copied into the drawing once and
     * then destroyed.
     */
    BitmapWrapper persistedBitmap = null;
    /**
     * Loaded from the overlay's default image when there is no saved drawing, and likewise
     * destroyed after it is copied.
     */
    private BitmapWrapper defaultOverlayBitmap = null;

    //Shake event detector
    private SensorManager sensorManager;
    private ShakeDetector shakeDetector;
    private boolean skipResume = false;
    /**
     * Set by every invalidateRegion call and cleared by saveOverlay's thread; it decides whether
     * onUnload and switchOverlay save the drawing first.
     */
    private boolean dirty = false;

    //Conversion from view to image coordinates
    private float[] pointBuffer = new float[2];
    /**
     * Result of the last mapToImage call, read by the stroke methods and by FloodFillTask on its
     * worker thread.
     */
    Constants.Point imagePoint = new Constants.Point();
    /**
     * Image-space area touched by the last drawStroke call; invalidateRegion maps it to view
     * coordinates in place.
     */
    RectF dirtyRect = new RectF();

    //Bitmap containing the drawing
    private int[] pixels = null;
    Bitmap drawingBitmap = null;
    Canvas drawingCanvas = null;

    //Drawing related objects
    private Matrix inverseMatrix = new Matrix();
    private Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds the brush's scale to its size plus, during a stroke, the translation to the last
     * stamp, so mapping the origin through it gives the point the next segment starts from.
     */
    Matrix brushMatrix = new Matrix();
    /**
     * Per-stamp copy of brushMatrix with rotation, size scatter and centring added.
     */
    private Matrix stampMatrix = new Matrix();
    Bitmap assistBitmap = null;
    /**
     * Gets DST_IN in onPreload; drawing the assist bitmap with it keeps the stroke layer only
     * where that bitmap is opaque.
     */
    private Paint dstInPaint = new Paint();
    /**
     * Used as the layer paint for assisted brushes; it carries DST_OUT for the assisted eraser, so
     * the masked layer then removes paint when restored.
     */
    private Paint eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    //Animations
    private Animation fadeOutAnimation = new AlphaAnimation(1f, 0f);
    Animation fadeInAnimation = new AlphaAnimation(0f, 1f);

    //AsyncTasks
    private SnapshotTask snapshotTask = null;

    //Listener
    private LEDrawGestureListener eventListener;

    //Workers
    Thread worker = null;

    //Locks
    private Lock animationLock = new AtomicLock(true);
    private Lock switchLock = new AtomicLock(true);
    Lock persistedLock = new AtomicLock(true);
    private Lock overlayBitmapLock = new AtomicLock(true);
    private Lock defaultOverlayLock = new AtomicLock(true);
    Lock drawLock = new AtomicLock(true);
    private Lock loadLock = new AtomicLock(false);

    /**
     * Holds the seed points of the scanline flood fill; the factory reuses Point objects handed
     * back to the queue instead of allocating new ones.
     */
    private RecyclingQueue<Point, Integer> floodQueue = new RecyclingQueue<Point, Integer>(new RecyclingQueue.Factory() {
        // Only counted, never read here.
        public int reused = 0;
        public int allocated = 0;
        
        @Override
        public final Object create(Object oldInstance, Object[] parameters) {
            // A handed-back instance is given the new coordinates and returned; only when none is
            // offered is a new Point allocated.
            Point oldInst = (Point) oldInstance;
            Integer[] params = (Integer[]) parameters;
            if (oldInst != null) {
                reused++;
                oldInst.set(params[0], params[1]);
                return oldInst;
            } else {
                allocated++;
                return new Point(params[0], params[1]);
            }
        }
    });
    
    public LEDraw(Context context) {
        super(context);

        fadeOutAnimation.setInterpolator(new LinearInterpolator());
        fadeOutAnimation.setAnimationListener(this);
        fadeOutAnimation.setDuration(250);
        // Keeps the container at zero opacity after the fade-out ends, until onAnimationEnd hides
        // it.
        fadeOutAnimation.setFillAfter(true);
        fadeOutAnimation.setFillEnabled(true);
        fadeInAnimation.setInterpolator(new LinearInterpolator());
        fadeInAnimation.setAnimationListener(this);
        fadeInAnimation.setDuration(250);

        // Both image views fill the container with FIT_CENTER, so bitmaps of the same size get the
        // same image matrix; the drawing is made at the overlay's size so the two line up pixel
        // for pixel.
        container = new FrameLayout(getContext());
        container.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        drawView = new ImageView(getContext());
        drawView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        drawView.setScaleType(ScaleType.FIT_CENTER);

        overlayView = new ImageView(getContext());
        overlayView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        overlayView.setScaleType(ScaleType.FIT_CENTER);

        container.addView(drawView);
        container.addView(overlayView);
        addView(container);

        eventListener = new LEDrawGestureListener(this);
    }

    @Override
    public GestureHandler<?> getEventWellListener() {
        return eventListener;
    }

    @Override
    public void onPreload() {
        // Reads the tolerance of the current overlay, or uses -1 when there are no overlays.
        this.alphaTolerance = this._layoutElementDescription.getOverlays().size()>0 ? this._layoutElementDescription.getOverlay(overlayIndex).getAlphaTolerance() : -1f;
        this.color = this._layoutElementDescription.getDefaultColor();
        this.tool = this._layoutElementDescription.getTool();
        this.brush = this._layoutElementDescription.getBrush();

        // SRC_IN keeps each brush pixel's alpha and replaces its colour, so stamps take the
        // current colour; setColor rebuilds this filter.
        brushPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        dstInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        setLoadContentState(LoadState.Loading);

        // The brush wrapper's successful load calls back into onValidBitmap, which runs
        // prepareBrush.
        if (this._layoutElementDescription.getBrush().getImage() != null)
            brushBitmap = new BitmapWrapper(getContext(), this._layoutElementDescription.getBrush().getImage().getAbsoluteFilePath(), this);
        else
            brushBitmap = new BitmapWrapper(getContext(), Drawables.afdpreaderengine_simpledraw_brush, this);
        brushBitmap.preload();

        // setBrush replaces the brush wrapper again and sets the paint modes for the current tool.
        if (this._layoutElementDescription.getBrush() != null) {
            this.setBrush(this._layoutElementDescription.getBrush());
        }

        // load persisted overlays if available
        if (this._layoutElementDescription.isPersistent()) {
            // Persisted drawings are looked up only for persistent elements; hasSavedOverlay
            // checks the same flag before reading this map.
            savedOverlays = ReaderPersistence.getInstance().getOverlays(_layoutElementDescription.getID());
        }
    }

    @Override
    public void onLoad() {
        // Stops any running worker and re-arms the six signal locks before any bitmap starts
        // loading, so their callbacks cannot release stale waits.
        this.resetLocks();
        brushBitmap.load();
        // If loadLock is free, loading starts now and keeps the lock until the fade-in ends. If it
        // is held by a pending save or an earlier fade-in, a worker waits for that release before
        // loading.
        if (! loadLock.tryLock())
        { 
            worker = new Thread(new Runnable() {
                @Override
                public final void run() {
                    try {
                        loadLock.lockInterruptibly();
                        startLoad();
                        worker = null;
                    } catch (InterruptedException e) {
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
            });
            worker.start();
        }
        else
            startLoad();
    }

    @Override
    public void onStart() {
        // Colour changes arrive through onColorChanged while registered; onUnload removes the
        // registration.
        DispatchListenersManager.getInstance().addListener(ColorChannelListener.class, this);
        if (this._layoutElementDescription.eraseWhenShaked()) {
            // register to the ShakeDetector
            sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
            // The previous detector is stopped first so that repeated onStart calls leave only one
            // detector listening.
            if (shakeDetector != null) shakeDetector.stop();
            shakeDetector = new ShakeDetector(this);
            shakeDetector.start(sensorManager);
        }
        // Requests a redraw from any thread.
        this.drawView.postInvalidate();
    }

    @Override
    public void onPause() {
        
    }

    @Override
    public void onUnload() {
        // Interrupts any worker and re-arms the locks before resources are released underneath it.
        this.resetLocks();
        if (this._layoutElementDescription.eraseWhenShaked() && shakeDetector != null) {
            // unregister from the ShakeDetector
            shakeDetector.stop();
        }
        if (hasOverlayImage() && overlayBitmap != null) overlayBitmap.unload();
        if (brushBitmap != null) brushBitmap.unload();
        if (assistBitmap != null) {
            assistBitmap.recycle();
            assistBitmap = null;
        }
        // A dirty drawing is saved and then recycled. If loadLock is free it is taken here and
        // released by saveOverlay's thread, so a following onLoad waits for the write; otherwise a
        // worker waits for the lock first.
        if (dirty) {
            if (loadLock.tryLock())
                saveOverlay(true);
            else
            { 
                worker = new Thread(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            loadLock.lockInterruptibly();
                            saveOverlay(true);
                            worker = null;
                        } catch (InterruptedException e) {
                            return;
                        } catch (Exception e) {
                            return;
                        }
                    }
                });
                worker.start();
            }
        }
        // Rebuilt by loadOverlayAsync on the next load.
        hitMask = null;
        DispatchListenersManager.getInstance().removeListener(ColorChannelListener.class, this);
    }

    @Override
    public void onDestroy() {
        if (overlayBitmap != null) overlayBitmap.destroy();
        if (brushBitmap != null) brushBitmap.destroy();
    }

    @Override
    public void onActivityPause() {
        // Pausing the activity unloads the element, including saving a dirty drawing.
        this.onUnload();
    }

    @Override
    public void onActivityResume() {
        // A resume right after a snapshot only clears the flag; any other resume reloads and
        // restarts the element.
        if (skipResume) skipResume = false;
        else { this.onLoad(); this.onStart(); }
    }

    @Override
    public void onValidBitmap(BitmapWrapper bitmapWrapper, Bitmap bitmap) {
        // Wrappers are matched by identity; each successful load releases the lock its waiting
        // worker is blocked on, and a loaded brush recomputes its scale and opacity.
        if (bitmapWrapper == overlayBitmap) {
            overlayBitmapLock.unlock();
        } else if (bitmapWrapper == this.persistedBitmap) {
            persistedLock.unlock();
        } else if (bitmapWrapper == this.defaultOverlayBitmap) {
            defaultOverlayLock.unlock();
        } else if (bitmapWrapper == brushBitmap) {
            prepareBrush();
        }

    }

    @Override
    public void onInvalidBitmap(BitmapWrapper bitmapWrapper, Throwable e) {
        if (bitmapWrapper == overlayBitmap) {
            // An error caused by unloading leaves the lock held; any other failure releases it, so
            // the waiting worker continues, finds the bitmap not loaded and skips it.
            if(!(e instanceof BitmapWrapper.BitmapUnloadedException)) overlayBitmapLock.unlock();

            // A failed overlay also empties the overlay view and recycles the drawing.
            overlayView.setImageDrawable(new ColorDrawable(android.R.color.transparent));
            recycleDrawing();

        } else if (bitmapWrapper == persistedBitmap) {
            if(!(e instanceof BitmapWrapper.BitmapUnloadedException)) persistedLock.unlock();
        } else if (bitmapWrapper == defaultOverlayBitmap) {
            if(!(e instanceof BitmapWrapper.BitmapUnloadedException)) defaultOverlayLock.unlock();
        }
    }

    @Override
    public final void onColorChanged(int colorChannel, int color) {
        // Only changes on the channel this element is bound to apply.
        if (this._layoutElementDescription.getColorChannel() == colorChannel) {
            this.setColor(color);
        }
    }

    public void setColor (final int color) {
        this.color = color;
        // The filter captures the colour when it is built, so it is rebuilt for every new colour.
        brushPaint.setColorFilter(new PorterDuffColorFilter(this.color, PorterDuff.Mode.SRC_IN));
    }

    @Override
    public void onAnimationStart(final Animation animation) {
        super.onAnimationStart(animation);
        // The container is made visible when the fade-in starts, undoing the hide done by the
        // fade-out or by loadOverlayAsync.
        if(animation==fadeInAnimation) {
            container.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        super.onAnimationEnd(animation);
        // Hiding the container and releasing animationLock lets the switchOverlay worker go on to
        // load the next overlay.
        if (animation == fadeOutAnimation) {
            container.setVisibility(View.INVISIBLE);
            animationLock.unlock();
        } else if (animation==fadeInAnimation) {
            // Resetting both animations and their start times makes hasStarted false again, which
            // switchOverlay requires before it accepts another switch; releasing loadLock marks
            // the load as finished.
            container.clearAnimation();
            fadeInAnimation.reset();
            fadeInAnimation.setStartTime(-1);
            fadeOutAnimation.reset();
            fadeOutAnimation.setStartTime(-1);
            loadLock.unlock();
        }
    }

    // Shake detected: clear the drawing
    @Override
    public final void hearShake() {
        this.clearDrawing();
    }

    @Override
    public final void performGenAction(View view, AveGenAction action) {
        // The action is resolved later on _handler, not inside this call.
        _handler.post(new DrawActionsLoadRunnable(this, action));
    }

    @Override
    public final void onActionResult(AveGenAction action, List<DrawAction> drawActions) {
        // Only the first draw action is applied; an empty list does nothing.
        if (drawActions.size() == 0) return;
        DrawAction drawAction = drawActions.iterator().next();
        switch (drawAction.getType()) {
        case CHANGE_COLOR:
            this.setColor(drawAction.getColor());
            break;
        case CHANGE_BRUSH: {
            Brush brush = drawAction.getBrush();
            // The tool is set before setBrush because setBrush picks the paint transfer modes from
            // the current tool.
            tool = Tool.BRUSH;
            this.setBrush(brush);
            break;
        }
        case ERASER: {
            Brush brush = drawAction.getBrush();
            tool = Tool.ERASER;
            this.setBrush(brush);
            break;
        }
        // Filling keeps the current brush; only the tool changes.
        case FILL:
            tool = Tool.FILL;
            break;
        case NEXT:
            switchOverlay(1);
            break;
        case PREVIOUS:
            switchOverlay(-1);
            break;
        case SNAPSHOT:
            // Only one snapshot runs at a time; a SNAPSHOT while one is running is ignored.
            if (snapshotTask == null) {
                snapshotTask = new SnapshotTask(drawAction);
                snapshotTask.execute();
            }
            break;
        case CHOOSE_OVERLAY:
            // Passed as a delta so the wrap-around in switchOverlay lands on the chosen index,
            // e.g. from index 1 to index 3 the delta is 2.
            final int index = drawAction.getOverlayIndex();
            if (index != overlayIndex)
                switchOverlay(index - overlayIndex);
            break;
        case RESET:
            this.clearDrawing();
            break;
        case RESET_ALL:
        {
            this.clearDrawing();

            ReaderPersistence persistence = ReaderPersistence.getInstance();
            String tmpID = this._layoutElementDescription.getID(); 

            // Draws
            Map<String, String> readerMap = persistence.store.get("com.ralvavan.dp.reader.persistance.ReaderPersistance");
            if (readerMap == null) {
                readerMap = new HashMap<String, String>();
            }
            String drawsXML = readerMap.get("Draws");
            try
            {
                // A null or empty value leaves rootElement null so nothing is deleted; any parse
                // or cast failure also ends the deletion silently in the catch.
                JsonParser gson = new JsonParser();
                JsonObject rootElement = null;
                if (drawsXML != null && drawsXML.length() > 0)
                {
                    rootElement = (JsonObject) gson.parse(drawsXML);
                }
                if (rootElement != null)
                {
                    JsonArray previousDrawEntries = rootElement.getAsJsonArray(tmpID);
                    if (previousDrawEntries != null)
                    {
                        // Each entry's file is deleted and the entry is removed, leaving an empty
                        // array that is written back under the same ID.
                        for (Iterator<JsonElement> it = previousDrawEntries.iterator(); it.hasNext();) {
                            JsonObject drawEntry = (JsonObject) it.next();
                            File f = new File(drawEntry.get("path").getAsString());
                            f.delete();
                            it.remove();
                        }
                        rootElement.remove(tmpID);
                        rootElement.add(tmpID, previousDrawEntries);
                        readerMap.put("Draws", new Gson().toJson(rootElement));
                        persistence.store.put("com.ralvavan.dp.reader.persistance.ReaderPersistance", readerMap);
                    }
                }
            }
            catch(Exception e)
            {

            }
            // The map is cleared only when the current index has a saved drawing, and clearing
            // removes every index.
            if (this.hasSavedOverlay()) {
                this.savedOverlays.clear();
            }
            break;
        }
        }
    }

    private void clearDrawing() {
        if (drawingBitmap != null) { // Nothing to do, otherwise
            // Colour 0 is fully transparent; invalidateRegion also marks the drawing dirty so the
            // cleared state is saved.
            drawingBitmap.eraseColor(0);
            invalidateRegion(null);
        }
    }

    public final void setBrushResource(final int resourceId) {
        // The old wrapper is destroyed before being replaced; the new one's load ends in
        // onValidBitmap, which rescales the brush.
        if (this.brushBitmap != null) this.brushBitmap.destroy();
        this.brushBitmap = new BitmapWrapper(getContext(), resourceId, this);
        this.brushBitmap.load();
    }

    public Tool getTool() {
        return this.tool;
    }

    /**
     * Interrupts the worker first, so a thread blocked in lockInterruptibly exits instead of being
     * woken by the unlocks below. Unlocking and then locking leaves all six locks held whatever
     * their earlier state; loadLock is not touched.
     */
    private void resetLocks() {
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
        animationLock.unlock();
        switchLock.unlock();
        persistedLock.unlock();
        overlayBitmapLock.unlock();
        defaultOverlayLock.unlock();
        drawLock.unlock();
        animationLock.lock();
        switchLock.lock();
        persistedLock.lock();
        overlayBitmapLock.lock();
        defaultOverlayLock.lock();
        drawLock.lock();
    }

    /**
     * A null area redraws the whole view; otherwise the image-space rectangle is mapped through
     * drawView's image matrix, changing the passed rectangle in place, and only that part of the
     * view is redrawn.
     */
    final void invalidateRegion(RectF area) {
        dirty = true;
        if (area == null) drawView.postInvalidate();
        else {
            drawView.getImageMatrix().mapRect(area);
            drawView.postInvalidate((int) area.left, (int) area.top, (int) area.right, (int) area.bottom);
        }
    }

    /**
     * Without an overlay image the drawing is sized to the element and a worker fills it from the
     * saved or default image; with one, loadOverlayAsync does that work. In both cases the bitmap
     * loads that release the worker's locks are started at the end.
     */
    private void startLoad() {
        if (hasOverlayImage()) loadOverlayAsync();
        else {
            // Arms the locks the worker below waits on, and leaves them held if they already are.
            drawLock.tryLock();
            persistedLock.tryLock();
            setLoadContentState(LoadState.Loading);
            worker = new Thread(new Runnable() {
                @Override
                public final void run() {
                    try {
                        // Blocks until createDrawingBitmap's posted runnable has set the drawing
                        // on drawView.
                        drawLock.lockInterruptibly();
                        // A saved drawing takes precedence over the default image.
                        if (hasSavedOverlay()) {
                            persistedLock.lockInterruptibly();
                            if (drawingCanvas != null && persistedBitmap != null && persistedBitmap.loaded()) {
                                // A null source rectangle stretches the whole persisted bitmap
                                // over the full drawing, whatever its size.
                                drawingCanvas.drawBitmap(persistedBitmap.get(), null, new Rect(
                                        0, 0, drawingCanvas.getWidth(), drawingCanvas.getHeight()),
                                        null);
                                drawView.postInvalidateDelayed(50);
                                // The wrapper is used once and then destroyed.
                                persistedBitmap.destroy();
                                persistedBitmap = null;
                            }
                        } else if (hasDefaultOverlay()) {
                            defaultOverlayLock.lockInterruptibly();
                            if (drawingCanvas != null && defaultOverlayBitmap != null && defaultOverlayBitmap.loaded()) {
                                drawingCanvas.drawBitmap(defaultOverlayBitmap.get(), null, new Rect(
                                        0, 0, drawingCanvas.getWidth(), drawingCanvas.getHeight()),
                                        null);
                                drawView.postInvalidateDelayed(50);
                                defaultOverlayBitmap.destroy();
                                defaultOverlayBitmap = null;
                            }
                        }
                        // After the state is set, the fade-in starts on the UI thread; its end
                        // releases loadLock.
                        setLoadContentState(LoadState.Loaded);
                        _handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                container.clearAnimation();
                                container.startAnimation(fadeInAnimation);
                            }
                        });
                    } catch (InterruptedException e) {
                        return;
                    } catch (Exception e) {
                        return;
                    } finally {
                        worker = null;
                    }                    
                }
            });
            // The worker starts before the drawing exists but blocks on drawLock until
            // createDrawingBitmap posts its release.
            worker.start();
            createDrawingBitmap();
        }
        // These loads end in the BitmapWrapper callbacks that release persistedLock or
        // defaultOverlayLock.
        if (hasSavedOverlay()) loadSavedOverlay();
        else if (hasDefaultOverlay()) loadDefaultOverlay();
        if (brushBitmap != null) brushBitmap.load();
    }

    /**
     * Inverts drawView's image matrix to turn a view point into a bitmap pixel position. For
     * example, with a FIT_CENTER scale of 2 and an offset of (100, 0), the view point (300, 200)
     * maps to image point (100, 100).
     */
    final void mapToImage(Constants.Point viewPoint) {
        drawView.getImageMatrix().invert(inverseMatrix);
        pointBuffer[0] = viewPoint.x;
        pointBuffer[1] = viewPoint.y;
        inverseMatrix.mapPoints(pointBuffer);
        imagePoint.x = pointBuffer[0];
        imagePoint.y = pointBuffer[1];
    }

    /**
     * True only when the element has overlays and the current one has an image.
     */
    final boolean hasOverlayImage() {
        return this._layoutElementDescription.getOverlays().size() > 0
                && this._layoutElementDescription.getOverlay(overlayIndex).getImage() != null;
    }

    /**
     * Moves to another overlay by a signed step: saves the current drawing if dirty, fades the
     * container out, and has a worker load the new overlay once the fade-out and any save have
     * finished.
     */
    private void switchOverlay(final int deltaIndex) {
        // animationLock is released when the fade-out ends and switchLock when saveOverlay has
        // written the drawing.
        animationLock.tryLock();
        switchLock.tryLock();
        setLoadContentState(LoadState.Loading);
        // Captured before saveOverlay's thread can reset dirty, so the worker knows whether to
        // wait for the save.
        final boolean wasDirty=this.dirty;

        if(Build.VERSION.SDK_INT<14) {
            _handler.post(new Runnable() {
                @Override
                public final void run() {
                    overlayView.setImageDrawable(new ColorDrawable(android.R.color.transparent));
                    drawView.setImageDrawable(new ColorDrawable(android.R.color.transparent));
                }
            });
        }

        // Switching needs at least two overlays and no fade-out begun since the last fade-in
        // ended.
        if ((this._layoutElementDescription.getOverlays().size() > 1) && (!this.fadeOutAnimation.hasStarted())) {
            // The save runs before overlayIndex changes; saveOverlay captures the old index
            // itself.
            if (this.dirty) this.saveOverlay(false);
            int newIndex = overlayIndex + deltaIndex;
            int numOverlays = this._layoutElementDescription.getOverlays().size();
            // Wraps in both directions: with 3 overlays at index 0 and a step of -1, -1 % 3 is -1,
            // plus 3 is 2, and 2 % 3 gives index 2.
            overlayIndex = ((newIndex % numOverlays) + numOverlays) % numOverlays;
            this.alphaTolerance = this._layoutElementDescription.getOverlay(overlayIndex).getAlphaTolerance();

            worker = new Thread(new Runnable() {
                @Override
                public final void run() {
                    try {
                        // Waits for the fade-out to end, so nothing is rebuilt while the old
                        // overlay is still visible.
                        animationLock.lockInterruptibly();
                        // Waits for the save of the overlay being left only if there was one,
                        // so that the drawing is written before it is recycled or reloaded.
                        if (wasDirty)
                            switchLock.lockInterruptibly();
                        // Starts loading the new index's saved or default drawing before
                        // loadOverlayAsync arms its locks and waits on them.
                        if (hasSavedOverlay()) {
                            loadSavedOverlay();
                        } else if (hasDefaultOverlay()) loadDefaultOverlay();
                        loadOverlayAsync();
                    } catch (InterruptedException e) {
                        return;
                    } catch (Exception e) {
                        return;
                    } finally {
                        worker = null;
                    }
                }
            });
            worker.start();

            // The fade-out must start on the UI thread; its end releases animationLock for the
            // worker above.
            _handler.post(new Runnable() {
                @Override
                public final void run() {
                    container.clearAnimation();
                    container.startAnimation(fadeOutAnimation);
                }
            });

        }
    }

    /**
     * Rebuilds the element for the current overlay: a worker waits for the overlay image, makes a
     * drawing and hit mask at its size, copies in the saved or default drawing, then fades in. The
     * overlay wrapper itself is replaced on the calling thread once the worker is started.
     */
    private void loadOverlayAsync() {
        // Arms the four locks the worker waits on; those already held stay held.
        this.overlayBitmapLock.tryLock();
        this.defaultOverlayLock.tryLock();
        this.drawLock.tryLock();
        this.persistedLock.tryLock();
        setLoadContentState(LoadState.Loading);
        worker = new Thread(new Runnable() {
            @Override
            public final void run() {
                try {
                    _handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            // Hides the container while the drawing is rebuilt.
                            container.setVisibility(View.INVISIBLE);
                        }
                    });
                    // Without an overlay image there is no callback to wait for and no overlay
                    // bitmap to read, as when the image fails to load; the drawing is then made at
                    // the element's size (below).
                    if (hasOverlayImage()) overlayBitmapLock.lockInterruptibly();
                    // A null bitmap, when the overlay failed to load or there is no overlay image,
                    // leads to the else branch.
                    final Bitmap bitmap = hasOverlayImage() && overlayBitmap.loaded() ? overlayBitmap.get() : null;
                    if (bitmap != null) {
                        // Once the overlay has loaded, createDrawingBitmap sizes the drawing to
                        // it.
                        recycleDrawing();
                        createDrawingBitmap();
                        // Released here, so the later drawLock wait passes at once on this branch.
                        drawLock.unlock();
                        _handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                overlayView.setImageBitmap(bitmap);
                            }
                        });
                        // Same as new boolean[width][height], indexed [x][y].
                        final int[] dimensions = new int[]{bitmap.getWidth(), bitmap.getHeight()};
                        hitMask = (boolean[][]) Array.newInstance(boolean.class, dimensions);
                        // pixels now holds the overlay's ARGB pixels, which the loop reads to
                        // build the mask.
                        cachePixels(bitmap);
                        final int width = bitmap.getWidth();
                        final int height = bitmap.getHeight();
                        // a pixel can be filled where the overlay's alpha is below the tolerance
                        for (int x = 0; x < width; x++) {
                            for (int y = 0; y < height; y++) {
                                // The unsigned shift extracts the alpha byte as 0 to 255; a signed
                                // shift would give negative values for alpha of 128 or more. For
                                // example 0x80FF0000 gives 128, fillable only when the tolerance
                                // is above 128.
                                hitMask[x][y] = (pixels[y * width + x] >>> 24) < alphaTolerance;
                            }
                        }
                    } else {
                        // No overlay: no hit mask, as on a first load without one, and a drawing of
                        // the element's size, whose posted unlock releases drawLock.
                        hitMask = null;
                        createDrawingBitmap();
                    }
                    // Waits until the drawing exists before anything is copied into it.
                    drawLock.lockInterruptibly();
                    if (hasSavedOverlay()) {
                        persistedLock.lockInterruptibly();
                        // The copy is skipped when the persisted load failed, since the wrapper is
                        // then not loaded.
                        if(drawingCanvas != null && persistedBitmap != null && persistedBitmap.loaded()) {
                            drawingCanvas.drawBitmap(persistedBitmap.get(),
                                    null,
                                    new Rect(0,0,drawingCanvas.getWidth(),drawingCanvas.getHeight()),
                                    null);
                            drawView.postInvalidateDelayed(50);
                            persistedBitmap.destroy();
                            persistedBitmap = null;
                        }
                    } else if (hasDefaultOverlay()) {
                        defaultOverlayLock.lockInterruptibly();
                        if(drawingCanvas != null && defaultOverlayBitmap != null && defaultOverlayBitmap.loaded()) {
                            drawingCanvas.drawBitmap(defaultOverlayBitmap.get(),
                                    null,
                                    new Rect(0,0,drawingCanvas.getWidth(),drawingCanvas.getHeight()),
                                    null);
                            drawView.postInvalidateDelayed(50);
                            defaultOverlayBitmap.destroy();
                            defaultOverlayBitmap = null;
                        }
                    }

                    // The fade-in started next ends by releasing loadLock.
                    setLoadContentState(LoadState.Loaded);
                    _handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            container.setVisibility(View.VISIBLE);
                            container.clearAnimation();
                            container.startAnimation(fadeInAnimation);
                        }
                    });
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                    return;
                } finally {
                    worker = null;
                }
            }
        });
        this.worker.start();

        // Runs after the worker has started; the worker blocks on overlayBitmapLock until the new
        // wrapper's load calls back, so it reads the replacement wrapper.
        if (this.overlayBitmap != null) {
            this.overlayBitmap.destroy();
            this.overlayBitmap = null;
        }
        if (hasOverlayImage()) {
            this.overlayBitmap = new BitmapWrapper(getContext(),
                    this._layoutElementDescription.getOverlay(overlayIndex).getImage().getAbsoluteFilePath(),
                    this);
            // Limits the decoded overlay to the larger side of the element's bounds.
            this.overlayBitmap.setMaxSize((int)Math.max(this.getBounds().size.width, this.getBounds().size.height));
            this.overlayBitmap.load();
        } else {
            this.overlayView.setImageDrawable(new ColorDrawable(android.R.color.transparent));
        }
    }

    /**
     * Swaps in the brush image, or the default brush drawable when the brush has none, then sets
     * the transfer modes for the current tool.
     */
    private void setBrush(Brush brush) {
        if (brush.getImage() == null)
            this.setBrushResource(Drawables.afdpreaderengine_simpledraw_brush);
        else {
            if (brushBitmap != null) brushBitmap.destroy();
            brushBitmap = new BitmapWrapper(getContext(), brush.getImage().getAbsoluteFilePath(), this);
            brushBitmap.load();
        }

        // Update context and paints
        this.eraserPaint.setXfermode(null);
        this.brushPaint.setXfermode(null);
        // An assisted eraser erases through the layer paint, after the stroke is masked by the
        // assist bitmap; a plain eraser gives each stamp DST_OUT so it removes paint directly.
        if (this.tool==Tool.ERASER) {
            if (brush.isAssisted()) {
                this.eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            } else {
                this.brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            }
        }

        this.brush = brush;
    }

    /**
     * Scales the brush bitmap to the brush size and sets its opacity. setScale replaces the whole
     * matrix, dropping any earlier stroke translation; for example, a 64-pixel brush image at size
     * 16 gets scale 0.25. Returns false when the brush is not ready, reloading it if its bitmap
     * was recycled.
     */
    final boolean prepareBrush() {
        boolean success = true;
        if (brushMatrix != null && brush != null && brushBitmap.loaded()) {
            int width = brushBitmap.get().getWidth();
            int height = brushBitmap.get().getHeight();
            brushMatrix.setScale((float) brush.getSize() / width, (float) brush.getSize() / height);
            // Opacity 0 to 1 becomes paint alpha 0 to 255, e.g. 0.5 gives 127.
            brushPaint.setAlpha((int) (brush.getOpacity() * 255f));
        } else {
            success = false;
            if (brushBitmap.get().isRecycled()) brushBitmap.load();
        }
        return success;
    }

    /**
     * One random value in [-1, 1) drives the angle, size and opacity scatter together, so one
     * stamp varies in all three at once. Rotation pivots on the brush image centre, and the result
     * is centred on the brush position.
     */
    private void stampAt(float angle) {
        float dAngle = (float) (Math.random() * 2 - 1);
        stampMatrix.set(brushMatrix);
        stampMatrix.preRotate(this.brush.getAngle() + angle + this.brush.getAngleScatter() * dAngle * 360, this.brushBitmap.get().getWidth() / 2, this.brushBitmap.get().getHeight() / 2);
        if (this.brush.getSizeScatter() != 0) {
            // For example, size 20, size scatter 0.5 and a random value of 0.4 give scale 1.2 and
            // dScale -4; moving by -2 keeps the 24-pixel stamp centred where the 20-pixel one
            // would be.
            float scale = 1f + this.brush.getSizeScatter() * dAngle;
            float dScale = this.brush.getSize() - this.brush.getSize() * scale;
            stampMatrix.preScale(scale, scale);
            stampMatrix.postTranslate(dScale / 2, dScale / 2);
        }
        // Moves the stamp by half the brush size so its centre, not its corner, sits on the stroke
        // point.
        stampMatrix.postTranslate((-brush.getSize()) / 2, (-brush.getSize()) / 2);
        // The opacity varies around the brush opacity and is capped at 1; for example, 0.8 with
        // scatter 0.5 and a random value of 0.6 gives 1.04, capped to 1.
        float opacity = Math.min(1, dAngle * this.brush.getOpacityScatter() * this.brush.getOpacity() + this.brush.getOpacity());
        brushPaint.setAlpha((int) (opacity * 255f));
    }

    /**
     * Makes a new ARGB drawing at the overlay's size when that is loaded, otherwise at the
     * element's size, and for persistent elements with a saved drawing also draws a stored photo
     * for the current orientation.
     */
    private void createDrawingBitmap() {
        this.recycleDrawing();
        int width;
        int height;
        if (this.overlayBitmap != null && this.overlayBitmap.loaded()) {
            width = this.overlayBitmap.get().getWidth();
            height = this.overlayBitmap.get().getHeight();
        } else {
            width = (int) this.getBounds().size.width;
            height = (int) this.getBounds().size.height;
        }
        try {
            this.drawingBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
            // The canvas is created only for a usable bitmap; on failure drawingCanvas stays null,
            // and the stroke methods return early.
            if (this.drawingBitmap != null && !this.drawingBitmap.isRecycled()) this.drawingCanvas = new Canvas(this.drawingBitmap);
            if (hasSavedOverlay()) {
                String drawPath;
                String drawVPath;
                //For Vertical/Horizontal persistence
                drawVPath = LayoutElementValues.getInstance().getLayoutElementValue(this._layoutElementDescription.getID(),
                        "vertical_screenshot_path",
                        "");
                drawPath = LayoutElementValues.getInstance().getLayoutElementValue(this._layoutElementDescription.getID(),
                        "horizontal_screenshot_path",
                        "");

                Bitmap filepathBitmap = null;
                // Portrait uses the vertical photo path and landscape the horizontal one; with an
                // empty path, or any other orientation, no photo is drawn.
                if ((!TextUtils.isEmpty(drawVPath)) && (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
                    // The cache key comes from the path, and a new capture reuses the same path,
                    // so the cached copy is dropped to decode the file again.
                    evictCachedBitmap(drawVPath);
                    filepathBitmap = loadScreenshot(drawVPath, "vertical_screenshot_path");
                } else if ((!TextUtils.isEmpty(drawPath)) && (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
                    evictCachedBitmap(drawPath);
                    filepathBitmap = loadScreenshot(drawPath, "horizontal_screenshot_path");
                }
                if (filepathBitmap != null && !filepathBitmap.isRecycled()) {
                    // The photo is stretched over the whole drawing.
                    this.drawingCanvas.drawBitmap(filepathBitmap, null, new Rect(0, 0, width, height), new Paint());
                }
            }
        } catch (OutOfMemoryError e) {
            // On memory exhaustion the bitmap cache is emptied and the drawing may stay null.
            BitmapCache.getInstance(getContext()).clear();
        } catch (Exception e) {

        }
        // Posted whatever happened above, so waiters on drawLock are released once drawView has
        // been given the current drawing, or null.
        _handler.post(new Runnable() {
            @Override
            public final void run() {
                drawView.setImageBitmap(LEDraw.this.drawingBitmap);
                drawLock.unlock();
            }
        });
    }

    private void recycleDrawing() {
        // The view's drawable is replaced through postAndWait before the drawing bitmap is
        // recycled below.
        SafeHandler.getInstance().postAndWait(new Runnable(){
            @Override
            public void run() {
                drawView.setImageDrawable(new ColorDrawable(android.R.color.transparent));                    
            }
        });
        if (this.drawingBitmap != null) {
            this.drawingBitmap.recycle();
            this.drawingBitmap = null;
            this.drawingCanvas = null;
        }
        // Dropping the array makes the next cachePixels allocate one for the new bitmap size.
        if (this.pixels != null) this.pixels = null;
        if (this.assistBitmap != null) {
            this.assistBitmap.recycle();
            this.assistBitmap = null;
        }
    }

    final boolean hasSavedOverlay() {
        // The persistence check comes first, so savedOverlays, which is only filled for persistent
        // elements, is read only then.
        return this._layoutElementDescription.isPersistent() && this.savedOverlays.get(overlayIndex) != null;
    }

    private void loadSavedOverlay() {
        if (this._layoutElementDescription.isPersistent()) {
            // The callback of this wrapper's load releases persistedLock.
            String savedOverlay = this.savedOverlays.get(overlayIndex);
            if (savedOverlay != null) {
                this.persistedBitmap = new BitmapWrapper(this.getContext(), savedOverlay, this);
                this.persistedBitmap.load();
            }
        }
    }

    /**
     * Saves the drawing on a thread, optionally recycles it, then releases switchLock and loadLock
     * and clears dirty.
     */
    private void saveOverlay(final boolean and_recycle) {
        // Captured now because switchOverlay changes overlayIndex right after this returns, while
        // the save runs later.
        final int saveIndex = overlayIndex;
        this.worker = new Thread(new Runnable(){
            @Override
            public final void run() {
                if (_layoutElementDescription.isPersistent() && drawingBitmap != null) {
                    ReaderPersistence persistence = ReaderPersistence.getInstance();
                    if (persistence != null) {
                        String persistedPath = persistence.saveOverlayImage(_layoutElementDescription.getID(), saveIndex, drawingBitmap);
                        // The returned path is stored so that the next visit to this index loads
                        // the saved drawing.
                        savedOverlays.put(saveIndex, persistedPath);
                    }
                }
                if(and_recycle) recycleDrawing();
                // Released even when nothing was written, so waiting switches and loads continue.
                switchLock.unlock();
                loadLock.unlock();
                dirty=false;
                worker=null;
            }
        });
        this.worker.start();
    }

    /**
     * Needs an overlay with a default image at the current index, as hasDefaultOverlay checks; the
     * load's callback releases defaultOverlayLock.
     */
    private void loadDefaultOverlay() {
        defaultOverlayBitmap = new BitmapWrapper(getContext(),
                this._layoutElementDescription.getOverlay(overlayIndex).getDefaultImage().getAbsoluteFilePath(),
                this);
        defaultOverlayBitmap.load();
    }

    final boolean hasDefaultOverlay() {
        // Overlays are optional: with none, there is no default overlay.
        if (this._layoutElementDescription.getOverlays().isEmpty()) {
            return false;
        }
        FileSource defaultImage = this._layoutElementDescription.getOverlay(overlayIndex).getDefaultImage();
        return defaultImage != null && !TextUtils.isEmpty(defaultImage.getAbsoluteFilePath());
    }

    private void cachePixels(Bitmap bitmap) {
        // An existing array is reused, so it must match the bitmap's size; recycleDrawing clears
        // it before the drawing size can change.
        if (this.pixels == null) this.pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(this.pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    private void setPixels(Bitmap bitmap) {
        bitmap.setPixels(this.pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Starts a stroke at a view point with one stamp of the brush there. False while the drawing
     * or the brush is not ready, so that no stroke follows.
     */
    final boolean onStrokeBegin(Constants.Point viewPoint) {
        // Any missing piece, a drawing, a loaded brush or a successful prepareBrush, ends the
        // stroke before it begins.
        if (this.drawingCanvas == null || this.brushBitmap == null || !this.brushBitmap.loaded() || !prepareBrush()) {
            return false;
        }
        mapToImage(viewPoint);
        // prepareBrush has just reset the matrix to the pure scale, so this places the brush at
        // the stroke start, and drawStroke later interpolates from here.
        this.brushMatrix.postTranslate(imagePoint.x, imagePoint.y);
        drawStroke(this.drawingCanvas, (int) imagePoint.x, (int) imagePoint.y, false);
        invalidateRegion(dirtyRect);
        return true;
    }

    /**
     * Continues the stroke to a view point, stamping the brush along the way.
     */
    final void onStroke(Constants.Point viewPoint) {
        if (this.drawingCanvas == null) {
            return;
        }
        mapToImage(viewPoint);
        // Stamps along the segment from the last stamp to this point; the new point itself is
        // reached only if the distance is a whole number of brush steps.
        drawStroke(this.drawingCanvas, (int) imagePoint.x, (int) imagePoint.y, true);
        invalidateRegion(dirtyRect);
    }

    /**
     * A tap with the brush or the eraser: one stamp.
     */
    final void onStamp(Constants.Point viewPoint) {
        // A tap is a stroke that begins and ends at once, drawn as a single stamp.
        onStrokeBegin(viewPoint);
    }

    /**
     * A tap with the fill tool: fills the zone under the point off the main thread (FloodFillTask).
     */
    final void onFloodFill(Constants.Point viewPoint) {
        if (this.drawingBitmap == null || this.hitMask == null) {
            return;
        }
        mapToImage(viewPoint);
        // Points outside the drawing are dropped, since the hit mask and pixel array hold only
        // in-range positions.
        if (imagePoint.x >= 0 && imagePoint.y >= 0 && imagePoint.x < this.drawingBitmap.getWidth()
                && imagePoint.y < this.drawingBitmap.getHeight()) {
            // The task reads imagePoint and color when it runs, so both are the values current at
            // that moment.
            new FloodFillTask(this).execute();
        }
    }

    /**
     * Scanline fill over a pixel copy of the drawing: each seed grows into a horizontal run of
     * fillable pixels, the run is painted, and one seed per fillable stretch above and below is
     * queued. Fillable means the overlay's alpha there is below the tolerance; the result is
     * written back at the end.
     */
    final void floodFill(Bitmap bitmap, int color, int x, int y) {
        assert this.overlayBitmap != null;
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        cachePixels(bitmap);
        floodQueue.clear();
        floodQueue.enqueue(new Integer[]{x, y});
        while (!floodQueue.isEmpty()) {
            Point current = floodQueue.poll();
            // hand the point back to the queue for reuse
            floodQueue.recycled.offer(current);
            int xc = current.x;
            int yc = current.y;
            int yp1 = yc + 1;
            int ym1 = yc - 1;
            // floodFill current pixel
            if (this.hitMask[xc][yc] && (this.pixels[yc * width + xc] != color)) {
                int xg = xc;
                int xd = xc;

                // extend line segment to the end
                while (xg > 0 && this.hitMask[xg][yc]) {
                    xg--;
                }
                while (xd < width && this.hitMask[xd][yc]) {
                    xd++;
                }
                if (xd < width) xd++;

                // process line segment
                boolean pToFill = true;
                boolean mToFill = true;
                for (int xtf = xg; xtf != xd; xtf++) {
                    this.pixels[yc * width + xtf] = color;
                    if (yp1 < height) {
                        if (this.hitMask[xtf][yp1]) {
                            if (pToFill && this.pixels[yp1 * width + xtf] != color) {
                                floodQueue.enqueue(new Integer[]{xtf, yp1});
                                pToFill = false;
                            }
                        } else {
                            pToFill = true;
                            // A neighbouring pixel that is not fillable is painted as well, so the
                            // colour also covers the edge pixels above and below the run.
                            this.pixels[yp1 * width + xtf] = color;
                        }
                    }
                    if (ym1 >= 0) {
                        if (this.hitMask[xtf][ym1]) {
                            if (mToFill && this.pixels[ym1 * width + xtf] != color) {
                                floodQueue.enqueue(new Integer[]{xtf, ym1});
                                mToFill = false;
                            }
                        } else {
                            mToFill = true;
                            this.pixels[ym1 * width + xtf] = color;
                        }
                    }
                }
            }
        }
        // Writes the filled pixel copy back into the drawing in one call.
        this.setPixels(bitmap);
    }

    /**
     * Stamps the brush at one point, or with fillGap along the segment from the last stamp to (x,
     * y), recording the touched image area in dirtyRect.
     */
    final void drawStroke(final Canvas canvas, final int x, final int y, final boolean fillGap) {
        if (this.brushBitmap.loaded()) {

            // If brush.isAssisted, make a temporary layer.
            if (this.brush.isAssisted() && this.overlayBitmap != null)
                canvas.saveLayer(null, eraserPaint, 12);

            if (fillGap) {
                // Do interpolation and draw on the given canvas
                pointBuffer[0] = 0f;
                pointBuffer[1] = 0f;
                brushMatrix.mapPoints(pointBuffer);
                float dx = (x - pointBuffer[0]);
                float dy = (y - pointBuffer[1]);
                float length = (float) Math.sqrt(dx * dx + dy * dy);
                // Steps of the brush step length along the segment. For example, from (10, 10) to
                // (40, 50) the length is 50; with step 10 that gives dt 0.2 and 5 moves of (6, 8),
                // ending at (40, 50). A zero-length move gives 0 steps and no stamp.
                float dt = this.brush.getStep() / length;
                int numSteps = (int) (length / this.brush.getStep());
                float angle = 0;
                if (this.brush.isAngleTracked()) {
                    // Gives the direction in degrees: 57.29577951308232 is 180 over pi. atan of
                    // |dy/dx| is 0 to 90 and the signs pick the quadrant; for example, dx -3 and
                    // dy 3 give 45, then 180 - 45 = 135.
                    if (dx == 0) {
                        if (dy > 0) angle = 90;
                        else angle = -90;
                    } else {
                        angle = (float) (57.29577951308232 * Math.atan(Math.abs(dy / dx)));
                        if (dx < 0 && dy >= 0) angle = 180 - angle;
                        else if (dx < 0 && dy < 0) angle += 180;
                        else if (dx > 0 && dy < 0) angle = -angle;
                    }
                }
                // The area is padded by twice the brush size on each side to cover scattered,
                // rotated stamps.
                dirtyRect.left = Math.min(pointBuffer[0], x) - this.brush.getSize() * 2;
                dirtyRect.top = Math.min(pointBuffer[1], y) - this.brush.getSize() * 2;
                dirtyRect.right = Math.max(pointBuffer[0], x) + this.brush.getSize() * 2;
                dirtyRect.bottom = Math.max(pointBuffer[1], y) + this.brush.getSize() * 2;
                for (int i = 0; i < numSteps; i++) {
                    // Each step moves brushMatrix itself, so any remainder shorter than one step
                    // carries over to the next call.
                    this.brushMatrix.postTranslate(dx * dt, dy * dt);
                    stampAt(angle);
                    canvas.drawBitmap(this.brushBitmap.get(), this.stampMatrix, this.brushPaint);
                }
            }
            else {
                // A single stamp touches at most the brush size around the point, before scatter.
                dirtyRect.left = x - brush.getSize();
                dirtyRect.top = y - brush.getSize();
                dirtyRect.right = x + brush.getSize();
                dirtyRect.bottom = y + brush.getSize();
                stampAt(0);
                canvas.drawBitmap(brushBitmap.get(), stampMatrix, brushPaint);
            }

            // With an assisted brush, mask the stroke layer with the assist bitmap
            // using DST_IN, then merge the layer back.
            if (this.brush.isAssisted() && this.overlayBitmap != null) {
                canvas.drawBitmap(this.assistBitmap, identityMatrix, this.dstInPaint);
                canvas.restore();
            }
        }
    }

    private static File ensureFile(String path) {
        // Creates the parent directories and an empty file if absent; a failure to create the file
        // is ignored.
        File file = new File(path);
        file.getParentFile().mkdirs();
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
            }
        }
        return file;
    }

    /**
     * Decodes the stored photo at up to 2048 pixels, or clears the stored path when its file no
     * longer exists so later loads skip it.
     */
    private Bitmap loadScreenshot(String drawVPath, String key) {
        Bitmap filepathBitmap = null;
        File file = new File(drawVPath);
        // File exists ?
        if (file.exists()) {
            filepathBitmap = decodeBitmap(drawVPath, true, 2048);
        } else {
            // forget a path whose file is gone
            LayoutElementValues.getInstance().setLayoutElementValue(this._layoutElementDescription.getID(),
                    key,
                    "");
        }
        return filepathBitmap;
    }

    /**
     * Looks the bitmap up in the shared cache by the MD5 of its path, decoding and caching it on a
     * miss. On memory exhaustion the cache is emptied and, if retry is set, one more attempt is
     * made at size 512 with retry off, so there are at most two decodes.
     */
    private Bitmap decodeBitmap(String path, boolean retry, int size) {
        Bitmap bitmap;
        BitmapCache cache = BitmapCache.getInstance(getContext());
        String key = MD5.getHashString(path);
        bitmap = cache.get(key, null);
        if (bitmap==null || bitmap.isRecycled())
            try {
                try {
                    // In crypted mode the file is opened as a stream for the decoder, and the
                    // stream is closed afterwards even if decoding throws.
                    if (InputStreamFactory.getInstance().isZaveCrypted()) {
                        FileInputStream in = null;
                        try {
                            in = new FileInputStream(path);
                            bitmap = BitmapUtils.getOptimizedBitmap(path, in, size);
                        } finally {
                            IOUtils.closeQuietly(in);
                        }
                    } else {
                        bitmap = BitmapUtils.getOptimizedBitmap(path, size);
                    }
                } catch (IOException e) {
                }
                if (bitmap != null) {
                    cache.put(key, bitmap, null);
                }
            } catch(OutOfMemoryError e) {
                cache.clear();
                if (retry) bitmap = decodeBitmap(path, false, 512);
            }
        return bitmap;
    }

    private void evictCachedBitmap(String path) {
        String key = MD5.getHashString(path);
        BitmapCache cache = BitmapCache.getInstance(getContext());
        cache.remove(key);
    }

    @Override
    public final void startPhotoCapture(AveActionPhotoCapture photoCapture) {
        // Only capture-type requests are handled; others are ignored.
        if (photoCapture.getType() == AveActionDescription.ACTION_TYPE_CAPTURE) {
            float photoVRatio = photoCapture.getOrientationRatio(Configuration.ORIENTATION_PORTRAIT);
            float photoHRatio = photoCapture.getOrientationRatio(Configuration.ORIENTATION_LANDSCAPE);
            StorageManager storage = StorageManager.getInstance();
            // One file per orientation under the storage root's LEDraw directory, named by element
            // ID plus ratio, e.g. ID "d1" with ratio 0.75 gives d10.75.jpg.
            String fileVPath = storage.getRootDirectory() + File.separator
                    + "LEDraw" + File.separator
                    + this.getLayoutElementDescription().getID() + photoVRatio + ".jpg";
            String filePath = storage.getRootDirectory() + File.separator
                    + "LEDraw" + File.separator
                    + this.getLayoutElementDescription().getID() + photoHRatio + ".jpg";
            // Empty files are created up front so both paths exist before the camera activity
            // writes to them.
            LEDraw.ensureFile(fileVPath);
            LEDraw.ensureFile(filePath);

            //For Vertical/Horizontal persistence
            LayoutElementValues.getInstance().setLayoutElementValue(this._layoutElementDescription.getID(),
                    "vertical_screenshot_path",
                    fileVPath);

            LayoutElementValues.getInstance().setLayoutElementValue(this._layoutElementDescription.getID(),
                    "horizontal_screenshot_path",
                    filePath);

            // The camera activity receives both ratios and both target paths as extras.
            Intent intent = new Intent(this.getContext(), CameraCaptureActivity.class);
            intent.putExtra("LayoutElementVRatio", photoVRatio);
            intent.putExtra("LayoutElementHRatio", photoHRatio);
            intent.putExtra("VerticalLayoutElementImagePath", fileVPath);
            intent.putExtra("horizontalLayoutElementImagePath", filePath);


            this.getContext().startActivity(intent);
        }
    }
}
