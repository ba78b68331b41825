package com.ralvavan.dp.reader.model;

import android.graphics.Color;
import android.graphics.RectF;

import java.io.Serializable;

/**
 * Geometry types of the document model (in page units or fractions of a page), its enumerations,
 * and the lenient parsers used on XML attribute values.
 */
public final class Constants
{
	private Constants()
	{
	}

	public static class Point implements Serializable
	{
		private static final long serialVersionUID = 1L;

		public float x;
		public float y;

		public Point()
		{
		}

		public Point(float x, float y)
		{
			this.x = x;
			this.y = y;
		}
	}

	/**
	 * The origin of a rect, in double precision.
	 */
	public static class Origin implements Serializable
	{
		private static final long serialVersionUID = 1L;

		public double x;
		public double y;
	}

	public static class Size implements Serializable
	{
		private static final long serialVersionUID = 1L;

		public double width;
		public double height;

		public Size()
		{
		}

		public Size(double width, double height)
		{
			this.width = width;
			this.height = height;
		}

		/**
		 * True when both sizes have the same width to height ratio, within 1%.
		 */
		public boolean hasSimilarRatio(Size other)
		{
			// A zero height would make a ratio infinite or NaN, so it counts as not similar.
			if (other == null || this.height == 0 || other.height == 0)
				return false;
			double ratio = this.width / this.height;
			double otherRatio = other.width / other.height;
			// The 1% is taken from this ratio, so the test is not quite symmetric. For 4:3 the
			// ratio is 1.333 and the tolerance is 0.0133, so 1.34 matches and 1.35 does not.
			return Math.abs(ratio - otherRatio) <= 0.01 * Math.abs(ratio);
		}
	}

	/**
	 * A rectangle given by its origin and its size.
	 */
	public static class Rect implements Serializable
	{
		private static final long serialVersionUID = 1L;

		public Origin origin = new Origin();
		public Size size = new Size();

		public Rect()
		{
		}

		public Rect(double x, double y, double width, double height)
		{
			this.origin.x = x;
			this.origin.y = y;
			this.size.width = width;
			this.size.height = height;
		}

		public void set(Rect rect)
		{
			this.origin.x = rect.origin.x;
			this.origin.y = rect.origin.y;
			this.size.width = rect.size.width;
			this.size.height = rect.size.height;
		}

		public boolean isEmpty()
		{
			// A zero or negative width or height makes the rect empty.
			return this.size.width <= 0 || this.size.height <= 0;
		}

		public boolean contains(Point point)
		{
			// Half-open: the left and top edges are inside, and the right and bottom edges are
			// not.
			return point.x >= this.origin.x && point.x < this.origin.x + this.size.width && point.y >= this.origin.y
					&& point.y < this.origin.y + this.size.height;
		}

		/**
		 * True when the rectangle from (left, top) to (right, bottom) lies inside this one.
		 */
		public boolean contains(double left, double top, double right, double bottom)
		{
			// Edges count as inside here, unlike in the point test. An empty rect contains
			// nothing.
			return !isEmpty() && left >= this.origin.x && top >= this.origin.y && right <= this.origin.x + this.size.width
					&& bottom <= this.origin.y + this.size.height;
		}

		public boolean isIntersect(Rect rect)
		{
			if (rect == null)
				return false;
			// The comparisons are strict, so rects that only share an edge do not intersect.
			return this.origin.x < rect.origin.x + rect.size.width && rect.origin.x < this.origin.x + this.size.width
					&& this.origin.y < rect.origin.y + rect.size.height && rect.origin.y < this.origin.y + this.size.height;
		}

		/**
		 * Clips this rect to the given one (empty, with a zero size, when they do not meet).
		 */
		public void intersect(Rect rect)
		{
			// The rect must not be null. When the rects do not meet, the origin still moves and
			// only the size is clamped to zero.
			double left = Math.max(this.origin.x, rect.origin.x);
			double top = Math.max(this.origin.y, rect.origin.y);
			double right = Math.min(this.origin.x + this.size.width, rect.origin.x + rect.size.width);
			double bottom = Math.min(this.origin.y + this.size.height, rect.origin.y + rect.size.height);
			this.origin.x = left;
			this.origin.y = top;
			this.size.width = Math.max(0, right - left);
			this.size.height = Math.max(0, bottom - top);
		}

