/*
 * Layout element base that reports it needs time to load. It holds an optional SyncLoadListener to
 * be told, through onSyncLoaded, when loading is done; the listener stays null until it is set.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

public abstract class SyncLoadLayoutElement<T extends LayoutElementDescription>
		extends LayoutElement<T> {

	public SyncLoadLayoutElement(Context context) {
		super(context);
	}

	public SyncLoadListener syncLoadListener;
	
	@Override
	public boolean needTimeToLoad() {
		// LayoutElementMedia overrides this to return false.
		return true;
	}

	/**
	 * Sets the sync load listener.
	 */
	public void setSyncLoadListener(SyncLoadListener syncLoadListener) {
		this.syncLoadListener = syncLoadListener;
	}

	/**
	 * Gets the sync load listener.
	 */
	public SyncLoadListener getSyncLoadListener() {
		return syncLoadListener;
	}

	/**
	 * Sync load listener interface.
	 * 
	 */
	public interface SyncLoadListener {

		void onSyncLoaded();
	}

}
