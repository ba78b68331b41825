/*
 * Shows a blot image in place and, when a single tap is confirmed through TaskGestureListener,
 * opens a dialog with home and collection buttons. Each button sends an ave action and then closes
 * the dialog. The JL type gets a bitmap background for the dialog, and every other type gets a
 * tinted rounded drawable plus a close button, so each lifecycle method branches on the type to
 * touch only the wrapper that exists. onPreload sets the load state to Loading, and the first
 * successful callback that finds all of this type's four wrappers loaded sets it to Loaded.
 * onPreload must run before onLoad, onUnload and onDestroy, which expect the wrappers to exist.
 */
package com.ralvavan.dp.reader.layoutelements.specific;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.AppResources;
import com.ralvavan.dp.reader.layoutelements.GestureHandler;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.specific.BayardType;
import com.ralvavan.dp.reader.model.layoutelements.specific.LEMenuDescription;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.ViewUtils;
import com.ralvavan.utils.media.BitmapWrapper;

public class LEMenu extends LayoutElement<LEMenuDescription> implements BitmapWrapper.BitmapWrapperListener {

	/**
	 * The blot bitmap also sets blotView's size in setFactorScale and the frame that LEScroll
	 * computes.
	 */
	private BitmapWrapper blotWrapper;

	private ImageView blotView;
	/**
	 * Created only for the JL type, while closeMenuWrapper and closeButtonView exist only for the
	 * other types.
	 */
	private BitmapWrapper backgroundWrapper;
	private BitmapWrapper closeMenuWrapper;
	private BitmapWrapper homeWrapper;
	private BitmapWrapper collectionWrapper;
	private ImageView closeButtonView;
	private LinearLayout menuLayout;
	private FrameLayout rootLayout;
	private ImageView homeView;
	private ImageView collectionView;

	/**
	 * A single instance is kept so that getEventWellListener returns the same object each time,
	 * which lets callers add it and later remove it.
	 */
	private TaskGestureListener eventListener = new TaskGestureListener(LEMenu.this);

	/**
	 * Package-private so TaskGestureListener can show it. It stays null until the posted runnable
	 * in the constructor has run.
	 */
	Dialog dialog;

