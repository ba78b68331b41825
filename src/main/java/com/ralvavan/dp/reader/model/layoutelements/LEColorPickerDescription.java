package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * Description of a colour picker: the image whose tapped pixel colour is sent on a colour channel.
 */
public class LEColorPickerDescription extends LayoutElementDescription {

	private static final long serialVersionUID = 1L;
	private FileSource _image;
	/**
	 * The channel the tapped colour goes out on; a drawing element listening on the same channel
	 * gets it.
	 */
	private int _colorChannel;

	public FileSource getImage() {
		return _image;
	}

	public void setImage(FileSource image) {
		_image = image;
	}

	public int getColorChannel() {
		return _colorChannel;
	}

	public void setColorChannel(int colorChannel) {
		_colorChannel = colorChannel;
	}
}
