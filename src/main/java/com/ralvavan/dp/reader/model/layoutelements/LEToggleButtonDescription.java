/*
 * Holds the settings for a toggle button element: its default and selected images, whether it
 * reacts on touch or on release, graying while pressed, initial selection, highlighting, a channel
 * number and an optional colour overlay. The methods only store and return these values. Until
 * set, the touch type is OnRelease, graying is on, selection and highlighting are off, the channel
 * is -1, and there are no images or overlay. The nested ColorOverlay groups a colour, a colour
 * channel, an overlay image and a PorterDuff blend mode, which can be given directly or chosen
 * from an integer code and the running Android API level.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import android.graphics.PorterDuff;
import android.os.Build;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

public class LEToggleButtonDescription extends LayoutElementDescription {

	private static final long serialVersionUID = -3588330865549062521L;
	private FileSource _defaultImage = null, _selectedImage = null;
	private LEToggleTouchType _touchType = LEToggleTouchType.OnRelease;
	private boolean _grayedWhenPressed = true;
	private boolean _isInitialySelected = false;
	private ColorOverlay _colorOverlay = null;
	/**
	 * The channel stays -1 until setChannel is called.
	 */
	private int _channel = -1;
	/**
	 * Has no initializer, so it is false until setNeedHighlight is called.
	 */
	private boolean _needHighlight;

	public FileSource getDefaultImage() {
		return _defaultImage;
	}

	public void setDefaultImage(FileSource defaultImage) {
		_defaultImage = defaultImage;
	}

	public FileSource getSelectedImage() {
		return _selectedImage;
	}

	public void setSelectedImage(FileSource selectedImage) {
		_selectedImage = selectedImage;
	}

	public LEToggleTouchType getTouchType() {
		return _touchType;
	}

	public void setTouchType(LEToggleTouchType touchType) {
		_touchType = touchType;
	}

	public boolean isGrayedWhenPressed() {
		return _grayedWhenPressed;
	}

	public void setGrayedWhenPressed(boolean isGrayedWhenPressed) {
		_grayedWhenPressed = isGrayedWhenPressed;
	}

	@Override
	public void setChannel(int channel) {
		_channel = channel;

	}

	@Override
	public int getChannel() {
		return _channel;
	}

	/**
	 * Maps the touch behaviour to an integer code: OnRelease is 0 and OnTouch is 1.
	 */
	public enum LEToggleTouchType {
		OnRelease(0), OnTouch(1);

		private int _value;

		private LEToggleTouchType(int value) {
			_value = value;
		}

		public final int getValue() {
			return _value;
		}

		/**
		 * Get {@link LEToggleTouchType} from value
		 */
		public static LEToggleTouchType getTouchType(int value) {
			// Only 1 gives OnTouch, and 0 or any other value, such as 7 or -1, gives OnRelease. So
			// getTouchType(t.getValue()) returns t for both constants.
			if (value == 1) {
				return OnTouch;
			} else {
				return OnRelease;
			}
		}

	}

	public void setInitialySelected(boolean isInitialySelected) {
		_isInitialySelected = isInitialySelected;
	}

	public boolean isInitialySelected() {
		return _isInitialySelected;
	}

	public ColorOverlay getColorOverlay() {
		return _colorOverlay;
	}

	public void setColorOverlay(ColorOverlay colorOverlay) {
		this._colorOverlay = colorOverlay;
	}

	/**
	 * A non-static inner class, so each instance belongs to an enclosing LEToggleButtonDescription
	 * and must be created through one, as in outer.new ColorOverlay(). Its ints start at 0 and its
	 * references at null until set.
	 */
	public class ColorOverlay {
		private int _color, _colorChannel;
		private FileSource _overlay;
		private PorterDuff.Mode _blendMode;

		/**
		 * @return the blendMode
		 */
		public PorterDuff.Mode getBlendMode() {
			return _blendMode;
		}

		/**
		 * @param blendMode
		 *            the blendMode to set
		 */
		public void setBlendMode(PorterDuff.Mode blendMode) {
			this._blendMode = blendMode;
		}
		
		/**
		 * Picks a blend mode from a code and the device's API level. From API 11, code 1 gives
		 * MULTIPLY and every other code gives SRC_ATOP. Below 11 the code is ignored and SRC_OVER
		 * is used.
		 */
		public void setBlendMode(int blendMode) {
			int api = Build.VERSION.SDK_INT;
			if (api >= 11) {
				switch (blendMode) {
				case 1:
					_blendMode = PorterDuff.Mode.MULTIPLY;
					break;

				default:
					_blendMode = PorterDuff.Mode.SRC_ATOP;
					break;
				}
			} else {
				_blendMode = PorterDuff.Mode.SRC_OVER;
			}
		}

		/**
		 * @return the color
		 */
		public int getColor() {
			return _color;
		}

		/**
		 * @param color
		 *            the color to set
		 */
		public void setColor(int color) {
			this._color = color;
		}

		/**
		 * @return the colorChannel
		 */
		public int getColorChannel() {
			return _colorChannel;
		}

		/**
		 * @param colorChannel
		 *            the colorChannel to set
		 */
		public void setColorChannel(int colorChannel) {
			this._colorChannel = colorChannel;
		}

		/**
		 * @return the overlay
		 */
		public FileSource getOverlay() {
			return _overlay;
		}

		/**
		 * @param overlay
		 *            the overlay to set
		 */
		public void setOverlay(FileSource overlay) {
			this._overlay = overlay;
		}

	}

	public void setNeedHighlight(boolean needHighlight) {
		_needHighlight = needHighlight;
	}

	public boolean needHighlight() {
		return _needHighlight;
	}

}
