/*
 * A pager page that holds one LEImage and drives it through the pager lifecycle. bindDescription
 * attaches a description, preload prepares the image on a background Task or inline, and load and
 * start call the image once preloading is done. Until then, load and start are parked in
 * _pendingLoad and _pendingStart, which PreloadTask.postExecute runs after setting _preloaded.
 * _componentStateType records the last lifecycle step, and bindDescription skips the reset when
 * the same description is bound again to a live item. destroy cancels any task and drops the
 * image, and bindDescription recreates it.
 */
package com.ralvavan.dp.reader.layoutelements.imagescollection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.GestureHandler;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.LayoutPager;
import com.ralvavan.dp.reader.engine.navigation.PageDirection;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.utils.adapter.AFIGenItem;
import com.ralvavan.utils.os.Task;
import com.ralvavan.utils.widgets.KenBurnsImageView;

@SuppressLint("ViewConstructor")
public class ImagesCollectionItem extends FrameLayout implements LayoutPager, AFIGenItem {

	/** Image displayed in this item */
	LEImage _leImage;

	/** Position of the item in the pager */
	private int _pagerIndex;

	/** True if the preloading is over */
	private boolean _preloaded;

	/** Preloading task */
	private PreloadTask _preloadTask;

	/* Runnables waiting for the end of the preloading */
	private Runnable _pendingLoad;
	private Runnable _pendingStart;

	/**
	 * Both runnables read _leImage only when run, so they act on whichever image the item holds at
	 * that moment.
	 */
	Runnable _loadRunnable = new Runnable() {

		@Override
		public void run() {
			_leImage.load();
		}
	};

	Runnable _startRunnable = new Runnable() {

		@Override
		public void run() {
			_leImage.start();
		}
	};

	/**
	 * Display mode given to each LEImage that createImage builds.
	 */
	private int _imageMode;
	/**
	 * Starts as CREATED, is updated by each lifecycle method, and is read by bindDescription to
	 * force a rebind after destroy.
	 */
	private int _componentStateType;
	/**
	 * Optional starting Ken Burns rect; when set, it is applied to the image's KenBurnsImageView
	 * on every preload, including repeat preloads of an already preloaded item.
	 */
	private RectF _startKenburnsFrame = null;

	/**
	 * Height of the caption
	 */
	private int _captionOffset;

	/**
	 * The shadow display.
	 */
	private boolean _shadowDisplay;

	/**
	 * The prefix cache name.
	 */
	private String _prefixCacheName;

	/**
	 * True to do async preload
	 */
	private boolean _asyncPreload = true;

	/**
	 * The model must be a LayoutElementDescription; any other type fails the cast.
	 */
	@Override
	public void updateModel(Object model) {
		bindDescription((LayoutElementDescription) model);
	}

	/**
	 * The LEImage is carried as _data and preloaded in doInBackground; on completion postExecute
	 * marks the item preloaded and replays any parked load and then any parked start.
	 */
	final class PreloadTask extends Task {
		public PreloadTask(LEImage leImage) {
			super(leImage);
		}

		@Override
		public Object doInBackground() {
			// The start frame is applied before preload so the image is prepared with it.
			if (null != _startKenburnsFrame) {
				((LEImage) _data).getKenBurnsImageView().setRelativeContentRect(_startKenburnsFrame);
			}
			((LEImage) _data).preload();
			((LEImage) _data).setOnTouchListener(null);
			return null;
		}

		@Override
		public void postExecute(Object result) {
			// _preloaded is set first, so load or start calls made from now on run at once instead
			// of being parked.
			_preloaded = true;

			if (null != _pendingLoad) {
				_pendingLoad.run();
			}
			if (null != _pendingStart) {
				_pendingStart.run();
			}
		}
	}

	public ImagesCollectionItem(Context context) {
		super(context);

		_imageMode = LEImage.DisplayMode.PAN_ZOOM;
		_componentStateType = ComponentStateType.CREATED;
		_startKenburnsFrame = null;
	}

