/*
 * Wraps the document's spread browse bar as a glasspane bar docked at the bottom. initView builds
 * it once from the best layout's browse bar description and registers the ReaderActivity as its
 * browse listener. Position updates are passed on as the layout index only, and the first fade-in
 * forces a single relayout.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.gui.browsebar.spreadbar.SpreadBar;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.gui.SpreadBarDescription;
import com.ralvavan.utils.Pixels;

public class OldSpreadBar extends Glasspane.GlasspaneBar
{
	protected SpreadBar _spreadBar;
	protected boolean _firstBoot;

	public OldSpreadBar(Glasspane glasspane)
	{
		super(glasspane, 2, 0);
	}

	@Override
	public View initView(Context context, String configKey, AVEDocument document, ReaderView readerView)
	{
		if (_spreadBar == null)
		{
			// The cast assumes the best layout's browse bar is a SpreadBarDescription. A null
			// description still reaches the SpreadBar constructor and only changes the height
			// below.
			SpreadBarDescription desc = (SpreadBarDescription) document.getBestLayout(context).getBrowseBar();

			_spreadBar = new SpreadBar(context, document, desc, document.isRightToLeftMode())
			{
				@Override
				protected void onAttachedToWindow()
				{
					super.superclassOnAttachedToWindow();
				}
			};

			// Falls back to 44 dp when the layout has no browse bar description.
			int height = Pixels.convertDipsToPixels(context, desc != null ? desc.getHeight() : 44);
			_spreadBar.setLayoutParams(new GlasspaneLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY), GlasspaneLayout.LayoutParams.Position.BOTTOM));
			// The context has to be a ReaderActivity for this cast to succeed.
			_spreadBar.setBrowseBarListener((ReaderActivity) context);
		}
		return _spreadBar;
	}

	@Override
	public View getView()
	{
		return _spreadBar;
	}

	@Override
	public void onNewDocumentPosition(int layoutIndex, int articleIndex)
	{
		// Only layoutIndex is passed on and articleIndex is unused. initView must have run, or
		// _spreadBar is null.
		_spreadBar.isAtArticle(layoutIndex);

	}

	@Override
	public void onFadeIn(boolean animated)
	{
		super.onFadeIn(animated);

		// _firstBoot starts false, so requestLayout runs on the first fade-in only.
		if (!_firstBoot)
		{
			_spreadBar.requestLayout();
			_firstBoot = true;
		}
	}
}
