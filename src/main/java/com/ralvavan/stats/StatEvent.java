/*
 * Holds the data of one statistics event, filled through setters and read by operations such as
 * MatStatOperation. getPageName turns a page ID of the form app-page-occurrence into a display
 * name by filling placeholders in a pattern. toDictionnary flattens the event into a map with
 * short keys and uses empty text for missing values.
 */
package com.ralvavan.stats;

import android.text.TextUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * {@link StatEvent} This is global object used
 * 
 */
public class StatEvent {
	// Application informations
	private String appId;
	private String applicationName;
	
	// Issue information
	private String issueId;
	private String issueName;
	private String userId;
	
	// Page information
	private String pageId;
	
	// Extra information
	private String statsInfo;
	
	private String title;
	private HashMap<String, Object> extraInfos;
	
	private String transactionId;
	
	// Store Information - Store item sku
	private String sku;
	private String storeName;
	// Store Information - Store item name
	private String itemName;
	
	// Type
	private StatEventType type;
	private Date date;
	
	private String price;
	private String currency;
	private String taxe;
	
	public String getAppId() {
		return appId;
	}
	
	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public String getIssueId() {
		return issueId;
	}

	public void setIssueId(String issueId) {
		this.issueId = issueId;
	}

	public String getIssueName() {
		return issueName;
	}

	public void setIssueName(String issueName) {
		this.issueName = issueName;
	}
	
	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public StatEventType getType() {
		return type;
	}

	public void setType(StatEventType type) {
		this.type = type;
	}

	public String getStatsInfo() {
		return statsInfo;
	}

	public void setStatsInfo(String statsInfo) {
		// A null stats info is stored as empty text, so this setter never leaves the field null;
		// before any call, though, it is still null.
		this.statsInfo = statsInfo == null ? "" : statsInfo;
	}

	public Date getDate() {
		return date;
	}
	
	public void setTaxe(String taxe)
	{
		this.taxe =taxe; 
	}
	
	public String getTaxe()
	{
		return taxe; 
	}
	
	public void setCurrency(String currency)
	{
		this.currency =currency; 
	}
	
	public String getCurrency()
	{
		return currency; 
	}

	public void setPrice(String price)
	{
		this.price =price; 
	}
	
	public String getPrice()
	{
		return price; 
	}
	
	public void setDate(Date date) {
		this.date = date;
	}

	public HashMap<String, Object> getExtraInfos() {
		return extraInfos;
	}

	public void setExtraInfos(HashMap<String, Object> extraInfos) {
		this.extraInfos = extraInfos;
	}

	public String getPageName(String pattern)
	{
		// Stats info set on the event overrides the pattern argument.
		String infos = (!TextUtils.isEmpty(this.statsInfo) ? this.statsInfo : pattern);
		
		// With no text or no page ID nothing is substituted, and infos is returned as it is,
		// possibly null.
		if(!TextUtils.isEmpty(infos) && !TextUtils.isEmpty(this.pageId))
		{
			String app = "", page = pageId, occurrence = "";
			// A page ID with at least one dash is split. "mag-12-3" gives app "mag", page "12" and
			// occurrence "3", while "mag-12" leaves occurrence empty. An ID with no dash becomes
			// the page, with an empty app. Parts after the third are ignored.
			String[] s = pageId.split("-");
			if(s.length > 1)
			{
				app = s[0];
				page = s[1];
				occurrence = s.length > 2 ? s[2] : "";
			}
			
			// replace treats its arguments as literal text, so a '$' or '\' in a
			// replacement value has no special meaning.
			infos = infos.replace("%a", app);
			// The replacements run in order, so text inserted by an earlier step that contains a
			// later placeholder, such as an app part holding "%p", is replaced again.
			infos = infos.replace("%p", page);
			infos = infos.replace("%o", occurrence);
			// A null title is substituted as empty text.
			infos = infos.replace("%t", title != null ? title : "");
		}
		
		return infos;
	}

	
	/**
	 * Convert to dictionnary
	 */
	public HashMap<String, Object> toDictionnary()
	{
		HashMap<String, Object> values = new HashMap<String, Object>();
		
		// The type must be set before this call, since toString is invoked on it without a null
		// check.
		values.put("t", this.type.toString());
		
		if(TextUtils.isEmpty(this.issueId))
			values.put("i", "");
		else
			values.put("i", this.issueId);
		
		if(TextUtils.isEmpty(this.pageId))
			values.put("p", "");
		else
			values.put("p", this.pageId);
		
		if(TextUtils.isEmpty(this.statsInfo))
			values.put("o", "");
		else
			values.put("o", this.statsInfo);
		
		// The extra-info map itself is put into the result, so later changes to it show through
		// the returned map.
		if(this.extraInfos == null)
			values.put("dt", "");
		else
			values.put("dt", this.extraInfos);
		
		if(this.date == null){
			values.put("d", "");
		}
		else
		{
			// The date goes out as text holding whole seconds since the epoch; for example,
			// 1234567 ms gives "1234". tz is added only when there is a date. It holds the default
			// zone's raw offset in seconds as a Long, without daylight saving, for example 3600
			// for UTC+1.
			values.put("d", Long.valueOf(this.date.getTime() / 1000).toString() );
			values.put("tz", (long) (Calendar.getInstance().get(Calendar.ZONE_OFFSET) / 1000) );
		}
		
		return values;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}
	
	public String getUserId()
	{
		return this.userId;
	}
	
	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
}
