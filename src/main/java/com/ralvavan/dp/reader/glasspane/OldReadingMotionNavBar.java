/*
 * Builds a guided-navigation bar docked at the bottom of the glasspane and also acts as the
 * controller that the reader's guided navigation calls back into. initView creates the
 * RMNavigationBar once and points its listener at the activity's guided navigation object. The
 * other controller methods forward listener changes and button enable states to that bar, so
 * initView must run before any of them. Showing and hiding switches the glasspane's desired group
 * between 11, the group this bar is built with, and -1.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderGuidedNavigation;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.gui.guidednavbar.RMNavigationBar;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.utils.Pixels;

public class OldReadingMotionNavBar extends Glasspane.GlasspaneBar implements ReaderGuidedNavigation.NavigationBarController
{
	protected boolean _RTL = false;
	protected RMNavigationBar _navBar;
	protected AVEDocument _document;
	protected ReaderGuidedNavigation _controller;

	public OldReadingMotionNavBar(Glasspane glasspane)
	{
		// Both group arguments are 11, the same value showGuidedNavBar asks for when showing.
		super(glasspane, 11, 11);
	}

	@Override
	public View initView(Context context, String configKey, AVEDocument document, ReaderView readerView)
	{
		// The bar is built only on the first call; later calls return the cached view and ignore
		// the new context and document.
		if (_navBar == null)
		{
			_RTL = document.isRightToLeftMode();
			_document = document;
			// The cast requires the context to be a ReaderActivity. This must be set before the
			// bar is created, because the bar's initializer reads _controller.
			_controller = ((ReaderActivity) context).getReaderGuidedNavigation();

			_navBar = new RMNavigationBar(context, document.isRightToLeftMode())
			{
				{
					// Runs in the anonymous subclass initializer, so the guided navigation
					// controller is the listener from construction onward.
					this.setOnRMNavigationBarListener(OldReadingMotionNavBar.this._controller);
				}

				@Override
				protected void onAttachedToWindow()
				{
					// Attach handling is replaced by the call to superclassOnAttachedToWindow
					// instead of RMNavigationBar's own onAttachedToWindow.
					super.superclassOnAttachedToWindow();
				}
			};

			// The height comes from the document's menu bar description, with 44 dp used when
			// there is none, and is converted from dips to pixels.
			int height = Pixels.convertDipsToPixels(context, document.getMenuBar() != null ? document.getMenuBar().getHeight() : 44);
			// Full width, an exact height, and docked at the bottom of the glasspane layout.
			_navBar.setLayoutParams(new GlasspaneLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY), GlasspaneLayout.LayoutParams.Position.BOTTOM));
		}
		return _navBar;
	}

	@Override
	public View getView()
	{
		return _navBar;
	}

	@Override
	public void onNewDocumentPosition(int layoutIndex, int articleIndex)
	{
	}

	@Override
	public void setNavigationBarListener(RMNavigationBar.RMNavigationBarListener l)
	{
		// Replaces the listener set at construction; the bar is null if initView has not run yet.
		_navBar.setOnRMNavigationBarListener(l);
	}

	@Override
	public View getRMNavigationBar()
	{
		return _navBar;
	}

	@Override
	public void showGuidedNavBar(boolean show)
	{
		// Hiding passes -1 rather than 11, so this bar's group is no longer the desired one.
		getGlasspane().setDesiredGroup(show ? 11 : -1);
	}

	@Override
	public void setPreviousRMButtonEnabled(boolean enabled)
	{
		_navBar.enableGoToPreviousRMButton(enabled);
	}

	@Override
	public void setNextRMButtonEnabled(boolean enabled)
	{
		_navBar.enableGoToNextRMButton(enabled);
	}

	@Override
	public void setDecreaseZoomRMButtonEnabled(boolean enabled)
	{
		_navBar.enableDecreaseZoomRMButton(enabled);
	}

	@Override
	public void setIncreaseZoomRMButtonEnabled(boolean enabled)
	{
		_navBar.enableIncreaseZoomRMButton(enabled);
	}
}
