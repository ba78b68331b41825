/*
 * Base type for places in the reader, each tagged by an integer location type. A factory picks the
 * subclass for a type. encode writes the prefix, the type, a slash and getLocation(). decode reads
 * the type between the prefix and the next slash, creates the matching object and hands the rest
 * of the string to its setLocation. Here setLocation ignores its input and getLocation returns an
 * empty string, so position data lives in subclasses such as PagePositionLocation.
 */
package com.ralvavan.dp.reader.model.locations;

import android.text.TextUtils;

import java.io.Serializable;

public class ReaderLocation implements Serializable, Comparable<ReaderLocation> {

    private static final long serialVersionUID = 1L;

    public static final String ENCODE_PREFIX = "readerLocation://";
    public static final String ENCODE_DIV = "/";
    
    public static final int LOCATION_TYPE_PAGE_POSITION = 0;
    public static final int LOCATION_TYPE_PAGE_POSITION_NO_SECTION = -1;
    public static final int LOCATION_TYPE_ANCHOR = 1;
    public static final int LOCATION_TYPE_SCENE = 2;
    public static final int LOCATION_TYPE_ELEMENT = 3;


	private int _locationType;

    public ReaderLocation(int locationType) {
	_locationType = locationType;
	}

	public void setLocation(String json) {

	}

	public String getLocation() {
	return "";
	}


    public int getLocationType() {
	return _locationType;
    }

    @Override
    public int compareTo(ReaderLocation another) {
	// All base locations compare equal; PagePositionLocation overrides this with a real order.
	return 0;
    }

	/**
	 * A string that isn't an integer leaves type at -1, which is
	 * LOCATION_TYPE_PAGE_POSITION_NO_SECTION, so it yields a page position with sections turned
	 * off.
	 */
	public static ReaderLocation createReaderLocation(String locationType){
    	int type = -1;
    	try {
    		type = Integer.parseInt(locationType);
		} catch (NumberFormatException e) {
		}
    	
    	return createReaderLocation(type);
    }
    
	public static ReaderLocation createReaderLocation(int locationType){
    	ReaderLocation readerLocation;
    	
    	switch (locationType) {
		case LOCATION_TYPE_PAGE_POSITION_NO_SECTION:
			readerLocation = new PagePositionLocation(locationType, false);
			break;
		case LOCATION_TYPE_PAGE_POSITION:
			readerLocation = new PagePositionLocation(locationType);
			break;
		case LOCATION_TYPE_ANCHOR:
			readerLocation = new AnchorLocation(locationType);
			break;
		case LOCATION_TYPE_SCENE:
			readerLocation = new SceneLocation(locationType);
			break;
		case LOCATION_TYPE_ELEMENT:
			readerLocation = new ElementLocation(locationType);
			break;
		// An unknown type still gives a plain ReaderLocation that keeps the type number.
		default:
			readerLocation = new ReaderLocation(locationType);
			break;
		}
    	
    	return readerLocation;
    }
	
	public String encode() {
		return ENCODE_PREFIX + _locationType + ENCODE_DIV + getLocation();
	}
	
	public static ReaderLocation decode(String source) {
		if (!TextUtils.isEmpty(source) && source.startsWith(ENCODE_PREFIX)) {
			int locationTypeBeginIndex = ENCODE_PREFIX.length();
			int locationTypeEndIndex = source.indexOf(ENCODE_DIV, locationTypeBeginIndex);
			// The search starts after the prefix, so any slash found has a positive index and -1
			// means there is none.
			if (locationTypeEndIndex > 0) {
				String locationTypeStr = source.substring(locationTypeBeginIndex, locationTypeEndIndex);
				
				ReaderLocation readerLocation = ReaderLocation.createReaderLocation(locationTypeStr);
				if (readerLocation != null) {
					int locationBeginIndex = locationTypeEndIndex + 1;
					String location = source.substring(locationBeginIndex);
					readerLocation.setLocation(location);
				}
				
				return readerLocation;
			}
		}
		
		return null;
	}
}
