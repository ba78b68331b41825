/*
 * Receiver for the media mount, unmount and eject broadcasts that IssueController.onStart
 * registers; it keeps the controller, but onReceive does nothing.
 */
package com.ralvavan.dp.kioskwidgets.issues;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SdCardReceiver extends BroadcastReceiver {
	
	final IssueController controller;

	SdCardReceiver(IssueController controller) {
		this.controller = controller;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
