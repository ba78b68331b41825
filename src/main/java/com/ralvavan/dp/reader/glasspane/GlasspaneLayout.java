/*
 * Stacks its children vertically: TOP children run down from the top edge in child order, BOTTOM
 * children run up from the bottom edge, and CONTENT children fill the height left between them.
 * onMeasure measures the bars first so that their summed heights fix the content height. onLayout
 * also places the bars first, so the running top offset becomes the content's top. Children whose
 * params are not of this class are given CONTENT params, and every child is placed at x 0 with its
 * measured width.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays out the glasspane bars: TOP bars stacked from the top, BOTTOM bars stacked from the
 * bottom, CONTENT views over the space left between them. A child's height may be given as an
 * exact MeasureSpec.
 */
public class GlasspaneLayout extends ViewGroup
{
	public GlasspaneLayout(Context context)
	{
		super(context);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams
	{
		public enum Position
		{
			TOP, BOTTOM, CONTENT
		}

		public Position position;

		public LayoutParams(int width, int height, Position position)
		{
			super(width, height);
			this.position = position;
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p)
	{
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p)
	{
		// A foreign LayoutParams keeps its width and height but always becomes CONTENT.
		return new LayoutParams(p.width, p.height, LayoutParams.Position.CONTENT);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams()
	{
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, LayoutParams.Position.CONTENT);
	}

	private int heightSpecFor(LayoutParams lp, int parentHeightSpec)
	{
		// a positive height carrying a mode is already a measure spec
		if (lp.height > 0 && MeasureSpec.getMode(lp.height) != MeasureSpec.UNSPECIFIED)
			return lp.height;
		// Otherwise this is the usual spec from the parent's height with no padding. A plain pixel
		// height such as 48 has no mode bits, so it ends up here as an exact size, as do
		// MATCH_PARENT and WRAP_CONTENT. A height built with makeMeasureSpec(48, EXACTLY) is
		// instead returned unchanged above.
		return getChildMeasureSpec(parentHeightSpec, 0, lp.height);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int top = 0;
		int bottom = 0;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			// First pass covers bars only, because the content height depends on the bars' total
			// height.
			if (child.getVisibility() == GONE || lp.position == LayoutParams.Position.CONTENT)
				continue;
			child.measure(getChildMeasureSpec(widthMeasureSpec, 0, lp.width), heightSpecFor(lp, heightMeasureSpec));
			if (lp.position == LayoutParams.Position.TOP)
				top += child.getMeasuredHeight();
			else
				bottom += child.getMeasuredHeight();
		}
		// Example: a height of 800 with TOP bars of 100 and BOTTOM bars of 60 leaves 640 for
		// content. Bars taller than the view give 0 rather than a negative size, and the parent's
		// mode is kept.
		int contentHeightSpec = MeasureSpec.makeMeasureSpec(Math.max(0, height - top - bottom), MeasureSpec.getMode(heightMeasureSpec));
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			if (child.getVisibility() != GONE && lp.position == LayoutParams.Position.CONTENT)
				child.measure(getChildMeasureSpec(widthMeasureSpec, 0, lp.width), getChildMeasureSpec(contentHeightSpec, 0, lp.height));
		}
		// The view takes exactly the sizes in the parent's specs, whatever its children asked for.
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int top = 0;
		// Positions are relative to this view, so the bottom edge is its height.
		int bottom = b - t;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			if (child.getVisibility() == GONE)
				continue;
			if (lp.position == LayoutParams.Position.TOP)
			{
				child.layout(0, top, child.getMeasuredWidth(), top + child.getMeasuredHeight());
				top += child.getMeasuredHeight();
			}
			else if (lp.position == LayoutParams.Position.BOTTOM)
			{
				// BOTTOM bars stack upward in child order, so the first BOTTOM child sits at the
				// very bottom.
				child.layout(0, bottom - child.getMeasuredHeight(), child.getMeasuredWidth(), bottom);
				bottom -= child.getMeasuredHeight();
			}
		}
		// This runs after every bar is placed, so `top` is below all TOP bars. Every CONTENT child
		// starts there, overlapping the others.
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			if (child.getVisibility() != GONE && lp.position == LayoutParams.Position.CONTENT)
				child.layout(0, top, child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	/**
	 * Adds a bar view that carries its own GlasspaneLayout params.
	 */
	public void addConfiguredView(View view)
	{
		// A view with no params gets full-size CONTENT params from generateDefaultLayoutParams.
		// Params of another type are converted to CONTENT by generateLayoutParams.
		addView(view);
	}
}
