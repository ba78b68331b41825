/*
 * Displays a video inside a page layout as a stack of views: an alternate still image drawn over a
 * container that holds the video view, a loading spinner and a control bar. onPreload prepares the
 * still image and caption, and onStart may schedule autoplay. startPlayback attaches the video
 * view and gives it the file URI, after which the MediaPlayer callbacks update the shared flags
 * prepared, seekReady, seekable, seekPosition and allowedStart. Those flags guard every
 * controller-facing query and action. Activity pause and resume suspend and resume the view, while
 * unload, reset and errors return to the still image. Delayed UI work goes through
 * postTrackedDelayed so that onDestroy can cancel it, and full-screen playback is handed to a
 * separate activity together with the current position.
 */
package com.ralvavan.dp.reader.layoutelements.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ralvavan.dp.reader.AppResources;
import com.ralvavan.dp.reader.layoutelements.GestureHandler;
import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.layoutelements.visitor.LayoutElementVisitor;
import com.ralvavan.dp.reader.layoutelements.visitor.VideoElementVisitor;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveActionMediaGoTo;
import com.ralvavan.dp.reader.model.layoutelements.LEVideoDescription;
import com.ralvavan.utils.Debug;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.media.MediaControllerView;
import com.ralvavan.utils.widgets.video.InterfaceVideo;
import com.ralvavan.utils.widgets.video.VideoFactory;
import com.ralvavan.utils.widgets.video.VideoTextureViewImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * One object serves as the listener for the video view's player callbacks and as the player the
 * control bar drives, so both paths read and write the same state flags.
 */
