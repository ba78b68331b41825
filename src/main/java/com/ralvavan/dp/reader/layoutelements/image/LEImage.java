/*
 * Shows one image inside a layout element, using one of four display modes chosen at construction:
 * Ken Burns motion, pan-zoom, pan without zoom, or a plain ImageView, with a caption strip drawn
 * on top. onPreload chooses a source in order: a captured screenshot for the current orientation,
 * then a thumbnail, the full file or a pan-zoom reel image. It decodes that source through
 * loadBitmap and decodeBitmap, which read and fill the shared BitmapCache, and passes the result
 * to showBitmap. When the cache entry is removed or evicted, pendingReload is set, and onLoad
 * later reloads on a single executor shared by every instance. Visibility changes switch
 * decodeOptions.inSampleSize between 4 and 1. startPhotoCapture stores screenshot paths in
 * LayoutElementValues, and loadScreenshotForOrientation reads them back on preload, load and
 * resume.
 */
package com.ralvavan.dp.reader.layoutelements.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavan.dp.reader.storage.StorageManager;
import com.ralvavan.dp.reader.layoutelements.GestureHandler;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementValues;
import com.ralvavan.dp.reader.layoutelements.cameracapture.CameraCaptureActivity;
import com.ralvavan.dp.reader.layoutelements.cameracapture.CameraCaptureCallback;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.Status.LoadState;
import com.ralvavan.dp.reader.model.actions.AveActionPhotoCapture;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.Debug;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.cache.BitmapCache;
import com.ralvavan.utils.cache.OnEntryRemovedListener;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.ralvavan.utils.crypto.MD5;
import com.ralvavan.utils.os.SingleThreadExecutor;
import com.ralvavan.utils.os.Task;
import com.ralvavan.utils.widgets.KenBurnsImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds exactly one image view, picked by display mode, at child index 0, with the caption strip
 * above it. It implements the camera-capture callback so it can launch a capture, and the
 * cache-removal listener so it can drop its bitmap on eviction.
 */
public class LEImage extends LayoutElement<LEImageDescription> implements CameraCaptureCallback, OnEntryRemovedListener {
    /**
     * Static, so the ImageLoadTask of every LEImage runs on this one executor, and reloads across
     * all instances run one at a time.
     */
    private static SingleThreadExecutor sExecutor;
    /**
     * MD5 of the path most recently decoded, with prefixCacheName prepended when set. decodeBitmap
     * writes it and destroy removes that entry. It is empty until the first decode.
     */
    protected String cacheKey = "";
    /**
     * Set by invalidateCachedBitmap and by eviction in onEntryRemoved. onLoad starts an
     * ImageLoadTask only while this is true, and the task's postExecute clears it.
     */
    protected boolean pendingReload = false;
    /**
     * Shared by every decode of this element. inSampleSize is set to 4 while the element preloads
     * invisible and back to 1 when setVisibility(VISIBLE) is called.
     */
    protected BitmapFactory.Options decodeOptions;
    private int displayMode;
    protected boolean shadowDisplay;
    protected boolean autoStart;
    protected boolean kenBurnsAllowed;
    /**
     * Marks that a bitmap has been requested or shown. setFactorScale uses it to start at most one
     * reload, and destroy clears it so a later zoom-in loads again.
     */
    protected boolean bitmapLoaded;
    /**
     * When true, onPreload does not decode and BitmapDisplayRunnable does not set the bitmap; the
     * image comes only from setFactorScale once the parent scale is above 1.
     */
    protected boolean loadOnlyAfterScale;
    protected boolean colorFiltered;
    protected String imagePath;
    protected String prefixCacheName;
    /**
     * Last bitmap decoded with inSampleSize above 1. setVisibility puts it in the view when the
     * element is hidden.
     */
    protected Bitmap lastBitmap;
    /**
     * When true, onPreload prefers the full file source over the thumbnail; it must be set before
     * onPreload to take effect.
     */
    protected boolean bestQualityKept;
    /**
     * Makes loadScreenshotForOrientation invalidate the cached screenshot only once per capture;
     * startPhotoCapture resets it to false.
     */
    protected boolean screenshotCached;
    TextView captionView;
    /**
     * Used by onEntryRemoved to post its reset when the removal is reported off the main looper.
     */
    private Handler handler;
    private KenBurnsImageView kenBurnsView;
    private PanZoomImageViewEventWell panZoomView;
    private PanNoZoomImageViewEventWell panNoZoomView;
    private ImageView plainImageView;
    private ImageLoadTask loadTask;
    private ImageGestureHandler eventWellListener;

    static {
        sExecutor = new SingleThreadExecutor();
    }

