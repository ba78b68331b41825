package com.ralvavan.dp.kioskwidgets.push;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitPushNotificationsSubscriptionListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPushNotificationsUnsubscriptionListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPushNotificationsUpdateListener;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Easy to use controller allowing you to subscribe your user to push notifications.
 */
public class PushController {

	private static PushController instance;
	
	/** the sender ID to use */
	protected String _senderId;
	
	/** context */
	protected Context _context;
	
	/**
	 * get the singleton access to {@link PushController}
	 * 
	 * @param context context
	 * @return the shared push controller
	 */
	public static PushController getInstance(Context context) {
		// This is lazy creation without synchronization. Only the first context passed matters;
		// later calls ignore their context.
		if(instance == null) {
			instance = new PushController(context);
		}
		return instance;
	}
	
	/** push controller listeners */
	private List<PushControllerListener> listeners;
	
	/**
	 * default constructor
	 * 
	 * @param context context
	 */
	protected PushController(Context context) {
		// The application context is kept rather than the caller's, so the long-lived singleton
		// does not hold on to an activity.
		_context = context.getApplicationContext();
		// Listeners are held strongly until removed. Callers must call
		// removePushControllerListener to avoid keeping them alive.
		listeners = new ArrayList<PushController.PushControllerListener>();
	}
	
	/**
	 * initialize the controller so that the sender id is set
	 * 
	 * @param senderId sender ID to go use
	 */
	public void initialize(String senderId) {
		_senderId = senderId;
	}
	
	/**
	 * @param context context
	 * @return true is the user is subscribed to the notification
	 */
	public boolean isSubscribedToNotifications(Context context) {
		// The flag reflects the last successful server response recorded locally, not a live
		// server query. It is false until a subscription completes.
		return readPreferenceFlag(context, "isSubscribedToPush");
	}
	
	/**
	 * @param context context
	 * @return true if download in background is allowed
	 */
	public boolean isSubscribedToDownloadInBackground(Context context) {
		// This delegates to PushReceiver, which owns the download in background setting. It is not
		// stored in this class's preferences file.
		return PushReceiver.isDownloadInBackgroundAllowed(context);
	}
	
	/**
	 * @param context context
	 * @return true if the user is subscribed to the localized notifications
	 */
	public boolean isSubscribedToLocalizedNotifications(Context context) {
		return readPreferenceFlag(context, "isSubscribedToLocalizedPush");
	}
	
	/**
	 * subscribe to a new push notification
	 */
	public void subscribeToNotification() {
		subscribeToNotification(null);
	}
	
	/**
	 * subscribe to a new push notification
	 * 
	 * @param listener the notification listener
	 */
	public void subscribeToNotification(final PushControllerNotificationListener listener) {
		// The sender id is whatever initialize stored. If initialize was never called, null is
		// passed on to the request.
		KioskKitController.getInstance(_context).requestPushSubscribe(_senderId, new KioskKitPushNotificationsSubscriptionListener() {
			
			@Override
			public void onPushNotificationsSubscriptionFailed(ConnectionError error) {
				if(listener != null) {
					listener.onPushError(error);
				}
				
				// Entries are null-checked because addPushControllerListener accepts a single null
				// entry.
				for (PushControllerListener pushControllerListener : listeners) {
					if(pushControllerListener != null) {
						pushControllerListener.onPushError(error);
					}
				}
			}
			
			@Override
			public void onPushNotificationsSubscriptionCompleted() {
				// write the preference flag
				writePreferenceFlag(_context, "isSubscribedToPush", true);
				
				// push notification subscription done, add the push notification listener
				KioskKitController.getInstance(_context).addPushNotificationListenerCreator(PushReceiverCreator.class);
				
				if(listener != null) {
					listener.onPushSubscribed();
				}
				
				for (PushControllerListener pushControllerListener : listeners) {
					if(pushControllerListener != null) {
						pushControllerListener.onPushSubscribed();
					}
				}
			}
		});
	}
	
	// Multi push
	
	/**
	 * subscribe to a list of titles (multi push is used there)
	 * 
	 * @param titleIds the title ids
	 */
	public void subscribeToNotifications(final List<String> titleIds) {
		subscribeToNotifications(titleIds, null);
	}
	
