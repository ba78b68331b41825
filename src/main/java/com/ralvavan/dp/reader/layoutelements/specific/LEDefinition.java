/*
 * Builds a word-definition card: a white rounded panel, three quarters of the display wide, that
 * holds the bold word and its definition, with an optional image on the left or above and a close
 * icon over the top-right corner. The constructor builds every view, and onPreload fills the texts
 * from the description, places the image and starts preloading the bitmaps. onLoad then loads
 * them, and each wrapper reports back through onValidBitmap or onInvalidBitmap. onPreload must run
 * before onLoad, because the wrappers are created there.
 */
package com.ralvavan.dp.reader.layoutelements.specific;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.AppResources;
import com.ralvavan.dp.reader.layoutelements.GestureHandler;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.layoutelements.specific.BayardType;
import com.ralvavan.dp.reader.model.layoutelements.specific.LEDefinitionDescription;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.ViewUtils;
import com.ralvavan.utils.media.BitmapWrapper;

public class LEDefinition extends LayoutElement<LEDefinitionDescription> implements BitmapWrapper.BitmapWrapperListener {

	/**
	 * Shared by every instance and computed once, as 15 dp in pixels. With a value of 30 px, the
	 * definition gets 60 px of top padding, the panel gets 60 px on each side, and each corner has
	 * a 30 px radius.
	 */
	private static int spacing = 0;

	// The bitmaps
	private BitmapWrapper imageWrapper;
	/**
	 * Set in onPreload and null until then, which is why onUnload and onDestroy check it.
	 */
	private BitmapWrapper closeWrapper;

	// The views
	private TextView wordView;
	private ImageView closeView;
	private TextView definitionView;
	private ImageView imageView;
	private LinearLayout contentLayout;
	private LinearLayout textContainer;