    public LEImage(Context context) {
        this(context, LEImage.DisplayMode.KEN_BURNS);
    }

    /**
     * Only the view for the given displayMode is created; the other three view fields stay null,
     * and their accessors return null. Any value other than 1, 2 or 4 falls through to the plain
     * ImageView.
     */
    public LEImage(Context context, int displayMode) {
        super(context);

        loadTask = null;
        decodeOptions = new BitmapFactory.Options();
        lastBitmap = null;
        handler = SafeHandler.getInstance().createHandler();
        this.displayMode = displayMode;
        this.autoStart = true;
        this.kenBurnsAllowed = true;
        this.bitmapLoaded = false;
        this.loadOnlyAfterScale = false;
        this.colorFiltered = false;
        this.bestQualityKept = false;
        this.eventWellListener = new ImageGestureHandler(this);

        // ViewGroups skip their own onDraw by default; this turns drawing back on for the element.
        setWillNotDraw(false);

        captionView = new TextView(getContext());
        // The caption strip is 25 dp high and anchored to the bottom. setOffsetForCaption rebuilds
        // the same parameters with a bottom margin.
        int height = Pixels.convertDipsToPixels(getContext(), 25);
        FrameLayout.LayoutParams captionLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                height,
                Gravity.BOTTOM);
        captionView.setLayoutParams(captionLayoutParams);
        captionView.setBackgroundColor(Color.argb(150, 50, 50, 50));
        captionView.setPadding(Pixels.convertDipsToPixels(getContext(), 8), 0, Pixels.convertDipsToPixels(getContext(), 8), 0);
        captionView.setGravity(Gravity.CENTER);
        captionView.setTextSize(14);
        captionView.setSingleLine();
        captionView.setEllipsize(TextUtils.TruncateAt.END);
        captionView.setTextColor(Color.WHITE);
        // Stays hidden until onPreload finds caption text to show.
        captionView.setVisibility(View.GONE);

        if (this.displayMode == LEImage.DisplayMode.KEN_BURNS) {
            kenBurnsView = new KenBurnsImageView(getContext());
            kenBurnsView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
            kenBurnsView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Index 0 keeps the image beneath the caption view, which is added last.
            addView(kenBurnsView, 0);
        } else if (this.displayMode == LEImage.DisplayMode.PAN_ZOOM) {
            panZoomView = new PanZoomImageViewEventWell(getContext());
            panZoomView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
            panZoomView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            addView(panZoomView, 0);
        } else if (this.displayMode == LEImage.DisplayMode.PAN_NO_ZOOM) {
            this.initPanNoZoomView();
        } else {
            plainImageView = new ImageView(getContext());
            plainImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
            plainImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            addView(plainImageView, 0);
        }

