/*
 * A sliding panel with a text field above a result list that forwards input to a
 * SearchBarImplementation. Every text change and every editor action runs a search through _impl.
 * Tapping a list item hides the keyboard and passes the chosen SearchResult to processSearch.
 * Showing or hiding the panel also shows or hides the soft keyboard. The one-argument constructor
 * leaves _impl null until setSearchImpl is called, and typing before then fails.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavan.dp.reader.AppResources;
import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.utils.widgets.ClearableEditText;
import com.ralvavan.utils.widgets.SlidingView;

public class SearchView extends SlidingView
{
	protected SearchBar.SearchBarImplementation _impl;
	protected ListView _listView;
	private EditText _searchEditText;
	protected LinearLayout _rootLayout;

	public SearchView(Context context)
	{
		super(context);
		buildUI();
	}

	public SearchView(Context context, SearchBar.SearchBarImplementation impl)
	{
		super(context);
		_impl = impl;
		buildUI();
	}

	protected void buildUI()
	{
		_rootLayout = new LinearLayout(getContext())
		{
			{
				// ARGB colour: black with alpha 0xCC, roughly 80% opaque.
				setBackgroundColor(0xCC000000);
				setOrientation(LinearLayout.VERTICAL);

				_searchEditText = new ClearableEditText(getContext())
				{
					{
						setHint(getContext().getString(AppResources.Strings.abc_searchview_description_search));
						setHintTextColor(Color.LTGRAY);
						setTextColor(Color.WHITE);
						setInputType(InputType.TYPE_CLASS_TEXT);
						addTextChangedListener(new TextWatcher()
						{
							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count)
							{
								// Searches on every keystroke, and each call cancels the previous
								// query's task.
								_impl.search(s.toString());
							}

							@Override
							public void beforeTextChanged(CharSequence s, int start, int count, int after)
							{
								/* Ignored */}

							@Override
							public void afterTextChanged(Editable s)
							{
								/* Ignored */}
						});
						setOnEditorActionListener(new TextView.OnEditorActionListener()
						{
							@Override
							public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
							{
								_impl.search(v.getText().toString());
								// Returning false leaves the editor action to its default handling
								// as well.
								return false;
							}
						});
					}
				};

				LinearLayout.LayoutParams editTextLayoutParameters = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				addView(_searchEditText, editTextLayoutParameters);
				// Called on the root layout itself, inside its initializer, not on the edit text.
				requestFocus();

				_listView = new ListView(getContext());
				addView(_listView);
				// The listener keeps the edit text so it can use that window token to hide the
				// keyboard.
				_listView.setOnItemClickListener(new OnItemClickListenerImplementation(_searchEditText));
			}

		};
		setContentView(_rootLayout);
	}

	/**
	 * Accepts the narrower SearchBarImpl type, although the field only needs a
	 * SearchBarImplementation.
	 */
	public void setSearchImpl(SearchBar.SearchBarImpl searchBarImpl)
	{
		_impl = searchBarImpl;
	}

	@Override
	public void setState(boolean visible, boolean animated, boolean immediate)
	{
		super.setState(visible, animated, immediate);

		// The keyboard is hidden using the edit text's window token whenever the panel closes.
		if (visible == false)
		{
			((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					_searchEditText.getApplicationWindowToken(), 0);
		} else
		{
			// The keyboard opens only for an empty field, so reopening with a previous query
			// leaves it closed.
			if (TextUtils.isEmpty(_searchEditText.getText()))
				((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(_searchEditText,
						InputMethodManager.SHOW_IMPLICIT);
		}
	}

	private final class OnItemClickListenerImplementation implements AdapterView.OnItemClickListener
	{
		private final EditText _text;

		private OnItemClickListenerImplementation(EditText text)
		{
			super();
			_text = text;
		}

		@Override
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The item comes from whatever adapter the last search installed; null items are
			// ignored.
			SearchResult item = (SearchResult) parent.getAdapter().getItem(position);
			if (item != null)
			{
				((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
						_text.getApplicationWindowToken(), 0);
				_impl.processSearch(item);
			}
		}

	}
}
