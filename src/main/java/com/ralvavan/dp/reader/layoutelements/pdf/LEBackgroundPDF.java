/*
 * Shows a page background made of three stacked views: a background image, a higher-resolution
 * preview that fades in over it, and the tile-rendered PDF view on top. onPreload decodes the
 * background image through a Task started with run(). The preview is decoded on a shared executor
 * when the status's PREVIEW_STATE turns Loaded or when onStart runs. Both decoders try to reuse an
 * exactly same-sized bitmap from static pools. Bitmaps go back into those pools in onUnload and
 * onDestroy, and release() empties the pools.
 */
package com.ralvavan.dp.reader.layoutelements.pdf;

import common.util.io.stream.XmlDecoder;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.engine.EngineExecutors;
import com.ralvavan.dp.reader.engine.ReaderConfig;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.TileView;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LEBackgroundPDFStatus;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEBackgroundPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.os.SingleThreadExecutor;
import com.ralvavan.utils.os.Task;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

@SuppressLint("NewApi")
public class LEBackgroundPDF extends AbsLEPDF<LEBackgroundPDFDescription> implements PropertyChangeListener {

    /**
     * Static, so preview tasks from every instance are queued on this one executor.
     */
    private static SingleThreadExecutor _previewLoader = new SingleThreadExecutor();
    /**
     * Pool of background bitmaps shared by all instances. onDestroy and cancelled decodes add to
     * it, and the background decoder takes an exactly matching bitmap out of it for inBitmap
     * reuse.
     */
    protected static ConcurrentLinkedQueue<Bitmap> _cache = new ConcurrentLinkedQueue<Bitmap>();
    /**
     * Pool of preview bitmaps shared by all instances. onUnload and cancelled decodes add to it,
     * and the preview decoder takes from it.
     */
    protected static ConcurrentLinkedQueue<Bitmap> _cachePreview = new ConcurrentLinkedQueue<Bitmap>();
    /**
     * One options object per instance, shared by the background decode, cancelBackground and
     * onDestroy, so that their requestCancelDecode calls can stop a decode in progress.
     */
    private final BitmapFactory.Options _bitmapFactoryBackgroundOptions = new BitmapFactory.Options();
    /**
     * Decoded background image; while it is non-null, loadBackground does not decode again, and
     * onDestroy hands it to _cache.
     */
    protected Bitmap _previewBackground;
    /**
     * Non-null from start until postExecute, which keeps loadBackground from starting a second
     * decode.
     */
    private Task<LEBackgroundPDFDescription, Bitmap> _readBackgroundTask;
    private Task<LayoutElementDescription, Object> _dataSourceTask;
    /**
     * Non-null while a preview decode is pending; loadPreview and onUnload test it, and
     * postExecute, onCancelled and onPause reset it.
     */
    private Task<LEBackgroundPDFDescription, Bitmap> _readPreviewTask;
    /**
     * Added after the views the superclass creates, so it draws above them until _pdfView is
     * brought to the front.
     */
    protected ImageView _highResPreviewImageView;
    /**
     * True during the 300 ms fade-in; enableFastRender does not switch views while it is set.
     */
    protected boolean _isHighResPreviewAnimRunning;

    @SuppressLint("NewApi")
    public LEBackgroundPDF(Context context) {
        super(context,new TileView(context));

        // Without this a ViewGroup skips its own onDraw.
        setWillNotDraw(false);
        _useBitmapCache = false;
        // inMutable is needed so a decoded bitmap can later serve as inBitmap; inSampleSize 1
        // keeps full resolution.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            _bitmapFactoryBackgroundOptions.inMutable = true;
            _bitmapFactoryBackgroundOptions.inSampleSize = 1;
        }
        _highResPreviewImageView = new ImageView(context);
        // Scales the image keeping its aspect ratio and aligns it to the top-left.
        _highResPreviewImageView.setScaleType(ImageView.ScaleType.FIT_START);
        FrameLayout.LayoutParams frameLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(_highResPreviewImageView, frameLayout);

