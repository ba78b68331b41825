/*
 * Builds a camera screen: a preview view filling the frame, with a right-hand panel of gallery,
 * capture and switch buttons drawn over it. init creates the views, picks the panel's layout rules
 * from the screen size class and computes defaultRotation from the display. When the activity has
 * requested an orientation other than unspecified or sensor, it also creates an orientation
 * listener that animates the buttons' rotation, but only once a global layout listener has set
 * layoutReady. The surface texture callbacks size the preview and turn that listener on and off.
 * Clicks switch cameras, open an image picker, or take a picture using the path and listener set
 * through the two setters.
 */
package com.ralvavan.dp.reader.layoutelements.cameracapture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ralvavan.dp.reader.AppResources;
import com.ralvavan.dp.reader.AppResources.Drawables;
import com.ralvavan.dp.reader.AppResources.Ids;
import com.ralvavan.utils.ButtonUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.ViewUtils;
import com.ralvavan.utils.widgets.CameraView;

/**
 * Camera viewer with Switch, Gallery and Capture buttons
 *
 */
@SuppressLint("NewApi")
public class CameraViewer extends FrameLayout implements TextureView.SurfaceTextureListener, View.OnClickListener
{
    /** the camera preview. */
    protected CameraView cameraView;
    
    /** ButtonsPanel. */
    protected RelativeLayout buttonPanel;
    
    /** the switch camera btn. */
    protected Button switchButton;
    
    /** the capture btn. */
    protected Button captureButton;    
    
    /** the gallery btn. */
    protected Button galleryButton;
    
    /** the preview layout params. */
    protected FrameLayout.LayoutParams previewParams;    
    
    /** buttonPanelParams */
    protected FrameLayout.LayoutParams buttonPanelParams;
    
    /** switchButtonParams. */
    protected RelativeLayout.LayoutParams switchButtonParams;
    
    /** captureButtonParams. */
    protected RelativeLayout.LayoutParams captureButtonParams;      
    
    /** galleryButtonParams. */
    protected RelativeLayout.LayoutParams galleryButtonParams;      
    
    /** the default rotation (0 or 90) computed from the display. */
    protected int defaultRotation;
    
    /** the orientation listener. */
    protected OrientationEventListener orientationListener;    
       
    /** the last computed orientation. */
    protected int deviceOrientation;
    
    /** the listener notified by the camera view. */  
    protected CameraView.OnCameraViewListener cameraViewListener;
    
    /** the flag whether the buttons have been laid out. */  
    protected boolean layoutReady;
    
    /** the path where to put the picture. */  
    protected String capturePath;
    
    /** Constructor. */
    public CameraViewer(Context context, AttributeSet attrs, int defStyle) 
    {
        // All three constructors call init after super, so every instance builds the same view
        // hierarchy whichever inflation path created it.
        super(context, attrs, defStyle);

        init();        
    }

    /** Constructor. */
    public CameraViewer(Context context, AttributeSet attrs) 
    {
        super(context, attrs);

        init();
    }
    
    /** Constructor. */
    public CameraViewer(Context context)
    {
        super(context);

        init();
    }
    