	/**
	 * subscribe to a list of titles (multi push is used there)
	 * 
	 * @param titleIds the title ids
	 * @param listener the notification listener
	 */
	public void subscribeToNotifications(final List<String> titleIds, final PushControllerNotificationListener listener) {
		KioskKitController.getInstance(_context).requestPushSubscribe(_senderId, titleIds, new KioskKitPushNotificationsSubscriptionListener() {
			
			@Override
			public void onPushNotificationsSubscriptionFailed(ConnectionError error) {
				if(listener != null) {
					listener.onPushError(error);
				}
				
				// Registered listeners get the title-specific error with the requested ids. The
				// per-call listener only receives the generic onPushError.
				for (PushControllerListener pushControllerListener : listeners) {
					if(pushControllerListener != null) {
						pushControllerListener.onPushTitleError(titleIds, error);
					}
				}
			}
			
			@Override
			public void onPushNotificationsSubscriptionCompleted() {
				// write the preference flag
				writePreferenceFlag(_context, "isSubscribedToPush", true);
				
				// push notification subscription done, add the push notification listener
				KioskKitController.getInstance(_context).addPushNotificationListenerCreator(PushReceiverCreator.class);
				
				if(listener != null) {
					listener.onPushSubscribed();
				}
				
				// Registered listeners are told which titles were subscribed, while the per-call
				// listener gets the plain onPushSubscribed.
				for (PushControllerListener pushControllerListener : listeners) {
					if(pushControllerListener != null) {
						pushControllerListener.onPushSubscribedToTitle(titleIds);
					}
				}
			}
		});
	}
	
	/**
	 * update the subscription to the notifications channels
	 * 
	 * @param countryCodes the channels
	 */
	public void updateNotificationsChannels(final List<String> countryCodes) {
		updateNotificationsChannels(countryCodes, null);
	}
	
	/**
	 * update the subscription to the notifications channels
	 * 
	 * @param countryCodes the channels
	 * @param listener the channel listener
	 */
	public void updateNotificationsChannels(final List<String> countryCodes, final PushControllerChannelListener listener) {
		KioskKitController.getInstance(_context).requestPushChannelUpdate(countryCodes, new KioskKitPushNotificationsSubscriptionListener() {
			
			@Override
			public void onPushNotificationsSubscriptionFailed(ConnectionError error) {
				if(listener != null) {
					listener.onPushChannelError(countryCodes, error);
				}
				
				for (PushControllerListener pushControllerListener : listeners) {
					if(pushControllerListener != null) {
						pushControllerListener.onPushChannelError(countryCodes, error);
					}
				}
			}
			
			@Override
			public void onPushNotificationsSubscriptionCompleted() {
				// For channel updates, the per-call listener is notified before the flag is
				// written. No receiver creator is added on this path.
				if(listener != null) {
					listener.onPushSubscribedToChannel(countryCodes);
				}
				
				// write the preference flag
				writePreferenceFlag(_context, "isSubscribedToPush", true);
				
				for (PushControllerListener pushControllerListener : listeners) {
					if(pushControllerListener != null) {
						pushControllerListener.onPushSubscribedToChannel(countryCodes);
					}
				}
			}
		});	
	}
	
	/**
	 * update the subscription for localized notifications
	 */
	public void updateNotificationsLocation() {
		
		KioskKitController.getInstance(_context).requestPushLocationUpdate(new KioskKitPushNotificationsUpdateListener() {
			
			@Override
			public void onPushNotificationsUpdateFailed(ConnectionError error) {
				
				for (PushControllerListener listener : listeners) {
					if(listener != null) {
						listener.onPushError(error);
					}
				}
			}
			
			@Override
			public void onPushNotificationsUpdateCompleted() {
				// write the preference flag
				writePreferenceFlag(_context, "isSubscribedToPush", true);
				// A location update also marks the general subscription as active, since localized
				// push implies push.
				writePreferenceFlag(_context, "isSubscribedToLocalizedPush", true);
				
				for (PushControllerListener listener : listeners) {
					if(listener != null) {
						listener.onPushSubscribed();
					}
				}
			}
		});
	}
	
	/**
	 * cancel the localized notifications
	 */
	public void cancelNotificationsLocation() {
		KioskKitController.getInstance(_context).requestPushLocationCancel(new KioskKitPushNotificationsUpdateListener() {
			
			@Override
			public void onPushNotificationsUpdateFailed(ConnectionError error) {
				
				for (PushControllerListener listener : listeners) {
					if(listener != null) {
						listener.onPushError(error);
					}
				}
			}
			
			// Only the localized flag is cleared. The global subscription flag stays as it was,
			// and no listener is notified on success.
			@Override
			public void onPushNotificationsUpdateCompleted() {
				// write the preference flag
				writePreferenceFlag(_context, "isSubscribedToLocalizedPush", false);
			}
		});
	}
	
