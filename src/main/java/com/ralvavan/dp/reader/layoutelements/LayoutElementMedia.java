/*
 * Shared base for audio and video elements. It tracks which media control owns each numbered audio
 * channel, turns generic actions into start, pause, reset or toggle calls, and tells
 * MediaListeners when playback starts, pauses or stops. On completion, a non-looping element gives
 * up its channel, runs its FinishedMedia actions and reports a stop. Subclasses supply the
 * MediaControl methods that drive playback.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.visitor.LayoutElementVisitor;
import com.ralvavan.dp.reader.layoutelements.visitor.MediaVisitor;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionMediaGoTo;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LESoundDescription;
import com.ralvavan.utils.EventListenerList;

import java.util.EventListener;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * LayouElement media (like video and audio)
 * 
 * 
 * @param <T>
 *            : description LE media
 */
public abstract class LayoutElementMedia<T extends LESoundDescription> extends
		SyncLoadLayoutElement<T> implements MediaPlayer.OnCompletionListener,
		ActionListener<Map<String, String>>, MediaControl {

	/**
	 * Static map from channel number to the control currently holding that channel, shared by
	 * every media element in the process.
	 */
	private static Hashtable<Integer, MediaControl> playersByChannel = new Hashtable<Integer, MediaControl>();
	/**
	 * applyGoTo sets this to true before starting and to false before pausing.
	 */
	public boolean allowedStart = true;

	public EventListenerList listenerList = new EventListenerList();

	public interface MediaListener extends EventListener {
		void onMediaStarted(LayoutElementMedia<?> layoutElement);

		void onMediaPaused(LayoutElementMedia<?> layoutElement);

		void onMediaStopped(LayoutElementMedia<?> layoutElement);
	}

	// ----
	// constructor initialize
	// ----

	public LayoutElementMedia(Context context) {
		super(context);
	}

	// ------
	// getter / setter
	// ------

	/**
	 * Sets whether the player is allowed to start.
	 */
	public void setAllowedStart(boolean allowedStart) {
		this.allowedStart = allowedStart;
	}

	// -------------------
	// Audio manage in term of channel
	// -------------------

	public static void registerChannel(int channel, MediaControl el) {
		// Channel -1 means no channel: it is never registered or unregistered, and it is never
		// reported as registered.
		if (channel == -1)
			return;
		// A different control already on this channel is reset before being replaced. For example,
		// if A holds channel 2, registerChannel(2, B) calls A.reset() and then stores B.
		// Registering the same control again does not reset it.
		if (playersByChannel.get(channel) != null
				&& playersByChannel.get(channel) != el)
			playersByChannel.get(channel).reset();
		playersByChannel.put(channel, el);
	}

	public static void unregisterChannel(int channel, MediaControl el) {
		if (channel == -1)
			return;
		// Removes the entry only if this control still owns it, so a control that lost the channel
		// cannot evict the new owner.
		if (playersByChannel.get(channel) != null
				&& playersByChannel.get(channel) == el)
			playersByChannel.remove(channel);
	}

	public static boolean isRegistered(int channel, MediaControl el) {
		if (channel == -1)
			return false;
		if (playersByChannel.get(channel) != null
				&& playersByChannel.get(channel) == el)
			return true;
		return false;
	}

	public void applyGoTo(AveActionMediaGoTo action) {
		// Seeks first so that start2 or pause2 acts at the target position.
		seekTo(action.getTargetPosition());
		if (action.isPlaying()) {
			setAllowedStart(true);
			start2();
		} else {
			setAllowedStart(false);
			pause2();
		}
	}

	@Override
	public boolean needTimeToLoad() {
		return false;
	}

	public final void fireStarted() {
		for (MediaListener listener : listenerList
				.getListeners(MediaListener.class)) {
			getLayoutElementDescription();
			listener.onMediaStarted(this);
		}
	}

	public final void firePaused() {
		for (MediaListener listener : listenerList
				.getListeners(MediaListener.class)) {
			getLayoutElementDescription();
			listener.onMediaPaused(this);
		}
	}

	public final void fireStopped() {
		for (MediaListener listener : listenerList
				.getListeners(MediaListener.class)) {
			getLayoutElementDescription();
			listener.onMediaStopped(this);
		}
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		// A looping element keeps its channel after completion.
		if (_layoutElementDescription.isLoop() == false) {
			unregisterChannel(_layoutElementDescription.getChannel(), this);
		}
		// handle on finish
		List<AveActionDescription> onFinish = _layoutElementDescription
				.getAveActions(AveActionDescription.TriggerType.FinishedMedia);
		for (AveActionDescription aveActionDescription : onFinish) {
			performOnAveAction(aveActionDescription);
		}

		for (MediaListener listener : listenerList
				.getListeners(MediaListener.class)) {
			getLayoutElementDescription();
			listener.onMediaStopped(this);
		}
	}

	@Override
	public void unload() {
		// Drops every MediaListener before the base unload so no later media event reaches them.
		for (MediaListener listener : listenerList
				.getListeners(MediaListener.class)) {
			listenerList.remove(MediaListener.class, listener);
		}
		super.unload();
	}

	@Override
	public void accept(LayoutElementVisitor visitor) {
		// Media visitors get the typed visit, and other visitors fall back to the base handling.
		if (visitor instanceof MediaVisitor) {
			((MediaVisitor) visitor).visit(this);
		} else {
			super.accept(visitor);
		}
	}

	// ------------
	// MediaControl
	// ------------

	public void performAction(AveGenAction action) {
		// Each command matches either its name or a numeric code; unknown names are ignored.
		if (action.getActionName().equals("start")
				|| action.getActionName().equals("812")) {
			start2();
		} else if (action.getActionName().equals("pause")
				|| action.getActionName().equals("814")) {
			pause2();
		} else if (action.getActionName().equals("resetSelection")
				|| action.getActionName().equals("813")) {
			reset();
		} else if (action.getActionName().equals("toggle")
				|| action.getActionName().equals("815")) {
			toggle();
		}
	}

	// --------------------
	// ACTION LISTENER
	// --------------------

	@Override
	public void performGenAction(View sender, AveGenAction action) {
		// The sender view is not used.
		this.performAction(action);
	}

	@Override
	public void onActionResult(AveGenAction action, List<Map<String, String>> values) {

	}

}
