package com.ralvavan.dp.reader.layoutelements.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ReaderEngine;
import com.ralvavan.dp.reader.engine.ReaderUtils;
import com.ralvavan.dp.reader.layoutelements.LEDefault;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementGeometry;
import com.ralvavan.dp.reader.layoutelements.LayoutElementRegistry;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.widgets.ArrowPopup;
import com.ralvavan.utils.wrapper.AFMultiOSWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The popup view used to display a LE as a popup.
 *
 */
@SuppressLint("ViewConstructor")
public final class LayoutElementPopup extends ArrowPopup {

	/** The ReaderEngine instance. */
	private ReaderEngine readerEngine;

	/** The Layout element whom will be displayed. */
	private LayoutElement<?> layoutElement;

	/** The Event Well Layout used for processing the layout element gestures. */
	private EventWellLayout eventWell;

	/**
	 * Public constructor.
	 * 
	 * @param context
	 *            The context to use.
	 * @param layoutElementDescription
	 *            The Layout Element description.
	 * @param anchorPoint
	 *            The point where the arrow may be place to point out the popup's anchor. Can be <code>null</code>.
	 * @param readerEngine
	 *            The ReaderEngine whom is context of the created popup.
	 */
	public LayoutElementPopup(Context context, LayoutElementDescription layoutElementDescription, Point anchorPoint,
			ReaderEngine readerEngine) {
		// The popup works on a wrapper of the given context rather than the context itself; 500 is
		// passed to ArrowPopup unchanged.
		super(new ContextWrapper(context), 500);

		this.readerEngine = readerEngine;

		// Settings are copied onto the description before the element is created, so the element
		// reads the document's reader settings; with no document the description keeps its own.
		if (readerEngine.document != null) {
			layoutElementDescription.setReaderSettings(readerEngine.document.getReaderSettings());
		}

		AFMultiOSWrapper.setSystemUiStatusBarVisible(_containerLayout, false);

		// get the engine dpi
		double dpi = 0D;
		// With an anchor the screen density is used; without one the engine dpi for the document
		// applies, so the same description can size differently in the two cases.
		if (anchorPoint != null) {
			dpi = context.getResources().getDisplayMetrics().density;
		} else {
			dpi = ReaderUtils.getEngineDpi(context, readerEngine.document);
		}

		// compute the fitted frame, using the display ratio (0.95) and apply the content frame
		Point displaySize = DeviceUtils.getDisplaySize(context);

		// the padding needed to display the popup correctly
		int padding = Pixels.convertDipsToPixels(context, 48);

		// The element is fitted into 95% of each screen side minus 48dp of padding; on a 1000x800
		// px screen at density 2 (96 px padding) that is 854x664 px.
		Constants.Rect frame = LayoutElementGeometry.computeFrameFitted(layoutElementDescription, new Point(
				(int) ((float) displaySize.x * 0.95f) - padding, (int) ((float) displaySize.y * 0.95f) - padding), dpi);

		layoutElement = LayoutElementRegistry.createElement(layoutElementDescription, getContext());
		layoutElement.setBounds(frame);

		// the 'simple' controller, used in common LE
		eventWell = EventWellLayout.getInstance(getContext());
		// The event well is sized to the fitted frame so its gesture area matches the element
		// bounds.
		eventWell.setLayoutParams(new FrameLayout.LayoutParams((int) frame.size.width, (int) frame.size.height));
		eventWell.setPositionFromScreen(true);
		// The handler is registered here even if it is null; it is only added to the layout when
		// non-null.
		eventWell.addGestureHandler(layoutElement.getEventWellListener());

		// add the LE and it's eventWell
		if (layoutElement != null && !(layoutElement instanceof LEDefault)) {
			if (layoutElement.getEventWellListener() != null) {
				_containerLayout.addView(eventWell);
			}
			_containerLayout.addView(layoutElement);
			layoutElement.loadManually();
		}

		// The element is registered with the engine even when it was not added to the container.
		List<LayoutElement<?>> dummyList = new ArrayList<LayoutElement<?>>();
		dummyList.add(layoutElement);
		readerEngine.addLayoutElements(dummyList);

		ReaderUtils.bindActions(layoutElement, readerEngine);
	}

	@Override
	public final void show(View anchor) {
		// No children means the element was not added, so a message is shown instead of an empty
		// popup.
		if (_containerLayout.getChildCount() > 0) {
			super.show(anchor);
		} else {
			Toast.makeText(getContext(), "Can't show popup : Unknown content type.", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public final void dismiss() {
		super.dismiss();

		// The element is removed from the engine's list that the constructor added it to, before
		// being unloaded and destroyed.
		List<LayoutElement<?>> dummyList = new ArrayList<LayoutElement<?>>();
		dummyList.add(layoutElement);
		readerEngine.extraLayoutElements.removeAll(dummyList);

		layoutElement.unload();
		layoutElement.destroy();
		// The listener is fetched after destroy(), so it must still return the same handler that
		// the constructor registered.
		eventWell.removeGestureHandler(layoutElement.getEventWellListener());
	}
}