	/**
	 * unsubscribe from push notifications
	 */
	public void unsubscribeToNotification() {
		
		KioskKitController.getInstance(_context).requestPushUnsubscribe(new KioskKitPushNotificationsUnsubscriptionListener() {
			
			@Override
			public void onPushNotificationsUnsubscriptionFailed(ConnectionError error) {
				for (PushControllerListener listener : listeners) {
					if(listener != null) {
						listener.onPushError(error);
					}
				}
			}
			
			@Override
			public void onPushNotificationsUnsubscriptionCompleted() {
				// write the preference flags
				writePreferenceFlag(_context, "isSubscribedToPush", false);
				// Unsubscribing resets every stored flag, revokes download in background and
				// removes the receiver creator. This leaves the state as if the app had never
				// subscribed.
				writePreferenceFlag(_context, "isSubscribedToLocalizedPush", false);
				
				// remove the download in background flag
				PushReceiver.allowDownloadInBackground(_context, false);
				
				// remove the push notification listener
				KioskKitController.getInstance(_context).removePushNotificationListenerCreator(PushReceiverCreator.class);
				
				for (PushControllerListener listener : listeners) {
					if(listener != null) {
						listener.onPushUnsubscribed();
					}
				}
			}
		});
	}
	
	/**
	 * display a popup dialog, once only, so that the user is asked permission to have the push notifications enabled and download in background enabled
	 * 
	 * @param activity current activity asking so
	 * @param listener the dialog listener
	 */
	public void displayEnableNotificationsPopup(Activity activity, final DialogUtils.SimpleQuestionListener listener) {
		// This guard makes the popup appear at most once. The stored flag is false by default, so
		// the first call always shows it.
		if(!readPreferenceFlag(_context, "isStartupPopupQuestionAlreadyAsked")) {
			DialogUtils.showSimpleQuestionDial(activity, 0, null, _context.getString(R.string.Do_you_want_to_enable_push_notifications_and_download_in_background_), 
												_context.getString(R.string.yes), _context.getString(R.string.no), new DialogUtils.SimpleQuestionListener() {
				
				@Override
				public void dialogResponse(boolean confirm, Object tag) {
					// enable as well the push notifications
					if(confirm) {
						List<String> titleIds = new ArrayList<String>();
						// The subscription covers every title the kiosk controller currently
						// knows. An empty title list leads to a subscription request with no
						// titles.
						for (Title title : KioskKitController.getInstance(_context).getTitles()) {
							titleIds.add(title.getId());
						}
						
						// subscribe to Push notifications and to the download in background
						subscribeToDownloadInBackground(titleIds);
					}
					
					// The caller's listener is always forwarded the answer, after the subscription
					// request has been started for a "yes".
					if(listener != null) {
						listener.dialogResponse(confirm, tag);
					}
				}
				
				@Override
				public void dialogCancelled(Object tag) {
					if(listener != null) {
						listener.dialogCancelled(tag);
					}
				}
			});
			
			// The flag is written as soon as the dialog is shown, not when it is answered. A "no",
			// a cancel or leaving the activity therefore all count as asked, and the popup never
			// appears again until the app's data is cleared.
			writePreferenceFlag(_context, "isStartupPopupQuestionAlreadyAsked", true);
		}
	}
	
	/**
	 * subscribe to the push notification, but also allow download in background to be made in background if a push notification arrives
	 * and the app is not launched
	 * 
	 * @param titleIds the title ids. if there is specific titles list, the download in background is allowed. Otherwise no download in background
	 * is allowed
	 */
	public void subscribeToDownloadInBackground(List<String> titleIds) {
		subscribeToDownloadInBackground(titleIds, null);
	}
	
	/**
	 * subscribe to the push notification, but also allow download in background to be made in background if a push notification arrives
	 * and the app is not launched. You can pass titles list so that a specific list of titles can be downloaded in background.
	 * 
	 * @param titleIds the title ids. if there is specific titles list, the download in background is allowed. Otherwise no download in background
	 * is allowed
	 * @param listener the push controller listener
	 */
	@Deprecated
	public void subscribeToDownloadInBackground(final List<String> titleIds, final PushControllerTitleListener listener) {
		
		// The same multi-title request as subscribeToNotifications is used here. The difference is
		// that this method also sets the download in background permission on success.
		KioskKitController.getInstance(_context).requestPushSubscribe(_senderId, titleIds, new KioskKitPushNotificationsSubscriptionListener() {
			
			@Override
			public void onPushNotificationsSubscriptionFailed(ConnectionError error) {
				if(listener != null) {
					listener.onPushTitleError(titleIds, error);
				}
				
				for (PushControllerListener pushControllerListener : listeners) {
					
					if(pushControllerListener != null) {
						pushControllerListener.onPushTitleError(titleIds, error);
					}
				}
			}
			
			@Override
			public void onPushNotificationsSubscriptionCompleted() {
				// write the preference flag
				writePreferenceFlag(_context, "isSubscribedToPush", true);
				
				// add the right to download in background
				boolean value = titleIds != null && !titleIds.isEmpty();
				// Download in background is enabled only for a non-empty title list. Null or an
				// empty list turns it off even though the push subscription itself succeeds.
				PushReceiver.allowDownloadInBackground(_context, value);
				
				// push notification subscription done, add the push notification listener
				KioskKitController.getInstance(_context).addPushNotificationListenerCreator(PushReceiverCreator.class);
				
				if(listener != null) {
					listener.onPushSubscribedToTitle(titleIds);
				}
				
				for (PushControllerListener pushControllerListener : listeners) {
					if(pushControllerListener != null) {
						pushControllerListener.onPushSubscribedToTitle(titleIds);
					}
				}
			}
		});		
	}
	
