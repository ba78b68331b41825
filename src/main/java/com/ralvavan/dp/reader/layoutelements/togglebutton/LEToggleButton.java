/*
 * Shows a toggle button as an image, using the selected image or the default one. An optional
 * overlay bitmap is tinted with a colour that can change through a colour channel. Toggles that
 * share a channel act as a radio group through a static registry: selecting one shows the default
 * image on the previous holder. Image wrappers are created in onPreload and loaded in onLoad.
 * onValidBitmap then sets the initial state and reports Loading until every wrapper has loaded. An
 * optional HighlightView over the image fades out after a set time. LEToggleButtonGestureListener
 * drives setSelectedState and the pressed grey filter.
 */
package com.ralvavan.dp.reader.layoutelements.togglebutton;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.Shape;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.engine.ColorChannelListener;
import com.ralvavan.dp.reader.layoutelements.GestureHandler;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.HighlightStyle;
import com.ralvavan.dp.reader.model.LinkHighlighter;
import com.ralvavan.dp.reader.model.Status.LoadState;
import com.ralvavan.dp.reader.model.layoutelements.LEToggleButtonDescription;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.media.BitmapWrapper;

import java.util.Hashtable;

/**
 * BitmapWrapperListener supplies the load callbacks for the three images, and ColorChannelListener
 * supplies colour changes for the overlay tint.
 */
