/*
 * A horizontal browse bar that lets the reader scrub through a document's articles with a seek
 * bar, flanked by optional previous/next arrows and a fullscreen button. While the user drags,
 * each progress change starts a background task to fetch the thumbnail size, then resizes and
 * fills a popup with the thumbnail, a page label, bookmark flags and note counts. The BrowseBar
 * listener supplies all page data and receives navigation and menu actions. In right-to-left mode
 * every seek position p maps to article max - p. Pending thumbnail tasks are cancelled or ignored
 * so that only the latest position reaches the popup.
 */
package com.ralvavan.dp.reader.gui.browsebar.spreadbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralvavan.dp.reader.AppResources.Drawables;
import com.ralvavan.dp.reader.AppResources.Ids;
import com.ralvavan.dp.reader.AppResources.Layouts;
import com.ralvavan.dp.reader.AppResources.Strings;
import com.ralvavan.dp.reader.engine.EngineExecutors;
import com.ralvavan.dp.reader.engine.navigation.overlay.PageProgressionOverlayView;
import com.ralvavan.dp.reader.gui.browsebar.BrowseBar;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants.Size;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.gui.SpreadBarDescription;
import com.ralvavan.utils.ButtonUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.os.Task;

import java.util.List;

public class SpreadBar extends BrowseBar implements SeekBar.OnSeekBarChangeListener, SpreadSeekBar.SeekBarDataSource
{
	/**
	 * Format string for the popup label: the formatted page index goes into %1$s and the total
	 * page count into %2$d. A non-empty display format from the listener replaces it.
	 */
	private String _formatText;

	private LinearLayout _content;
	private TextView _infoNavTextView;
	private ImageView _bookmarkViewLeft;
    private ImageView _bookmarkViewRight;
    private View _notesContainerViewLeft;
    private View _notesContainerViewRight;
    private TextView _numberOfNotesTextViewLeft;
    private TextView _numberOfNotesTextViewRight;
	private SeekBar _seekBar;

	/**
	 * Article index of the newest ThumbnailLoadTask request; results for any other index are
	 * discarded.
	 */
	private int currentImgId = -1;
	
	private SpreadThumbPopup _spreadThumbPopup;
	
	private SpreadBarDescription _spreadBarDescription;
	private FrameLayout _contentLayout;

	private PageProgressionOverlayView _pageProgressionOverlayView;

	private ImageView _thumbPopupImageView;
	
	/**
	 * Pending thumbnail-size task from onProgressChanged; it is cancelled when a newer progress
	 * change arrives.
	 */
	Task<Object, Size> _loadTumbSize = null;
	/**
	 * True only between onStartTrackingTouch and onStopTrackingTouch, so the popup is shown only
	 * during an active drag.
	 */
	private boolean _popupShowable;
    /**
     * Dimensions of the last bitmap shown by ThumbnailLoadTask. Starts as a 1 by 1 placeholder and
     * is compared by ratio to decide whether the popup must be rebuilt.
     */
    private Size _lastThumbnailSize;
    /**
     * Pending full popup bitmap load; it is cancelled when replaced or when tracking stops.
     */
    Task<Object, Bitmap> _loadThumbBitmap = null;
    private boolean _RTL;
    private AVEDocument _document;

	public SpreadBar(Context context, AVEDocument document, SpreadBarDescription description, boolean RTL)
	{
		super(context);
        _document = document;
		_RTL = RTL;
		initWithSpreadBarDescription(description);
		// Builds the default label, for example "12 of 40" with the localized "of" between the two
		// placeholders.
		_formatText = "%1$s " + getResources().getString(Strings.afdpreadermodel_menubar_label_page_of) + " %2$d";
	}
	
