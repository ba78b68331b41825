/*
 * Adds the tag service's six string settings to StatSettings and includes them in values(), so two
 * of these settings are equal only when every field matches.
 */
package com.ralvavan.dp.reader.model.stats;

/**
 * Settings of the XiTi tag service: the site, subsite and subdomain, and the tags of the download, read and launch events.
 */
public class ATXitiStatSettings extends StatSettings
{
	private static final long serialVersionUID = 1L;

	private String _subDomain;
	private String _siteId;
	private String _subSiteId;
	private String _dowloadTag;
	private String _readTag;
	private String _launchTag;

	public String getSubDomain()
	{
		return _subDomain;
	}

	public void setSubDomain(String subDomain)
	{
		_subDomain = subDomain;
	}

	public String getSiteId()
	{
		return _siteId;
	}

	public void setSiteId(String siteId)
	{
		_siteId = siteId;
	}

	public String getSubSiteId()
	{
		return _subSiteId;
	}

	public void setSubSiteId(String subSiteId)
	{
		_subSiteId = subSiteId;
	}

	public String getDowloadTag()
	{
		return _dowloadTag;
	}

	public void setDowloadTag(String dowloadTag)
	{
		_dowloadTag = dowloadTag;
	}

	public String getReadTag()
	{
		return _readTag;
	}

	public void setReadTag(String readTag)
	{
		_readTag = readTag;
	}

	public String getLaunchTag()
	{
		return _launchTag;
	}

	public void setLaunchTag(String launchTag)
	{
		_launchTag = launchTag;
	}

	@Override
	protected Object[] values()
	{
		// Issue id and page pattern come first, as in the base, followed by the six fields. A
		// field left out of this array would not count toward equals or hashCode.
		return new Object[] { getIssueId(), getPagePattern(), _subDomain, _siteId, _subSiteId, _dowloadTag, _readTag, _launchTag };
	}
}