public class LEVideo extends LayoutElementMedia<LEVideoDescription> implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener,
		MediaControllerView.FullScreenListener, MediaControllerView.MediaPlayerViewListener {
	/**
	 * Set when the video could not be played.
	 */
	boolean error;

	/**
	 * Holds the wrapper runnables from postTrackedDelayed. Each wrapper removes itself after
	 * running, and onDestroy cancels and removes whatever is still queued.
	 */
	private List<Runnable> pendingRunnables = Collections.synchronizedList(new ArrayList<Runnable>());

	/**
	 * Only onStart sets this, so onActivityPause leaves an element that never started untouched.
	 */
	private boolean attached = false;
	private Handler handler;

	/**
	 * Returned by getEventWellListener. It reads the package-private fields error, prepared,
	 * videoView and mediaController directly.
	 */
	private VideoGestureListener eventWellListener;
	// adapted layout
	private FrameLayout videoContainer;
	private ProgressBar progressBar;
	private Animation showControlsAnimation;
	private Animation hideControlsAnimation;
	private Animation fadeInAnimation;
	private Animation fadeOutAnimation;
	// controller
	InterfaceVideo videoView;
	MediaControllerView mediaController;
	private LEImage alternateImage;
	private MediaPlayer mediaPlayer;

	// video states
	boolean prepared;
	private boolean started;
	/**
	 * Set only when onActivityPause suspended a prepared view, so onActivityResume resumes the
	 * view only in that case.
	 */
	private boolean resumeAfterActivity;

	// media states
	private boolean seekable;
	/**
	 * False while a seek or a buffering span is in progress. seekMediaTo refuses new seeks until
	 * this is true again.
	 */
	private boolean seekReady;
	private int bufferPercent;
	private int videoWidth;
	private int videoHeight;
	/**
	 * Position in ms that onPrepared seeks to. seekTo stores it before preparation, and
	 * onActivityPause stores the current position before suspending.
	 */
	private int seekPosition;

	public LEVideo(final Context context) {
		super(context);
		// Puts the player flags in the same initial state they return to after unload or reset,
		// with allowedStart true.
		resetState();
		this.handler = SafeHandler.getInstance().createHandler();
		this.eventWellListener = new VideoGestureListener(this);
		this.error = false;

		setBackgroundColor(Color.TRANSPARENT);

		/*
		 * alternate image.
		 */
		alternateImage = new LEImage(getContext());
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		alternateImage.setLayoutParams(layoutParams);
		alternateImage.setBackgroundColor(Color.TRANSPARENT);
		alternateImage.setVisibility(View.VISIBLE);

		/*
		 * controller
		 */
		mediaController = new MediaControllerView(getContext(), false);
		mediaController.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM));
		mediaController.setAlwaysShown(true);
		mediaController.setMediaPlayer(this);
		mediaController.setVisibility(View.INVISIBLE);

		videoView = null;
		// Blocks until the video view has been created through SafeHandler. The lines below use
		// videoView at once, so construction cannot continue without it.
		SafeHandler.getInstance().postAndWait(new Runnable() {

			@Override
			public void run() {
				videoView = VideoFactory.getAndroidVideoView(getContext());
			}
		});
		// a TextureView takes no background (it throws when the app targets API 24 or later)
		if (!(videoView.getView() instanceof android.view.TextureView)) {
			videoView.getView().setBackgroundColor(Color.TRANSPARENT);
		}
		FrameLayout.LayoutParams videoViewLayoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER);
		// The video is centred with content height. The view is added to the container only when
		// playback starts, at index 0.
		videoView.getView().setLayoutParams(videoViewLayoutParam);

		/*
		 * progressBar
		 */
		progressBar = new ProgressBar(getContext());
		progressBar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// The spinner is hidden through the handler instead of directly, so the change takes
		// effect on a later turn of that handler.
		handler.post(new Runnable() {
			@Override
			public void run() {
				progressBar.setVisibility(View.INVISIBLE);
			}
		});
		progressBar.setBackgroundResource(AppResources.Drawables.afdpreaderengine_background_waiting);
		int padding = Pixels.convertDipsToPixels(getContext(), 8);
		progressBar.setPadding(padding, padding, padding, padding);
		progressBar.setIndeterminate(true);

		/*
		 * videoContainer
		 */
		videoContainer = new FrameLayout(getContext());
		videoContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		videoContainer.setVisibility(View.INVISIBLE);
		videoContainer.setBackgroundColor(Color.TRANSPARENT);
		// The controller and spinner are added first. The video view is later inserted at index 0,
		// which keeps both of them drawn above the video.
		videoContainer.addView(mediaController);
		videoContainer.addView(progressBar);

		addView(videoContainer);
		// The still image is added after the container, so it covers the video until something
		// hides it.
		addView(alternateImage);

		fadeInAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
		// Fades the controls in. It makes them visible when the fade starts, and when it ends it
		// restarts the inactivity timeout and clears the animation with alpha fixed at 1.
		showControlsAnimation = new AlphaAnimation(0f, 1f) {
			{
				setDuration(250l);
				setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(final Animation animation) {
						mediaController.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(final Animation animation) {

					}

					@Override
					public void onAnimationEnd(final Animation animation) {
						mediaController.refreshTimeout();
						mediaController.clearAnimation();
						mediaController.setAlpha(1f);

					}
				});
			}
		};
		// Fades the controls out. They stay visible during the fade and become INVISIBLE only when
		// it ends.
		hideControlsAnimation = new AlphaAnimation(1f, 0f) {
			{
				setDuration(250l);
				setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(final Animation animation) {
						mediaController.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(final Animation animation) {

					}

					@Override
					public void onAnimationEnd(final Animation animation) {
						mediaController.setVisibility(View.INVISIBLE);
						mediaController.clearAnimation();
					}
				});
			}
		};

		// When the controls have been idle until the timeout, they fade out. showControlsAnimation
		// restarts this timeout each time the controls appear.
		mediaController.setOnInactivityListener(new MediaControllerView.OnInactivityListener() {

			@Override
			public void onTimeout(final View view) {
				setControlsVisible(false);
			}
		});

	}

	/**
	 * Resets only the player flags and the reference to the player. Views and channel registration
	 * are left alone, so callers such as onUnload and reset handle those separately.
	 */
	private void resetState() {
		mediaPlayer = null;

		// video states
		resumeAfterActivity = false;
		prepared = false;
		started = false;

		// media states
		seekable = true;
		seekReady = false;
		bufferPercent = 0;
		videoWidth = 0;
		videoHeight = 0;

		// media seek
		seekPosition = 0;

		setAllowedStart(true);
	}

	@Override
	public boolean needTimeToLoad() {
		return false;
	}

	/**
	 * An alternate image description is preloaded by the LEImage itself. A plain file source is
	 * decoded synchronously here instead.
	 */
	@Override
	public void onPreload() {
		// Image preload
		if (this._layoutElementDescription.getAlternateImageDescription() != null) {
			this.alternateImage.setLayoutElementDescription(this._layoutElementDescription.getAlternateImageDescription());
			this.alternateImage.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			this.alternateImage.preload();

		} else if (this._layoutElementDescription.getAlternateImageFileSource() != null) {
			String absolutePath = this._layoutElementDescription.getAlternateImageFileSource().getAbsoluteFilePath();
			alternateImage.setImageBitmap(BitmapFactory.decodeFile(absolutePath));
		}
		// Makes sure the still image shows and the video view is detached before playback begins.
		hideVideoViews();

		// The full-screen listener is registered only when full screen is allowed. onDestroy
		// clears it under the same condition.
		if (this._layoutElementDescription.isCanGoFullScreen()) {
			mediaController.setFullScreenListener(this);
		}
		mediaController.setCaption(this._layoutElementDescription.getCaption());

		// notify the preloading end if there is no alternate image to show
		if (this._layoutElementDescription.getAlternateImageDescription() == null) {
			setLoadContentState(Status.LoadState.Loaded);
		}
	}

	@Override
	public void onLoad() {
	}

	@Override
	public void onStart() {
		attached = true;
		// Autoplay runs only for inline videos, after the delay from the description.
		// Full-screen-only videos wait for a tap or a start2 call.
		if (this._layoutElementDescription.isAutoPlay() && !this._layoutElementDescription.isFullScreenOnly()) {
			postTrackedDelayed(new Runnable() {
                @Override
                public void run() {
                    final String absolutePath = _layoutElementDescription.getFileSource().getAbsoluteFilePath();
                    // A null file path skips playback entirely and shows the error state.
                    if (absolutePath != null) {
                        setAllowedStart(true);
                        seekable = true;
                        started = true;
                        error = false;

                        registerChannel(_layoutElementDescription.getChannel(), LEVideo.this);
                        mediaController.setMediaPlayer(LEVideo.this);
                        // Below API 17 the still image is hidden as soon as playback starts. From
                        // API 17 on, onInfo hides it instead, once the player reports code 3.
                        if (Build.VERSION.SDK_INT < 17) {
                            alternateImage.setVisibility(View.INVISIBLE);
                        }
                        videoContainer.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        mediaController.setVisibility(View.INVISIBLE);
                        mediaController.show();
                        final View view = videoView.getView();
                        // The video view is attached only while it has no parent. Index 0 keeps it
                        // beneath the spinner and controls, and hideVideoViews detaches it again.
                        if (view.getParent() == null) {
                            videoView.setZOrderOnTop(false);
                            videoContainer.addView(view, 0);
                        }
                        videoView.setOnPreparedListener(LEVideo.this);
                        videoView.setOnCompletionListener(LEVideo.this);
                        videoView.setOnErrorListener(LEVideo.this);
                        // Giving the view a URI begins preparation, which ends in onPrepared or
                        // onError through the listeners set just above.
                        videoView.setVideoURI(Uri.parse(absolutePath));
                        videoView.getView().requestFocus();
                        fireStarted();
                    } else {
                        showErrorState();
                    }
                }
			}, _layoutElementDescription.getAutoPlayDelay());
		}
	}

	/**
	 * mediaPlayer is set in onPrepared, and isMediaPlaying returns true only after preparation, so
	 * the pause is never sent to an unprepared player.
	 */
	@Override
	public void onPause() {
		if (isMediaPlaying()) {
			mediaPlayer.pause();
		}
	}

	@Override
	public void onUnload() {
		// Listeners are cleared before stopping so that no prepare, completion or error callback
		// reaches this element during teardown.
		try {
			videoView.setOnPreparedListener(null);
			videoView.setOnCompletionListener(null);
			videoView.setOnErrorListener(null);

			// Playback is stopped only when it is prepared, playing and visible.
			if (isPlayingVisible()) {
				videoView.stopPlayback();
			}

			alternateImage.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
		resetState();
		unregisterChannel(_layoutElementDescription.getChannel(), this);
		resetView();

	}

	/**
	 * Detaches this element from the controller and cancels each tracked runnable still waiting on
	 * the handler, removing it from the list.
	 */
	@Override
	public void onDestroy() {
		if (this._layoutElementDescription.isCanGoFullScreen()) {
			mediaController.setFullScreenListener(null);
		}
		mediaController.setMediaPlayer(null);
		mediaController.setOnInactivityListener(null);
		Iterator<Runnable> iterator = pendingRunnables.iterator();
		while (iterator.hasNext()) {
			Runnable r = iterator.next();
			handler.removeCallbacks(r);
			iterator.remove();
		}
	}

	@Override
	public void cancelLoading() {
	}

	/**
	 * When the view is prepared, allowedStart records whether it was playing and seekPosition
	 * records where. The view is then suspended and prepared cleared. For example, playing at
	 * 42000 ms gives allowedStart true and seekPosition 42000, so a later onPrepared seeks there
	 * and restarts.
	 */
	@Override
	public void onActivityPause() {
		super.onActivityPause();
		if (attached) {
			setAllowedStart(false);
			if (prepared) {
				setAllowedStart(videoView.isPlaying());
				seekPosition = videoView.getCurrentPosition();
				videoView.suspend();
				prepared = false;
				resumeAfterActivity = true;
			} else {
				setAllowedStart(false);
				resumeAfterActivity = false;
			}
		}
	}

	/**
	 * Resumes the view only if onActivityPause suspended it, then clears the flag so a second
	 * resume does nothing.
	 */
	@Override
	public void onActivityResume() {
		super.onActivityResume();
		if (resumeAfterActivity) {
			videoView.resume();
			resumeAfterActivity = false;
		}
	}

	// //////////////////
	// UI events
	// //////////////////
	public final boolean isPlayingVisible() {
		return prepared && videoView.isPlaying() && videoView.getView().getVisibility() == VISIBLE;
	}

	/**
	 * Opens full screen at the control bar's current progress in ms.
	 */
	public final void openFullScreen() {
		startFullScreenActivity(mediaController.getMSecondsProgress());
	}

	/**
	 * getContext() must be an Activity, because the cast below needs one. Autoplay is requested
	 * when the video is full-screen-only or is currently playing inline.
	 */
	private void startFullScreenActivity(int seekTo) {
		final LEVideoDescription videoDescription = _layoutElementDescription;
		final boolean fullScreenOnly = videoDescription.isFullScreenOnly();

		final Intent intent = new Intent(getContext(), LEVideoFullScreenActitvity.class);

		intent.putExtra("ExtraFilePath", videoDescription.getFileSource().getAbsoluteFilePath());
		intent.putExtra("ExtraCaption", videoDescription.getCaption());
		intent.putExtra("ExtraLoop", videoDescription.isLoop());
		intent.putExtra("ExtraAutoPlay", fullScreenOnly || videoView.isPlaying());
		intent.putExtra("ExtraSeekTo", seekTo);

		intent.putExtra("ExtraDescription", videoDescription);

		((Activity) getContext()).startActivityForResult(intent, 5113);
		((Activity) getContext()).overridePendingTransition(android.R.anim.fade_in, 0);
	}

	/**
	 * Runs the same start sequence as autoplay, but with no delay. It is posted through the
	 * tracked handler so that onDestroy can still cancel it.
	 */
	public final void startPlayback() {

		postTrackedDelayed(new Runnable() {
            @Override
            public void run() {
                final String absolutePath = _layoutElementDescription.getFileSource().getAbsoluteFilePath();
                if (absolutePath != null) {
                    setAllowedStart(true);
                    seekable = true;
                    started = true;
                    error = false;

                    registerChannel(_layoutElementDescription.getChannel(), LEVideo.this);
                    mediaController.setMediaPlayer(LEVideo.this);
                    if (Build.VERSION.SDK_INT < 17) {
                        alternateImage.setVisibility(View.INVISIBLE);
                    }
                    videoContainer.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    mediaController.setVisibility(View.INVISIBLE);
                    mediaController.show();
                    final View view = videoView.getView();
                    if (view.getParent() == null) {
                        videoView.setZOrderOnTop(false);
                        videoContainer.addView(view, 0);
                    }

                    videoView.setOnPreparedListener(LEVideo.this);
                    videoView.setOnCompletionListener(LEVideo.this);
                    videoView.setOnErrorListener(LEVideo.this);
                    videoView.setVideoURI(Uri.parse(absolutePath));
                    videoView.getView().requestFocus();
                    fireStarted();
                } else {
                    showErrorState();
                }
            }
        }, 0);
	}

	// ///////////////////
	// View helper methods
	// //////////////////
	public final void setControlsVisible(final boolean visible) {
		mediaController.clearTimeout();
		if (visible) {
			if (mediaController.getVisibility() != View.VISIBLE) {
				final LEVideoDescription videoDescription = _layoutElementDescription;
				final boolean hiddenControlBar = videoDescription.isHiddenControlBar();
				if (!hiddenControlBar) {
					mediaController.startAnimation(showControlsAnimation);
				}
			}
		} else {
			if (mediaController.getVisibility() == View.VISIBLE) {
				mediaController.startAnimation(hideControlsAnimation);
			}
		}
	}

	/**
	 * Starts the fade and sets the final visibility together, and only when the spinner is not
	 * already in the requested state.
	 */
	private void setLoadingVisible(final boolean visible) {
		if (visible) {
			if (progressBar.getVisibility() == View.INVISIBLE) {
				progressBar.startAnimation(fadeInAnimation);
				progressBar.setVisibility(View.VISIBLE);
			}
		} else {
			if (progressBar.getVisibility() == View.VISIBLE) {
				progressBar.startAnimation(fadeOutAnimation);
				progressBar.setVisibility(View.INVISIBLE);
			}
		}
	}

	// //////////////////
	// states change
	// //////////////////

	private void resetView() {
		hideVideoViews();
		fireStopped();
	}

	/**
	 * Clears any error background and shows the still image. The video view is set on top before
	 * it is removed, which mirrors the attach path that sets it back to false before adding the
	 * view again.
	 */
	private void hideVideoViews() {
		setBackgroundColor(Color.TRANSPARENT);
		alternateImage.setVisibility(View.VISIBLE);
		videoContainer.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
		mediaController.setVisibility(View.INVISIBLE);
		View view = videoView.getView();
		if (view.getParent() != null) {
			videoView.setZOrderOnTop(true);
			videoContainer.removeView(view);
		}
	}

	// //////////////////
	// LayoutElement
	// //////////////////
	@Override
	public void onParentVisibleRectChange(Constants.Rect visibleRect, Constants.Rect parentBounds) {
	}

	@Override
	public GestureHandler<?> getEventWellListener() {
		return this.eventWellListener;
	}

	// //////////////////
	// Media events
	// //////////////////
	@Override
	public void onPrepared(MediaPlayer mp) {
		if (syncLoadListener != null) {
			syncLoadListener.onSyncLoaded();
		}
		mediaPlayer = mp;
		prepared = true;
		setLoadingVisible(false);

		if (mediaPlayer != null) {
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnSeekCompleteListener(this);
			mediaPlayer.setOnVideoSizeChangedListener(this);
			mediaPlayer.setOnInfoListener(this);

			final LEVideoDescription videoDescription = _layoutElementDescription;
			mediaPlayer.setLooping(videoDescription.isLoop());
			// A stored position such as 42000 ms triggers a seek, and seekReady stays false until
			// onSeekComplete. A position of 0 makes seeking available immediately.
			if (seekPosition != 0) {
				seekReady = false;
				mediaPlayer.seekTo(seekPosition);
			} else {
				seekReady = true;
			}
			// allowedStart decides whether preparation leads straight into playback. It is cleared
			// by pauses before preparation and by activity pauses while the view is stopped.
			if (allowedStart) {
				mediaPlayer.start();
			}

			mediaController.forceUpdate();
		}
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (Debug.LOGENABLED)
			new StringBuilder("what : ").append(what).append(" extra : ").append(extra);
		boolean value = true;
		if (what == MediaPlayer.MEDIA_INFO_NOT_SEEKABLE) {
			seekable = false;
		} else if (what == 701) {
			seekReady = false;
		} else if (what == 702) {

			seekReady = true;
		} else if (Build.VERSION.SDK_INT >= 17 && what == 3) {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					alternateImage.setVisibility(View.INVISIBLE);
				}
			}, 100);

		} else {
			value = false;
		}
		return value;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		this.bufferPercent = percent;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		if (Debug.LOGENABLED) {
			new StringBuilder("onSeekComplete : ").append(seekReady);
		}
		seekReady = true;
		videoView.changeSeekState(false);
		setLoadingVisible(false);
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		videoWidth = width;
		videoHeight = height;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public int getReelVideoWidth() {
		return videoWidth;
	}

	public int getReelVideoHeight() {
		return videoHeight;
	}

	// //////////////////
	// MediaControllerView.MediaPlayerViewListener implementation
	// //////////////////
	@Override
	public void onMediaStarted() {
		if (prepared) {

			if (!isRegistered(_layoutElementDescription.getChannel(), this)) {
				registerChannel(_layoutElementDescription.getChannel(), this);
			}
			videoView.start();
		}
		fireStarted();
	}

	@Override
	public void onMediaPaused() {
		unregisterChannel(_layoutElementDescription.getChannel(), this);
		if (prepared) {
			videoView.pause();
		} else {
			setAllowedStart(false);
		}
		firePaused();
	}

	@Override
	public int getMediaDuration() {
		return prepared ? videoView.getDuration() : 0;
	}

	@Override
	public int getMediaCurrentPosition() {
		return prepared ? videoView.getCurrentPosition() : 0;
	}

	@Override
	public void seekMediaTo(int pos) {
		if (prepared && seekReady && seekable) {
			seekReady = false;
			if (videoView instanceof VideoTextureViewImpl && videoView.getUri().getPath().endsWith("m4v")) {
				setLoadingVisible(true);
			}
			videoView.seekTo(pos);
		}
	}

	@Override
	public boolean isMediaPlaying() {
		return prepared ? videoView.isPlaying() : false;
	}

	@Override
	public int getMediaBufferPercentage() {
		return prepared ? videoView.getBufferPercentage() : 0;
	}

	@Override
	public boolean isMediaRecording() {
		return false;
	}

	@Override
	public int getMediaSignalValue() {
		return 0;
	}

	// //////////////////
	// Media actions
	// //////////////////

	@Override
	public final void pause2() {
		onMediaPaused();
	}

	@Override
	public final void start2() {
		if (started) {
			onMediaStarted();
		} else {
			if (_layoutElementDescription.isFullScreenOnly()) {
				startFullScreenActivity(0);
			} else {
				startPlayback();
			}
		}
	}

	@Override
	public final void toggle() {
		if (isMediaPlaying()) {
			onMediaPaused();
		} else {
			start2();
		}
	}

	@Override
	public final void seekTo(int position) {
		if (prepared) {
			seekMediaTo(position);
		} else {
			this.seekPosition = position;
		}
	}

	@Override
	public final void applyGoTo(AveActionMediaGoTo goTo) {
		if (this._layoutElementDescription.isFullScreenOnly() && goTo.isAllowedFullScreen()) {
			startFullScreenActivity(goTo == null ? 0 : goTo.getTargetPosition());
		} else if (!this._layoutElementDescription.isFullScreenOnly()) {
			seekTo(goTo.getTargetPosition());
			if (goTo.isPlaying()) {
				this.setAllowedStart(true);
				onMediaStarted();
			} else {
				this.setAllowedStart(false);
				onMediaPaused();
			}
		}
	}

	@Override
	public final void reset() {
		setAllowedStart(true);
		resetState();
		videoView.stopPlayback();
		unregisterChannel(_layoutElementDescription.getChannel(), this);
		postTrackedDelayed(new Runnable() {
			@Override
			public void run() {
				resetView();
			}
		}, 0);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		LEVideoDescription videoDescription = this._layoutElementDescription;
		if (videoDescription.isCloseAtEnd()) {
			if (!videoDescription.isLoop() && prepared) {
				reset();
			}
		}
		super.onCompletion(mp);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		if (Debug.LOGENABLED) {
			new StringBuilder("onError : ").append(what).append(", ").append(extra);
		}
		error = true;
		showErrorState();

		return true;
	}

	private void showErrorState() {
		if (needTimeToLoad()) {
			// also report the end of loading when the video fails
			if (syncLoadListener != null) {
				syncLoadListener.onSyncLoaded();
			}
		}
		// The reset's own view reset is posted first, so the error background set below stays.
		reset();
		// Runs after the resetView posted by reset. It drops the still image and shows the problem
		// drawable with zero padding as the element's background.
		postTrackedDelayed(new Runnable() {
			@Override
			public void run() {
				alternateImage.setImageBitmap(null);
				hideVideoViews();

				setBackgroundResource(AppResources.Drawables.afdpreaderengine_video_problem);
				setPadding(0, 0, 0, 0);
			}
		}, 0);
	}

	@Override
	public void gotoFullScreen() {
		openFullScreen();
	}

	// //////////////////
	// LayoutElement.accept
	// //////////////////
	@Override
	public void accept(final LayoutElementVisitor visitor) {
		if (visitor instanceof VideoElementVisitor) {
			((VideoElementVisitor) visitor).visitVideo(this);
		} else {
			super.accept(visitor);
		}
	}

	// //////////////////
	// MemoryTracking
	// //////////////////

	@Override
	protected long onComputeMemorySize() {
		return -1;
	}

	// posts the runnable and keeps it until it ran, so onDestroy can cancel it
	private void postTrackedDelayed(final Runnable runnable, final long delay) {
		Runnable trackRunnable = new Runnable() {
			@Override
			public void run() {
				runnable.run();
				// Removes the wrapper itself, since the list holds wrappers rather than the
				// caller's runnable.
				pendingRunnables.remove(this);
			}
		};
		pendingRunnables.add(trackRunnable);
		handler.postDelayed(trackRunnable, delay);
	}
}
