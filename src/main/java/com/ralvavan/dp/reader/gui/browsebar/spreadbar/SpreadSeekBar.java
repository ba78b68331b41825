package com.ralvavan.dp.reader.gui.browsebar.spreadbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.SeekBar;

import com.ralvavan.dp.reader.model.gui.SpreadBarDescription;
import com.ralvavan.utils.Pixels;

import java.util.List;

/**
 * Seek bar of the spread bar, one position per article, mirrored in right to left mode. It writes
 * the name of the article under the thumb and the last one, or else the article's formatted page
 * index over the document's number of pages.
 */
public class SpreadSeekBar extends SeekBar
{
    /**
     * Gives the thumbnails and the page labels of the articles.
     */
    public interface SeekBarDataSource
    {
        Bitmap getThumb(int index, float height);

        String getFormatedPageIndex(int index);
    }

    private final boolean _RTL;
    private SpreadBarDescription _description;
    private SeekBarDataSource _dataSource;
    private int _maxDisplay;
    private List<String> _displayNames;
    private final Paint _textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SpreadSeekBar(Context context, boolean RTL)
    {
        super(context);
        _RTL = RTL;
        _textPaint.setColor(Color.WHITE);
        _textPaint.setTextSize(Pixels.convertDipsToPixels(context, 11));
    }

    public void setSpreadBarDescription(SpreadBarDescription description)
    {
        _description = description;
    }

    public void setDataSource(SeekBarDataSource dataSource)
    {
        _dataSource = dataSource;
    }

    /**
     * The number shown for the last position when the articles have no names.
     */
    public void setMaxDisplay(int maxDisplay)
    {
        _maxDisplay = maxDisplay;
        // Clearing the names switches the bar to numbers; setDisplayNames leaves _maxDisplay as it
        // was, and names win while set.
        _displayNames = null;
        invalidate();
    }

    public void setDisplayNames(List<String> names)
    {
        _displayNames = names;
        invalidate();
    }

    /**
     * Redraws the labels after a move.
     */
    public void refresh()
    {
        invalidate();
    }

    private String labelAt(int article)
    {
        if (_displayNames != null)
        {
            // An out-of-range index gives an empty label rather than throwing.
            return article >= 0 && article < _displayNames.size() ? _displayNames.get(article) : "";
        }
        // Without names the data source must be set, or drawing fails.
        return _dataSource.getFormatedPageIndex(article);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // In right-to-left mode the progress is mirrored. For example, with max 9, progress 2 is
        // article 7.
        int article = _RTL ? getMax() - getProgress() : getProgress();
        String current = labelAt(article);
        // The last label is the last name, or _maxDisplay when there are no names.
        String last = _displayNames != null ? labelAt(_displayNames.size() - 1) : Integer.toString(_maxDisplay);
        // ascent() is negative, so this puts the baseline half a text height below the top
        // padding. It is raised to at least the full ascent so the glyph tops are never cut; for
        // example, an ascent of -10 with padding 0 gives 5, raised to 10.
        float y = getPaddingTop() - _textPaint.ascent() / 2;
        if (y < -_textPaint.ascent())
            y = -_textPaint.ascent();
        canvas.drawText(current + " / " + last, getPaddingLeft(), y, _textPaint);
    }
}
