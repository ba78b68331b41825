package com.ralvavan.dp.reader.model;

import android.graphics.Path;

import java.io.Serializable;

/**
 * Animation of a layout element along a path (in page pixels, from the element's origin), with a
 * scale, an offset and an alpha effect, played from 0 to 1 over the duration.
 */
public class AnimationDescription implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Defaults: 1000 duration, no delay, autoplay on and scale 1, so only the path moves the
	 * element.
	 */
	private long _duration = 1000;
	private long _delay;
	private boolean _looped;
	private boolean _reversed;
	private boolean _autoPlay = true;
	/** 0 linear, 1 quadratic in, 2 quadratic out, 3 quadratic in-out. */
	private int _easing;
	private int _alphaAnimType;
	private float _scaleX = 1f;
	private float _scaleY = 1f;
	private float _offsetX;
	private float _offsetY;
	/** Points of the path as x1,y1 x2,y2 ...; the Path itself is rebuilt after serialization. */
	private String _pathPoints;
	/**
	 * Path cannot be serialized; after reading back it is null and getPath rebuilds it from the
	 * points.
	 */
	private transient Path _path;

	public long getDuration()
	{
		return _duration;
	}

	public void setDuration(long duration)
	{
		_duration = duration;
	}

	public long getDelay()
	{
		return _delay;
	}

	public void setDelay(long delay)
	{
		_delay = delay;
	}

	public boolean isLooped()
	{
		return _looped;
	}

	public void setLooped(boolean looped)
	{
		_looped = looped;
	}

	public boolean isReversed()
	{
		return _reversed;
	}

	public void setReversed(boolean reversed)
	{
		_reversed = reversed;
	}

	public boolean isAutoPlay()
	{
		return _autoPlay;
	}

	public void setAutoPlay(boolean autoPlay)
	{
		_autoPlay = autoPlay;
	}

	public int getEasing()
	{
		return _easing;
	}

	public void setEasing(int easing)
	{
		_easing = easing;
	}

	public int getAlphaAnimType()
	{
		return _alphaAnimType;
	}

	public void setAlphaAnimType(int alphaAnimType)
	{
		_alphaAnimType = alphaAnimType;
	}

	public float getScaleX()
	{
		return _scaleX;
	}

	public void setScaleX(float scaleX)
	{
		_scaleX = scaleX;
	}

	public float getScaleY()
	{
		return _scaleY;
	}

	public void setScaleY(float scaleY)
	{
		_scaleY = scaleY;
	}

	public float getOffsetX()
	{
		return _offsetX;
	}

	public void setOffsetX(float offsetX)
	{
		_offsetX = offsetX;
	}

	public float getOffsetY()
	{
		return _offsetY;
	}

	public void setOffsetY(float offsetY)
	{
		_offsetY = offsetY;
	}

	public void setPathPoints(String pathPoints)
	{
		_pathPoints = pathPoints;
		// Cleared so the next getPath builds from the new points.
		_path = null;
	}

	/**
	 * The path through the given points (a move to the first, lines to the others); null when
	 * none were given.
	 */
	public Path getPath()
	{
		// Blank or missing points give null on every call; a built path is cached until new points
		// are set.
		if (_path == null && _pathPoints != null && _pathPoints.trim().length() > 0)
		{
			Path path = new Path();
			// Points are split on any whitespace, each as x,y: "0,0 10,5 20,0" moves to (0,0) and
			// then draws lines to (10,5) and (20,0).
			String[] points = _pathPoints.trim().split("\\s+");
			for (int i = 0; i < points.length; i++)
			{
				String[] xy = points[i].split(",");
				float x = Constants.parseFloat(xy[0]);
				// A point with no y takes y 0.
				float y = (xy.length > 1) ? Constants.parseFloat(xy[1]) : 0;
				if (i == 0)
					path.moveTo(x, y);
				else
					path.lineTo(x, y);
			}
			_path = path;
		}
		return _path;
	}
}
