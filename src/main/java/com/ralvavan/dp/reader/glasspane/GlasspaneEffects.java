package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * The glasspane's fade in and out: a fade-in makes it visible, a finished fade-out makes it
 * gone; the bars are told of each fade through dispatchFadeIn / dispatchFadeOut.
 */
public class GlasspaneEffects extends GlasspaneLayout implements Animation.AnimationListener
{
	protected Animation _fadeIn;
	protected Animation _fadeOut;

	public GlasspaneEffects(Context context)
	{
		super(context);
		_fadeIn = new AlphaAnimation(0f, 1f);
		// Both fades last 200 ms.
		_fadeIn.setDuration(200);
		_fadeIn.setAnimationListener(this);
		_fadeOut = new AlphaAnimation(1f, 0f);
		_fadeOut.setDuration(200);
		_fadeOut.setAnimationListener(this);
	}

	/**
	 * Starts a fade in (visible true) or out; a fade out of a glasspane already gone does nothing.
	 */
	public void startFadeAnimation(boolean visible)
	{
		if (visible)
		{
			// The view is made visible before the animation starts, or the fade-in would not be
			// drawn; a fade-in while already visible restarts from transparent.
			setVisibility(View.VISIBLE);
			dispatchFadeIn(true);
			startAnimation(_fadeIn);
		}
		else if (getVisibility() == View.VISIBLE)
		{
			dispatchFadeOut(true);
			startAnimation(_fadeOut);
		}
	}

	public void toggleVisibility()
	{
		// INVISIBLE counts as hidden as well as GONE, so either one fades in.
		startFadeAnimation(getVisibility() != View.VISIBLE);
	}

	/**
	 * An empty hook for subclasses, called before the fade-in animation starts.
	 */
	public void dispatchFadeIn(boolean withLayer)
	{
	}

	public void dispatchFadeOut(boolean withLayer)
	{
	}

	@Override
	public void onAnimationStart(Animation anim)
	{
	}

	@Override
	public void onAnimationRepeat(Animation anim)
	{
	}

	@Override
	public void onAnimationEnd(Animation anim)
	{
		// Only the end of a fade-out hides the view; the end of a fade-in changes nothing.
		if (anim == _fadeOut)
			setVisibility(View.GONE);
	}
}
