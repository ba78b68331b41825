/*
 * Shows a picker image inside a layout element and loads it through a BitmapWrapper, which reports
 * back through the listener callbacks. onPreload creates the wrapper from the description's image
 * path and marks the content as loading. The other lifecycle hooks pass through to that wrapper,
 * so onPreload has to run before any of them. When a bitmap arrives it is shown fit-centered and
 * the state becomes Loaded. Taps go to the gesture listener, which reads imageView and
 * bitmapWrapper directly.
 */
package com.ralvavan.dp.reader.layoutelements.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.layoutelements.GestureHandler;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEColorPickerDescription;
import com.ralvavan.utils.media.BitmapWrapper;

@SuppressWarnings("rawtypes")
public class LEColorPicker extends LayoutElement<LEColorPickerDescription> implements BitmapWrapper.BitmapWrapperListener
{
    /**
     * Package-visible because the gesture listener inverts this view's image matrix to map a tap
     * back to a bitmap pixel.
     */
    ImageView imageView = new ImageView(getContext());
    /**
     * Null until onPreload runs. onLoad, onUnload, onDestroy, onActivityPause and onActivityResume
     * all dereference it.
     */
    BitmapWrapper bitmapWrapper;
    
    private LEColorPickerGestureListener gestureListener;
    
    public LEColorPicker(Context context)
    {
        super(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        
        imageView.setLayoutParams(lp);
        // FIT_CENTER scales the image and keeps its aspect ratio. The gesture listener undoes that
        // scaling through the inverse image matrix.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        
        addView(imageView);
        
        gestureListener = new LEColorPickerGestureListener(this);
    }
    
    @Override
    public void onPreload()
    {
        setLoadContentState(Status.LoadState.Loading);
        // The wrapper is given this element as its listener, so load results come back through
        // onValidBitmap or onInvalidBitmap.
        bitmapWrapper = new BitmapWrapper(getContext(), _layoutElementDescription.getImage().getAbsoluteFilePath(), this);
        bitmapWrapper.preload();
    }
    
    @Override
    public void onLoad()
    {
        bitmapWrapper.load();
    }
    
    @Override
    public void onStart()
    {
        
    }
    
    @Override
    public void onPause()
    {
        
    }
    
    @Override
    public void onUnload()
    {
        bitmapWrapper.unload();
    }
    
    @Override
    public void onDestroy()
    {
        bitmapWrapper.destroy();
    }
    
    @Override
    public void onActivityPause()
    {
        bitmapWrapper.pause();
    }
    
    @Override
    public void onActivityResume()
    {
        bitmapWrapper.resume();
    }
    
    @Override
    public GestureHandler<?> getEventWellListener()
    {
        return gestureListener;
    }
    
    @Override
    public void onValidBitmap(BitmapWrapper bitmapWrapper, Bitmap bitmap)
    {
        imageView.setImageBitmap(bitmap);
        setLoadContentState(Status.LoadState.Loaded);
    }
    
    @Override
    public void onInvalidBitmap(BitmapWrapper bitmapWrapper, Throwable error)
    {
        // On failure the view is cleared to transparent and the load state is left as it was,
        // never set to Loaded.
        imageView.setImageResource(android.R.color.transparent);
    }
}
