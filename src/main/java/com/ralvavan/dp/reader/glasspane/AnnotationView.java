/*
 * Shows the document's annotations in a dark list inside a sliding panel. The list is rebuilt from
 * the implementation each time the panel is made visible, and a tap hands the tapped annotation
 * back to that same implementation. setAnnotationImpl must be called before the panel opens, or
 * the list is not filled.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.utils.widgets.SlidingView;

/**
 * Sliding panel listing the document's annotations; a tap goes to the annotation's location.
 */
public class AnnotationView extends SlidingView
{
	/**
	 * Supplies the annotations and handles taps. While it is null, opening the panel leaves the
	 * list as it was.
	 */
	protected AnnotationBar.AnnotationBarImplementation _impl;
	protected ListView _listView;

	public AnnotationView(Context context)
	{
		super(context);
		_listView = new ListView(context);
		// 0xCC000000 is black at about 80% opacity, as the search panel.
		_listView.setBackgroundColor(0xCC000000);
		_listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Each adapter item is the IAnnotation itself, because the adapter built in
				// setState holds the annotations directly.
				_impl.processAnnotation((IAnnotation) parent.getAdapter().getItem(position));
			}
		});
		setContentView(_listView);
	}

	public void setAnnotationImpl(AnnotationBar.AnnotationBarImplementation impl)
	{
		_impl = impl;
	}

	/**
	 * Reloads the list each time the panel opens, so it shows the annotations made meanwhile.
	 */
	@Override
	public void setState(boolean visible, boolean animated, boolean immediate)
	{
		// When the panel is closing, or no implementation is set, the previous adapter stays in
		// place.
		if (visible && _impl != null)
		{
			_listView.setAdapter(new ArrayAdapter<IAnnotation>(getContext(), android.R.layout.simple_list_item_1, _impl.getAnnotations())
			{
				@Override
				public View getView(int position, View convertView, ViewGroup parent)
				{
					TextView view = (TextView) super.getView(position, convertView, parent);
					IAnnotation annotation = getItem(position);
					String title = annotation.getTitle();
					// The title is used unless it is null or empty, in which case the annotation's
					// text is used. For example, an empty title with text "check this" gives the
					// type, a space, then "check this".
					view.setText(annotation.getType() + " " + (TextUtils.isEmpty(title) ? annotation.getText() : title));
					view.setTextColor(Color.WHITE);
					return view;
				}
			});
		}
		// The adapter is replaced before the superclass shows the panel, so the panel opens on the
		// fresh list.
		super.setState(visible, animated, immediate);
	}
}