public class LEToggleButton extends LayoutElement<LEToggleButtonDescription> implements
        ColorChannelListener, BitmapWrapper.BitmapWrapperListener {

  // ------------
  // Variables
  // ------------

  private LEToggleButtonGestureListener gestureListener = new LEToggleButtonGestureListener(this);

  /*
   * Default Toggle Image
   */
  private BitmapWrapper defaultImage;

  /*
   * Selected Toggle Image
   */
  private BitmapWrapper selectedImage = null;

  /*
   * Color overlay image
   */
  private BitmapWrapper overlayImage = null;

  /**
   * <p>
   * Keeps a record of one toggle button by channel
   */
  private static Hashtable<Integer, LEToggleButton> channelRegistry = new Hashtable<Integer, LEToggleButton>();

  /*
   * Image Color Overlay
   */
  private Paint overlayPaint;

  // Constructors
  public LEToggleButton(Context context) {
    // The overlay paint is anti-aliased and receives its colour filter, blend mode and alpha in
    // onPreload.
    super(context);
    this.overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // imageView
    imageView = new ImageView(getContext());
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
    imageView.setLayoutParams(layoutParams);
    // FIT_CENTER keeps the image's aspect ratio inside the element bounds.
    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

    addView(imageView);

  }

  /**
   * Actually displays the given bitmap on the imageView.
   * 
   * @param bitmap
   */
  private void showBitmap(final Bitmap bitmap) {
    // Set bitmap to image view on UiThread
    this._handler.post(new Runnable() {
      @SuppressWarnings("deprecation")
      @SuppressLint("NewApi")
      public void run() {
        imageView.setImageDrawable(new ColorOverlayDrawable(getResources(), bitmap));
      }
    });
  }

  @Override
  public GestureHandler<?> getEventWellListener() {
    return gestureListener;
  }

  /**
   * Set the LEToogleButton state and register it in the channel registry.
   * 
   * @param selectedState
   */
  public final void setSelectedState(boolean selectedState) {
    // Selecting with a channel other than -1 calls setSelectedState(false) on the previous holder
    // of that channel. That call only shows the holder's default image and does not touch the
    // registry, so it cannot recurse. For example, with A holding channel 3, selecting B shows A's
    // default image and stores B under 3. Selecting B again finds itself and skips.
    if (selectedState) {

      // Registering the bouton
      int currentChannel = this._layoutElementDescription.getChannel();
      if (currentChannel != -1) {

        // Set to false the other toggles of the same channel
        if (channelRegistry.get(currentChannel) != null
                && channelRegistry.get(currentChannel) != this) {
          channelRegistry.get(currentChannel).setSelectedState(false);
        }

        // Set the current button
        channelRegistry.put(currentChannel, this);
      }

      // set the toggleButton state

      if (selectedImage != null) {
        // If a selected image exists but has not loaded yet, nothing is shown and there is no
        // fallback to the default image. onValidBitmap calls this method again once that bitmap
        // arrives.
        if (selectedImage.loaded()) {
          showBitmap(selectedImage.get());
        }
      } else if (defaultImage != null && defaultImage.loaded()) {
        showBitmap(defaultImage.get());
      }
    } else {
      // Deselecting only changes the picture, and the button keeps its registry entry.
      if (defaultImage != null && defaultImage.loaded()) {
        showBitmap(defaultImage.get());
      }
    }
  }

  /**
   * @see com.ralvavan.dp.reader.layoutelements.LayoutElement#onPreload()
   */
  @Override
  public void onPreload() {
    // Load images
    if (this._layoutElementDescription.getDefaultImage() != null) {
      // Each wrapper reports back to this element through onValidBitmap or onInvalidBitmap.
      defaultImage =
              new BitmapWrapper(getContext(), this._layoutElementDescription.getDefaultImage().getAbsoluteFilePath(), this);
      defaultImage.preload();
    }
    if (this._layoutElementDescription.getSelectedImage() != null) {
      selectedImage =
              new BitmapWrapper(getContext(), this._layoutElementDescription.getSelectedImage().getAbsoluteFilePath(), this);
      selectedImage.preload();
    }

    // Load color overlay
    if (this._layoutElementDescription.getColorOverlay() != null) {
      // The listener, paint set-up and overlay wrapper depend on an overlay image being present,
      // not only a colour overlay description.
      if (this._layoutElementDescription.getColorOverlay().getOverlay() != null) {

        // Add in channel manager listener
        DispatchListenersManager.getInstance().addListener(
                ColorChannelListener.class,
                this);

        // Set new color filter
        overlayPaint.setColorFilter(new PorterDuffColorFilter(
                this._layoutElementDescription.getColorOverlay().getColor(), PorterDuff.Mode.SRC_ATOP));

        // Set new blend
        overlayPaint.setXfermode(new PorterDuffXfermode(this._layoutElementDescription.getColorOverlay().getBlendMode()));
        // The overlay is drawn at alpha 160 out of 255. onColorChanged later replaces only the
        // colour filter, so this alpha and the blend mode stay.
        overlayPaint.setAlpha(160);
        overlayImage =
                new BitmapWrapper(getContext(), this._layoutElementDescription.getColorOverlay().getOverlay()
                        .getAbsoluteFilePath(), this);
        overlayImage.preload();

      }
    }

    if (this._layoutElementDescription.needHighlight()) {
      // The highlight view is added through _handler, and onLoad later starts its fade timer.
      highlightView = new HighlightView(getContext());
      FrameLayout.LayoutParams lp =
              new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
      highlightView.setLayoutParams(lp);

      // Add the view on the UI thread
      this._handler.post(new Runnable() {
        public void run() {
          LEToggleButton.this.addView(highlightView);
        }
      });
    }

    // The element stays Loading until onValidBitmap finds every existing wrapper loaded.
    setLoadContentState(LoadState.Loading);
  }

  /**
   * @see com.ralvavan.dp.reader.layoutelements.LayoutElement#onLoad()
   */
  @Override
  public void onLoad() {
    if (defaultImage != null) {
      defaultImage.load();
    }
    if (selectedImage != null) {
      selectedImage.load();
    }
    if (overlayImage != null) {
      overlayImage.load();

    }
    if (this.highlightView != null) {
      // Schedules the highlight fade-out, unless the highlighter is persistent.
      highlightView.show();
    }
  }

  /**
   * @see com.ralvavan.dp.reader.layoutelements.LayoutElement#onStart()
   */
  @Override
  public void onStart() {
    // Do nothing

  }

  /**
   * @see com.ralvavan.dp.reader.layoutelements.LayoutElement#onPause()
   */
  @Override
  public void onPause() {
    // Do nothing
  }

  /**
   * @see com.ralvavan.dp.reader.layoutelements.LayoutElement#onUnload()
   */
  @Override
  public void onUnload() {

    if (defaultImage != null) {
      defaultImage.unload();
    }
    if (selectedImage != null) {
      selectedImage.unload();
    }
    if (overlayImage != null) {
      overlayImage.unload();
    }
    if (this.highlightView != null) {
      // Cancels a pending fade and restores full visibility, so the next show starts from a
      // visible highlight.
      highlightView.release();
    }
  }

  @Override
  public void onDestroy() {

    // The channel entry is removed only when this button holds it, so another button's
    // registration is kept.
    int currentChannel = this._layoutElementDescription.getChannel();
    if (currentChannel != -1) {

      // Unregistering the button
      if (channelRegistry.get(currentChannel) != null
              && channelRegistry.get(currentChannel) == this) {
        channelRegistry.remove(currentChannel);
      }
    }

    // Remove color channel
    if (this._layoutElementDescription.getColorOverlay() != null) {
      DispatchListenersManager.getInstance().removeListener(
              ColorChannelListener.class, this);
    }

    if (defaultImage != null) {
      defaultImage.destroy();
    }
    if (selectedImage != null) {
      selectedImage.destroy();
    }
    if (overlayImage != null) {
      overlayImage.destroy();
    }
  }

  /**
   * @see com.ralvavan.dp.reader.layoutelements.LayoutElement#onActivityPause()
   */
  @Override
  public void onActivityPause() {
    if (defaultImage != null) {
      defaultImage.pause();
    }
    if (selectedImage != null) {
      selectedImage.pause();
    }
    if (overlayImage != null) {
      overlayImage.pause();
    }
  }

  /**
   * @see com.ralvavan.dp.reader.layoutelements.LayoutElement#onActivityResume()
   */
  @Override
  public void onActivityResume() {
    if (defaultImage != null) {
      defaultImage.resume();
    }
    if (selectedImage != null) {
      selectedImage.resume();
    }
    if (overlayImage != null) {
      overlayImage.resume();
    }
  }

  /**
   * Called for each wrapper that delivers a bitmap. With no overlay, the initial state is applied
   * as soon as the relevant image arrives. With an overlay, the method waits until both the
   * overlay and the relevant image are loaded. Example: the button is initially selected, has a
   * selected image and has an overlay. A callback for the selected image while the overlay is
   * still loading changes nothing, and the overlay's callback then selects the button.
   */
  @Override
  public void onValidBitmap(BitmapWrapper bitmapWrapper, Bitmap bitmap) {
    if (overlayImage == null) {
      // no overlay image, initialize state of the toggle
      if (_layoutElementDescription.isInitialySelected()
              && (bitmapWrapper == selectedImage || (selectedImage == null && bitmapWrapper == defaultImage))) {
        setSelectedState(true);
      } else if (!_layoutElementDescription.isInitialySelected() && bitmapWrapper == defaultImage) {
        setSelectedState(false);
      }
    } else {
      // wait for the main and overlay images to be loaded
      if (overlayImage.loaded()) {
        if (_layoutElementDescription.isInitialySelected() && selectedImage != null && selectedImage.loaded()) {
          setSelectedState(true);
        } else if (!_layoutElementDescription.isInitialySelected() && defaultImage != null && defaultImage.loaded()) {
          setSelectedState(false);
        }
      }
    }

    // Set load state
    LoadState stateSelected = LoadState.Loaded;
    LoadState stateUnselected = LoadState.Loaded;
    LoadState stateOverlay = LoadState.Loaded;

    if (defaultImage != null && !defaultImage.loaded()) {
      stateUnselected = LoadState.Loading;
    }
    if (selectedImage != null && !selectedImage.loaded()) {
      stateSelected = LoadState.Loading;
    }
    if (overlayImage != null && !overlayImage.loaded()) {
      stateOverlay = LoadState.Loading;
    }

    if (stateOverlay == LoadState.Loading) {
      setLoadContentState(LoadState.Loading);
    } else if (stateSelected == LoadState.Loading) {
      setLoadContentState(LoadState.Loading);
    } else if (stateUnselected == LoadState.Loading) {
      setLoadContentState(LoadState.Loading);
    } else {
      setLoadContentState(LoadState.Loaded);
    }
  }

  @Override
  public void onInvalidBitmap(BitmapWrapper bitmapWrapper, Throwable th) {
    // Any failed wrapper, whether default, selected or overlay, blanks the image view.
    imageView.setImageResource(android.R.color.transparent);
  }

  /**
   * @see com.ralvavan.dp.reader.engine.ColorChannelListener#onColorChanged(int, int)
   */
  @Override
  public final void onColorChanged(int channel, int color) {
    // The colour overlay description is not checked for null here, since the listener is
    // registered in onPreload only when that description exists. The new filter takes effect on
    // the next redraw, because ColorOverlayDrawable reads overlayPaint each time it draws.
    if (channel == this._layoutElementDescription.getColorOverlay().getColorChannel()) {
      overlayPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
      imageView.invalidate();
    }
  }

  /**
   * Draws the toggle bitmap and then the overlay bitmap on top with overlayPaint. The overlay's
   * target rectangle comes from Gravity.apply, using the drawable's gravity and the overlay's own
   * size. That rectangle is cached until the bounds change.
   */
  private final class ColorOverlayDrawable extends BitmapDrawable {

    private Rect overlayBounds = new Rect();
    private boolean boundsDirty = true;

    public ColorOverlayDrawable(Resources res, Bitmap b) {
      super(res, b);
    }

    @Override
    public final void draw(Canvas canvas) {
      // A recycled bitmap is skipped, but the overlay is still drawn.
      if (!this.getBitmap().isRecycled()) {
        super.draw(canvas);
      }
      // overlayImage is read at each draw, so an overlay that loads later appears on the next
      // redraw.
      if (overlayImage != null && overlayImage.loaded()) {
        if (boundsDirty) {
          this.copyBounds(overlayBounds);
          Gravity.apply(this.getGravity(), overlayImage.get().getWidth(), overlayImage.get()
                  .getHeight(), this.getBounds(), overlayBounds);
          boundsDirty = false;
        }
        canvas.drawBitmap(overlayImage.get(), null, overlayBounds, overlayPaint);
      }
    }

    @Override
    protected final void onBoundsChange(Rect bounds) {
      super.onBoundsChange(bounds);
      boundsDirty = true;
    }
  }

  // ------------------------------
  // Color overlay
  // ------------------------------
  private ImageView imageView;

  /**
   * The filter goes onto the drawable currently shown. A later showBitmap creates a new drawable
   * that does not carry it.
   */
  public void setColorFilter(int color, PorterDuff.Mode mode) {
    if (imageView.getDrawable() != null) {
      imageView.getDrawable().setColorFilter(color, mode);
      imageView.invalidate();
    }

  }

  public final void clearColorFilter() {
    if (imageView.getDrawable() != null) {
      imageView.getDrawable().setColorFilter(null);
      imageView.invalidate();
    }
  }

  // ------------------------------
  // Highlighting
  // ------------------------------
  private HighlightView highlightView;

  /**
   * This view is just a view on top of the toggle button used for highlighting. It shows up and then fades out
   * 
   */
  @SuppressLint("NewApi")
  private final class HighlightView extends View {

    /**
     * Read from the parent page's reader settings when the view is built, and may be null, in
     * which case no highlight is drawn or faded.
     */
    LinkHighlighter linkHighlighter =
            LEToggleButton.this._layoutElementDescription.getParentPage().getReaderSettings().getLinkHighlighter();

    /**
     * Highlight drawable
     */
    private BorderShapeDrawable highlightDrawable;

    public HighlightView(Context context) {
      super(context);

      // Compute the highlight
      if (linkHighlighter != null) {
        if (linkHighlighter.getType().equals(LinkHighlighter.HighlightType.HIGHLIGHT)) {
          HighlightStyle style = linkHighlighter.get(LinkHighlighter.HighlightType.HIGHLIGHT);
          if (style != null) {
            highlightDrawable = new BorderShapeDrawable(new RectShape());
            int v = style.getColor();
            highlightDrawable.fillPaint.setColor(v);
            highlightDrawable.setFillAlpha(style.getAlpha());
            highlightDrawable.setStrokeColor(style.getBorderColor());
            highlightDrawable.setStrokeWidth(style.getThickness());
            int padding = (int) (style.getPadding() + 0.5);
            highlightDrawable.setPadding(new Rect(padding, padding, padding, padding));
          }
        } else if (linkHighlighter.getType().equals(LinkHighlighter.HighlightType.UNDERLINE)) {
          HighlightStyle style = linkHighlighter.get(LinkHighlighter.HighlightType.UNDERLINE);
          if (style != null) {
            highlightDrawable = new BorderShapeDrawable(new RectShape());
            highlightDrawable.setFillAlpha(0);
            highlightDrawable.setStrokeColor(style.getBorderColor());
            highlightDrawable.setStrokeWidth(style.getThickness());
            int padding = (int) (style.getPadding() + 0.5);
            highlightDrawable.setPadding(new Rect(padding, padding, padding, padding));
          }
        }
      }

      // Redraw forced
      setWillNotDraw(false);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);

      // Update size
      if (linkHighlighter != null && highlightDrawable != null) {
        // A highlight covers the whole view. Any other type uses the UNDERLINE style as a bottom
        // strip, so with h = 40 and thickness 3 the bounds run from y = 37 to y = 40.
        if (linkHighlighter.getType().equals(LinkHighlighter.HighlightType.HIGHLIGHT)) {
          highlightDrawable.setBounds(0, 0, w, h);
        } else {
          HighlightStyle style = linkHighlighter.get(LinkHighlighter.HighlightType.UNDERLINE);
          highlightDrawable.setBounds(0, h - style.getThickness(), w, h);
        }
      }
    }

    @Override
    public final void draw(Canvas canvas) {
      super.draw(canvas);
      if (highlightDrawable != null) {
        highlightDrawable.draw(canvas);
      }
    }

    /**
     * Fade out task
     */
    Runnable fadeOutTask = new Runnable() {
      @Override
      public final void run() {

        // Fades to transparent over 500 ms on API level 11 and above, or hides the view outright
        // on older versions.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
          HighlightView.this.animate().alpha(0f).setDuration(500);
        } else {
          HighlightView.this.setVisibility(GONE);
        }
      }
    };

    /**
     * Schedules the fade out of the highlighting
     */
    public final void show() {

      // Show and animate
      if (this.linkHighlighter != null && !this.linkHighlighter.isPersistence()) {

        // Set the timer for the fade out

        LEToggleButton.this._handler.postDelayed(this.fadeOutTask, this.linkHighlighter.getDisplayDuration() * 1000);

      }
    }

    /**
     * Cancels the fade out and makes the highlighting visible again
     */
    protected void release() {
      // Runs only for a non-persistent highlighter, the same case in which show schedules the
      // task.
      if (this.linkHighlighter != null && !this.linkHighlighter.isPersistence()) {

        // Remove the fade out task
        LEToggleButton.this._handler.removeCallbacks(this.fadeOutTask);

        // Alpha to visible
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
          this.setAlpha(1);
        } else {
          this.setVisibility(VISIBLE);
        }
      }
    }
  }

  /**
   * Draws a filled and stroked shape for the highlighter
   * 
   */
  public final class BorderShapeDrawable extends ShapeDrawable {

    /**
     * The fill uses the ShapeDrawable's own paint, and the stroke paint starts as a copy of it
     * with a 1 px black stroke.
     */
    Paint fillPaint = this.getPaint();
    Paint strokePaint;

    public BorderShapeDrawable(Shape s) {
      super(s);

      strokePaint = new Paint(fillPaint);
      strokePaint.setStyle(Paint.Style.STROKE);
      strokePaint.setStrokeWidth(1);
      strokePaint.setARGB(255, 0, 0, 0);
      // ShapeDrawable has no such method, so this call resolves to the enclosing toggle button's
      // View.setWillNotDraw.
      setWillNotDraw(false);

    }

    /**
     * Fills the shape with the passed paint first, then draws the border over it.
     */
    @Override
    protected final void onDraw(Shape shape, Canvas canvas, Paint paint) {
      shape.draw(canvas, paint);
      shape.draw(canvas, strokePaint);
    }

    /**
     * Maps an alpha from 0 to 1 onto 0 to 255 and rounds, so 0.5 gives 128.
     */
    public final void setFillAlpha(float alpha) {
      fillPaint.setAlpha((int) ((alpha * 255) + 0.5f));
    }

    public final void setStrokeColor(int strokeColor) {
      strokePaint.setColor(strokeColor);
    }

    /**
     * Set the stroke width
     * 
     * @param strokeWidth
     */
    public final void setStrokeWidth(int strokeWidth) {

      strokePaint.setStrokeWidth(strokeWidth);

    }

  }

}
