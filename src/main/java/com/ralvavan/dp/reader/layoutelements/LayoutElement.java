package com.ralvavan.dp.reader.layoutelements;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.ReaderConfig;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.NavigationGestureHandler;
import com.ralvavan.dp.reader.layoutelements.visitor.LayoutElementVisitor;
import com.ralvavan.dp.reader.model.AnimationDescription;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.Constants.Size;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.Status.LoadState;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionSetTapActions;
import com.ralvavan.dp.reader.model.layoutelements.states.LayoutElementState;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.easing.Easing;
import com.ralvavan.events.DispatchEvent1;
import com.ralvavan.events.DispatchEvent4;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.CanvasUtils;
import com.ralvavan.utils.ColorUtils;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.SafeHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * All page elements in the reader have to derive from this class.
 * 
 */
@SuppressLint("NewApi")
public abstract class LayoutElement<T extends LayoutElementDescription> extends FrameLayout implements Animation.AnimationListener {

    public Handler _handler = SafeHandler.getInstance().createHandler();
    public T _layoutElementDescription;
    public LayoutContainer _parentLayoutContainer;
    public double _parentScale;
    public double _layoutScale;

    protected NavigationGestureHandler _eventWellListener;

    private Paint _paintDebug;
    private int[] _sizeInScreenPhoneRecycle;
    private Rect _rectInScreenPhoneTemp;
    private PointF _paralaxPosition;
    protected AnimationMultiple _anim;
    private boolean _isInCurrentPage;
    private boolean _blockGesture;
    private boolean _isPreloadingFadeEnabled;
    public Rect _bounds;
    public Rect _currentParentRect;

    private Animation _animVisibilityOut;
    private Animation _animVisibilityIn;
    private boolean _isRunningAlphaAnimation;
    public Rect _currentVisibleRect;

    
    private List<AveActionDescription> _onTapActions = new ArrayList<AveActionDescription>();
    private int _tapActionsToExecute = 0;

    private boolean _inFullscreen = false;        
    
    public LayoutElement(Context context) {
        super(context);
        init();
    }
    
    public LayoutElement(Context context, T descr) {
        super(context);
        setLayoutElementDescription(descr);
        _inFullscreen = true;
        init();
    }

    private void init() {
        _sizeInScreenPhoneRecycle = new int[2];
        _rectInScreenPhoneTemp = new Rect();
        _bounds = new Rect();
        _paralaxPosition = new PointF();
        _paintDebug = new Paint(Paint.ANTI_ALIAS_FLAG);
        _paintDebug.setStyle(Paint.Style.STROKE);
        _paintDebug.setStrokeWidth(2f);
        _paintDebug.setColor(ColorUtils.getRandomColor());
        _blockGesture = false;
        _isPreloadingFadeEnabled = true;
        _isRunningAlphaAnimation = false;
        buildAnimations();
        
        if(ReaderConfig.testMode){
            debugInit();
        }
    }

    /**
     * Build the fade in and fade out {@link Animation}.
     */
    protected void buildAnimations() {
        _animVisibilityOut = new AlphaAnimation(1.0f, 0.0f);
        _animVisibilityOut.setDuration(500);
        _animVisibilityOut.setFillAfter(true);
        _animVisibilityOut.setAnimationListener(this);         
      
        _animVisibilityIn = new AlphaAnimation(0.0f, 1.0f);
        _animVisibilityIn.setDuration(500);
        _animVisibilityIn.setFillAfter(true);
        _animVisibilityIn.setAnimationListener(this);       
    }

    /**
     * Retrieve layout element description
     * 
     * @return T; contains all information about the layout element
     */
    public T getLayoutElementDescription() {
        return _layoutElementDescription;
    }

    /**
     * Set the layout container parent. It will be used to get scale etc..
     * @param lc
     */
    public void setLayoutContainerParent(LayoutContainer lc) {
        _parentLayoutContainer = lc;
        
        // Bounds are computed only once, on the first parent assignment; later parent changes keep
        // the existing bounds.
        if(_bounds.isEmpty()){
        	initBounds();
        }
    }

    public LayoutContainer getLayoutContainerParent() {
        return _parentLayoutContainer;
    }
    
    public Rect getBounds(){
    	return _bounds;
    }
    
    /**
     * Values are copied into the existing _bounds object, so the caller's Rect is not retained.
     */
    public void setBounds(Rect bounds){
        _bounds.origin.x = bounds.origin.x;
        _bounds.origin.y = bounds.origin.y;
        _bounds.size.width = bounds.size.width;
        _bounds.size.height = bounds.size.height;
        updateBounds();
    }
    
