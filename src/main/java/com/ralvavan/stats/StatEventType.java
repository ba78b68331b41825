package com.ralvavan.stats;

/**
 * {@link Enum} for statistics
 * 
 */
public enum StatEventType {
	/*
	 * Buy completed streams
	 */
	KIOSKBUYCOMPLETED,
	/*
	 * Buy canceled streams
	 */
	KIOSKBUYCANCELED,
	/**
	 * Read issue streams
	 */
	KIOSKREADISSUE,
	/**
	 * Launch application streams
	 */
	KIOSKLAUNCHAPP,
	/**
	 * Download streams
	 */
	KIOSKDOWNLOADISSUE,
	/**
	 * Remove streams
	 */
	KIOSKREMOVEISSUE,
	/**
	 * User login streams
	 */
	KIOSKUSERLOGIN,
	/**
	 * User logout streams
	 */
	KIOSKUSERLOGOUT,
	/**
	 * User read page streams
	 */
	READ,
	/**
	 * User play video streams
	 */
	VIDEO,
	/**
	 * User click on link streams
	 */
	LINK,
	/**
	 * User play audio streams
	 */
	PODCAST,
	/**
	 * User start reading streams
	 */
	STARTSESSION,
	/**
	 * User stop reading streams
	 */
	STOPSESSION,
	/**
	 * User action streams
	 */
	ACTION,
	/**
	 * Open full screen streams
	 */
	IMAGEFULLSCREEN,
	/**
	 * Open slide show full screen
	 */
	SLIDESHOWFULLSCREEN,
	/**
	 * Scroll on slideshow
	 */
	SLIDESHOWSCROLL,
	/**
	 * Play read aloud
	 */
	KARAOKE,
	
	/**
	 * The values below have no doc comment. Their names are given by toString.
	 */
	COMIC,

	GUIDEDREADING,
	
	SUBLAYOUT,
	
	DRAGACTION,
	
	ADDNOTE,
	
	REMOVENOTE,
	
	ADDBOOKMARK,
	
	REMOVEBOOKMARK,
	
	SHOWNOTESANDBOOKMARKS,
	
	SHOWHELP,
	
	/**
	 * The constant keeps this spelling, while its string form is "showSettings".
	 */
	SHOWSETTIGNS,
	
	SEARCHINCONTENT, 
	
	GOTOSUMMARY,
	
	SHOWALLPAGES,
	
	SHOWTOC,
	
	/**
	 * Content view
	 */
	CONTENT_VIEW;

	/**
	 * Returns the event name sent to trackers, not the constant name. Renaming a constant does not
	 * change the value that is sent.
	 */
	@Override
	public final String toString() {
		// A value missing from the switch falls back to this name, so a new constant needs its own
		// case.
		String value = "unknownEvent";
		
		switch (this) {
		case KIOSKBUYCOMPLETED:
			value = "buy";
			break;
		case KIOSKBUYCANCELED:
			value = "cancelBuy";
			break;
		case KIOSKREADISSUE:
			value = "read";
			break;
		case KIOSKLAUNCHAPP:
			value = "launchApp";
			break;
		case KIOSKDOWNLOADISSUE:
			value = "download";
			break;
		case KIOSKREMOVEISSUE:
			value = "remove";
			break;
		case KIOSKUSERLOGIN:
			value = "login";
			break;
		case KIOSKUSERLOGOUT:
			value = "logout";
			break;
		case READ:
			value = "readPage";
			break;
		case VIDEO:
			value = "watchVideo";
			break;
		case LINK:
			value = "openLink";
			break;
		case PODCAST:
			value = "listenAudio";
			break;
		case STARTSESSION:
			value = "startReading";
			break;
		case STOPSESSION:
			value = "stopReading";
			break;
		case ACTION:
			value = "action";
			break;
		case IMAGEFULLSCREEN:
			value = "imageFullscreen";
			break;
		case SLIDESHOWFULLSCREEN:
			value = "slideshowFullscreen";
			break;
		case SLIDESHOWSCROLL:
			value = "slideshowScroll";
			break;
		case COMIC:
			value = "readComic";
			break;
		case KARAOKE:
			value = "playReadAloud";
			break;
		case GUIDEDREADING:
			value = "launchGuidedReading";
			break;
		case SUBLAYOUT:
			value = "displaySubLayout";
			break;
		case DRAGACTION:
			value = "dragObject";
			break;
		case ADDNOTE:
			value = "addNote";
			break;
		case REMOVENOTE:
			value = "removeNote";
			break;
		case ADDBOOKMARK:
			value = "addBookmark";
			break;
		case REMOVEBOOKMARK:
			value = "removeBookmark";
			break;
		case SHOWHELP:
			value = "showHelp";
			break;
		case SHOWSETTIGNS:
			value = "showSettings";
			break;
		case SHOWNOTESANDBOOKMARKS:
			value = "showNotesAndBookmarks";
			break;
		case SEARCHINCONTENT:
			value = "searchInContent";
			break;
		case GOTOSUMMARY:
			value = "goToSummary";
			break;
		case SHOWALLPAGES:
			value = "showAllPages";
			break;
		case SHOWTOC:
			value = "showTOC";
			break;
		case CONTENT_VIEW:
			// This is the only name that uses an underscore. All the other names are in camel
			// case.
			value = "content_view";
			break;
		default:
			break;
		}
		return value;
	}
}