    /** Creates the views and their layout. */
    private void init()
    {
        // Every child uses the viewer's own context. init later casts that context to Activity, so
        // a non-Activity context throws ClassCastException during construction.
        cameraView = new CameraView(getContext());
        buttonPanel = new RelativeLayout(getContext());

        switchButton = new Button(getContext());
        captureButton = new Button(getContext());
        galleryButton = new Button(getContext());

        // Each button gets its own touch listener from ButtonUtils, built from an opaque grey
        // SRC_ATOP filter. The switch button's listener may be replaced below.
        switchButton.setOnTouchListener(ButtonUtils.getFilterTouchListener(new PorterDuffColorFilter(0xFF999999, PorterDuff.Mode.SRC_ATOP)));
        captureButton.setOnTouchListener(ButtonUtils.getFilterTouchListener(new PorterDuffColorFilter(0xFF999999, PorterDuff.Mode.SRC_ATOP)));
        galleryButton.setOnTouchListener(ButtonUtils.getFilterTouchListener(new PorterDuffColorFilter(0xFF999999, PorterDuff.Mode.SRC_ATOP)));

        // add a layout listener to flag the layout as ready once the buttons are laid out
        this.switchButton.getViewTreeObserver().addOnGlobalLayoutListener(this.createLayoutListener());
        // Each button registers a separate listener from createLayoutListener, each with its own
        // once-only flag. Whichever fires first sets layoutReady.
        this.galleryButton.getViewTreeObserver().addOnGlobalLayoutListener(this.createLayoutListener());
        this.captureButton.getViewTreeObserver().addOnGlobalLayoutListener(this.createLayoutListener());

        // A 5 dip padding, converted to pixels, is applied to all four sides of the button panel.
        int padding = Pixels.convertDipsToPixels(getContext(), 5);

        // The gallery button needs an id because the large-screen rule for the switch button
        // positions it BELOW that id. The id is set before the rule is added.
        galleryButton.setId(Ids.afdpreaderengine_cameracapture_gallerycamera_button);
        buttonPanel.setBackgroundColor(getResources().getColor(com.ralvavan.dp.reader.R.color.afdpreaderengine_cameracapture_button_panel_color));
        buttonPanel.setPadding(padding, padding, padding, padding);
        ViewUtils.setBackgroundDrawable(switchButton, getResources().getDrawable(AppResources.Drawables.afau_cameracapture_switch_button));
        ViewUtils.setBackgroundDrawable(captureButton, getResources().getDrawable(AppResources.Drawables.afau_cameracapture_capture_button));
        ViewUtils.setBackgroundDrawable(galleryButton, getResources().getDrawable(Drawables.afau_cameracapture_gallery_button));

        // With zero or one camera, the switch button's background is greyed permanently and its
        // touch listener is rebuilt with the same grey filter passed twice. Its click listener is
        // still attached, so a click still calls switchBetweenCamera.
        if(Camera.getNumberOfCameras() <= 1) {
             switchButton.getBackground().setColorFilter(0xFF999999, PorterDuff.Mode.SRC_ATOP);
             switchButton.setOnTouchListener(ButtonUtils.getFilterTouchListener(new PorterDuffColorFilter(0xFF999999, PorterDuff.Mode.SRC_ATOP), new PorterDuffColorFilter(0xFF999999, PorterDuff.Mode.SRC_ATOP)));
        }

        // Params
        previewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The panel wraps its content's width, fills the viewer's height, and is pinned to the
        // top-right corner over the preview.
        buttonPanelParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        buttonPanelParams.gravity = Gravity.TOP | Gravity.RIGHT;
        switchButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        galleryButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        captureButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Only the size bits of screenLayout are compared. Large and xlarge screens stack the
        // switch button directly under the gallery button; all other sizes push it to the panel's
        // bottom edge.
        int screenSize = getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        boolean isXLargeScreen = screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        boolean isLargeScreen = screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE;

        if(isXLargeScreen || isLargeScreen)
        {            
            galleryButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            galleryButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            switchButtonParams.addRule(RelativeLayout.BELOW, galleryButton.getId());
            switchButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);            
            
        }
        else
        {            
            // Configuration for small and normal screen
            galleryButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            galleryButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            switchButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);            
            switchButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);            
        }
        // The capture button is centred in the panel for every screen size.
        captureButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // The viewer itself receives the preview's surface texture callbacks and the clicks of all
        // three buttons, which onClick tells apart by identity.
        this.cameraView.setSurfaceTextureListener(this);
        this.switchButton.setOnClickListener(this);
        this.galleryButton.setOnClickListener(this);
        this.captureButton.setOnClickListener(this);

        // Compute the default rotation from the display size and rotation
        int phoneWidth = DeviceUtils.getDisplaySize(getContext()).x;
        int phoneHeight = DeviceUtils.getDisplaySize(getContext()).y;

        int angle = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay().getRotation();

        if((phoneWidth > phoneHeight && angle%2 == 0)
                || (phoneWidth < phoneHeight && angle%2 != 0))
        {
            this.defaultRotation = 0;
        }
        else
        {
            this.defaultRotation = 90;
        }

        // Listen to the device orientation to rotate the buttons
        if((((Activity)this.getContext()).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                && ((Activity)this.getContext()).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            // The listener exists only under the condition above. When it is not created,
            // orientationListener stays null and the buttons are never rotated by this code.
            this.orientationListener = new OrientationEventListener(this.getContext())
            {
                @Override
                public void onOrientationChanged(int orientation)
                {
                    // Screen size changed
                    int screenSize = getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
                    // The configuration is read fresh on each sensor callback, so a screen size or
                    // orientation change is seen without rebuilding the listener.
                    int orientationScreen = getContext().getResources().getConfiguration().orientation;
                    boolean isXLargeScreen = screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
                    boolean isLargeScreen = screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE;

                    // Sensor readings are ignored until a button has been laid out, because
                    // rotateView takes its pivot from the button's measured width and height.
                    // deviceOrientation is not updated during that time.
                    if(layoutReady)
                    {
                        // The previous value is kept so the animation can run from the old angle
                        // to the new one. computeRotation reads deviceOrientation before it is
                        // overwritten and uses its sign to pick the new value.
                        int currentOrientation = CameraViewer.this.deviceOrientation;
                        CameraViewer.this.deviceOrientation = computeRotation(orientation);                        
                        
                        // for large or xlarge size, the switchButton is placed below the galleryButton
                        if(isXLargeScreen || isLargeScreen)
                        {
                            // When the computed orientation is the same as the current orientation of the device,
                            // do nothing
                            if(currentOrientation != CameraViewer.this.deviceOrientation)
                            {                                

                                // Both screen orientations do the same work here: rotate all three
                                // buttons, then rebuild the gallery and switch params with the
                                // same rules init used on large screens.
                                if (orientationScreen == Configuration.ORIENTATION_LANDSCAPE) {
                                    CameraViewer.this.rotateView(CameraViewer.this.galleryButton,
                                            currentOrientation, CameraViewer.this.deviceOrientation);
                                    CameraViewer.this.rotateView(CameraViewer.this.captureButton,
                                            currentOrientation, CameraViewer.this.deviceOrientation);
                                    CameraViewer.this.rotateView(CameraViewer.this.switchButton,
                                            currentOrientation, CameraViewer.this.deviceOrientation);
                                    // Fresh params objects replace the fields and are applied with
                                    // setLayoutParams, which triggers a relayout. The capture
                                    // button keeps its original centred params.
                                    galleryButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    galleryButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                    galleryButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                                    switchButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    switchButtonParams.addRule(RelativeLayout.BELOW, galleryButton.getId());
                                    switchButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                    galleryButton.setLayoutParams(galleryButtonParams);
                                    switchButton.setLayoutParams(switchButtonParams);

                                } else {
                                    CameraViewer.this.rotateView(CameraViewer.this.galleryButton,
                                            currentOrientation, CameraViewer.this.deviceOrientation);
                                    CameraViewer.this.rotateView(CameraViewer.this.captureButton,
                                            currentOrientation, CameraViewer.this.deviceOrientation);
                                    CameraViewer.this.rotateView(CameraViewer.this.switchButton,
                                            currentOrientation, CameraViewer.this.deviceOrientation);
                                    galleryButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    galleryButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                    galleryButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                                    switchButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    switchButtonParams.addRule(RelativeLayout.BELOW, galleryButton.getId());
                                    switchButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                    galleryButton.setLayoutParams(galleryButtonParams);
                                    switchButton.setLayoutParams(switchButtonParams);
                                }
                            }
                        }
                        else		// for small and normal screen, the switchButton is aligned at the bottom
                        {
                            // When the computed orientation is the same as the current orientation of the device,
                            // do nothing
                                                                                    
                            if(currentOrientation != CameraViewer.this.deviceOrientation)
                            {
                                // Small and normal screens do the same as above in either screen
                                // orientation, except that the switch button stays aligned to the
                                // panel's bottom.
                                if (orientationScreen == Configuration.ORIENTATION_LANDSCAPE) {
                                    CameraViewer.this.rotateView(CameraViewer.this.galleryButton,
                                            currentOrientation, CameraViewer.this.deviceOrientation);
                                    CameraViewer.this.rotateView(CameraViewer.this.captureButton,
                                            currentOrientation, CameraViewer.this.deviceOrientation);
                                    CameraViewer.this.rotateView(CameraViewer.this.switchButton,
                                            currentOrientation, CameraViewer.this.deviceOrientation);

                                    // Gallery params are rebuilt so the gallery button stays at
                                    // the top, centred horizontally.
                                    galleryButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    galleryButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                    galleryButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                                    // Switch params are rebuilt with the bottom-aligned rule used
                                    // by init for these screen sizes.
                                    switchButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    switchButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                    switchButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                    galleryButton.setLayoutParams(galleryButtonParams);
                                    switchButton.setLayoutParams(switchButtonParams);

                                } else {
                                    CameraViewer.this.rotateView(CameraViewer.this.galleryButton,
                                            currentOrientation, CameraViewer.this.deviceOrientation);
                                    CameraViewer.this.rotateView(CameraViewer.this.captureButton,
                                            currentOrientation, CameraViewer.this.deviceOrientation);
                                    CameraViewer.this.rotateView(CameraViewer.this.switchButton,
                                            currentOrientation, CameraViewer.this.deviceOrientation);
                                    galleryButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    galleryButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                    galleryButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                                    switchButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    switchButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                    switchButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                    galleryButton.setLayoutParams(galleryButtonParams);
                                    switchButton.setLayoutParams(switchButtonParams);
                                }
                            }
                        }
                    }
                }
            };
            // Enabled at creation; onSurfaceTextureAvailable enables it again and
            // onSurfaceTextureDestroyed disables it. Those callbacks, and the layout listener,
            // skip it when it was not created.
            this.orientationListener.enable();
        }
                    
        // Child order does not affect the BELOW rule, since RelativeLayout resolves it by the
        // gallery button's id.
        this.buttonPanel.addView(this.switchButton, this.switchButtonParams);
        this.buttonPanel.addView(this.galleryButton, this.galleryButtonParams);
        this.buttonPanel.addView(this.captureButton, this.captureButtonParams);

        // The preview is added before the panel, so the panel is drawn on top of it. previewParams
        // is the object onSurfaceTextureAvailable later resizes.
        this.addView(this.cameraView, this.previewParams);
        this.addView(this.buttonPanel, this.buttonPanelParams);
    }
    

    /** Creates a listener that flags the layout as ready after the first layout pass. */
    private ViewTreeObserver.OnGlobalLayoutListener createLayoutListener()
    {
        // Each call returns a new listener. The listener is never removed, so later layout passes
        // still call it, but laidOut makes it return at once.
        return new ViewTreeObserver.OnGlobalLayoutListener()
            {
                boolean laidOut = false;

                @Override
                public void onGlobalLayout()
                {
                    if (!this.laidOut)
                    {
                        this.laidOut = true;
                        CameraViewer.this.layoutReady = true;

                        // The stored deviceOrientation is replayed through the listener as if it
                        // were a sensor reading. At the first layout it is still 0, which
                        // computeRotation maps to 0, so nothing rotates.
                        if (CameraViewer.this.orientationListener != null)
                            CameraViewer.this.orientationListener.onOrientationChanged(CameraViewer.this.deviceOrientation);
                    }
                }
            };
    }
        
    /** Rotates the view from one angle to another with an animation. */
    public final void rotateView(final View view, int from, int to)
    {
        // A detached or hidden view gets no animation, so its on-screen angle stays wherever the
        // last animation left it.
        if(view.getParent() != null && view.isShown())
        {
            // The pivot is the view's centre in its own coordinates, taken from its current size.
            // An unmeasured view would pivot at its top-left corner.
            int centerX = view.getWidth()/2;
            int centerY = view.getHeight()/2;
            RotateAnimation anim = new RotateAnimation(from, to, centerX, centerY);
            anim.setDuration(300);
            // fillAfter keeps the rotated drawing after the animation ends. The view's own
            // properties do not change, so the next call must pass the previous angle as from.
            anim.setFillAfter(true);
            anim.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override public void onAnimationStart(Animation animation){}
                    @Override public void onAnimationRepeat(Animation animation){}
    
                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        // launch the layout draw to updating the view
                        CameraViewer.this.requestLayout();
                        CameraViewer.this.invalidate();
                    }
                });
            view.startAnimation(anim);
        }
    }    
    
    /**
     * Transform the degree  of the orientation sensor geometric referential
     * to an other geometric referential used for the rotation animation with -180 and 180 degrees 
     */
    public final int computeRotation(int orientation)
    {
        // Sensor degrees are mapped into the range -270 to 270. In the 45 to 315 bands, the sign
        // of the previous deviceOrientation picks the value. For example, with previous -90 and a
        // reading of 180, the result is -180, so the animation turns 90 degrees rather than 270.
        int rotation = 0;
        
        // Readings from 0 to 44 and from 316 to 360 map to 0, whatever the previous value was.
        if(orientation < 45 && orientation >= 0 || orientation > 315 && orientation < 361)
        {
            rotation = 0;
        }
        else if(orientation >= 45 && orientation < 135)
        {
            // From 45 to 134, the result is -90 when the previous value is zero or negative,
            // otherwise 270.
            rotation = (this.deviceOrientation <= 0) ? -90 : 270;
        }
        else if(orientation >= 135 && orientation < 225)
        {
            // From 135 to 224, the result is 180 only when the previous value is positive. Zero
            // and negative previous values give -180.
            rotation = (this.deviceOrientation > 0) ? 180 : -180;
        }
        else if(orientation >= 225 && orientation < 315)
        {
            // From 225 to 314, the result is 90 when the previous value is zero or positive,
            // otherwise -270.
            rotation = (this.deviceOrientation >= 0) ? 90 : -270;
        }
        else if(orientation >= 0)
        {
            // Reached for exactly 315 or for readings above 360: the previous orientation is kept.
            // A negative reading, such as OrientationEventListener.ORIENTATION_UNKNOWN (-1), skips
            // every branch and returns 0.
            rotation = this.deviceOrientation;
        }
        
        return rotation;
    }
    
    /**
     * Transform the degree  of the orientation sensor geometric referential
     * to an other geometric referential with fixed value (0, -90, 90, 180 and -180 degrees) 
     */
    public final int computeFixedRotation(int orientation)
    {
        // Uses the same bands as computeRotation, but the 90-degree bands are fixed: a reading of
        // 90 gives -90 and a reading of 270 gives 90.
        int rotation = 0;
        
        if(orientation < 45 && orientation >= 0 || orientation > 315 && orientation < 361)
        {
            rotation = 0;
        }
        else if(orientation >= 45 && orientation < 135)
        {
            rotation = -90;
        }
        else if(orientation >= 135 && orientation < 225)
        {
            // Only the upside-down band still depends on the previous value: 180 when it is
            // positive, -180 otherwise.
            rotation = (this.deviceOrientation > 0) ? 180 : -180;
        }
        else if(orientation >= 225 && orientation < 315)
        {
            rotation = 90;
        }
        else if(orientation >= 0)
        {
            // As in computeRotation, exactly 315 or a reading above 360 keeps the previous value,
            // and a negative reading returns 0.
            rotation = this.deviceOrientation;
        }
        
        return rotation;
    }

    /** 
     * Specifies a class intend to receive event notifications from a {@link CameraView}
     * 
     * @param cameraViewListener A <code>OnCameraViewListener</code> instance
     */
    public void setOnCameraViewListener(CameraView.OnCameraViewListener cameraViewListener)
    {
        // The listener is read only when the capture button is clicked, so it should be set before
        // then. Until it is set, null is passed to takePicture.
        this.cameraViewListener = cameraViewListener;
    }

    /** 
     * Set the capture path, where put the picture
     * 
     * @param dir the path of the picture
     */
    public void setCapturePath(String dir)
    {
        // The path is stored as given and passed unchanged to takePicture on each capture click.
        this.capturePath = dir;
    }

    @Override 
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
    {
        // The listener is re-enabled whenever a preview surface becomes available, pairing with
        // the disable in onSurfaceTextureDestroyed.
        if(this.orientationListener != null)
            this.orientationListener.enable();

        Point sizePre = new Point(width, height);
        // The surface size and the current camera type go to getPerfectSizeLayout with true. Its
        // result becomes the preview's new width and height.
        Point sizePreLayout = this.cameraView.getPerfectSizeLayout(sizePre, this.cameraView.getCameraType(), true);

        // previewParams is the same object passed to addView, so changing its fields here and
        // requesting a layout resizes and centres the preview.
        this.previewParams.width = sizePreLayout.x;
        this.previewParams.height = sizePreLayout.y;
        this.previewParams.gravity = Gravity.CENTER;

        this.requestLayout();
        this.invalidate();
    }

    /**
     * Later size changes are ignored; the preview keeps the size computed when the surface first
     * became available.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {}

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
    {
        // The orientation listener is switched off together with the preview surface.
        if(this.orientationListener != null)
            this.orientationListener.disable();

        // Returning false tells TextureView not to release the SurfaceTexture itself; under the
        // TextureView contract that release is left to the listener.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {}

    @Override
    public void onClick(View v)
    {
        // Buttons are matched by reference against the three fields. A click from any other view
        // does nothing.
        if(this.switchButton == v)
        {
            this.cameraView.switchBetweenCamera();
        }
        else if(this.galleryButton == v)
        {
            // The picker targets external image content. Its result goes to the hosting Activity's
            // onActivityResult with request code 801.
            final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            ((Activity)this.getContext()).startActivityForResult(intent, 801);
        }             
        else if(this.captureButton == v)
        {
            // The current capture path and listener are read at click time, and true is passed
            // through to takePicture.
            this.cameraView.takePicture(this.capturePath, this.cameraViewListener, true);
        }
    }
}