	public ImagesCollectionItem(Context context, int imageMode) {
		super(context);

		_imageMode = imageMode;
		_componentStateType = ComponentStateType.CREATED;
		_startKenburnsFrame = null;
	}

	/**
	 * Create the {@link LEImage} for this item
	 */
	public final void createImage() {
		// Each call builds a new LEImage and adds it as a child that fills this item, which itself
		// fills its parent.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		_leImage = new LEImage(getContext(), _imageMode);
		_leImage.setIsShadowDisplay(_shadowDisplay);
		_leImage.setPrefixCacheName(_prefixCacheName);
		_leImage.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(_leImage);
	}

	@Override
	public int getPagerIndex() {
		return _pagerIndex;
	}

    @Override
	public void initBounds(Constants.Rect parentBounds) {
        // The image sizes itself; parentBounds is not passed on.
        _leImage.initBounds();
	}

    @Override
	public void setPagerIndex(int index) {
		_pagerIndex = index;
	}

	@Override
	public Pager getPager() {
		return null;
	}

    @Override
    public void preload(PageDirection pageDirection) {
		// An already preloaded item skips the task and only resets pan-zoom and reapplies the
		// start frame.
		if (!_preloaded) {
			// Start preloading
			if (_preloadTask == null) {
				_preloadTask = new PreloadTask(_leImage);
				if (_asyncPreload) {
					// On the main thread the task goes through Task.execute; on any other thread
					// it is invoked directly with Task.run.
					Looper looper = Looper.getMainLooper();
					if (looper == Looper.myLooper()) {
						_preloadTask.execute();
					} else {
						_preloadTask.run();
					}
				} else {
					// In synchronous mode the same steps as in doInBackground run here, then
					// postExecute marks the item preloaded and runs a queued load or start, so a
					// later load or start runs at once.
					if (null != _startKenburnsFrame) {
						_leImage.getKenBurnsImageView().setRelativeContentRect(_startKenburnsFrame);
					}
					_leImage.preload();
					_leImage.setOnTouchListener(null);
					_preloadTask.postExecute(null);
				}
			}
		} else {
			if (_leImage.getPanZoomImageViewEventWell() != null) {
				_leImage.getPanZoomImageViewEventWell().resetPanZoom();
			}
			if (null != _startKenburnsFrame) {
				_leImage.getKenBurnsImageView().setRelativeContentRect(_startKenburnsFrame);
			}
		}

		// ATTACHED is set on every call, whichever branch ran.
		_componentStateType = ComponentStateType.ATTACHED;
	}

	/**
	 * Unload an element when no longer on the screen
	 */
    @Override
	public void unload(PageDirection pageDirection) {
		// _preloaded and _preloadTask are kept, so a later preload of the same binding takes the
		// already-preloaded branch; only parked load and start requests are dropped.
		_componentStateType = ComponentStateType.DETACHED;
		_leImage.unload();
		_pendingLoad = null;
		_pendingStart = null;
	}

	@Override
	public void load() {

		// LOADED is recorded even when the load itself is only parked.
		_componentStateType = ComponentStateType.LOADED;

        if (_preloaded) {
            _loadRunnable.run();
        } else {
            // Only one parked load is kept, so repeated calls before preloading ends still produce
            // a single load.
            _pendingLoad = _loadRunnable;
        }
	}

	@Override
	public void start() {

        if (_preloaded) {
            _startRunnable.run();
        } else {
            // Parked like load, but start does not change _componentStateType.
            _pendingStart = _startRunnable;
        }
	}

	@Override
	public void pause() {
		// Pause goes straight to the image and is not gated on preloading.
		_leImage.pause();
	}

    @Override
	public void resume() {
    }

    @Override
	public void stop() {
    }