        // Keeps the PDF tiles drawn above both image views.
        _pdfView.bringToFront();
    }

    @Override
    public synchronized void onPreload() {
        super.onPreload();
        ((LEBackgroundPDFStatus) _layoutElementDescription.getStatus()).getPreviewState();
        // The background load starts here rather than in onStart, so it is ready before the
        // element is shown.
        loadBackground();
    }

    @Override
    public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription) {
        super.setLayoutElementDescription(layoutElementDescription);
        defaultVisibleRect();
        // onDestroy removes this listener; until then each PREVIEW_STATE change reaches
        // propertyChange.
        _layoutElementDescription.getStatus().addPropertyChangeListener(LEBackgroundPDFStatus.Properties.PREVIEW_STATE.toString(), this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        String propertyName = propertyChangeEvent.getPropertyName();
        // Only a change to Loaded starts a preview decode; any other new value is ignored.
        if (propertyName.equals(LEBackgroundPDFStatus.Properties.PREVIEW_STATE.toString())
                && propertyChangeEvent.getNewValue() == Status.LoadState.Loaded) {
            loadPreview();
        }
    }

    /**
     * Stops both the task and any decode running with the shared options.
     */
    private void cancelBackground() {
        if (_readBackgroundTask != null)
            _readBackgroundTask.cancel();
        _bitmapFactoryBackgroundOptions.requestCancelDecode();
    }

    private void loadBackground(){
        // Decodes only when a path is set, no task is pending and no background bitmap exists yet.
        if (!TextUtils.isEmpty(_layoutElementDescription.getBackgroundImagePath()) && _readBackgroundTask == null) {

            if (_previewBackground == null) {

                if (TextUtils.isEmpty(_layoutElementDescription.getBackgroundImagePath()))
                    return;

                _readBackgroundTask = new Task<LEBackgroundPDFDescription, Bitmap>(_layoutElementDescription) {

                    @Override
                    public void postExecute(Bitmap result) {
                        // postExecute clears the task field and marks the content Loaded, even
                        // when the decode produced null. A cancelled task leaves everything
                        // untouched.
                        if (!isCancelled()) {
                            _previewBackground = result;
                            if (_previewBackground != null)
                                _previewImageView.setImageBitmap(_previewBackground);
                            _readBackgroundTask = null;
                            setLoadContentState(Status.LoadState.Loaded);
                        }
                    }

                    @SuppressLint("NewApi")
                    @Override
                    public Bitmap doInBackground() {
                        Bitmap result = null;
                        InputStream inputStream = null;
                        InputStream inputStreamOnlyBounds = null;
                        boolean bitmapPoll = false;
                        try {
                            if (!isCancelled()) {
                                // If the file is missing, result stays null and postExecute still
                                // marks the content Loaded.
                                File filePath = new File(_layoutElementDescription.getBackgroundImagePath());
                                if (filePath.exists()) {

                                    // First pass reads only the image size
                                    _bitmapFactoryBackgroundOptions.inJustDecodeBounds = true;
                                    inputStreamOnlyBounds = InputStreamFactory.getInstance().createInputStream(filePath);
                                    // With inJustDecodeBounds this returns null and only fills
                                    // outWidth and outHeight, which the pool search below
                                    // compares.
                                    result = BitmapFactory.decodeStream(inputStreamOnlyBounds, null, _bitmapFactoryBackgroundOptions);

                                    // A second stream is opened because the bounds pass has
                                    // already consumed the first.
                                    inputStream = InputStreamFactory.getInstance().createInputStream(filePath);

                                    // Reuse a cached bitmap of the same size for decoding
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !isCancelled()) {
                                        synchronized (_cache) {
                                            for (Iterator<Bitmap> iterator = _cache.iterator(); iterator.hasNext() && !isCancelled(); ) {
                                                Bitmap elem = iterator.next();
                                                // Matches exact dimensions only: a pooled 1024x768
                                                // bitmap is reused only for a 1024x768 image. It is
                                                // removed from the queue so no other decoder can
                                                // reuse it at the same time.
                                                if (elem != null && elem.getWidth() == _bitmapFactoryBackgroundOptions.outWidth && elem.getHeight() == _bitmapFactoryBackgroundOptions.outHeight) {
                                                    _bitmapFactoryBackgroundOptions.inBitmap = elem;
                                                    iterator.remove();
                                                    bitmapPoll = true;
                                                    break;
                                                }
                                            }
                                            // When nothing matched, the oldest pooled bitmap is
                                            // dropped so the pool shrinks instead of growing.
                                            if (_bitmapFactoryBackgroundOptions.inBitmap == null) {
                                                _cache.poll();
                                                bitmapPoll = true;
                                            }
                                        }
                                    }

                                    // Must be reset, or the decode would again return only bounds
                                    // and no bitmap.
                                    _bitmapFactoryBackgroundOptions.inJustDecodeBounds = false;
                                    if (!isCancelled()){
                                        result = BitmapFactory.decodeStream(inputStream,null, _bitmapFactoryBackgroundOptions);
                                    }
                                }
                            }
                        } finally{
                            // Both streams are closed even if a decode throws.
                            XmlDecoder.closeQuietly(inputStreamOnlyBounds);
                            XmlDecoder.closeQuietly(inputStream);
                        }

                        // When the pool step was skipped (older API, cancelled, or missing file),
                        // one pooled bitmap is still discarded.
                        if (!bitmapPoll)
                            _cache.poll();
                        // A cancelled task gives the bitmap it took back to the pool.
                        if (isCancelled() && _bitmapFactoryBackgroundOptions.inBitmap != null) {
                            _cache.add(_bitmapFactoryBackgroundOptions.inBitmap);
                        }

                        return result;
                    }

                    @Override
                    public void onCancelled() {

                    }
                };
                _readBackgroundTask.run();
            }
        }
    }

    private void loadPreview() {
        // Decodes only if the preview path is set, the file exists and no preview task is pending.
        if (!TextUtils.isEmpty(_layoutElementDescription.getPDFPreviewPath())) {

            File file = new File(_layoutElementDescription.getPDFPreviewPath());
            if (file.exists()) {

                if (_readPreviewTask == null) {
                    _readPreviewTask = new Task<LEBackgroundPDFDescription, Bitmap>(_layoutElementDescription) {

                        // Created anew in each run and kept in a field so that cancel() can stop
                        // its decode.
                        BitmapFactory.Options bitmapFactoryOptions;
                        // Scaled copy made only with the debug overlay; it is put in the low-res
                        // view once the fade ends.
                        Bitmap lowResBmp;

                        @Override
                        public void postExecute(Bitmap result) {
                            // On success the high-res view fades from alpha 0 to 1 over 300 ms,
                            // and the low-res view is hidden when the fade ends. Older APIs swap
                            // the views at once.
                            if (!isCancelled()) {
                                _preview = result;
                                if (_preview != null){
                                    _previewImageView.setVisibility(View.VISIBLE);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                                        _highResPreviewImageView.setAlpha(0);
                                        _highResPreviewImageView.setVisibility(View.VISIBLE);
                                        _highResPreviewImageView.setImageBitmap(_preview);
                                        _isHighResPreviewAnimRunning = true;

                                        _highResPreviewImageView.animate().alpha(1).setDuration(300).setListener(new Animator.AnimatorListener() {

                                            @Override
                                            public void onAnimationStart(Animator animation) {
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animator animation) {
                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                _previewImageView.setVisibility(View.GONE);
                                                if (lowResBmp != null) {
                                                    _previewImageView.setImageBitmap(lowResBmp);
                                                }
                                                _isHighResPreviewAnimRunning = false;
                                            }

                                            @Override
                                            public void onAnimationCancel(Animator animation) {
                                            }
                                        });
                                    } else {
                                        _highResPreviewImageView.setVisibility(View.VISIBLE);
                                        _highResPreviewImageView.setImageBitmap(_preview);
                                        _previewImageView.setVisibility(View.GONE);
                                    }
                                } else if (_previewImageView.getVisibility() != View.VISIBLE) {
                                    _previewImageView.setVisibility(View.VISIBLE);
                                }
                            }
                            // Cleared even after a cancel, so a later loadPreview can start a new
                            // task.
                            _readPreviewTask = null;
                        }

                        @Override
                        public void onCancelled() {
                            _readPreviewTask = null;
                            _preview = null;
                        }

                        @SuppressLint("NewApi")
                        @Override
                        public Bitmap doInBackground() {
                            boolean bitmapPoll = false;
                            Bitmap result = null;
                            Bitmap elem = null;

                            FileInputStream fileInputStream = null;
                            ConcurrentLinkedQueue<Bitmap> cacheQueue = _cachePreview;
                            try {
                                if (!isCancelled()) {
                                    bitmapFactoryOptions = new BitmapFactory.Options();
                                    bitmapFactoryOptions.inSampleSize = 1;
                                    bitmapFactoryOptions.inMutable = true;

                                    if (!TextUtils.isEmpty(_layoutElementDescription.getPDFPreviewPath())) {

                                        int wantedWidth = (int) (LEBackgroundPDF.this.getWidth() * _parentScale);
                                        int wantedHeight = (int) (LEBackgroundPDF.this.getHeight() * _parentScale);
                                        // Reuse a cached preview bitmap of the same size for decoding
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                            synchronized (cacheQueue) {
                                                for (Iterator<Bitmap> iterator = cacheQueue.iterator(); iterator
                                                        .hasNext() && !isCancelled(); ) {
                                                    elem = iterator.next();
                                                    // Compares against the preview size stored in the
                                                    // description, not against bounds read from the
                                                    // file.
                                                    if (elem != null && elem.getWidth() == _layoutElementDescription.getPreviewWidth()
                                                            && elem.getHeight() == _layoutElementDescription.getPreviewHeight()) {
                                                        bitmapFactoryOptions.inBitmap = elem;
                                                        iterator.remove();
                                                        bitmapPoll = true;
                                                        break;
                                                    }
                                                }
                                                // Same pool trimming as the background decode: the
                                                // oldest entry is dropped when no size matched.
                                                if (bitmapFactoryOptions.inBitmap == null) {
                                                    cacheQueue.poll();
                                                    bitmapPoll = true;
                                                }
                                            }
                                        }
                                        // Reads the file directly rather than through
                                        // InputStreamFactory; a missing file leaves result null.
                                        if (!isCancelled()) {
                                            fileInputStream = new FileInputStream(_layoutElementDescription.getPDFPreviewPath());
                                            result = BitmapFactory.decodeStream(fileInputStream, null, bitmapFactoryOptions);
                                        }
                                    }

                                }
                            } catch (FileNotFoundException ex) {
                            } catch (Exception e) {
                                if (elem != null) {
                                    new StringBuilder().append(elem.getWidth()).append(" ").append(elem.getHeight())
                                            .append(" ").append(_layoutElementDescription.getPreviewWidth()).append(" ")
                                            .append(_layoutElementDescription.getPreviewHeight());
                                }
                            } finally {
                                XmlDecoder.closeQuietly(fileInputStream);
                            }
                            // Discards one pooled bitmap when the pool step did not run.
                            if (!bitmapPoll) {
                                cacheQueue.poll();
                            }
                            // The options can still be null if the task was cancelled before they
                            // were created.
                            if (isCancelled() && bitmapFactoryOptions != null && bitmapFactoryOptions.inBitmap != null) {
                                cacheQueue.add(bitmapFactoryOptions.inBitmap);
                            }

                            if (ReaderConfig.debugOverlay && result != null) {
                                int width = 780;
                                // Keeps the aspect ratio at a width of 780; for example, 1560x2080
                                // becomes 780x1040.
                                lowResBmp = Bitmap.createScaledBitmap(result, width, (int) ((result.getHeight() / (float) result.getWidth()) * width), true);
                            }
                            return result;
                        }

                        @Override
                        public synchronized void cancel() {
                            if (bitmapFactoryOptions != null) {
                                bitmapFactoryOptions.requestCancelDecode();
                            }
                            super.cancel();
                        }
                    };
                    // Queued on the static executor, so previews decode one task at a time across
                    // all instances.
                    _readPreviewTask.executeOnExecutor(_previewLoader);
                }
            }
        }
    }

    /**
     * Builds a new description from a frame relative to the parent, binds it to the tile view and
     * sets zero-size layout params.
     */
    @Override
    public void initWithoutDescription(Constants.Rect frame, Constants.Size parentSize) {

        _layoutElementDescription = new LEBackgroundPDFDescription();
        _layoutElementDescription.setRelativeFrame(frame, parentSize);

        _pdfView.setDataSource(_layoutElementDescription);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(0, 0, 0);
        layoutParams.setMargins(0, 0, 0, 0);
        setLayoutParams(layoutParams);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The data source is set on the loader executor. initBounds runs in postExecute, after
        // setDataSource has returned. onPause cancels this task.
        _dataSourceTask = new Task<LayoutElementDescription, Object>(null) {

            @Override
            public void postExecute(Object param) {
                initBounds();
            }

            @Override
            public Object doInBackground() {
                if (!isCancelled()) {
                    _pdfView.setDataSource((LEPDFDescription) _layoutElementDescription);
                }
                return null;
            }
        };
        _dataSourceTask.executeOnExecutor(EngineExecutors.getLoaderExecutor());

        // The preview is also requested here, in case PREVIEW_STATE already became Loaded before
        // the listener saw it.
        loadPreview();
    }

    @Override
    public void onUnload() {
        super.onUnload();

        // Runs only when no preview decode is pending. It clears the high-res view, shows the
        // low-res view again and puts the preview bitmap in the pool for reuse.
        if (_readPreviewTask == null) {
            _highResPreviewImageView.setImageBitmap(null);
            _previewImageView.setVisibility(View.VISIBLE);
            if (_preview != null) {
                _cachePreview.add(_preview);
                _preview = null;
            }
        }
    }

    @Override
    public void onParentVisibleRectChange(Constants.Rect visibleRect, Constants.Rect parentBounds) {
        // Adds nothing to the superclass behaviour.
        super.onParentVisibleRectChange(visibleRect, parentBounds);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The background task is not cancelled here; onDestroy cancels it.
        if (_dataSourceTask != null) {
            _dataSourceTask.cancel();
        }
        if (_readPreviewTask != null) {
            _readPreviewTask.cancel();
            // Nulled so the next onStart or status change can start a fresh preview task.
            _readPreviewTask = null;
        }
    }

    @Override
    public void onDestroy() {

        if (_layoutElementDescription != null) {
            // Unregistered first, so a status change during teardown cannot start another preview
            // load.
            _layoutElementDescription.getStatus().removePropertyChangeListener(LEBackgroundPDFStatus.Properties.PREVIEW_STATE.toString(), this);
        }

        if (_readBackgroundTask != null)
            _readBackgroundTask.cancel();
        if (_previewBackground != null) {
            // The background bitmap goes back to the shared pool for another instance to reuse.
            _cache.add(_previewBackground);
        }

        // Stops a background decode that may still be running with the shared options.
        _bitmapFactoryBackgroundOptions.requestCancelDecode();

        _preview = null;

        super.onDestroy();
    }

    @Override
    public void onRestoreLEState() {
    }

    @Override
    public void enableFastRender(boolean enable) {
        super.enableFastRender(enable);

        // Switches views only when a preview is loaded, no fade is running, the high-res view
        // holds an image and the debug overlay is on. Enabling shows the low-res view; disabling
        // shows the high-res one.
        if (_preview != null && !_isHighResPreviewAnimRunning) {
            if (_highResPreviewImageView.getDrawable() != null && ReaderConfig.debugOverlay) {
                if (enable) {
                    _highResPreviewImageView.setVisibility(View.GONE);
                    _previewImageView.setVisibility(View.VISIBLE);
                } else {
                    _highResPreviewImageView.setVisibility(View.VISIBLE);
                    _previewImageView.setVisibility(View.GONE);
                }
            }
        }
    }

    public void highlightText(String text) {
        // Delegates text highlighting to the tile view.
        _pdfView.highlightText(text);
    }

    /**
     * Static: empties both bitmap pools for every instance.
     */
    public static void release() {
        _cache.clear();
        _cachePreview.clear();
    }

}