	@SuppressWarnings("deprecation")
	private void initWithSpreadBarDescription(SpreadBarDescription description)
	{

		setBackgroundColor(Color.BLACK);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
		// Consumes every touch that reaches the bar itself, so taps on empty areas do not pass
		// through to the views underneath.
		setOnTouchListener(new OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Do nothing
				return true;
			}
		});

		_spreadBarDescription = description;

        // Seeded here so ThumbnailLoadTask can write into it and the ratio check never sees null.
        _lastThumbnailSize = new Size(1, 1);

        LinearLayout popupContentLayout = new LinearLayout(getContext());
        popupContentLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        popupContentLayout.setOrientation(LinearLayout.VERTICAL);

        View popup_content = LayoutInflater.from(getContext()).inflate(Layouts.afdpreader_matrice_grid_item, null);
        _infoNavTextView = (TextView) popup_content.findViewById(Ids.textview_nb_pages);
        _bookmarkViewLeft = (ImageView) popup_content.findViewById(Ids.icon_bookmarked_left);
        _notesContainerViewLeft = popup_content.findViewById(Ids.icon_nb_notes_left);
        _numberOfNotesTextViewLeft = (TextView) popup_content.findViewById(Ids.notes_counter_left);
        _bookmarkViewRight = (ImageView) popup_content.findViewById(Ids.icon_bookmarked_right);
        _notesContainerViewRight = popup_content.findViewById(Ids.icon_nb_notes_right);
        _numberOfNotesTextViewRight = (TextView) popup_content.findViewById(Ids.notes_counter_right);

        _infoNavTextView.setBackgroundColor(Color.TRANSPARENT);
        _infoNavTextView.setTextColor(Color.WHITE);
        _infoNavTextView.setTextSize(14);
        _infoNavTextView.setTypeface(Typeface.DEFAULT_BOLD);
        _infoNavTextView.setSingleLine();
        _infoNavTextView.setGravity(Gravity.CENTER_HORIZONTAL);

        _contentLayout = new FrameLayout(getContext());
        _contentLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		_thumbPopupImageView = new ImageView(getContext());
		_thumbPopupImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, _spreadBarDescription.getPopUpSize(), 0));
		_thumbPopupImageView.setScaleType(ScaleType.CENTER);

		_contentLayout.addView(_thumbPopupImageView);

        popupContentLayout.addView(popup_content);
        popupContentLayout.addView(_contentLayout);

		// Overlay drawn over the popup thumbnail; it is sized to the thumbnail plus the label
		// height in updateProgressionOverlayView.
		_pageProgressionOverlayView = new PageProgressionOverlayView(this.getContext(), (byte) 0);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		_pageProgressionOverlayView.setLayoutParams(params);

		_spreadThumbPopup = new SpreadThumbPopup(getContext(), _spreadBarDescription.getPopUpSize());
		_spreadThumbPopup.setContentView(popupContentLayout);
        _spreadThumbPopup.setContentView(_pageProgressionOverlayView);

		_content = new LinearLayout(this.getContext());
		_content.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		if (_spreadBarDescription.useDefaultBackground())
		{
			_content.setBackgroundResource(Drawables.afdpreader_bg_menu_bar_v2);
		}

		_seekBar = new SpreadSeekBar(this.getContext(), _RTL);
		_seekBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));

		// Centers an 18dp track vertically within the bar height, with +0.5 rounding on the int
		// cast. For example, a 50dp bar at density 2 gives (100 - 36) / 2 + 0.5 = 32.5, so 32px
		// padding top and bottom.
		float h = (Pixels.convertDipsToPixels(getContext(), _spreadBarDescription.getHeight()) - Pixels.convertDipsToPixels(getContext(), 18)) / 2.0f + 0.5f;
		int paddingVertical = (int) h;
		_seekBar.setPadding(0,paddingVertical,0,paddingVertical);

		((SpreadSeekBar) _seekBar).setSpreadBarDescription(_spreadBarDescription);
		((SpreadSeekBar) _seekBar).setDataSource(this);
		_seekBar.setIndeterminate(false);
		_seekBar.setProgress(0);

		_seekBar.setOnSeekBarChangeListener(this);

		// With neither arrows nor fullscreen, a blank 60dp spacer takes the left slot. The bar
		// stays symmetric with the spacer that replaces the right arrow further down.
		if (!(_spreadBarDescription.useArrows()) && !(_spreadBarDescription.canUseFullScreen()))
		{
			// Hide fullscreen icon
			View fullscreen = new View(this.getContext());
			fullscreen.setLayoutParams(new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(getContext(), 60), LayoutParams.MATCH_PARENT));
			_content.addView(fullscreen);
		}

		if (_spreadBarDescription.useArrows())
		{
			ImageView arrowLeft = new ImageView(this.getContext());
			arrowLeft.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			arrowLeft.setAdjustViewBounds(true);
			arrowLeft.setScaleType(ScaleType.CENTER_INSIDE);
			arrowLeft.setImageResource(Drawables.afdpreader_spread_bar_previous_arrow);
			arrowLeft.setOnTouchListener(ButtonUtils.getFilterTouchListener());
			arrowLeft.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if (_browseBarListener != null)
					{
						// The left arrow sends -1 and the right arrow sends -2 in left-to-right
						// mode; RTL swaps them, so each arrow keeps its visual direction.
						_browseBarListener.onMenuAction(SpreadBar.this, (_RTL? -2 : -1), null);
					}
				}

			});
			_content.addView(arrowLeft);
		}

		if (_spreadBarDescription.canUseFullScreen())
		{
			ImageView fullscreen = new ImageView(this.getContext());
			fullscreen.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			fullscreen.setAdjustViewBounds(true);
			fullscreen.setScaleType(ScaleType.FIT_CENTER);
			int fullscreenImage = Drawables.afdpreader_matrice_view_ic;
			fullscreen.setImageResource(fullscreenImage);
			fullscreen.setOnTouchListener(ButtonUtils.getFilterTouchListener());
			fullscreen.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if (_browseBarListener != null)
					{
						// -10 is the action code this bar sends for the fullscreen button.
						_browseBarListener.onMenuAction(SpreadBar.this, -10, null);
					}
				}
			});
			_content.addView(fullscreen);
		}

		_content.addView(_seekBar);

		if (_spreadBarDescription.useArrows())
		{
			ImageView arrowRight = new ImageView(this.getContext());
			arrowRight.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			arrowRight.setAdjustViewBounds(true);
			arrowRight.setScaleType(ScaleType.CENTER_INSIDE);
			arrowRight.setImageResource(Drawables.afdpreader_spread_bar_next_arrow);
			arrowRight.setOnTouchListener(ButtonUtils.getFilterTouchListener());
			arrowRight.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if (_browseBarListener != null)
					{
                        _browseBarListener.onMenuAction(SpreadBar.this, (_RTL? -1 : -2), null);
					}
				}
			});
			_content.addView(arrowRight);
		}
		else
		{
			// Hide arrowRight
			View arrowRight = new View(this.getContext());
			arrowRight.setLayoutParams(new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(getContext(), 60), LayoutParams.MATCH_PARENT));
			_content.addView(arrowRight);
		}

		int color = _spreadBarDescription.getColor();
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);

		this.setBackgroundMenuColor(r, g, b);

		this.addView(_content);
	}
	
	public void setBackgroundMenuColor(int r, int g, int b) {
		// Alpha 192 gives roughly 75% opacity when the description asks for a translucent bar;
		// otherwise the bar is fully opaque.
		this.setBackgroundColor(Color.argb(_spreadBarDescription.isTranslucent() ? 192 : 255, r, g, b));
	}
	
	@Override
	public void setBrowseBarListener(BrowseBarListener browseBarListener)
	{
		super.setBrowseBarListener(browseBarListener);
		// One seek position per article, so 12 articles give positions 0 to 11. The bar needs the
		// listener in place before any seek event occurs.
		_seekBar.setMax(_browseBarListener.getNumberOfArticles() - 1);
		// Without page names the seek bar shows numbers up to the page count; otherwise it shows
		// the supplied names.
		if (browseBarListener.getPagesNames() == null)
		{
			((SpreadSeekBar) _seekBar).setMaxDisplay(browseBarListener.getNumberOfPages());
		}
		else
		{
			((SpreadSeekBar) _seekBar).setDisplayNames(_browseBarListener.getPagesNames());
		}
	}
	
	@Override
	public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
	{
		// Reports every change, including programmatic ones from isAtArticle, before any thumbnail
		// work starts.
		_browseBarListener.onSeekChanged(progress);

		// Cancels the previous size lookup so that fast dragging leaves only the latest position
		// in flight.
		if (_loadTumbSize != null)
		{
			_loadTumbSize.cancel();
		}
		
		_loadTumbSize = new Task<Object, Size>(null)
		{
			@Override
			public Size doInBackground()
			{
				// Converts progress to an article index, for example max 9 and progress 2 in RTL
				// gives article 7. Returns null when already cancelled.
				return !(isCancelled()) ? _browseBarListener.getThumbnailBitmapSize((_RTL? seekBar.getMax() - seekBar.getProgress() : seekBar.getProgress()), _spreadBarDescription.getPopUpSize()): null;
			}
			
			@Override
			public void postExecute(Size thumbSize)
			{
				// Runs for every change, user-driven or not, so the popup height is clamped even
				// when the popup is not shown.
				updateThumbPopupImageView(seekBar, thumbSize);

				// Popup contents change only for user drags when the description enables a popup;
				// programmatic moves skip them.
				if (fromUser && _spreadBarDescription.usePopup())
				{
					updateInfoNavTextView(progress);
					if (thumbSize != null && !isCancelled())
					{
						int article = _RTL ? seekBar.getMax() - progress : progress;
						Page leftPage = _browseBarListener.getPage(article, 0);
						updateBookmarkBarView(article, thumbSize);
						updateProgressionOverlayView((int) thumbSize.width, (int) thumbSize.height + _infoNavTextView.getMeasuredHeight(), leftPage);
						updateOrShowThumbPopupPosition(seekBar, progress, _spreadBarDescription.getPopUpSize(), thumbSize);
					}
				}
				
				// Paint mode 0 needs an explicit seek bar redraw after each change.
				if (_spreadBarDescription.getPaintMode() == 0)
				{
					((SpreadSeekBar) _seekBar).refresh();
				}
				
				// Clears the field so the next change has nothing to cancel.
				_loadTumbSize = null;
			}
		};
		
		_loadTumbSize.executeOnExecutor(EngineExecutors.getExecutor());
	}

	private void updateOrShowThumbPopupPosition(final SeekBar seekBar, final int progress, final int popUpSize, Size thumbSize)
	{
		// Shows or updates nothing while the bar is detached or its parent is hidden.
		if (getParent() == null || ((View) getParent()).getVisibility() != View.VISIBLE)
			return;

		// A hidden popup, or a thumbnail whose ratio differs from the last shown one, takes the
		// full reload path, which can open the popup. Otherwise only the image is swapped through
		// ThumbnailLoadTask.
		if (!(_spreadThumbPopup.isShowing()) || (_lastThumbnailSize != null && !thumbSize.hasSimilarRatio(_lastThumbnailSize)))
		{
			if (_loadThumbBitmap != null)
				_loadThumbBitmap.cancel();

			_loadThumbBitmap = new Task<Object, Bitmap>(null)
			{
				@Override
				public Bitmap doInBackground()
				{
					return _browseBarListener.getThumbnailBitmap((_RTL? seekBar.getMax() - seekBar.getProgress() : seekBar.getProgress()), popUpSize);
				}
				
				@Override
				public void postExecute(Bitmap result)
				{
					_thumbPopupImageView.setImageBitmap(result);
					// Checks visibility and drag state again after the background load, because
					// the user may have released or the bar may have been hidden meanwhile.
					if (!_spreadThumbPopup.isShowing() && getParent() != null && ((View) getParent()).getVisibility() == View.VISIBLE && _popupShowable) {
						_spreadThumbPopup.show(seekBar);
					}
                    // Repositions the popup in both cases so it follows the thumb.
                    _spreadThumbPopup.updatePosition();
					_loadThumbBitmap = null;
				}
			};
			
			_loadThumbBitmap.executeOnExecutor(EngineExecutors.getExecutor());
		}
		else
		{
			// Records the requested article so ThumbnailLoadTask can discard older results that
			// arrive out of order.
			currentImgId = (_RTL? seekBar.getMax() - progress : progress);
			new ThumbnailLoadTask().execute(new Integer[]{currentImgId});
			_spreadThumbPopup.updatePosition();
		}
	}

	private void updateThumbPopupImageView(SeekBar seekBar, Size thumbnailSize)
	{
		Point size = DeviceUtils.getDisplaySize(this.getContext());
		// Limits the popup height by the screen height minus a margin tied to the bar height. The
		// width limit leaves 20px.
		int maxPopUpHeight = size.y - Pixels.convertPixelsToDips(getContext(), _spreadBarDescription.getHeight()) * 4 - 20;
		int maxPopUpWidth = size.x - 20;

		// Shrinks the stored popup size permanently and resizes the image view to match.
		if (_spreadBarDescription.getPopUpSize() > maxPopUpHeight)
		{
			_spreadBarDescription.setPopUpSize(maxPopUpHeight);
			_thumbPopupImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, _spreadBarDescription.getPopUpSize(), 0));
		}

		// A thumbnail wider than the screen limit gets a height scaled by its aspect ratio. For
		// example, a limit of 1060 and a 1200x800 thumbnail give 1060 * 0.6667 + 0.5, so a height
		// of 707. Only the description is updated here, not the image view.
		if (thumbnailSize != null && thumbnailSize.width > maxPopUpWidth)
		{
			double thumbWidthHeightRatio = (double) thumbnailSize.height * 1.0 / thumbnailSize.width;
			int newHeight = (int) (maxPopUpWidth * thumbWidthHeightRatio + 0.5);
			_spreadBarDescription.setPopUpSize(newHeight);
		}
	}
	
	/**
	 * Receives an article index even though the parameter is named progress. Side 0 is the left
	 * page and side 1 the right page of the spread, both keyed by the left page's index in the
	 * article.
	 */
	private void updateBookmarkBarView(int progress, Size thumbnailSize) {
		Page leftPage = _browseBarListener.getPage(progress, 0);
		if (_document.getAnnotationsManager().getBookmark(progress, leftPage.getIndexInArticle(), 0) != null)
		{
			_bookmarkViewLeft.setVisibility(View.VISIBLE);
		}
		else
		{
			_bookmarkViewLeft.setVisibility(View.INVISIBLE);
		}
        if (_document.getAnnotationsManager().getBookmark(progress, leftPage.getIndexInArticle(), 1) != null)
		{
            _bookmarkViewRight.setVisibility(View.VISIBLE);
		}
		else
		{
            _bookmarkViewRight.setVisibility(View.INVISIBLE);
		}

		List<IAnnotation> leftPageAnnotations = _document.getAnnotationsManager().getNotes(progress, leftPage.getIndexInArticle(), 0);
		// A null note list leaves that side's views as they were; an empty list hides the counter.
		if(leftPageAnnotations != null)
		{
            if(leftPageAnnotations.size() > 0)
            {
                _notesContainerViewLeft.setVisibility(View.VISIBLE);
            }
            else
            {
                _notesContainerViewLeft.setVisibility(View.GONE);
            }

            _numberOfNotesTextViewLeft.setText(Integer.toString(leftPageAnnotations.size()));
		}

        List<IAnnotation> rightPageAnnotations = _document.getAnnotationsManager().getNotes(progress, leftPage.getIndexInArticle(), 1);
        if(rightPageAnnotations != null)
        {
            if(rightPageAnnotations.size() > 0)
            {
                _notesContainerViewRight.setVisibility(View.VISIBLE);
            }
            else
            {
                _notesContainerViewRight.setVisibility(View.GONE);
            }

            _numberOfNotesTextViewRight.setText(Integer.toString(rightPageAnnotations.size()));
        }
	}

	private void updateInfoNavTextView(int progress) {
		// Maps progress to an article in RTL before asking the listener for its formatted page
		// index.
		String pid = _browseBarListener.getFormatedPageIndex((_RTL? _seekBar.getMax() - progress : progress));
        String customDisplayFormat = _browseBarListener.getDisplayFormat();
        if(!TextUtils.isEmpty(customDisplayFormat))
        {
            _formatText = customDisplayFormat;
        }
        int numberOfPages = _browseBarListener.getNumberOfPages();
        // For example, pid "12" with 40 pages and the default format yields "12 <localized of>
        // 40".
        String infoLabelText = String.format(_formatText, pid, numberOfPages);
		_infoNavTextView.setText(infoLabelText);
	}
	
	private void updateProgressionOverlayView(int width, int height, Page page)
	{
		// Binds the overlay to the spread's left page and sizes it to the thumbnail plus the label
		// height.
		_pageProgressionOverlayView.setModel(page);

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) _pageProgressionOverlayView.getLayoutParams();
		params.width = width;
		params.height = height;
		_pageProgressionOverlayView.setLayoutParams(params);
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		_popupShowable = true;
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		if(_browseBarListener != null)
		{
			// Navigates to the article under the released thumb, mapped for RTL, and then closes
			// the popup and stops pending bitmap loads.
			_browseBarListener.goToArticle((_RTL? seekBar.getMax() - seekBar.getProgress() : seekBar.getProgress()));			
		}
		_popupShowable = false;
		_spreadThumbPopup.dismiss();
		if (_loadThumbBitmap != null)
			_loadThumbBitmap.cancelAll();
	}
	
	@Override
	public void isAtArticle(int articleIndex)
	{
		// Mirrors the article index for RTL; the SeekBar calls onProgressChanged with fromUser
		// false if the value changes.
		_seekBar.setProgress((_RTL? _seekBar.getMax() - articleIndex : articleIndex));
	}
	
	@Override
	public Bitmap getThumb(int index, float height)
	{
		// Data source for SpreadSeekBar. Returns null with no listener attached.
		if (_browseBarListener != null)
		{
			return _browseBarListener.getThumbnailBitmap(index, height);
		}

		return null;
	}

	@Override
	public String getFormatedPageIndex(int index)
	{
		// Returns an empty string when no listener is attached.
		return _browseBarListener != null ? _browseBarListener.getFormatedPageIndex(index) : "";
	}

	public String getFormatText()
	{
		return _formatText;
	}

	public void setFormatText(String formatText)
	{
		_formatText = formatText;
	}

	@Override
	public void dismissPopup()
	{
		if (_spreadThumbPopup != null && _spreadThumbPopup.isShowing()) {
			_spreadThumbPopup.dismiss();
		}
	}

	/**
	 * Loads one popup thumbnail with AsyncTask. Results are applied only if their index still
	 * matches currentImgId.
	 */
	public final class ThumbnailLoadTask extends AsyncTask<Object, Object, Bitmap> {
        Integer imageIndex = -1;

        @Override
        protected final Bitmap doInBackground(Object... params) {
            int heigth = _spreadBarDescription.getPopUpSize();
            Integer[] ints = (Integer[]) params;
            // The caller passes a single Integer article index.
            imageIndex = ints[0];
            return _browseBarListener.getThumbnailBitmap(imageIndex, heigth);
        }

        @Override
        protected final void onPostExecute(Bitmap thumbImg) {
            // Stale results are recycled instead of shown, which frees bitmaps that a newer
            // request has superseded. A current result also updates _lastThumbnailSize for the
            // next ratio comparison.
            if (imageIndex == currentImgId) {
                _lastThumbnailSize.height = thumbImg.getHeight();
                _lastThumbnailSize.width = thumbImg.getWidth();
                _thumbPopupImageView.setImageBitmap(thumbImg);
            } else {
                thumbImg.recycle();
            }
            super.onPostExecute(thumbImg);
        }
    }
}
