/*
 * Holds what an image comparator shows: two independent galleries of before and after images, one
 * caption for each side, and a full screen flag. Nothing ties the two galleries to the same
 * length, so a reader pairing them by index must cope with lists of different sizes.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Description of an image comparator: galleries of before and after images (each with an optional
 * thumbnail), their captions, and whether it may go full screen.
 */
public class LEImageComparatorDescription extends LayoutElementDescription {

	private static final long serialVersionUID = 1L;
	/**
	 * Both lists start empty and are never replaced, and their getters return them live, so images
	 * are added through getBeforeImages and getAfterImages.
	 */
	private List<Image> _beforeImages = new ArrayList<Image>();
	private List<Image> _afterImages = new ArrayList<Image>();
	private String _beforeCaption;
	private String _afterCaption;
	private boolean _fullScreenable;

	public List<Image> getBeforeImages() {
		return _beforeImages;
	}

	public List<Image> getAfterImages() {
		return _afterImages;
	}

	public String getBeforeCaption() {
		return _beforeCaption;
	}

	public void setBeforeCaption(String beforeCaption) {
		_beforeCaption = beforeCaption;
	}

	public String getAfterCaption() {
		return _afterCaption;
	}

	public void setAfterCaption(String afterCaption) {
		_afterCaption = afterCaption;
	}

	public boolean isFullScreenable() {
		return _fullScreenable;
	}

	public void setFullScreenable(boolean fullScreenable) {
		_fullScreenable = fullScreenable;
	}

	/**
	 * Static, so an Image is built and serialized without a comparator around it; both sources
	 * stay null until set.
	 */
	public static class Image implements Serializable {

		private static final long serialVersionUID = 1L;
		private FileSource _image;
		private FileSource _thumbnail;

		public FileSource getImage() {
			return _image;
		}

		public void setImage(FileSource image) {
			_image = image;
		}

		public FileSource getThumbnail() {
			return _thumbnail;
		}

		public void setThumbnail(FileSource thumbnail) {
			_thumbnail = thumbnail;
		}
	}
}