    /**
     * Set the description.
     * the implementation will probably need to reset LayoutParams. DO NOT override this method.
     * 
     * @param inLayoutDescription
     */
    public void setLayoutElementDescription(LayoutElementDescription inLayoutDescription) {
        _layoutElementDescription = (T) inLayoutDescription;
        // Resets memory size to 0 and state to None on the new description, so it must be
        // non-null.
        setLoadContentState(LoadState.None);
        _parentScale = 1;
        _layoutScale = 1;
        // Size starts at zero until initBounds/updateBounds computes real dimensions; the
        // FrameLayout params are required by updateBounds.
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(0, 0, 0);
        flp.setMargins(0, 0, 0, 0);
        setLayoutParams(flp);

        AnimationDescription animDescr = _layoutElementDescription.getAnimationDescription();
        if (animDescr != null) {
            // Animated elements skip the preloading fade, since the description animation controls
            // alpha itself.
            disablePreloadingFade();
            
            // The animation runs a single value from 0 to 1, read as the percentage in
            // onAnimationMultipleChanged.
            _anim = new AnimationMultiple(0, 1, animDescr.getDuration());
            _anim.setLoop(animDescr.isLooped());
            _anim.setReversed(animDescr.isReversed());
                    
            AnimationMultiple.AnimationMultipleListener listener = buildAnimationFromDescription(_layoutElementDescription);
            _anim.addAnimationMultipleListener(listener);
            // Easing codes 1, 2 and 3 select quadratic in, out and in-out; any other value keeps
            // linear.
            Easing ease = Easing.LINEAR;
            if (animDescr.getEasing() == 1){
                ease = Easing.QUADRATIC_IN;
            }
            else if(animDescr.getEasing() == 2){
            	ease = Easing.QUADRATIC_OUT;
            }
            else if(animDescr.getEasing() == 3){
            	ease = Easing.QUADRATIC_IN_OUT;
            }
            if (ease != null){
                _anim.setAnimationEasing(ease);
            }
        } else {
            _anim = null;
        }
    }
    
    /**
     * Starts the animation of the {@link LayoutElementDescription} if it contains one,
     * after the delay set in the description.
     */
    public void startAnimationFromDescription(){
        if(_anim != null){
            if(_anim != null){
                AnimationDescription animDescr = _layoutElementDescription.getAnimationDescription();
                if (animDescr != null){
                	// Any pending start is removed first so repeated calls restart the delay
                	// instead of queuing several starts.
                	_handler.removeCallbacks(_startAnimRunnable);
                	_handler.postDelayed(_startAnimRunnable, animDescr.getDelay());
                }
            }
        }
    }
    