	public LEDefinition(Context context) {
		super(context);

		// Zero means the value has not been converted yet, so later instances reuse the stored
		// pixel value.
		if (spacing == 0) {
			spacing = Pixels.convertDipsToPixels(getContext(), 15);
		}

		// The same params object is set on the word, definition and image views, so changing it
		// changes all three.
		LinearLayout.LayoutParams matchWrapLLlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		matchWrapLLlp.gravity = Gravity.CENTER;

		wordView = new TextView(getContext());
		wordView.setLayoutParams(matchWrapLLlp);
		wordView.setGravity(Gravity.CENTER_HORIZONTAL);
		// A null ellipsize keeps a long word from being cut short with an ellipsis.
		wordView.setEllipsize(null);

		definitionView = new TextView(getContext());
		definitionView.setLayoutParams(matchWrapLLlp);
		definitionView.setPadding(0, spacing * 2, 0, 0);
		definitionView.setGravity(Gravity.CENTER_HORIZONTAL);
		definitionView.setTextColor(Color.BLACK);

		imageView = new ImageView(getContext());
		imageView.setLayoutParams(matchWrapLLlp);

		textContainer = new LinearLayout(getContext());
		// The weight of 1 lets the text column take the width left over in the horizontal row when
		// the image is put on its left.
		textContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		textContainer.setOrientation(LinearLayout.VERTICAL);
		textContainer.addView(wordView);
		textContainer.addView(definitionView);

		contentLayout = new LinearLayout(getContext());
		contentLayout.setOrientation(LinearLayout.HORIZONTAL);
		contentLayout.setPadding(spacing * 2, spacing * 2, spacing * 2, spacing * 2);

		// The width is three quarters of the display width, so 1080 px gives 810. The margins are
		// raw pixels, not dp.
		FrameLayout.LayoutParams dialogLlp = new FrameLayout.LayoutParams(3 * ((Point) DeviceUtils.getDisplaySize(getContext())).x / 4,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		dialogLlp.setMargins(30, 30, 30, 30);
		contentLayout.setLayoutParams(dialogLlp);
		contentLayout.setGravity(Gravity.CENTER);

		// Eight values give an x and a y radius for each of the four corners. The null inset and
		// inner radii make a filled rectangle.
		RoundRectShape rect = new RoundRectShape(new float[] { spacing, spacing, spacing, spacing, spacing, spacing, spacing, spacing /* top-left, top-right, bottom-right, and bottom-left */}, null, null);

		ShapeDrawable dialogRect = new ShapeDrawable(rect);
		dialogRect.getPaint().setColor(Color.WHITE);
		ViewUtils.setBackgroundDrawable(contentLayout, dialogRect);

		closeView = new ImageView(getContext());
		FrameLayout.LayoutParams matchWrapFLlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		matchWrapFLlp.gravity = Gravity.TOP | Gravity.RIGHT;
		closeView.setLayoutParams(matchWrapFLlp);

		contentLayout.addView(textContainer);
		addView(contentLayout);
		// The close icon is added after the panel, so it is drawn over the panel at the top-right.
		addView(closeView);
	}

	@Override
	public GestureHandler<LEDefinition> getEventWellListener() {
		// This element supplies no gesture handler.
		return null;
	}

	@Override
	public void onPreload() {
		// Set the texts
		wordView.setText(_layoutElementDescription.getWord());
		definitionView.setText(_layoutElementDescription.getDefinition());

		BayardType bayardType = _layoutElementDescription.getType();

		wordView.setTypeface(Typeface.DEFAULT_BOLD);
		wordView.setTextColor(0xFFC01B13);
		definitionView.setTextSize(20.0f);
		wordView.setTextSize(30.0f);

		switch (bayardType) {
		default:
			break;
		}

		// The close icon is always loaded. The image wrapper is created only when the image is
		// enabled and its path is neither null nor empty.
		closeWrapper = new BitmapWrapper(getContext(), AppResources.Drawables.afdpreaderengine_bayard_close_definition, this);
		closeWrapper.preload();

		if (_layoutElementDescription.isImageEnabled() && !TextUtils.isEmpty(_layoutElementDescription.getImagePath())) {
			imageWrapper = new BitmapWrapper(getContext(), _layoutElementDescription.getImagePath(), this);
			imageWrapper.setMaxSize(100);
			imageWrapper.preload();

			// LEFT puts the image first in the horizontal row, and TOP puts it above the word with
			// some padding. For any other position the bitmap still loads, but imageView is never
			// added to a layout.
			if (_layoutElementDescription.getImagePosition() == LEDefinitionDescription.ImagePosition.LEFT) {
				contentLayout.addView(imageView, 0);
			} else if (_layoutElementDescription.getImagePosition() == LEDefinitionDescription.ImagePosition.TOP) {
				textContainer.addView(imageView, 0);
				wordView.setPadding(0, spacing, 0, 0);
			}
		}
	}

	@Override
	public void onLoad() {
		closeWrapper.load();

		// imageWrapper stays null when there is no image, so it is skipped.
		if (imageWrapper != null) {
			imageWrapper.load();
		}
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onUnload() {
		// Both checks allow unloading before onPreload has created the wrappers.
		if (imageWrapper != null) {
			imageWrapper.unload();
		}
		if (closeWrapper != null) {
			closeWrapper.unload();
		}
	}

	@Override
	public void onDestroy() {
		if (imageWrapper != null) {
			imageWrapper.destroy();
		}
		if (closeWrapper != null) {
			closeWrapper.destroy();
		}
	}

	@Override
	public void onValidBitmap(BitmapWrapper wrapper, Bitmap bitmap) {
		// Both wrappers share this listener, so the wrapper's identity shows which view gets the
		// bitmap.
		if (wrapper == imageWrapper) {
			imageView.setImageBitmap(bitmap);
		} else if (wrapper == closeWrapper) {
			closeView.setImageBitmap(bitmap);
		}
	}

	@Override
	public void onInvalidBitmap(BitmapWrapper wrapper, Throwable e) {
		if (wrapper == imageWrapper) {
			// On failure the view is cleared to transparent rather than keeping an old bitmap.
			imageView.setImageResource(android.R.color.transparent);
		} else if (wrapper == closeWrapper) {
			closeView.setImageResource(android.R.color.transparent);
		}
	}
}
