/*
 * Builds a vertical menu: a row of buttons ending in a page label, with a bookmark list under it
 * that stays hidden until its button toggles it. Every button and list tap goes to the
 * MenuBarImplementation given at construction. That implementation also supplies the bookmark
 * adapter, the page counts and the bookmark state. Callers use update(articleIndex, pageIndex)
 * after each move and fadeOut to hide the list.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralvavan.dp.reader.AppResources;

/**
 * The glasspane's default menu: quit, bookmark toggle, bookmark list, table of contents, search,
 * notes and clipping buttons, and the list of the document's bookmarks under them.
 */
public class MenuView extends LinearLayout
{
	/**
	 * Set once in the constructor and read by every listener. The constructor already asks it for
	 * the bookmark adapter, so it must not be null.
	 */
	protected MenuBar.MenuBarImplementation _impl;
	/**
	 * Its checked state is reset from the implementation whenever update() runs.
	 */
	protected ToggleButton _bookmarkToggle;
	protected ListView _bookmarkList;
	protected TextView _pageLabel;

	public MenuView(Context context, final MenuBar.MenuBarImplementation impl)
	{
		super(context);
		_impl = impl;
		setOrientation(VERTICAL);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(HORIZONTAL);
		// The button row is added first, so the bookmark list appears below it.
		addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		addButton(buttons, AppResources.Strings.afdpreadermodel_menubar_item_close, new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				_impl.quitReader();
			}
		});
		_bookmarkToggle = new ToggleButton(context);
		_bookmarkToggle.setTextOn(context.getString(AppResources.Strings.afdpreader_unbookmark_this_page));
		_bookmarkToggle.setTextOff(context.getString(AppResources.Strings.afdpreader_bookmark_this_page));
		_bookmarkToggle.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				_impl.toggleBookmarkForCurrentPage();
			}
		});
		buttons.addView(_bookmarkToggle);
		addButton(buttons, AppResources.Strings.afdpreadermodel_menubar_item_showbookmarks, new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// This only shows or hides the list locally; the implementation is not called.
				_bookmarkList.setVisibility(_bookmarkList.getVisibility() == VISIBLE ? GONE : VISIBLE);
			}
		});
		addButton(buttons, AppResources.Strings.afdpreadermodel_menubar_item_show_toc, new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				_impl.toggleTOC();
			}
		});
		addButton(buttons, AppResources.Strings.afdpreadermodel_menubar_item_search, new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				_impl.toggleSearch();
			}
		});
		addButton(buttons, AppResources.Strings.afdpreadermodel_menubar_item_annotations, new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				_impl.toggleAnnotation();
			}
		});
		addButton(buttons, AppResources.Strings.afdpreadermodel_menubar_item_screenshot, new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				_impl.startClippingTool();
			}
		});
		// Last in the row. It stays empty until update(int, int) first runs.
		_pageLabel = new TextView(context);
		_pageLabel.setTextColor(Color.WHITE);
		buttons.addView(_pageLabel);

		_bookmarkList = new ListView(context);
		// The adapter is set only once, so later bookmark changes reach the list only through this
		// adapter object.
		_bookmarkList.setAdapter(_impl.getDocumentBookmarks());
		_bookmarkList.setVisibility(GONE);
		_bookmarkList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The adapter must produce BookmarkView rows for this cast to work. The page to
				// open comes from the fields set in reuse, not from position or id.
				BookmarkView bookmark = (BookmarkView) view;
				_impl.gotoPage(bookmark._articleIndex, bookmark._screenIndex);
			}
		});
		addView(_bookmarkList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private void addButton(LinearLayout buttons, int textId, OnClickListener listener)
	{
		Button button = new Button(getContext());
		button.setText(textId);
		button.setOnClickListener(listener);
		buttons.addView(button);
	}

	/**
	 * Closes the bookmark list.
	 */
	public void fadeOut()
	{
		_bookmarkList.setVisibility(GONE);
	}

	/**
	 * Shows the new position: its page label and whether it is bookmarked.
	 */
	public void update(int articleIndex, int pageIndex)
	{
		// Zero-based indices are shown one-based, followed by the article's page count. For
		// example, article 0, page 4 with 12 pages shows "1 / 5 - 12".
		_pageLabel.setText((articleIndex + 1) + " / " + (pageIndex + 1) + " - " + _impl.getNumPagesInArticle(articleIndex));
		update();
	}

	/**
	 * Refreshes the bookmark toggle of the current page.
	 */
	public void update()
	{
		// update(int, int) ends with this call. It can also be called alone, for example after the
		// bookmark toggle is clicked.
		_bookmarkToggle.setChecked(_impl.isCurrentPageBookmarked());
	}

	/**
	 * A bookmark in the list: the page's thumbnail and position.
	 */
	public class BookmarkView extends LinearLayout
	{
		protected ImageView _thumb;
		protected TextView _label;
		/**
		 * Zero-based and set by reuse. They are package-visible so that the menu's list tap
		 * handler can read them.
		 */
		int _articleIndex;
		int _screenIndex;

		public BookmarkView(Context context)
		{
			super(context);
			setOrientation(HORIZONTAL);
			_thumb = new ImageView(context);
			addView(_thumb, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			_label = new TextView(context);
			_label.setTextColor(Color.WHITE);
			addView(_label);
		}

		/**
		 * Rebinds a recycled row. The thumbnail is decoded from its file on every call, and a null
		 * or empty path clears the image. Article 1, screen 2 shows "2 / 3".
		 */
		public void reuse(String thumbPath, int articleIndex, int screenIndex)
		{
			_articleIndex = articleIndex;
			_screenIndex = screenIndex;
			_thumb.setImageBitmap(TextUtils.isEmpty(thumbPath) ? null : BitmapFactory.decodeFile(thumbPath));
			_label.setText((articleIndex + 1) + " / " + (screenIndex + 1));
		}
	}
}