    Runnable _startAnimRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Runs later on the handler; stopAnimationFromDescription removes this callback, so it
			// cannot fire after a stop.
			_anim.startAnimation();			
		}
	};
    
    
    public void stopAnimationFromDescription(){
        if(_anim != null){
        	_handler.removeCallbacks(_startAnimRunnable);
            // Only an animation that has advanced is stopped and rewound; one that never moved is
            // left as is.
            if(_anim.getSeek() > 0){
            	_anim.stopAnimation();
            	_anim.seekToStart();
            }
        }
    }
    
    public void pauseAnimationFromDescription(){
        if(_anim != null){
            if(_anim.isAnimationRunning()){
            	_anim.pauseAnimation();
            }
        }
    }
    
    /**
     * 
     * @return true if we have an animation, false if not.
     */
    
    public boolean isAnimatedFromDescription(){
        if(_layoutElementDescription != null){
            if(_layoutElementDescription.getAnimationDescription() != null){
                return true;
            }
        }
        return false;
    }

    public AnimationMultiple.AnimationMultipleListener buildAnimationFromDescription(final LayoutElementDescription description) {

        return new AnimationMultiple.AnimationMultipleListener() {
            
            private Matrix matrix = new Matrix();
            private RectF baseRect = new RectF();
            private RectF transformedRect = new RectF();
            private float[] posTan = new float[2];
            private int alphaAnimType = 0;
            
            private PathMeasure pathMeasure;
            private AnimationDescription animationDescription;
          
            private boolean initialized = false;
            
            {
                initialize();
            }
            
            private void initialize(){

                if(!initialized){
                    animationDescription = description.getAnimationDescription();
                    // Assumes the description has an animation description; this listener is only
                    // built when it does.
                    alphaAnimType = animationDescription.getAlphaAnimType();
                    
                    Rect boundsTemp = computeBoundsFromRelativeFrame(description, 1.0);
                    this.baseRect.set((float)boundsTemp.origin.x, (float)boundsTemp.origin.y, (float)(boundsTemp.origin.x + boundsTemp.size.width), (float)(boundsTemp.origin.y + boundsTemp.size.height));
                    
                    if (animationDescription.getPath() != null) {
                        this.pathMeasure = new PathMeasure(animationDescription.getPath(),false); 
                    }
                    initialized = true;
                }
            }

            /**
             * onAnimationMultipleStarted
             */
            @Override
            public void onAnimationMultipleStarted(Object tag) {
                initialize();
            	onLEAnimationStart();
            }

            /**
             * onAnimationMultipleEnded
             */
            @Override
            public void onAnimationMultipleEnded(Object tag) {
            	onLEAnimationEnd();
            }

            /**
             * onAnimationMultipleChanged
             */
            @Override
            public void onAnimationMultipleChanged(Object tag, float[] values) {
                    
                final float percentage = values[0];

                AnimationDescription animationDescription = this.animationDescription;
                
                try {
                    
                    if(animationDescription != null){
                   
                        this.matrix.reset();
                        
                        // pathMeasure is only set when the description has a path; without one
                        // no translation is applied and the scale and alpha steps still run.
                        if (this.pathMeasure != null) {
                            this.pathMeasure.getPosTan(this.pathMeasure.getLength()*percentage, this.posTan, null);
                            
                            this.matrix.postTranslate(this.posTan[0], this.posTan[1]);
                        }

                        final float animScale = 1f;
                        
                        // Scale goes linearly from 1 at percentage 0 to the described scale at 1;
                        // e.g. scaleX 2 at 0.5 gives 1.5.
                        final float newScaleX = (float) ((animationDescription.getScaleX() - 1f) * percentage) + 1.0f;
                        final float newScaleY = (float) ((animationDescription.getScaleY() - 1f) * percentage) + 1.0f;
                        
                        final float currX = baseRect.width() * animScale * animationDescription.getOffsetX();
                        final float offsetX = animationDescription.getOffsetX();
                        
                        final float currY = baseRect.height() * animScale * animationDescription.getOffsetY();
                        final float offsetY = animationDescription.getOffsetY();
                        
                        final float newBaseX = this.baseRect.left;
                        final float newBaseY = this.baseRect.top;
                        
                        // The pivot is placed at the fractional offset inside the view, so the
                        // scale is applied around that point rather than the top-left corner.
                        setPivotX(getWidth() * offsetX);
                        setPivotY(getHeight() * offsetY);
                        setScaleX(newScaleX);
                        setScaleY(newScaleY);

                        // The path position and base rectangle are in unscaled page units
                        // (computed with scale 1.0), so the current layout and parent scale are
                        // applied after the translation.
                        this.matrix.postScale((float)(_layoutScale * _parentScale), (float)(_layoutScale * _parentScale));
                        
                        // The base rectangle is mapped through translate then scale, so its origin
                        // is shifted by the path point; the path coordinates are offsets relative
                        // to the rest position.
                        this.matrix.mapRect(this.transformedRect, baseRect);

                        _bounds.origin.x = this.transformedRect.left;
                        _bounds.origin.y = this.transformedRect.top;
                        
                        _bounds.size.width = this.transformedRect.width();
                        _bounds.size.height = this.transformedRect.height();

                        updateBounds();
    
                        // setAlpha and the alpha animation types are only applied above API 11.
                        if(android.os.Build.VERSION.SDK_INT > 11) {
                            
                           if(alphaAnimType != 0){

                               float alphaTemp = 1f;
                               
                               // Type 1 fades in from 0 to 1, type 2 fades out from 1 to 0; any
                               // other non-zero type keeps alpha at 1.
                               if(alphaAnimType == 1){
                                   alphaTemp = 0f + (1f * percentage);
                               }
                               else if (alphaAnimType == 2){
                                   alphaTemp = 1f - (1f * percentage);
                               }
                               
                               setAlpha(alphaTemp);
                               // An element hidden at start becomes visible as soon as its alpha
                               // rises above zero.
                               if(alphaTemp > 0 && getVisibility() != View.VISIBLE){
                                   setVisibility(View.VISIBLE);
                               }
                           }
                        }
                    }
                    
                }
                catch(Exception exception){
                    
                }
            }

            /**
             * onAnimationMultipleStopped
             */
            @Override
            public void onAnimationMultipleStopped(Object tag) {
            }
        };

    }
        
    /**
     * Initializes the element with a new description built from the given relative frame and page size.
     */
    public void initWithoutDescription(Rect rect, Size size) {
        _layoutElementDescription = (T) new LayoutElementDescription();
        _layoutElementDescription.setRelativeFrame(rect, size);
        LayoutParams flp = new LayoutParams(0, 0, 0);
        flp.setMargins(0, 0, 0, 0);
        setLayoutParams(flp);
    }
    
    public void initBounds(){
        
        // Without a parent the previous scales (1 after a new description) are kept.
        if (_parentLayoutContainer != null) {
            _parentScale = _parentLayoutContainer.getScale();
            _layoutScale = _parentLayoutContainer.getScreenFitScale();
        }

        Rect tempBounds = computeBoundsFromRelativeFrame(_layoutElementDescription, _parentScale * _layoutScale);
        // An empty result, e.g. a missing relative frame or page size, leaves the previous bounds
        // untouched.
        if(!tempBounds.isEmpty()){
            setBounds(tempBounds);
        }
        
        roundBounds();
        
        onInitBounds();
        
        if(_anim != null){
            AnimationDescription animDescr = _layoutElementDescription.getAnimationDescription();
            if(animDescr != null){
                if(animDescr.isAutoPlay()){
                    // Autoplay animations are sought to frame 0 so the element is drawn at its
                    // start position before playing.
                    _anim.seekTo(0);
                }
            }
        }
    }
    
    /**
     * Callback method launched at initBounds() end.
     */
    public void onInitBounds(){}
    
    private Rect computeBoundsFromRelativeFrame(LayoutElementDescription layoutElementDescription, double finalScale){
        
        Rect newBounds = new Rect();
        
        if (layoutElementDescription != null) {
            
            Rect relativeFrame = layoutElementDescription.getRelativeFrame();
            Size originalSize = layoutElementDescription.getOriginalPageSize();
            
            if (relativeFrame != null && originalSize != null) {
                // The relative frame is a fraction of the original page size; e.g. x 0.25 on a
                // 1000-wide page at scale 2 gives 500.
                newBounds.origin.x = relativeFrame.origin.x * originalSize.width * finalScale;
                newBounds.origin.y = relativeFrame.origin.y * originalSize.height * finalScale;
                newBounds.size.width = relativeFrame.size.width * originalSize.width * finalScale;
                newBounds.size.height = relativeFrame.size.height * originalSize.height * finalScale;
            }
        }
        
        return newBounds;
    }
    
    /**
	 * Multiplies the current bounds by the given factor and refreshes the parent scale.
	 * 
	 * @param scale
	 */
    public void setFactorScale(double scale){

        // The factor is applied on top of current bounds, so calling it twice compounds; only
        // _parentScale is refreshed, not _layoutScale.
        _parentScale = (_parentLayoutContainer == null) ? 1.0 : _parentLayoutContainer.getScale();

        _bounds.origin.x *= scale;
        _bounds.origin.y *= scale;
        _bounds.size.width *= scale;
        _bounds.size.height *= scale;

        updateBounds();
    }
    
    public double getParentScale(){
        return _parentScale;
    }

    protected void roundBounds(){
        
        // Only _bounds is read here; _roundedBounds is fully overwritten each call, so it never
        // accumulates rounding error.
        _roundedBounds.origin.x = Math.round((float)_bounds.origin.x);
        _roundedBounds.origin.y = Math.round((float)_bounds.origin.y);
        
        // Width and height come from the rounded far edge minus the rounded origin, so adjacent
        // elements meet without gaps; e.g. x=10.4, w=20.4 gives origin 10 and width round(30.8)-10
        // = 21, not round(20.4) = 20.
        _roundedBounds.size.width  = Math.round((float)(_bounds.size.width+_bounds.origin.x)) - _roundedBounds.origin.x;
        _roundedBounds.size.height = Math.round((float)(_bounds.size.height+_bounds.origin.y)) - _roundedBounds.origin.y;
    }
    
    public Rect _roundedBounds = new Rect();
    
    /**
     * updateBounds
     */
    public void updateBounds() {

        roundBounds();
        
		// Layout params take integers, so the rounded bounds are used; fractional _bounds are kept
		// separately to avoid drift across repeated scaling.
		int newLpWidth    = (int)_roundedBounds.size.width;
		int newLpHeight   = (int)_roundedBounds.size.height;
		int newLpX        = (int)_roundedBounds.origin.x;
		int newLpY        = (int)_roundedBounds.origin.y;
        
        // The parallax offset is added after rounding and is itself rounded by adding 0.5 before
        // truncation, which rounds half up only for non-negative values; -1.7 becomes -1.
        newLpX = newLpX + (int) (_paralaxPosition.x + 0.5f);
        newLpY = newLpY + (int) (_paralaxPosition.y + 0.5f);

        // The cast assumes setLayoutElementDescription or initWithoutDescription already installed
        // FrameLayout.LayoutParams; layout params of another type, or none, throw here.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        layoutParams.width = newLpWidth;
        layoutParams.height = newLpHeight;            
        // Position is expressed as top/left margins inside the FrameLayout parent; right and
        // bottom margins stay zero.
        layoutParams.setMargins(newLpX, newLpY, 0, 0);
        // Requesting layout will make the system call the onMeasure methods of the view, so the width and height set will be applied to the view
        requestLayout();
    }

    /**
     * onParentVisibleRectChange
     * 
     * @param visibleRect
     * @param parentBounds
     */
    public void onParentVisibleRectChange(Rect visibleRect, Rect parentBounds) {
        _currentVisibleRect = visibleRect;
        _currentParentRect = parentBounds;
    }

    /**
     * onParentScrollPositionChanged
     * 
     * @param dx
     * @param dy
     * @param scrollX
     * @param scrollY
     * @param maxScrollXorY
     * @param finished
     */
    public void onParentScrollPositionChanged(int dx, int dy, int scrollX, int scrollY, int maxScrollXorY, boolean finished) {

        // A zero range would divide by zero below, so the parallax offset is reset instead and the
        // bounds are reapplied.
        if(maxScrollXorY == 0){
            _paralaxPosition.x = 0;
            _paralaxPosition.y = 0;
            updateBounds();
        }
        else{
            // The offset grows with the distance of the element centre from the scroll position,
            // normalised by half the scroll range and scaled by the absolute scroll delta; e.g.
            // centre 300, scroll 100, range 400, dx 2 gives (200/200)*2 = 2.
            double cX = _bounds.origin.x + (_bounds.size.width / 2.0);
            double cY = _bounds.origin.y + (_bounds.size.height / 2.0);

            double paralaxDifPourPourrcentX = 1.0;
            double paralaxDifPourPourrcentY = 1.0;

            // Both axes divide by the same maxScrollXorY, so the caller passes whichever axis is
            // scrolling.
            _paralaxPosition.set((float) ( ((cX - scrollX) * paralaxDifPourPourrcentX / ((float) maxScrollXorY / 2.0f)) * Math.abs(dx) ),
                                 (float) ( ((cY - scrollY) * paralaxDifPourPourrcentY / ((float) maxScrollXorY / 2.0f)) * Math.abs(dy) ));
            updateBounds();
        }
    }

    /**
     * Retrieves the effective position of this view on-screen.
     * @return the Rect
     */
    public Rect getRectInScreenPhone() {

        getLocationOnScreen(_sizeInScreenPhoneRecycle);
        _rectInScreenPhoneTemp.origin.x = _sizeInScreenPhoneRecycle[0];
        _rectInScreenPhoneTemp.origin.y = _sizeInScreenPhoneRecycle[1];
        _rectInScreenPhoneTemp.size.width = _bounds.size.width;
        _rectInScreenPhoneTemp.size.height = _bounds.size.height;

        if (_parentLayoutContainer != null) {
            // The on-screen rect is clipped to the parent's visible screen bounds when a parent
            // exists.
            _parentLayoutContainer.getParentBoundsInScreenUpdate().intersect(_rectInScreenPhoneTemp);
        }
        return _rectInScreenPhoneTemp;
    }

    /**
     * 
     * @return the DP visibility set in description and stored in LayoutElementValues
     */
    public boolean getDPVisibility(){
        LayoutElementValues values = LayoutElementValues.getInstance();
        
        String layoutElementID =  _layoutElementDescription.getID();
        boolean defaultValue = _layoutElementDescription.isHidden();
        List<String> layoutElementToUpdate = new ArrayList<String>();
        layoutElementToUpdate.add(layoutElementID);
        // The element's own hidden flag falls back to the description, then group values may
        // override it using that as the default.
        boolean isHiddenLE = values.getValue("AFLayoutElementID_", layoutElementToUpdate, "hidden", defaultValue);
        
        boolean isHiddenGroup = LayoutElementValues.getInstance().getGroupBoolean(_layoutElementDescription.getGroupsIDs(), "hidden", isHiddenLE);
        
        return !isHiddenGroup;
    }

    /**
     * Listener notified when an action has been performed
     */

    protected LayoutElementActionListener _aveActionListener;

    /**
     * @param listener
     */
    public void setOnActionListener(LayoutElementActionListener listener) {
        _aveActionListener = listener;
    }

    public Object getAveActionListener() {
        return _aveActionListener;
    }

    public void performOnAveAction(AveActionDescription aveDescription) {
        if (_aveActionListener != null) {
            _aveActionListener.onAveAction(this, aveDescription);
        }
    }

    public void performOnAveActions(List<AveActionDescription> aveDescriptions) {
        if (_aveActionListener != null) {
            _aveActionListener.onAveActions(this, aveDescriptions);
        }
    }

    /**
     * Called right before the Layout Element is unloaded, i.e, when it is going out of the visible screen.
     * All properties that are persistent should be updated in this method.
     * @return true if this Layout Element require to persist some properties when unloading the page (@see {@link #onRestoreLEState()}, otherwise false
     */
    protected boolean onSaveLEState(){
        boolean result = _layoutElementDescription.isPersistent();
        if(result){
            LayoutElementValues leValues = LayoutElementValues.getInstance();
            // Stores whether the element is hidden, matching the "hidden" key read back by
            // getDPVisibility.
            boolean newVisibility = getVisibility() != View.VISIBLE;
            leValues.setLayoutElementValue(_layoutElementDescription.getID(), "hidden", newVisibility);
        }
        
        return result;
    }
    
    /**
     * Called right before the Layout Element is loaded, i.e, when it is getting back into the visible screen.
     * All properties that are persistent should restored in this method.
     * Typically, we restore the visibility of Layout elements, or the animation seek value.
     */
    protected void onRestoreLEState(){
        // Visibility is restored on a later handler pass, after the current preload or load step
        // completes.
        _handler.post(new Runnable() {
            @Override
            public void run() {
                int visibility = getDPVisibility() ? View.VISIBLE : View.INVISIBLE;
                setVisibility(visibility);
            }
        });
        
        AnimationDescription animDescr = _layoutElementDescription.getAnimationDescription();
        if(_anim != null && animDescr != null){
            if(animDescr.isAutoPlay()){
                _anim.seekTo(0);
            }
        }
    }
    
    /**
     * Indicates whether this Layout Element needs time to load.
     * @return true if some waiting time is required when loading this Layout Element, otherwise false.  
     */
    public boolean needTimeToLoad(){
        return false;
    }
    
    /**
     * This method is called to load the layout element graphics.
     * This is used when the Layout element isn't in a page.
     * It allows to warm up the LayoutElement.
     */
    public void loadManually(){
        preload();
        load();
        start();
    }

    public abstract void onDestroy();
    
    public abstract GestureHandler<?> getEventWellListener();

    public abstract void onPause();

    /**
     * Should be called in onActivityPause.
     * At this stage the LayoutElement should stop computation as it could be killed any time.
     *  
     */
    public void onActivityPause(){

    }

    /**
     * Should be called in onActivityResume.
     * At this stage the LayoutElement should start computation as the Activity and view are ready
     *
     */
    public void onActivityResume(){

    }

    public abstract void onPreload();

    public abstract void onLoad();

    public abstract void onStart();

    public abstract void onUnload();
    
    /**
     * Disable the fading at page preloading. 
     */
    public void disablePreloadingFade(){
    	_isPreloadingFadeEnabled = false;
    }
    
    /**
     * Active the fading at page preloading.
     */
    public void activePreloadingFade(){
    	_isPreloadingFadeEnabled = true;
    }
    
    private boolean isPreloadingFadeEnabled(){
    	return android.os.Build.VERSION.SDK_INT > 14 && _isPreloadingFadeEnabled;    	
    }
    
    public void preload(){

    	// Alpha is set to 0 before preloading and faded back to 1 afterwards, both on the handler,
    	// so they run in that order after this method.
    	if (isPreloadingFadeEnabled()) {
    		_handler.post(_preloadingFadeInit);    		
    	}
    	
        // Preload marks the element as not in the current page; only load sets it true.
        _isInCurrentPage = false;
        setLoadContentState(LoadState.Loading);
        
        // Restore LE state
        onRestoreLEState();
        onPreload();
        if (isPreloadingFadeEnabled()) {
        	_handler.post(_preloadingFadeOut);		
		}
    }

    public void start() {
        onStart();
        if(_layoutElementDescription != null){
            AnimationDescription animDescr = _layoutElementDescription.getAnimationDescription();
            if(animDescr != null){
                if(animDescr.isAutoPlay()){
                    startAnimationFromDescription();
                }
            }
        }
    }

    public void pause(){
        pauseAnimationFromDescription();
        onPause();
    }

    public void load() {
        _isInCurrentPage = true;
        onRestoreLEState();
        onLoad();
        // An injected state is applied once, after onLoad, then cleared so a later load does not
        // reapply it.
        if(_layoutElementDescription.getInjectedState() != null){     
            _handler.post(new Runnable() {
				
				@Override
				public void run() {
	                restoreInstanceState(_layoutElementDescription.getInjectedState());
	                _layoutElementDescription.injectState(null);					
				}
			});
        }
    }

    public void unload() {
        _isInCurrentPage = false;
        
        // Save LE state
        onSaveLEState();
        // State is saved before the animation is stopped and rewound.
        stopAnimationFromDescription();
        clearAnimation();
        onUnload();
    }

    public void destroy() {
        _isInCurrentPage = false;
        setLoadContentState(LoadState.None);
        
		// Removes a pending fade-in so it does not animate a destroyed element; the fade-init
		// callback may still run.
		_handler.removeCallbacks(_preloadingFadeOut);	// will not do the fade-out animation (because the LE is being destroyed)
        onDestroy();
    }

    /**
     * If the layoutElement is currently loading content (on background thread for example),
     * it will be cancelled.
     */
    public void cancelLoading() {
    }

    /**
     * Get the index of the currently set content, or -1 if content index is not yet set.
     * 
     * @return int index of the currently set content.
     */
    public int getContentIndex() {
        return -1;
    }

    public void changeContentIndex(int newContentIndex) {
    }

    public void previousContentIndex() {
    }

    public void nextContentIndex() {
    }

    public void startFullscreen() {
        final String sentance = "launchFullScrenActivity not implemented for : ";
        new StringBuilder(sentance).append(this.getClass().getName());
    }       
        
    public void setVisibilityWithAnimation(int visible){
        setVisibilityWithAnimation(visible, 500L);
    }
        
    /**
     * Rule is to start by making the view Visible if we need to become visible... and then start the alpha animation from 0.0 to 1.0
     * @param visible
     * @param duration
     */
    public void setVisibilityWithAnimation(int visible, long duration){
        
        // While a fade is running further requests are ignored, not queued.
        if (_isRunningAlphaAnimation)
            return;
        
        if(visible == View.VISIBLE) {
            if(getVisibility() == View.GONE || getVisibility() == View.INVISIBLE) {

                _animVisibilityIn.setDuration(duration);
                // Set before setVisibility so the fade-in also blocks new requests until
                // onAnimationEnd.
                _isRunningAlphaAnimation = true;                  //meme en cas de fadeIn (GONE -> VISIBLE) il faut bloquer l'animation
                setVisibility(View.VISIBLE);
                startAnimation(_animVisibilityIn);
            }
        }
        else if(visible == View.INVISIBLE || visible == View.GONE) {
            if(getVisibility() == View.VISIBLE) {

                _animVisibilityOut.setDuration(duration);
                _isRunningAlphaAnimation = true;                   
                startAnimation(_animVisibilityOut);
            }
        }
    }
    
    /**
     * Applies a rotation from fromRotation to toRotation with a zero-duration {@link RotateAnimation},
     * only when the view is shown.
     * @param fromRotation
     * @param toRotation
     */
    public void setRotationWithAnimation(float fromRotation, float toRotation){
    	if (_isRunningAlphaAnimation)
    		return;
    	
    	// Nothing happens while hidden, or when both angles are zero.
    	if (!isShown() || (fromRotation == toRotation && toRotation == 0))
    		return;
    	
    	Animation anim;
		if (fromRotation == toRotation && isShown()  && toRotation!=0){ 		                       
			// Angles are negated and the pivot is the view centre; duration 0 applies the rotation
			// immediately.
			anim = new RotateAnimation(-fromRotation, -toRotation,getWidth() / 2,getHeight() / 2);
			anim.setDuration(0L);
			this.startAnimation(anim);
			anim.setFillAfter(true);
		}
		else{
			
			anim = new RotateAnimation(-fromRotation, -toRotation,getWidth() / 2,getHeight() / 2);
			anim.setDuration(0L);
			this.startAnimation(anim);
			anim.setFillAfter(true);
	    }
    }    
    

    public void stopVisibilityAnimation(){
        clearAnimation();
        _isRunningAlphaAnimation = false;
    }
    
    @Override
    public void onAnimationStart(Animation animation) {
        
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The view becomes INVISIBLE only after a fade-out; a request for GONE still ends as
        // INVISIBLE.
        if (animation == _animVisibilityOut){
            setVisibility(INVISIBLE);
        }
        _isRunningAlphaAnimation = false;
        clearAnimation();
    }
    
    /**
     * 
     * @return true if LayoutElement is currently animating a visibility on it. 
     */
    public boolean isRunningAlphaAnimation(){
        return _isRunningAlphaAnimation;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        
    }
    
    
    /**
     * Visitor pattern
     * @param visitor
     */
    public void accept(LayoutElementVisitor visitor)
    { 
    }
    
    /**
     * Called when the layout element is set for play
     */
    public void onLEAnimationStart(){}
    
    /**
     * Called when the layout element is set for pause
     */
    public void onLEAnimationEnd(){}
    
    /**
     * Set the state of the layoutElement for the content memory management
     * @param state
     */
    public synchronized void setLoadContentState(LoadState state)
    {
        // Memory size is measured when loaded and zeroed when reset to None; other states keep the
        // last value.
        if (state == LoadState.Loaded)
        {
            computeMemorySize();
        }
        else if (state == LoadState.None){
            _layoutElementDescription.getStatus().setMemorySize(0);
        }
        _layoutElementDescription.getStatus().setState(state);

    }       
    
    /**
     * Compute the size of the layout element content
     */
    protected synchronized void computeMemorySize()
    {
        // don't execute computeMemorySize if test mode is not enabled.
        if( ReaderConfig.testMode ){
            long memorySize = onComputeMemorySize();
            _layoutElementDescription.getStatus().setMemorySize(memorySize);
        }        
    }
    
    /**
     * Override this method to specify the layout element is memory size
     * @return long
     */
    protected long onComputeMemorySize()
    {
        return 0;
    }
    
    /**
     * Indicate if the layout element is displayed and is in current page
     * @return
     */
    public boolean isInCurrentPage()
    {
        return _isInCurrentPage;
    }
    
    /**
     * Indicate is gesture has to be blocked, some layOut need to stop all user interaction in certain case (drag,...)
     * @return
     */
    public boolean isBlockGesture()
    {
        return _blockGesture;
    }
    
    /**
     * setState of gesture blocking
     * @param blockGesture
     */
    public void setBlockGesture(boolean blockGesture)
    {
        _blockGesture = blockGesture;
    }  
    
    
    /**
     * Saves the state of the layout element.
     * @return An object encapsulating all needed properties to reconstruct a layout element, or null
     */
    public LayoutElementState saveInstanceState(){
        return null;
    }
    
    /**
     * Restores a previously saved state; called after {@link #onLoad()} when a state was injected in the description.
     * @param state An object encapsulating all needed properties to reconstruct a layout element
     */
    public void restoreInstanceState(LayoutElementState state){
    }        
    
    /**
     * Compute the layout element rendering.
     * @return Bitmap bitmap computed
     */
    public Bitmap getSelfBitmap(Bitmap inCachedBitmap, int inMaxScale) {
        
        Bitmap bm = null;
        // A usable cached bitmap is cleared and reused at its own size; a zero-size view would
        // make the ratios below divide by zero.
        if (inCachedBitmap != null && !inCachedBitmap.isRecycled()) {
            // Try to use an existing bitmap
            bm = inCachedBitmap;
            // Erase existing content
            bm.eraseColor(0);
            // Keep the cached bitmap, just update content.
        } else {
            // create the bitmap
            int width = Math.min(inMaxScale, (int)getWidth());
            int height = Math.min(inMaxScale, (int)getHeight());
            bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
            
        final Canvas c = new Canvas(bm);
        final float widthRatio = (float) bm.getWidth() / getWidth();
        final float heightRatio = (float) bm.getHeight() / getHeight();
        c.scale(widthRatio, heightRatio);

        // Drawing is forced for this capture, then the flag is set to true regardless of its
        // earlier value.
        setWillNotDraw(false);  //force the draw
        this.draw(c);
        setWillNotDraw(true);
                
        return bm;
    }
    
    public Bitmap getSelfBitmap(Bitmap cachedBitmap){
        return getSelfBitmap(cachedBitmap, 512);
    }    
    
    Runnable _preloadingFadeOut = new Runnable() {			
			@SuppressLint("NewApi")
			@Override
			public void run() {
				animate().alpha(1f).setDuration(300);
			}
	};
    
	Runnable _preloadingFadeInit = new Runnable() {			
		@Override
		public void run() {
			setAlpha(0f);
		}
	};    
	
    /**
     * Dispatch a FullscreenLEActivity request using {@link DispatchListenersManager}
     * 
     * @param pIntent: complete request intent
     * @param pInAnimation: activity in animation
     * @param pOutAnimation: activity out animation
     */
    protected void dispatchFullscreenRequest(final Intent pIntent, final int pInAnimation, final int pOutAnimation) {

        /* 
         * Dispatch an event with four params (this element, the intent and both animations), in accordance with FullscreenLEActivity.LayoutElementListener interface
         */
        DispatchListenersManager.getInstance().perform(new DispatchEvent4(FullscreenLEActivity.LayoutElementListener.class) {

            @Override
            public void dispatch(Object pListener, Object pParam1, Object pParam2, Object pParam3, Object pParam4) {
            	FullscreenLEActivity.LayoutElementListener listener = (FullscreenLEActivity.LayoutElementListener) pListener;
                listener.onFullscreenRequest((LayoutElement<?>) pParam1, (Intent) pParam2, ((Integer) pParam3).intValue(), ((Integer) pParam4).intValue());
            }
        }, this, pIntent, pInAnimation, pOutAnimation);
    }

    protected void dispatchFullscreenRequest() {

        /* 
         * Dispatch an event with one param (this element), in accordance with FullscreenLEActivity.LayoutElementListener interface
         */
        DispatchListenersManager.getInstance().perform(new DispatchEvent1(FullscreenLEActivity.LayoutElementListener.class) {

            @Override
            public void dispatch(Object pListener, Object pParam1) {
            	FullscreenLEActivity.LayoutElementListener listener = (FullscreenLEActivity.LayoutElementListener) pListener;
                listener.onFullscreenRequest((LayoutElement<?>) pParam1);
            }
        }, this);
    }
    
    /**
     * Toggle FullscreenLEActivity for this {@link LayoutElement} using {@link #dispatchFullscreenRequest(Intent, int, int)} if none is launched
     * 
     * @param pActivityIntent: complete request intent
     * @param pInAnimation: activity in animation
     * @param pOutAnimation: activity out animation
     */
    protected void toggleFullscreenWithAnimation(final Intent pActivityIntent, int pInAnimation, int pOutAnimation) {
        // In fullscreen the hosting Activity is finished instead; this assumes the context is an
        // Activity.
        if (_inFullscreen) {
            ((Activity) getContext()).finish();
        } else {
            dispatchFullscreenRequest(pActivityIntent, pInAnimation, pOutAnimation);
        }

    }

    public void toggleFullscreenWithAnimation() {
        if (_inFullscreen) {
            ((Activity) getContext()).finish();
        } else {
            dispatchFullscreenRequest();
        }

    }    
    
    public void setInFullscreen(boolean pInFullscreen) {
        this._inFullscreen = pInFullscreen;
    }    
        
    public void setTapActions(AveActionDescription pAction) {
        if(pAction instanceof AveActionSetTapActions){
            AveActionSetTapActions actionSetTapActions = (AveActionSetTapActions) pAction;
            _onTapActions = actionSetTapActions.getTapActions();
            _tapActionsToExecute = actionSetTapActions.getNumberOfExecutions();
        }
    }

    public List<AveActionDescription> getOnTapActions(){
        return _onTapActions;
    }
    
    public int getNumberOfTimesOnTapActionsShouldBeExecuted(){
        return _tapActionsToExecute;
    }
    
    /**
     * Counter is decremented without a lower bound.
     */
    public void onTapActionExecuted(){
        _tapActionsToExecute--;
    }
    
    public PagePositionLocation getLocation(){
        
        Page parentPage = _layoutElementDescription.getParentPage();

        int indexInSpread = parentPage.getIndexInSpread();
        if (parentPage instanceof Spread) {
            // On a spread the page index is derived from the element's bounds; -1 falls back to
            // the first page.
            indexInSpread = getLayoutContainerParent().getPageIndexInSpread(_bounds, parentPage);
        }
        
        if(indexInSpread == -1){
            indexInSpread = 0;
        }
        
        return new PagePositionLocation(parentPage.getArticleIndex(), parentPage.getIndexInArticle(), indexInSpread);

    }
    
    /*******************************************************/
    /** Debug Zone on Layout Elements (only enabled in test mode) *******/
    /*******************************************************/
    
    public int _debugTextSize = -1;
    public Paint _debugPaint = new Paint();
    void debugInit(){
        _debugTextSize = Pixels.convertDipsToPixels(getContext(), 10);
        _debugPaint.setTextSize(_debugTextSize);
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        
        if(ReaderConfig.testMode){
            _debugPaint.setColor(getDebugOverlayColor());
            CanvasUtils.debugRect(canvas, 0, 0, getWidth(), getHeight(), _debugPaint);
            
            int textYOffset = _debugTextSize;

            if (_layoutElementDescription != null) {
                _debugPaint.setColor(getDebugTextColor());
                CanvasUtils.debugText(canvas, "ID: " + _layoutElementDescription.getID(), 0, textYOffset,
                        _debugPaint);
                CanvasUtils.debugText(canvas, "Type: " + _layoutElementDescription.getClass().getSimpleName(), 0,
                        _debugTextSize + textYOffset, _debugPaint);
            }
            else {
                _debugPaint.setColor(Color.RED);
                CanvasUtils.debugText(canvas, "No bound desc???", 0, textYOffset, _debugPaint);
            }

            
            CanvasUtils.debugText(canvas, "Dim: " + getWidth() + " * " + getHeight(), 0, textYOffset + _debugTextSize * 2,
                    _debugPaint);
            
        }
        
    }
    
    protected int getDebugTextOffset(){
        // Room for four text lines below the debug overlay.
        return _debugTextSize * 4;
    }

    protected int getDebugOverlayColor() {
        return 0x11FF0000; 
    }
    
    public int getDebugTextColor(){
        return Color.GREEN;
    }

}
