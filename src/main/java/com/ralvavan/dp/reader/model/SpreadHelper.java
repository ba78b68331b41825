package com.ralvavan.dp.reader.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for pages that may be spreads: captions, global indexes, and the thumbnails of all the
 * pages of a spread, kept in one string separated by {@link #PATH_SEPARATOR}.
 */
public final class SpreadHelper
{
	/**
	 * Must match the separator splitString splits on. Paths that contain ";" would be cut in two.
	 */
	public static final String PATH_SEPARATOR = ";";

	private SpreadHelper()
	{
	}

	/**
	 * The page's name, or for a spread the names of its pages joined by "-".
	 */
	public static String getPageCaptionForDisplay(Page page)
	{
		if (page instanceof Spread)
		{
			List<String> names = new ArrayList<String>();
			for (Page subPage : ((Spread) page).getPages())
			{
				names.add(subPage.getName());
			}
			return TextUtils.join("-", names);
		}
		return page.getName();
	}

	/**
	 * The name of the page at indexInSpread of a spread, or the page's own name.
	 */
	public static String getPageCaptionForDisplay(Page page, int indexInSpread)
	{
		return getPageAt(page, indexInSpread).getName();
	}

	/**
	 * Index (from 0) of the page at indexInSpread among all the pages of its layout.
	 */
	public static int getPageIndex(Page page, int indexInSpread)
	{
		return getPageAt(page, indexInSpread).getGlobalIndex();
	}

	/**
	 * A page that is not a spread, or an index out of range, gives the page itself, so callers
	 * never get null from here.
	 */
	private static Page getPageAt(Page page, int indexInSpread)
	{
		if (page instanceof Spread)
		{
			List<Page> pages = ((Spread) page).getPages();
			if (indexInSpread >= 0 && indexInSpread < pages.size())
				return pages.get(indexInSpread);
		}
		return page;
	}

	/**
	 * Null gives an empty list. Empty parts are dropped, so "a;;b" gives [a, b].
	 */
	public static List<String> splitString(String paths)
	{
		List<String> result = new ArrayList<String>();
		if (paths != null)
		{
			for (String path : paths.split(PATH_SEPARATOR))
			{
				if (path.length() > 0)
					result.add(path);
			}
		}
		return result;
	}

	/**
	 * Width and height of the given images side by side, their heights brought to the first
	 * one's; 0, 0 when one cannot be read.
	 */
	public static int[] decodeSizeBitmaps(List<String> paths)
	{
		// An empty list gives 0, 0.
		int[] size = new int[2];
		for (String path : paths)
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			if (options.outWidth <= 0 || options.outHeight <= 0)
				return new int[2];
			// The first image's height is the reference that every later width is brought to.
			if (size[1] == 0)
				size[1] = options.outHeight;
			// Example: 1000x800 then 500x400. The second is scaled to height 800 and counts as
			// 1000 wide, giving 2000x800.
			size[0] += Math.round((float) options.outWidth * size[1] / options.outHeight);
		}
		return size;
	}

	/**
	 * The given images side by side in one bitmap, each scaled to the constraint; null when none
	 * can be read.
	 */
	public static Bitmap concatBitmaps(List<String> paths, PreviewConstraint constraint)
	{
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		int width = 0;
		int height = 0;
		// Unreadable files are skipped here, unlike decodeSizeBitmaps, which gives up on the first
		// one.
		for (String path : paths)
		{
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			if (bitmap == null)
				continue;
			// getScale must give the same result for the same size, since the drawing loop
			// computes it again to place each bitmap.
			float scale = constraint.getScale(bitmap.getWidth(), bitmap.getHeight());
			width += Math.round(bitmap.getWidth() * scale);
			height = Math.max(height, Math.round(bitmap.getHeight() * scale));
			bitmaps.add(bitmap);
		}
		if (bitmaps.isEmpty())
			return null;
		// Width is the sum of the scaled widths and height the largest scaled height; shorter
		// images leave the bottom transparent.
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		int x = 0;
		for (Bitmap bitmap : bitmaps)
		{
			float scale = constraint.getScale(bitmap.getWidth(), bitmap.getHeight());
			int w = Math.round(bitmap.getWidth() * scale);
			canvas.drawBitmap(bitmap, null, new Rect(x, 0, x + w, Math.round(bitmap.getHeight() * scale)), null);
			x += w;
			// Each source is recycled once drawn, so the decoded bitmaps must not be used after
			// this call.
			bitmap.recycle();
		}
		return result;
	}
}