        addView(captionView);
    }

    /**
     * Also called from BitmapDisplayRunnable, which replaces the pan-no-zoom view with a fresh one
     * before each new bitmap. Index 0 keeps it under the caption.
     */
    protected final void initPanNoZoomView() {
        panNoZoomView = new PanNoZoomImageViewEventWell(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        panNoZoomView.setLayoutParams(params);
        panNoZoomView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(panNoZoomView, 0);
    }

    @Override
    public void onPreload() {
        LEImageDescription.KenBurnsDescription kbd = _layoutElementDescription.getKenBurnsDescription();

        if (displayMode == DisplayMode.KEN_BURNS && kbd != null && kenBurnsAllowed) {
            if (_layoutElementDescription.getRelativeContentRect() != null) {
                kenBurnsView.setRelativeContentRect(_layoutElementDescription.getRelativeContentRect());
            }

            kenBurnsView.setCurve(kbd.getKenBurnsCurve());
            kenBurnsView.setFitMode(kbd.getKenBurnsMode());
            kenBurnsView.setDelay(kbd.getKenBurnsDelay());
            kenBurnsView.setDuration(kbd.getKenBurnsDuration());
        }

        // An invisible element asks for one pixel in four along each side, so a 2000x1600 source
        // decodes as 500x400 wherever these options are honoured.
        int visibility = getDPVisibility() ? VISIBLE : INVISIBLE;
        if (visibility != VISIBLE) {
            // not visible yet: reduce image resolution
            decodeOptions.inSampleSize = 4;
        }

        // The caption shows only when captions are enabled and the text is non-empty, so
        // getCaption must not return null in that case. Otherwise the text is cleared and the
        // strip hidden.
        SafeHandler.getInstance().postAndWait(new Runnable() {

            @Override
            public final void run() {
                if (_layoutElementDescription.isShowedCaption() && !_layoutElementDescription.getCaption().contentEquals("")) {
                    captionView.setText(_layoutElementDescription.getCaption());
                    captionView.setVisibility(View.VISIBLE);
                } else {
                    captionView.setText("");
                    captionView.setVisibility(View.GONE);
                }
            }
        });

        // Reset before the screenshot lookup. showScreenshot sets it to the screenshot path when
        // one is shown, and setVisibility and both reload tasks decode from this field later.
        imagePath = "";
        // True only when a screenshot bitmap was shown; in that case both branches below are
        // skipped and the screenshot stays.
        boolean screenShot = loadScreenshotForOrientation();

        // Transparent in layout: clear the image
        if (_layoutElementDescription.isTransparentInLayout() && !this.bestQualityKept && displayMode != DisplayMode.PAN_NO_ZOOM && !screenShot) {
            setBackgroundColor(Color.TRANSPARENT);
            getImageView().setImageBitmap(null);
        } else if (!screenShot) {
            FileSource fileSource = null;

            //If not best quality kept, load thumb first
            if (!bestQualityKept) {

                // Without best quality the thumbnail comes first. With no thumbnail, a pan-zoom
                // element builds a reel image path directly and any other element uses the main
                // file source. Failing both, getFilePath is used when that file exists.
                fileSource = _layoutElementDescription.getThumbSource();

                if (fileSource == null) {

                    if (_layoutElementDescription.isPanZoom()) {
                        imagePath = _layoutElementDescription.getFileSource().getAbsoluteFilePath();
                        imagePath += new File(imagePath).getName() + "." + _layoutElementDescription.getPZReelImageFormat();
                    } else {
                        fileSource = _layoutElementDescription.getFileSource();
                    }

                    if (fileSource == null && _layoutElementDescription.getFileName() != null) {
                        // The on-disk fallback is wrapped as a File-type source so the path read
                        // further down comes out the same way.
                        File f = new File(_layoutElementDescription.getFilePath());
                        if (f.exists()) {
                            fileSource = new FileSource();
                            fileSource.setRelativePath(f.getName());
                            fileSource.setAbsoluteFilePath(f.getParent() + File.separator + f.getName());
                            fileSource.setType(Constants.FileSourceType.File);
                        }
                    }
                }
            } else {

                // With best quality the main file source is used. For pan-zoom, a directory at
                // that path is searched for getFileName inside it, and the thumbnail is used when
                // that is not a regular file.
                fileSource = _layoutElementDescription.getFileSource();
                if (fileSource != null) {
                	File file = new File(fileSource.getAbsoluteFilePath());
                	if(_layoutElementDescription.isPanZoom()){
	                	if(file.exists() && !file.isFile()){
	                		
	                		fileSource = new FileSource();
	                		fileSource.setAbsoluteFilePath(_layoutElementDescription.getFileSource().getAbsoluteFilePath() + File.separator + _layoutElementDescription.getFileName() );	
	                		
	                		File file2 = new File(fileSource.getAbsoluteFilePath());
	                		if(!file2.exists() || !file2.isFile()){
	                			fileSource = _layoutElementDescription.getThumbSource();
	                		}
	                	}
                	}
                } else {
                    // With no main source, the thumbnail is the last resort.
                    fileSource = _layoutElementDescription.getThumbSource();
                }
            }

            // A path already built for pan-zoom takes precedence over any file source.
            if (imagePath.equals("")) {
                if (fileSource != null) {
                    imagePath = fileSource.getAbsoluteFilePath();
                }
            }

            // Skipped under loadOnlyAfterScale; setFactorScale loads the image later.
            if (!TextUtils.isEmpty(imagePath) && !loadOnlyAfterScale) {
                if (displayMode == DisplayMode.KEN_BURNS) {
                    // Set before decoding in Ken Burns mode, so the flag is true even if the
                    // decode fails.
                    this.bitmapLoaded = true;
                }

                try {
                    Bitmap bitmap = loadBitmap(imagePath);
                    // A null or recycled result is not shown, and a decode exception leaves the
                    // current image in place.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        showBitmap(bitmap);
                    }
                } catch (Exception e) {

                }
            }
        }

    }

    @Override
    public void setFactorScale(double factorScale) {
        super.setFactorScale(factorScale);

        if (loadOnlyAfterScale) {
            if (_parentScale > 1 && !bitmapLoaded) {
                bitmapLoaded = true;
                new BitmapReloadTask().execute();
            } else if (_parentScale <= 1) {
                destroy();
            }
        }

    }

    /**
     * Returns the view field for the current mode. Any unknown mode maps to plainImageView, which
     * matches the constructor's fallback.
     */
    protected ImageView getImageView() {
        return displayMode == DisplayMode.KEN_BURNS ? kenBurnsView : (displayMode == DisplayMode.PAN_ZOOM ? panZoomView : (displayMode == DisplayMode.PAN_NO_ZOOM ? panNoZoomView : plainImageView));
    }

    private boolean hasKenBurnsView() {
        return kenBurnsView != null && displayMode == DisplayMode.KEN_BURNS;
    }

    @Override
    public void onParentVisibleRectChange(Constants.Rect visibleRect, Constants.Rect parentBounds) {

    }

    @Override
    public void onLoad() {
        if (pendingReload && loadTask == null) {
            setLoadContentState(LoadState.Loading);

            loadTask = new ImageLoadTask(imagePath);
            loadTask.executeOnExecutor(sExecutor);
        }

        loadScreenshotForOrientation();
    }

    @Override
    public void onStart() {
        if (hasKenBurnsView()) {
            kenBurnsView.setAutoStart(autoStart);
            if (this.autoStart && kenBurnsView.isKenBurnsReady()) {
                kenBurnsView.startDelayedAnimation();
            }
        }
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        loadScreenshotForOrientation();
    }

    @Override
    public void onPause() {
        if (hasKenBurnsView() && kenBurnsView.isAnimationRunning()) {
            kenBurnsView.stopAnimationWithCurrent();
        }

        if (loadTask != null) {
            loadTask.cancel();
        }
    }

    @Override
    public void onUnload() {
        if (hasKenBurnsView()) {
            kenBurnsView.reinit();
        }

        if (displayMode == DisplayMode.PAN_ZOOM) {
            panZoomView.resetPanZoom();
        }
    }

    @Override
    public void destroy() {
        bitmapLoaded = false;

        BitmapCache cache = BitmapCache.getInstance(getContext());
        if (cache.isNearLimit()) {
            cache.remove(cacheKey);
        }
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Read by onPreload, so it must be set before preload to change the choice of source.
     */
    public void setBestQualityKept(boolean bestQualityKept) {
        this.bestQualityKept = bestQualityKept;
    }

    @Override
    public GestureHandler<?> getEventWellListener() {
        return eventWellListener;
    }

    @Override
    public void startFullscreen() {
        openFullScreen();
    }

    public PanZoomImageViewEventWell getPanZoomImageViewEventWell() {
        return panZoomView;
    }

    public PanNoZoomImageViewEventWell getPanCannotZoomImageViewEventWell() {
        return panNoZoomView;
    }

    public KenBurnsImageView getKenBurnsImageView() {
        return kenBurnsView;
    }

    /**
     * Must be set before onPreload, which checks it before decoding.
     */
    public void setLoadOnlyAfterScale(boolean b) {
        this.loadOnlyAfterScale = b;
    }

    public final void applyColorFilter() {
        // Tints the drawable of the Ken Burns or pan-zoom view, not the view itself. colorFiltered
        // is set even when neither view has a drawable, so repeat calls do nothing until
        // clearColorFilter runs.
        if (!colorFiltered) {
            if (kenBurnsView != null && kenBurnsView.getDrawable() != null) {
                kenBurnsView.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
            } else if (panZoomView != null && panZoomView.getDrawable() != null) {
                panZoomView.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
            }
            colorFiltered = true;
            invalidate();
        }
    }

    public final void clearColorFilter() {
        // Undoes applyColorFilter on the same drawable; nothing happens unless applyColorFilter
        // ran first.
        if (colorFiltered) {
            if (kenBurnsView != null && kenBurnsView.getDrawable() != null) {
                kenBurnsView.getDrawable().setColorFilter(null);
            } else if (panZoomView != null && panZoomView.getDrawable() != null) {
                panZoomView.getDrawable().setColorFilter(null);
            }
            colorFiltered = false;
            invalidate();
        }
    }

    public void setIsShadowDisplay(boolean shadowDisplay) {
        this.shadowDisplay = shadowDisplay;
    }

    public String getPrefixCacheName() {
        return prefixCacheName;
    }

    public void setPrefixCacheName(String prefixCacheName) {
        this.prefixCacheName = prefixCacheName;
    }

    /**
     * Sets the view directly, with no cache use, no Ken Burns setup and no load-state change.
     */
    public void setImageBitmap(Bitmap b) {
        getImageView().setImageBitmap(b);
    }

    /**
     * Run through showBitmap. It sets the bitmap, marks the state Loaded, then sets up Ken Burns
     * motion, trying absolute start and end frames first, then relative frames, then an amplitude
     * above 0 when Ken Burns is allowed. The bitmap reference is dropped at the end.
     */
    final class BitmapDisplayRunnable implements Runnable {
        Bitmap bitmap;

        BitmapDisplayRunnable(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public final void run() {

            // Pan-no-zoom gets a fresh view for every bitmap, added back at index 0 under the
            // caption.
            if (displayMode == LEImage.DisplayMode.PAN_NO_ZOOM) {
                removeView(panNoZoomView);
                initPanNoZoomView();
            }

            // Skipped under loadOnlyAfterScale; there, only BitmapReloadTask sets the bitmap, and
            // only in PLAIN mode.
            if (!loadOnlyAfterScale) {
                bitmapLoaded = true;
                try {
                    getImageView().setImageBitmap(bitmap);
                    setLoadContentState(LoadState.Loaded);
                } catch (Exception e) {

                }
            }

            if (displayMode == DisplayMode.KEN_BURNS) {
                LEImageDescription.KenBurnsDescription kbd = _layoutElementDescription.getKenBurnsDescription();
                if (kbd != null) {
                    if (kbd.getKenBurnsStartFrame() != null && kbd.getKenBurnsEndFrame() != null) {
                        kenBurnsView.initWithStartEndFrames(kbd.getKenBurnsStartFrame(), kbd.getKenBurnsEndFrame());
                    } else if (kbd.getKenBurnsRelStartFrame() != null && kbd.getKenBurnsRelEndFrame() != null) {
                        kenBurnsView.initWithStartEndRelativeFrames(kbd.getKenBurnsRelStartFrame(), kbd.getKenBurnsRelEndFrame(), true);
                    } else if (kbd.getKenBurnsAmplitude() > 0 && kenBurnsAllowed) {
                        kenBurnsView.initWithAmplitude(kbd.getKenBurnsAmplitude());
                    }
                }
            }

            bitmap = null;
        }
    }

    /**
     * Every display path except ImageLoadTask and BitmapReloadTask goes through this runnable, so
     * the Ken Burns setup runs each time.
     */
    public final void showBitmap(Bitmap bitmap) {
        BitmapDisplayRunnable runnable = new BitmapDisplayRunnable(bitmap);
        SafeHandler.getInstance().postAndWait(runnable);
    }

    /**
     * Builds the same key as decodeBitmap, prefix plus path then MD5, so the next loadBitmap of
     * that path decodes from disk. The local cacheKey shadows the field, so the key destroy uses
     * is left unchanged. pendingReload makes onLoad reload.
     */
    private void invalidateCachedBitmap(String filepath) {
        String key = filepath;
        if (prefixCacheName != null) {
            key = prefixCacheName + key;
        }

        String cacheKey = MD5.getHashString(key);
        BitmapCache cache = BitmapCache.getInstance(getContext());

        cache.remove(cacheKey);
        pendingReload = true;
    }

    /**
     * Button look: the image darkens while pressed.
     */
    public final void pressButton() {
        getImageView().setColorFilter(0x66000000, android.graphics.PorterDuff.Mode.SRC_ATOP);
    }

    public final void releaseButton() {
        getImageView().clearColorFilter();
    }

    /**
     * Notifies every LEImageFullScreenListener first, then builds the path handed to
     * LEImageFullScreenActivity. For pan-zoom, a regular file at the path is shown directly.
     * Otherwise getFileName inside it is used if present, or else the reel image named after the
     * folder; both of these cases keep usingTiles true.
     */
    public final void openFullScreen() {
        DispatchListenersManager.getInstance().perform(new DispatchEvent(LEImageFullScreenListener.class) {
            @Override
            public final void dispatch(Object listener) {
                ((LEImageFullScreenListener)listener).onFullScreenRequested(LEImage.this);
            }
        });

        String imagePath = _layoutElementDescription.getFileSource().getAbsoluteFilePath();
        String filename = _layoutElementDescription.getFileName();

        boolean panZoom = _layoutElementDescription.isPanZoom();
        boolean useTiles = false;

        if (panZoom) {

            useTiles = true;

            File imagePathFile = new File(imagePath);
            if (imagePathFile.exists() && imagePathFile.isFile()) {
                useTiles = false;
            } else {
                // Avoids a doubled slash: for "/a/img" and "x.jpg" the result is "/a/img/x.jpg",
                // and for "/a/img/" it is the same.
                String sep = "/";
                if (imagePath.endsWith("/")) {
                    sep = "";
                }
                String fullpath = imagePath + sep + filename;
                File f = new File(fullpath);
                if (f.exists()) {
                    imagePath = fullpath;
                } else {
                    // For example, "/a/img" with format "jpg" gives "/a/img/img.jpg". With a
                    // trailing slash, split drops the trailing empty entry, so the result is the
                    // same.
                    String tmp[] = imagePath.split("/");
                    String filenameTiled = tmp[tmp.length - 1];
                    imagePath += sep + filenameTiled + "." + _layoutElementDescription.getPZReelImageFormat();
                }

            }
        }

        Rect pzSizeToApply = _layoutElementDescription.getPZSizeToApply();

        Intent intent = new Intent(getContext(), LEImageFullScreenActivity.class);
        intent.putExtra("ImagePath", imagePath);
        intent.putExtra("ImageCaption", _layoutElementDescription.getFullScreenCaption());
        intent.putExtra("bckColor", _layoutElementDescription.getCellBackgroundColor());
        intent.putExtra("usingTiles", useTiles);
        intent.putExtra("panZoom", panZoom);
        int tileSize = _layoutElementDescription.getPZTileWidth();
        intent.putExtra("tileSize", tileSize);
        String format = _layoutElementDescription.getPZReelImageFormat();
        intent.putExtra("imageFormat", format);

        //Real size of the image (a pan-zoom image only)
        if (pzSizeToApply != null) {
            intent.putExtra("imgRealWidth", pzSizeToApply.width());
            intent.putExtra("imgRealH", pzSizeToApply.height());
        }

        getContext().startActivity(intent);
        // The fade-in transition needs an Activity; from any other context the default transition
        // stays.
        if (getContext() instanceof Activity) {
            Activity activityContext = (Activity) getContext();
            activityContext.overridePendingTransition(android.R.anim.fade_in, 0);
        }
    }

    /**
     * Rebuilds the 25 dp caption parameters. -1 means no bottom margin, and any other value,
     * including 0, becomes the margin in pixels.
     */
    public void setOffsetForCaption(int bottomOffset) {
        int height = Pixels.convertDipsToPixels(getContext(), 25);
        FrameLayout.LayoutParams captionLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                height,
                Gravity.BOTTOM);
        if (bottomOffset != -1) {
            captionLayoutParams.bottomMargin = bottomOffset;
        }
        captionView.setLayoutParams(captionLayoutParams);
    }

    /**
     * Reload run on the shared executor. It decodes the current imagePath field, not the id passed
     * in, and returns null once cancelled. postExecute sets whatever result it gets, null
     * included, then clears pendingReload and loadTask.
     */
    private final class ImageLoadTask extends Task {

        public ImageLoadTask(String id) {
            super(id);
        }

        @Override
        public Object doInBackground() {
            return !isCancelled() ? loadBitmap(imagePath) : null;
        }

        @Override
        public void postExecute(Object result) {
            Bitmap bitmap = (Bitmap) result;
            boolean b = Debug.LOGENABLED;
            getImageView().setImageBitmap(bitmap);
            setLoadContentState(LoadState.Loaded);

            pendingReload = false;
            loadTask = null;
        }
    }

    @Override
    public final void startPhotoCapture(AveActionPhotoCapture action) {
        int actionType = action.getType();

        if (actionType == 832) {

            float verticalRatio = action.getOrientationRatio(Configuration.ORIENTATION_PORTRAIT);
            float horizontalRatio = action.getOrientationRatio(Configuration.ORIENTATION_LANDSCAPE);

            getContext();
            StorageManager storageManager = StorageManager.getInstance();

            String verticalScreenshotName = storageManager.getRootDirectory() + File.separator + "LEDraw" + File.separator + getLayoutElementDescription().getID() + verticalRatio + ".jpg";
            String horizontalScreenshotName = storageManager.getRootDirectory() + File.separator + "LEDraw" + File.separator + getLayoutElementDescription().getID() + horizontalRatio + ".jpg";

            createFileIfMissing(verticalScreenshotName);
            createFileIfMissing(horizontalScreenshotName);

            getContext();
            LayoutElementValues.getInstance().setLayoutElementValue(_layoutElementDescription.getID(),
                    "vertical_screenshot_path", verticalScreenshotName);
            getContext();
            LayoutElementValues.getInstance().setLayoutElementValue(_layoutElementDescription.getID(),
                    "horizontal_screenshot_path", horizontalScreenshotName);

            Intent intent = new Intent(getContext(), CameraCaptureActivity.class);
            intent.putExtra("LayoutElementVRatio", verticalRatio);
            intent.putExtra("LayoutElementHRatio", horizontalRatio);
            intent.putExtra("VerticalLayoutElementImagePath", verticalScreenshotName);
            intent.putExtra("horizontalLayoutElementImagePath", horizontalScreenshotName);
            getContext().startActivity(intent);

            // Cleared so the next screenshot lookup drops the cached copy of the old file at the
            // same path.
            screenshotCached = false;
        }

    }

    /**
     * Uses only the path for the current orientation and ignores a stored path for the other one;
     * any other orientation value shows nothing. Returns whether a screenshot bitmap was shown.
     */
    private boolean loadScreenshotForOrientation() {
        getContext();
        String vertical = LayoutElementValues.getInstance().getLayoutElementValue(_layoutElementDescription.getID(),
                "vertical_screenshot_path", "");
        getContext();
        String horizontal = LayoutElementValues.getInstance().getLayoutElementValue(_layoutElementDescription.getID(),
                "horizontal_screenshot_path", "");
        boolean shown = false;

        if (!TextUtils.isEmpty(vertical) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (!screenshotCached) {
                // Drop the stale cached bitmap
                invalidateCachedBitmap(vertical);
                screenshotCached = true;
            }
            shown = showScreenshot(vertical, "vertical_screenshot_path");
        } else if (!TextUtils.isEmpty(horizontal) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!screenshotCached) {
                invalidateCachedBitmap(horizontal);
                screenshotCached = true;
            }
            shown = showScreenshot(horizontal, "horizontal_screenshot_path");
        }

        return shown;
    }

    /**
     * A stored path whose file no longer exists is cleared in LayoutElementValues so it is not
     * looked up again. A decoded bitmap becomes the imagePath source and is shown; layout and
     * redraw are requested in every case.
     */
    private boolean showScreenshot(String screenshotPath, final String id) {
        boolean hasScreenshot = false;
        Bitmap screenshot = null;

        final File f = new File(screenshotPath);
        if (f.exists()) {
            screenshot = loadBitmap(screenshotPath);
        } else {
            getContext();
            LayoutElementValues.getInstance().setLayoutElementValue(_layoutElementDescription.getID(),
                    id, "");
        }

        if (screenshot != null && !screenshot.isRecycled()) {
            imagePath = screenshotPath;
            showBitmap(screenshot);
            hasScreenshot = true;
        }
        requestLayout();
        invalidate();

        return hasScreenshot;
    }

    /**
     * Creates the parent folders, then an empty file if none exists. A failed creation is ignored
     * and the File is returned anyway.
     */
    private static File createFileIfMissing(final String filePath) {
        File file = new File(filePath);
        file.getParentFile().mkdirs();

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
            }
        }

        return file;
    }

    @Override
    public void onEntryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        if (evicted && (!isInCurrentPage() || getWindowVisibility() != VISIBLE)) {
            Runnable r = new Runnable() {
                @Override
                public final void run() {
                    pendingReload = true;
                    getImageView().setImageBitmap(null);
                    setLoadContentState(LoadState.None);
                }
            };

            // On the main thread the reset runs at once; from any other thread it is posted to
            // handler.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                r.run();
            } else {
                handler.post(r);
            }

            boolean b = Debug.LOGENABLED;
        }
    }

    /**
     * Integer modes passed to the constructor. Any other value gets the same plain ImageView as
     * PLAIN.
     */
    public static final class DisplayMode {
        public static final int KEN_BURNS = 1;
        public static final int PAN_ZOOM = 2;
        public static final int PLAIN = 3;
        public static final int PAN_NO_ZOOM = 4;
        private static final int[] modeValues = {KEN_BURNS, PAN_ZOOM, PLAIN, PAN_NO_ZOOM};

        protected DisplayMode() {
        }
    }

    /**
     * Counts only bitmap-backed drawables; null or any other drawable counts as 0 bytes.
     */
    private static long getBitmapMemorySize(final Drawable dr) {
        long value = 0;

        if (dr != null && dr instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) dr).getBitmap();
            value = BitmapUtils.getAllocationByteCount(b);
        }

        return value;
    }

    @Override
    protected long onComputeMemorySize() {
        long value = 0;
        value += plainImageView != null ? getBitmapMemorySize(plainImageView.getDrawable()) : 0;
        value += kenBurnsView != null ? getBitmapMemorySize(kenBurnsView.getDrawable()) : 0;

        return value;
    }

    /**
     * Started by setFactorScale, it decodes imagePath on AsyncTask's default executor. The result
     * is applied only if bitmapLoaded is still true, so a destroy in between discards it. Only the
     * PLAIN view receives the bitmap; other modes just get the Loaded state.
     */
    private final class BitmapReloadTask extends AsyncTask {
        private BitmapReloadTask() {
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            return loadBitmap(imagePath);
        }

        @Override
        protected final void onPostExecute(Object result) {
            Bitmap bitmap = (Bitmap) result;
            super.onPostExecute(bitmap);
            if (bitmapLoaded) {
                if (displayMode == DisplayMode.PLAIN) {
                    plainImageView.setImageBitmap(bitmap);
                }
                LEImage.this.setLoadContentState(LoadState.Loaded);
            }
        }
    }

    /**
     * fileSource must be non-null. An empty path shows null, which clears the image through the
     * same runnable; otherwise the file is decoded on the calling thread.
     */
    public void setBitmapFromFileSource(FileSource fileSource) {
        if (TextUtils.isEmpty(fileSource.getAbsoluteFilePath())) {
            showBitmap((Bitmap) null);
        } else {
            showBitmap(loadBitmap(fileSource.getAbsoluteFilePath()));
        }
    }

    /**
     * Every decode goes through here with requested size 2048 and the shared decodeOptions, so the
     * current inSampleSize applies too.
     */
    protected final Bitmap loadBitmap(String filename) {
        return decodeBitmap(filename, true, 2048, decodeOptions);
    }

    /**
     * Decodes through the shared BitmapCache key space: the key is the file path, prefixed by
     * prefixCacheName when set, kept in cacheKey for destroy; a bitmap found there is returned
     * without a decode, and a decoded one is kept there. On OutOfMemoryError the whole cache is
     * cleared and one retry runs at 512 instead of 2048; the retry passes false so it can never
     * recurse again. IOException yields null with no retry.
     */
    private Bitmap decodeBitmap(String filename, boolean retryWithLowerRes, int requestedSize, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        BitmapCache cache = BitmapCache.getInstance(getContext());

        String key = filename;
        if (prefixCacheName != null) {
            key = prefixCacheName + key;
        }

        cacheKey = MD5.getHashString(key);
        // A cache hit returns here, before lastBitmap is updated.
        bitmap = cache.get(cacheKey, null);
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }

        try {
            InputStream is = null;
            // When isZaveCrypted is true, background enrichments read through the factory's stream
            // and other files through a plain FileInputStream. The stream is closed in finally
            // whether or not decoding throws.
            if (InputStreamFactory.getInstance().isZaveCrypted()) {
                try {
                    //Load a bitmap thanks to a bitmap factory
                    if (_layoutElementDescription.isBackgroundEnrichment()) {
                        is = InputStreamFactory.getInstance().createInputStream(filename);
                    } else {
                        is = new FileInputStream(filename);
                    }
                    bitmap = BitmapUtils.getOptimizedBitmap(filename, is, requestedSize, options);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                }
            } else if (shadowDisplay) {
                // With shadow display, the decoded bitmap is wrapped in a shadow using Rect(10,
                // 10, 10, 10), so the cached copy already includes it. This applies only on this
                // branch, not on the isZaveCrypted one.
                bitmap = BitmapUtils.getOptimizedBitmap(filename, requestedSize, options);
                bitmap = BitmapUtils.addAllAroundShadow(bitmap, new Rect(10, 10, 10, 10), 0xFF000000);
            } else {
                bitmap = BitmapUtils.getOptimizedBitmap(filename, requestedSize, options);
            }
            // Only non-null results are cached, so a failed decode goes back to disk next time.
            if (bitmap != null) {
                cache.put(cacheKey, bitmap, null);
            }
        } catch (IOException e) {
            bitmap = null;
        } catch (OutOfMemoryError e) {
            bitmap = null;
            cache.clear();
            if (retryWithLowerRes) {
                bitmap = decodeBitmap(filename, false, 512, options);
            }
        }

        // Only reduced-resolution decodes are kept for the hidden state; at inSampleSize 1,
        // lastBitmap keeps its older value.
        if (options.inSampleSize > 1) {
            lastBitmap = bitmap;
        }
        return bitmap;
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == VISIBLE) {
            decodeOptions.inSampleSize = 1;
        }
        if (visibility == VISIBLE && getVisibility() != VISIBLE) {
            if (!TextUtils.isEmpty(imagePath)) {
                new AsyncTask() {
                    @Override
                    protected final Object doInBackground(Object[] params) {
                        return loadImageBitmap();
                    }

                    @Override
                    protected final void onPostExecute(Object result) {
                        Bitmap bitmap = (Bitmap) result;
                        if (bitmap != null && !bitmap.isRecycled()) {
                            showBitmap(bitmap);
                        }
                    }

                    private Bitmap loadImageBitmap() {
                        Bitmap bitmap = null;
                        try {
                            bitmap = loadBitmap(imagePath);
                        } catch (Exception e) {

                        }

                        return bitmap;
                    }
                }.execute();
            }
        } else if (visibility != VISIBLE && getVisibility() == VISIBLE) {

            if (getImageView() != null) {
                removeView(getImageView());

                if (getImageView().getDrawable() != null) {
                    ((BitmapDrawable) getImageView().getDrawable()).getBitmap();
                    getImageView().setImageBitmap(null);
                    System.gc();
                }
                getImageView().setImageBitmap(lastBitmap);

                addView(getImageView(), 0);
            }
        }

        // The superclass call comes last so the getVisibility checks above still see the previous
        // state.
        super.setVisibility(visibility);
    }
}