    @Override
	public void destroy() {
		// Cancelling and forgetting the task and resetting _preloaded mean that a later bind and
		// preload start from scratch.
		if (_preloadTask != null) {
			_preloadTask.cancel();
		}
		_preloadTask = null;

		_pendingLoad = null;
		_pendingStart = null;

		_preloaded = false;

		// The null check lets destroy run more than once.
		if (_leImage != null) {
			removeView(_leImage);
			_leImage.destroy();
			_leImage = null;
		}
		_componentStateType = ComponentStateType.DESTROYED;
	}

	/**
	 * Return the current container of the element.
	 * 
	 * @return An instance of {@link LayoutContainer}
	 */
	@Override
	public LayoutContainer getLayoutContainer() {
		return _leImage.getLayoutContainerParent();
	}

	@Override
	public int getComponentStateType() {
		return _componentStateType;
	}

	public final void bindDescription(LayoutElementDescription layoutElementDescription) {

		// Recreates the image when destroy has removed it.
		if (null == _leImage) {
			createImage();
		}

		// The rebind is decided by identity: no description yet, a different instance, or a
		// destroyed item resets preloading and hands over caption offset and description. Example:
		// binding description A twice in a row with no destroy takes the else branch the second
		// time and sets _preloaded true.
		if (null == _leImage.getLayoutElementDescription() || _leImage.getLayoutElementDescription() != layoutElementDescription
				|| _componentStateType == com.ralvavan.dp.reader.engine.navigation.LayoutPager.ComponentStateType.DESTROYED) {
			_preloaded = false;
			if (_preloadTask != null) {
				_preloadTask.cancel();
			}
			_preloadTask = null;

			_leImage.setOffsetForCaption(_captionOffset);
			_leImage.setLayoutElementDescription(layoutElementDescription);
			_leImage.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		} else {
			_preloaded = true;
		}

		_componentStateType = ComponentStateType.BOUND;
	}

    public void setOffsetForCaption(int offsetForCaption) {
        // Read only when bindDescription rebinds, so it must be set before that call.
        _captionOffset = offsetForCaption;
    }

	public void setStartKenburnsFrame(final RectF startKenburnsFrame) {
		// Takes effect on the next preload.
		_startKenburnsFrame = startKenburnsFrame;
	}

	public void setBestQualityKept(boolean bestQualityKept) {
		// Needs _leImage, so it must follow createImage or bindDescription.
		_leImage.setBestQualityKept(bestQualityKept);
	}

	/**
	 * Retrieve the event well
	 * 
	 * @return the gesture handler of the pan zoom image view
	 */
	public GestureHandler getPanZoomImageViewEventWell() {
		return _leImage.getPanZoomImageViewEventWell();
	}

	/**
	 * Retrieve the ImageView to manage it's ken burns
	 * 
	 * @return the {@link KenBurnsImageView}
	 */
	public KenBurnsImageView getKenBurnsImageView() {
		return _leImage.getKenBurnsImageView();
	}

    @Override
	public void layoutInPager(Pager parent, final int position, final int x, final int y, final int destWidth, final int destHeight, final int offsetX, final int offsetY) {
    }

	public LEImage getLEImage() {
		return _leImage;
	}

    @Override
	public void setFactorScale(double scale) {

		this._leImage.setFactorScale(scale);
	}

	public void setShadowDisplay(boolean displayShadow) {

		// Read only by createImage, so it must be set before that call.
		_shadowDisplay = displayShadow;
	}

	public final void disableAsyncPreload() {
		// Nothing in this class sets the flag back to true, so this item keeps preloading inline
		// from now on.
		_asyncPreload = false;
		if (null != _leImage) {
			_leImage.disablePreloadingFade();
		}
	}

	public String getPrefixCacheName() {
		return _prefixCacheName;
	}

	public void setPrefixCacheName(String prefixCacheName) {
		// Like the shadow flag, this is passed to the image only in createImage.
		_prefixCacheName = prefixCacheName;
	}

    @Override
	public void setLayoutPagerLoadListener(LayoutPager.ScrollPermitListener listener) {

    }

}