		public RectF toRectF()
		{
			return convertToAndroidRect(this);
		}

		/**
		 * Share (0 to 100) of the surface of the given rectangle that lies inside this one.
		 */
		public double percentSurface(Rect rect)
		{
			double surface = rect.size.width * rect.size.height;
			if (surface <= 0)
				return 0;
			// Example: this rect at 0,0 sized 5 by 10 and a 10 by 10 rect at 0,0 overlap on 5 by
			// 10, which is 50 of 100, giving 50.
			double width = Math.min(this.origin.x + this.size.width, rect.origin.x + rect.size.width)
					- Math.max(this.origin.x, rect.origin.x);
			double height = Math.min(this.origin.y + this.size.height, rect.origin.y + rect.size.height)
					- Math.max(this.origin.y, rect.origin.y);
			if (width <= 0 || height <= 0)
				return 0;
			return (width * height * 100) / surface;
		}
	}

	public enum FileSourceType
	{
		File, Folder, URL
	}

	public enum AVEDocumentType
	{
		AVEDocumentTypeAve, AVEDocumentTypePdf
	}

	/**
	 * How pages are fitted on screen, the content modes of the settings panel; the value is what the
	 * preferences keep ("ContentMode").
	 */
	public enum PageDisplay
	{
		/**
		 * These numbers are what the preferences store, so renumbering changes what saved settings
		 * mean.
		 */
		PageDisplayDefault(0), PageDisplayFill(1), PageDisplayFit(2), PageDisplaySmartFit(3), PageDisplaySmartFitCenter(4);

		private final int _value;

		PageDisplay(int value)
		{
			_value = value;
		}

		public int getValue()
		{
			return _value;
		}
	}

	public static RectF convertToAndroidRect(Rect rect)
	{
		// RectF takes left, top, right and bottom as floats, so the doubles lose precision here.
		return new RectF((float) rect.origin.x, (float) rect.origin.y, (float) (rect.origin.x + rect.size.width),
				(float) (rect.origin.y + rect.size.height));
	}

	/**
	 * "true", "yes" and "1" (any case) are true; anything else, null included, is false.
	 */
	public static boolean parseBoolean(String value)
	{
		if (value == null)
			return false;
		value = value.trim();
		// Only the exact digit "1" counts, so "01" and "2" are false.
		return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equals("1");
	}

	/**
	 * 0 for a missing or malformed value.
	 */
	public static int parseInt(String value)
	{
		try
		{
			// A null value throws inside the try and so also gives 0, as does a number outside the
			// int range.
			return Integer.parseInt(value.trim());
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	/**
	 * 0 for a missing or malformed value.
	 */
	public static float parseFloat(String value)
	{
		try
		{
			// Float.parseFloat also accepts forms such as "1e3" and "NaN", and these pass through.
			return Float.parseFloat(value.trim());
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	/**
	 * "#RRGGBBAA" (the document's order) to "#AARRGGBB" (Android's); other forms are returned as
	 * given.
	 */
	public static String RGBAtoARGB(String rgba)
	{
		if (rgba != null && rgba.startsWith("#") && rgba.length() == 9)
			return "#" + rgba.substring(7, 9) + rgba.substring(1, 7);
		return rgba;
	}

	/**
	 * Parses a "#RRGGBBAA" or "#RRGGBB" colour; the default for a missing or malformed value.
	 */
	public static int parseColor(String value, int defaultColor)
	{
		if (value == null)
			return defaultColor;
		try
		{
			// Trimming happens before the length test in RGBAtoARGB, so padded values still have
			// their alpha moved.
			return Color.parseColor(RGBAtoARGB(value.trim()));
		}
		catch (IllegalArgumentException e)
		{
			return defaultColor;
		}
	}
}
