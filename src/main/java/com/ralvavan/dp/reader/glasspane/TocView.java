/*
 * Builds a sliding panel holding an animated tree list of table-of-contents entries, together with
 * the row view that draws each entry. The panel owns the public colour fields, and each
 * TocEntryView reads them when it is built and again on every reuse call. Tapping a row with no
 * children sends its location to the TocBarImplementation given at construction. Rows with
 * children show an arrow handle that follows the adapter's expanded state. The handle and preview
 * images load through BitmapWrapper instances that call back into the row.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.AppResources;
import com.ralvavan.dp.reader.model.TocContent;
import com.ralvavan.utils.ColorUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.ViewUtils;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.SlidingView;
import com.ralvavan.utils.widgets.treelistview.AnimatedTreeListView;
import com.ralvavan.utils.widgets.treelistview.TreeGlueAdapter;
import com.ralvavan.utils.widgets.treelistview.TreeListView;

public class TocView extends SlidingView {

	// implementation service and listener
	protected TocBar.TocBarImplementation _impl;

	// user interface
	public TreeListView _listView;

	// background/text color
	public int _itemTextColor = 0xffcccccc;
	/**
	 * Field initializers run in textual order, so this is derived from the default 0xffcccccc text
	 * colour; assigning _itemTextColor later does not update it.
	 */
	public int _activeTextColor = ColorUtils.scaleLuminosity(_itemTextColor, 0.8f);
	public int _itemBackground = 0x80000000;
	/**
	 * Derived once from the default item background, so code that changes _itemBackground must
	 * recompute this as well, as TocBarOld does.
	 */
	public int _activeBackground = ColorUtils.scaleLuminosity(_itemBackground, 0.8f);

	public TocView(Context context, TocBar.TocBarImplementation impl) {
		super(context);
		_impl = impl;
		buildUI();
	}

	private void buildUI() {
		
		// The anonymous subclass configures itself in an instance initializer: 15dp left padding,
		// no dividers, a 16dp vertical fading edge and a transparent selector, which leaves press
		// feedback to each row's StateListDrawable.
		_listView = new AnimatedTreeListView(getContext()) {
			{
				setPadding(Pixels.convertDipsToPixels(getContext(), 15), 0, 0, 0);
				setDividerHeight(0);
				// fading edge
				setFadingEdgeLength(Pixels.convertDipsToPixels(getContext(), 16));
				setVerticalFadingEdgeEnabled(true);
				// disable selector
				setSelector(android.R.color.transparent);
				// register item click
				setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The adapter item at the tapped position is cast to TocContent, so the
						// tree adapter must return TocContent objects; a null item is ignored.
						TocContent content = (TocContent) _listView.getAdapter().getItem(position);
						if (content != null && content.getChildren().size() == 0) {
							// only leaves are tappable
							_impl.goToLocation(content.getLocation());
						}
					}
				});
			}
		};
		setContentView(_listView);
	}

	public void initColors() {
		// Paints the list with the current _itemBackground darkened by a factor of 0.8, computed
		// afresh rather than taken from _activeBackground.
		_listView.setBackgroundColor(ColorUtils.scaleLuminosity(_itemBackground, 0.8f));
	}

	// TOC ENTRY IN TREE

	/**
	 * View associated to each entry in the toc
	 */
	public class TocEntryView extends LinearLayout implements BitmapWrapper.BitmapWrapperListener {

		protected LinearLayout _contents;

		protected ImageView _handle;
		protected BitmapWrapper _handleWrapper;
		protected ImageView _preview;
		protected BitmapWrapper _previewWrapper;
		protected TextView _title;
		protected TextView _subtitle;

		/**
		 * Pressed rows show _activeBackground and all other rows show _itemBackground; both
		 * colours are captured when this row is constructed, and reuse reapplies this same
		 * drawable to collapsed parents and leaves.
		 */
		protected Drawable _backgroundDrawable;

		public TocEntryView(final Context context) {
			super(context);
			final int _padding = Pixels.convertDipsToPixels(context, 8);
			// Preview column width, which also sets the row's minimum height: 48dp on phones and
			// 64dp on other devices.
			final int _previewWidth = Pixels.convertDipsToPixels(context, DeviceUtils.getDeviceType(context) == DeviceUtils.DeviceType.PHONE ? 48 : 64);
			_backgroundDrawable = new StateListDrawable() {
				{
					addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(_activeBackground));
					addState(StateSet.WILD_CARD, new ColorDrawable(_itemBackground));
				}
			};
			addView(_contents = new LinearLayout(context) {
				{
					setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					setPadding(0, _padding / 2, 0, _padding / 2);
					setMinimumHeight(_previewWidth);

					// VIEW: HANDLE
					addView(_handle = new ImageView(context) {
						{
							// Starts on the right-pointing arrow; reuse switches the resource and
							// calls load, and the bitmap reaches the handle through onValidBitmap.
							_handleWrapper = new BitmapWrapper(context, AppResources.Drawables.afau_popup_arrow_right, TocEntryView.this);
							// With the 8dp base padding the handle column is 32dp wide, with 8dp
							// padding on each side, leaving a 16dp centred area for the arrow.
							setLayoutParams(new LayoutParams(_padding * 4, LayoutParams.MATCH_PARENT));
							setScaleType(ScaleType.CENTER);
							setPadding(_padding, 0, _padding, 0);
							setColorFilter(_itemTextColor);
						}
					});

					// VIEW: PREVIEW
					addView(_preview = new ImageView(context) {
						{
							// init wrapper
							_previewWrapper = new BitmapWrapper(context, TocEntryView.this);
							// can't be larger than the specifed value
							setAdjustViewBounds(true);
							setMaxWidth(_previewWidth);
							// must be the specified value at least
							setLayoutParams(new LayoutParams(_previewWidth, LayoutParams.MATCH_PARENT));
						}
					});

					// VIEW: TITLES
					addView(new LinearLayout(getContext()) {
						{
							// vertical linear
							this.setOrientation(LinearLayout.VERTICAL);
							// center
							this.setGravity(Gravity.CENTER_VERTICAL);
							this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

							// padding for text
							this.setPadding(_padding, 0, _padding, 0);

							// TITLE
							addView(_title = new TextView(context) {
								{
									setSingleLine();
									setEllipsize(TextUtils.TruncateAt.END);
								}
							});

							// SUBTITLE
							addView(_subtitle = new TextView(context) {
								{
									setSingleLine();
									setEllipsize(TextUtils.TruncateAt.END);
									// Indents the subtitle 8dp and places it 8dp below the title.
									setPadding(_padding, _padding, 0, 0);
								}
							});
						}
					});
				}
			});
		}

		/**
		 * Apply rendering in it position.
		 * 
		 * @param obj
		 *            contained toc content
		 * @param position
		 *            current position
		 */
		public void reuse(TocContent obj, int position) {
			// expandablity feedback
			if (obj.getChildren().size() > 0) {
				_handle.setVisibility(View.VISIBLE);
				// The arrow direction and all colours follow the adapter's expanded flag for this
				// position; an expanded parent gets a flat active background colour, so it has no
				// separate pressed look.
				if (((TreeGlueAdapter) _listView.getAdapter()).isExpanded(position)) {
					_handleWrapper.reuse(AppResources.Drawables.afau_popup_arrow_down);
					_contents.setBackgroundColor(_activeBackground);
					_title.setTextColor(_activeTextColor);
					_subtitle.setTextColor(_activeTextColor);
					_handle.setColorFilter(_activeTextColor);
				} else {
					_handleWrapper.reuse(AppResources.Drawables.afau_popup_arrow_right);
					ViewUtils.setBackgroundDrawable(_contents, _backgroundDrawable);
					_title.setTextColor(_itemTextColor);
					_subtitle.setTextColor(_itemTextColor);
					_handle.setColorFilter(_itemTextColor);
				}
				// Runs after either branch has chosen the arrow resource; the result is applied in
				// onValidBitmap.
				_handleWrapper.load();
			} else {
				// INVISIBLE rather than GONE keeps the handle's 32dp column, so leaf text lines up
				// with parent rows.
				_handle.setVisibility(View.INVISIBLE);
				ViewUtils.setBackgroundDrawable(_contents, _backgroundDrawable);
				_title.setTextColor(_itemTextColor);
				_subtitle.setTextColor(_itemTextColor);
				_handle.setColorFilter(_itemTextColor);
			}

			// load bitmap or not
			if (!TextUtils.isEmpty(obj.getPreview())) {
				_preview.setVisibility(View.VISIBLE);
				_previewWrapper.reuse(obj.getPreview());
				_previewWrapper.load();
			} else {
				_preview.setVisibility(View.GONE);
			}

			_title.setText(obj.getTitle());
			// A null or empty subtitle is hidden, so the title alone sits centred vertically.
			if (TextUtils.isEmpty(obj.getSubTitle())) {
				_subtitle.setVisibility(View.GONE);
			} else {
				_subtitle.setVisibility(View.VISIBLE);
				_subtitle.setText(obj.getSubTitle());
			}
		}

		@Override
		public void onValidBitmap(BitmapWrapper wrapper, Bitmap bmp) {
			// Wrappers are matched by identity to send each bitmap to its own view; a valid
			// preview also clears any darkening left by an earlier failure.
			if (wrapper == _previewWrapper) {
				_preview.setImageBitmap(bmp);
				_preview.setColorFilter(null);
			} else if (wrapper == _handleWrapper) {
				_handle.setImageBitmap(bmp);
			}
		}

		@Override
		public void onInvalidBitmap(BitmapWrapper wrapper, Throwable e) {
			// Only preview failures are shown, by darkening whatever the preview currently
			// displays; a handle failure leaves the previous arrow in place.
			if (wrapper == _previewWrapper) {
				_preview.setColorFilter(0x80000000); // translucent dark
			}
		}

		@Override
		public String toString() {
			return _title.getText().toString();
		}
	}
}
