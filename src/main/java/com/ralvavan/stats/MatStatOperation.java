/*
 * Sends statistics to the MobileAppTracker SDK. Construction casts the settings to
 * MatStatSettings, initialises the tracker and measures a session. process then turns the base
 * class's StatEvent into a MATEvent named after its page or its type, adds SKU or issue, revenue
 * and item data, and measures it.
 */
package com.ralvavan.stats;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.stats.MatStatSettings;
import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.dp.reader.model.stats.StatsType;
import com.mobileapptracker.MATEvent;
import com.mobileapptracker.MATEventItem;
import com.mobileapptracker.MobileAppTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * {@link StatOperation} for MAT
 * 
 */
public class MatStatOperation extends StatOperation
{
	public MatStatSettings _settings;
	public MobileAppTracker _tracker;
	
	public MatStatOperation(Context context, StatEvent event, StatsType statsType, StatSettings settings) 
	{
		super(context, event, statsType, settings);
		this._settings = (MatStatSettings) settings;
		// This runs for each new operation, so every instance initialises the tracker and counts a
		// session before any event is sent.
		_tracker = MobileAppTracker.init( context.getApplicationContext(), _settings.getAdvertizerID(), _settings.getConversionKey() );
		_tracker.measureSession();
	}

	public MatStatOperation(Context context, StatsType statsType, HashMap<String, Object> params) 
	{
		super(context, statsType, params);
		// Building from a parameter map always fails, after the base constructor has already run.
		throw new UnsupportedOperationException("Not compatible, we need settings");
	}

	@Override
	protected Object process(Object arg) throws Exception 
	{
		return trackEvent();
	}
	
	private Boolean trackEvent() throws Exception
	{
		String userId = null;
		// An empty user ID is sent as null rather than as empty text.
		if(TextUtils.isEmpty(this.statEvent.getUserId()))
			userId = null;
		else
			userId = this.statEvent.getUserId();
		_tracker.setUserId( userId );
		
		String pageName = null;
		// An empty page ID skips pattern expansion. Otherwise getPageName fills the settings' page
		// pattern; for example, pattern "%p" with page ID "mag-12" gives "12".
		if(TextUtils.isEmpty(this.statEvent.getPageId()))
			pageName = null;
		else
			pageName = this.statEvent.getPageName(this.statSettings.getPagePattern());
		
		// Without a page name the event is named after its type
		if(pageName == null || (this.statEvent.getType() == StatEventType.READ && this.statEvent.getType() == StatEventType.SUBLAYOUT))
			pageName = this.statEvent.getType().toString();
		
		MATEvent event = new MATEvent(pageName);
		if(this.statEvent.getDate() != null)
			event.withDate1(this.statEvent.getDate());
		
		// Attach the store item or the issue as attributes
		String sku = this.statEvent.getSku();
		String issueId = this.statEvent.getIssueId();
		
		// A SKU takes precedence: when one is present, the issue ID and issue name are not
		// attached.
		if( !TextUtils.isEmpty( sku ) )
			event.withAttribute1( sku );
		else if( !TextUtils.isEmpty( issueId ) )
		{
			event.withAttribute2( this.statEvent.getIssueName() );
			event.withAttribute1( issueId );
		}
		
		String price = this.statEvent.getPrice();
		if(!TextUtils.isEmpty(price))
		{
			// A price that fails to parse as a double leaves out both revenue and currency,
			// because the currency is set only after a successful parse.
			try
			{
				event.withRevenue(Double.parseDouble(price));
				event.withCurrencyCode(this.statEvent.getCurrency());
			}
			catch (Exception e) 
			{
			}
		}
		
		String itemName = this.statEvent.getItemName();
		if( !TextUtils.isEmpty( itemName ) )
		{
			List<MATEventItem> itemList = new ArrayList<MATEventItem>();
			itemList.add(new MATEventItem(itemName));
			event.withEventItems(itemList);

			// The item name fills attribute 2 only while it is still null, so an issue name set
			// above wins.
			if(event.getAttribute2() == null)
				event.withAttribute2(itemName);
		}
		_tracker.measureEvent(event);

		return true;
	}
}