	/**
	 * enable or disable download in background feature
	 * 
	 * @param value <code>true</code> if you want to have download to be made in background, <code>false</code> otherwise
	 */
	public void allowDownloadInBackground(boolean value) {
		PushReceiver.allowDownloadInBackground(_context, value);

	}
	
	/**
	 * disable download in background, keeping the push notification subscription
	 */
	@Deprecated
	public void unsubscribeToDownloadInBackground() {
		// Passing null re-subscribes with no titles. On success this keeps the push flag true and
		// turns download in background off.
		subscribeToDownloadInBackground(null);
	}

	/**
	 * @param context context
	 * @param param param to read
	 * @return true is boolean stored in preferences
	 */
	private static boolean readPreferenceFlag(Context context, String param) {
		// All controller flags share this private preferences file. Any key never written reads as
		// false.
		SharedPreferences preferences = context.getSharedPreferences("KioskWidgetPushControllerSharedPrefs", Context.MODE_PRIVATE);
		return preferences.getBoolean(param, false);
	}
	
	/**
	 * write a preference flag
	 * 
	 * @param context context
	 * @param param param name
	 * @param value param value
	 */
	private static void writePreferenceFlag(Context context, String param, boolean value) {
		SharedPreferences preferences = context.getSharedPreferences("KioskWidgetPushControllerSharedPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(param, value);
		// commit writes synchronously, so a read right after this call already sees the new value.
		editor.commit();
	}
	
	/**
	 * Enhanced interface, which help to manage technical push errors
	 */
	public interface PushControllerNotificationListener {
		
		/**
		 * called after having asked to the push notification subscription
		 */
		public void onPushSubscribed();
		
		/**
		 * called after having asked to the push notification unsubscription
		 */
		public void onPushUnsubscribed();
		
		/**
		 * called in case of push error
		 * 
		 * @param e error
		 */
		public void onPushError(ConnectionError e);
	}
	
	/**
	 * Enhanced interface, which help to manage technical push errors on channels list.
	 */
	public interface PushControllerChannelListener {

		/**
		 * called after having asked to push subscription to a list of channels
		 */
		public void onPushSubscribedToChannel(List<String> channels);
		
		/**
		 * called in case of push error on channels list
		 * 
		 * @param e error
		 */
		public void onPushChannelError(List<String> channels, ConnectionError e);
	}
	
	/**
	 * Enhanced interface, which help to manage technical push errors on titles list.
	 */
	public interface PushControllerTitleListener {

		/**
		 * called after having asked to push subscription to a list of titles
		 */
		public void onPushSubscribedToTitle(List<String> titleIds);
		
		/**
		 * called in case of push error on titles list
		 * 
		 * @param e error
		 */
		public void onPushTitleError(List<String> titleIds, ConnectionError e);
	}
	
	/**
	 * implement this interface to be aware of PushController events
	 */
	public interface PushControllerListener {
		
		/**
		 * called after having asked to the push notification subscription
		 */
		public void onPushSubscribed();
		
		/**
		 * called after having asked to the push notification unsubscription
		 */
		public void onPushUnsubscribed();
		
		/**
		 * called in case of push error
		 * 
		 * @param e error
		 */
		public void onPushError(ConnectionError e);

		/**
		 * called after having asked to push subscription to a list of channels
		 */
		public void onPushSubscribedToChannel(List<String> channels);
		
		/**
		 * called in case of push error on channels list
		 * 
		 * @param e error
		 */
		public void onPushChannelError(List<String> channels, ConnectionError e);

		/**
		 * called after having asked to push subscription to a list of titles
		 */
		public void onPushSubscribedToTitle(List<String> titleIds);
		
		/**
		 * called in case of push error on titles list
		 * 
		 * @param e error
		 */
		public void onPushTitleError(List<String> titleIds, ConnectionError e);
	}
	
	/**
	 * add a push controller listener, if not already added
	 * 
	 * @param listener the push controller listener
	 */
	public void addPushControllerListener(PushControllerListener listener) {
		// Duplicates are detected with equals, so the same listener is notified only once per
		// event.
		if(!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	/**
	 * remove the push controller listener
	 * 
	 * @param listener the push controller listener
	 */
	public void removePushControllerListener(PushControllerListener listener) {
		// Removing a listener that was never added has no effect.
		listeners.remove(listener);
	}
}