	public LEMenu(Context context) {
		super(context);

		blotView = new ImageView(getContext());
		blotView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		blotView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The blot stays hidden until its bitmap arrives, when onValidBitmap calls showBlot.
		blotView.setVisibility(View.GONE);
		addView(blotView);

		// The background
		rootLayout = new FrameLayout(getContext());
		menuLayout = new LinearLayout(getContext());
		FrameLayout.LayoutParams matchParentFLlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		matchParentFLlp.gravity = Gravity.CENTER;
		menuLayout.setLayoutParams(matchParentFLlp);

		LinearLayout.LayoutParams buttonLlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		homeView = new ImageView(getContext());
		homeView.setLayoutParams(buttonLlp);
		homeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed right after the action is sent, so a tap sends one
				// action and closes the menu.
				performOnAveAction(new AveActionDescription(-24));
				dialog.dismiss();
			}
		});

		collectionView = new ImageView(getContext());
		collectionView.setLayoutParams(buttonLlp);
		collectionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performOnAveAction(new AveActionDescription(-25));
				dialog.dismiss();
			}
		});

		// A tap on the backdrop outside the buttons closes the dialog, because the buttons handle
		// their own clicks.
		rootLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		menuLayout.addView(homeView);
		menuLayout.addView(collectionView);
		rootLayout.addView(menuLayout);

		// The dialog is built later on the handler's queue. requestFeature has to come before
		// setContentView, or the window rejects it.
		_handler.post(new Runnable() {

			@Override
			public void run() {
				dialog = new Dialog(getContext());
				dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				dialog.setContentView(rootLayout);
			}
		});

	}

	@Override
	public GestureHandler<LEMenu> getEventWellListener() {
		return eventListener;
	}

	@Override
	public void onPreload() {
		blotWrapper = new BitmapWrapper(getContext(), AppResources.Drawables.afdpreaderengine_bayard_tache, LEMenu.this);
		blotWrapper.preload();

		homeWrapper = new BitmapWrapper(getContext(), AppResources.Drawables.afdpreaderengine_bayard_home, LEMenu.this);
		homeWrapper.preload();

		collectionWrapper = new BitmapWrapper(getContext(), AppResources.Drawables.afdpreaderengine_bayard_macollec, LEMenu.this);
		collectionWrapper.preload();

		// If JL
		if (_layoutElementDescription.getType() == BayardType.JL) {
			backgroundWrapper = new BitmapWrapper(getContext(), AppResources.Drawables.afdpreaderengine_bayard_background_menu, LEMenu.this);
			backgroundWrapper.preload();
		} else {
			// SRC_ATOP paints the tint only where the drawable already has pixels, so the shape
			// and its shadow outline stay the same.
			Drawable dialogRect = getContext().getResources().getDrawable(AppResources.Drawables.afdpreaderengine_shadowed_rounded_rect50);
			int color = 0xAAEE0000;
			dialogRect.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			ViewUtils.setBackgroundDrawable(menuLayout, dialogRect);

			closeButtonView = new ImageView(getContext());
			FrameLayout.LayoutParams bounds = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			bounds.gravity = Gravity.TOP | Gravity.RIGHT;
			// The 6 dp margins keep the close icon in from the corner of the dialog.
			int margin = Pixels.convertDipsToPixels(getContext(), 6);
			bounds.topMargin = margin;
			bounds.rightMargin = margin;
			closeButtonView.setLayoutParams(bounds);

			closeMenuWrapper = new BitmapWrapper(getContext(), AppResources.Drawables.afdpreaderengine_bayard_close_menu_single, LEMenu.this);
			closeMenuWrapper.preload();

			// The close icon is added after menuLayout, so it sits on top. It has no click
			// listener, so a tap on it reaches rootLayout, which dismisses the dialog.
			rootLayout.addView(closeButtonView);
		}
		// The state stays Loading until onValidBitmap finds every required bitmap loaded.
		setLoadContentState(Status.LoadState.Loading);
	}

	@Override
	public void onLoad() {
		blotWrapper.load();

		homeWrapper.load();
		collectionWrapper.load();

		// If JL
		if (_layoutElementDescription.getType() == BayardType.JL) {
			backgroundWrapper.load();
		} else {
			closeMenuWrapper.load();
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
		// The calls below expect the wrappers that onPreload created.
		blotWrapper.unload();

		homeWrapper.unload();
		collectionWrapper.unload();

		if (_layoutElementDescription.getType() == BayardType.JL) {
			backgroundWrapper.unload();
		} else {
			closeMenuWrapper.unload();
		}
	}

	@Override
	public void onDestroy() {
		blotWrapper.destroy();

		homeWrapper.destroy();
		collectionWrapper.destroy();

		if (_layoutElementDescription.getType() == BayardType.JL) {
			backgroundWrapper.destroy();
		} else {
			closeMenuWrapper.destroy();
		}
	}

	/**
	 * Package-private so that LEScroll can override it to resize the menu once the blot is shown.
	 */
	void showBlot() {
		blotView.setVisibility(View.VISIBLE);
	}

	Bitmap getBlotBitmap() {
		return blotWrapper.get();
	}

	@Override
	public void onValidBitmap(BitmapWrapper wrapper, Bitmap bitmap) {
		if (wrapper == blotWrapper) {
			blotView.setImageBitmap(bitmap);
			// Reveals the blot only after its bitmap is set, so an empty view is never shown.
			showBlot();
		} else if (wrapper == homeWrapper) {
			homeView.setImageBitmap(bitmap);
		} else if (wrapper == collectionWrapper) {
			collectionView.setImageBitmap(bitmap);
		}

		if (_layoutElementDescription.getType() == BayardType.JL) {
			if (wrapper == backgroundWrapper) {
				ViewUtils.setBackgroundDrawable(rootLayout, new BitmapDrawable(getContext().getResources(), bitmap));
			}
		} else {
			if (wrapper == closeMenuWrapper) {
				closeButtonView.setImageBitmap(bitmap);
			}
		}

		// This check runs on every successful callback, so Loaded is set when the last one
		// arrives. JL needs blot, home, collection and background, and other types need blot,
		// home, collection and close. Failures never set Loaded.
		boolean isAllLoaded = blotWrapper.loaded() && homeWrapper.loaded() && collectionWrapper.loaded();

		if (_layoutElementDescription.getType() == BayardType.JL) {
			isAllLoaded &= backgroundWrapper.loaded();
		} else {

			isAllLoaded &= closeMenuWrapper.loaded();
		}

		if (isAllLoaded) {
			setLoadContentState(Status.LoadState.Loaded);
		}
	}

	@Override
	public void onInvalidBitmap(BitmapWrapper wrapper, Throwable e) {
		if (wrapper == blotWrapper) {
			blotView.setImageResource(android.R.color.transparent);

			// Only an unloaded bitmap triggers a reload. Other errors leave the view transparent.
			if (e instanceof BitmapWrapper.BitmapUnloadedException) {
				blotWrapper.load();
			}
		} else if (wrapper == homeWrapper) {
			homeView.setImageResource(android.R.color.transparent);
			if (e instanceof BitmapWrapper.BitmapUnloadedException) {
				homeWrapper.load();
			}
		} else if (wrapper == collectionWrapper) {
			collectionView.setImageResource(android.R.color.transparent);
			if (e instanceof BitmapWrapper.BitmapUnloadedException) {
				collectionWrapper.load();
			}
		}

		if (_layoutElementDescription.getType() == BayardType.JL) {
			if (wrapper == backgroundWrapper) {
				// ColorDrawable(0) is fully transparent, so the dialog has no background until the
				// bitmap reloads.
				ViewUtils.setBackgroundDrawable(rootLayout, new ColorDrawable(0));
				if (e instanceof BitmapWrapper.BitmapUnloadedException) {
					backgroundWrapper.load();
				}
			}
		} else {
			if (wrapper == closeMenuWrapper) {
				closeButtonView.setImageResource(android.R.color.transparent);
				if (e instanceof BitmapWrapper.BitmapUnloadedException) {
					closeMenuWrapper.load();
				}
			}
		}

	}

	@Override
	public void setFactorScale(double factorScale) {

		super.setFactorScale(factorScale);

		// The blot is sized from its bitmap times the parent scale, so a 200x100 bitmap at a scale
		// of 1.5 becomes 300x150. This is skipped until the blot has loaded.
		if (blotView != null && blotWrapper != null && blotWrapper.loaded()) {
			blotView.getLayoutParams().width = (int) (blotWrapper.get().getWidth() * getParentScale());
			blotView.getLayoutParams().height = (int) (blotWrapper.get().getHeight() * getParentScale());
		}
	}
}
