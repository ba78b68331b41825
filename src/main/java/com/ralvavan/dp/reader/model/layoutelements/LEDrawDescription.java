package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Description of a drawing element: the tool it starts with, its brush and default colour, the
 * colour channel it listens to, the overlays (images drawn over, with their alpha tolerance for
 * flood fill) and whether shaking the device erases the drawing.
 */
public class LEDrawDescription extends LayoutElementDescription {

	private static final long serialVersionUID = 1L;
	private int _colorChannel;
	private boolean _eraseWhenShaked;
	private Tool _tool;
	/**
	 * Stays null until setBrush is called, so readers must handle a missing brush.
	 */
	private Brush _brush;
	private int _defaultColor;
	/**
	 * Created here and never replaced, so never null; addOverlay appends in order.
	 */
	private List<Overlay> _overlays = new ArrayList<Overlay>();

	public LEDrawDescription() {
		// Defaults: channel -1, not persistent, not erased on shake, brush tool.
		this(-1, false, false, Tool.BRUSH.getRawValue());
	}

	/**
	 * @param colorChannel the colour channel the drawing listens to
	 * @param persistent whether the drawing is kept between sessions
	 * @param eraseWhenShaked whether shaking the device erases the drawing
	 * @param toolRaw the raw value of the starting tool (see {@link Tool})
	 */
	public LEDrawDescription(int colorChannel, boolean persistent, boolean eraseWhenShaked, int toolRaw) {
		super();
		_colorChannel = colorChannel;
		// Persistence belongs to the base description, so it goes through the base setter.
		setPersistent(persistent);
		_eraseWhenShaked = eraseWhenShaked;
		// An unknown raw value falls back to the brush, so the tool is never null after this
		// constructor.
		_tool = Tool.fromRawValue(toolRaw);
	}

	public int getColorChannel() {
		return _colorChannel;
	}

	public void setColorChannel(int colorChannel) {
		_colorChannel = colorChannel;
	}

	public boolean eraseWhenShaked() {
		return _eraseWhenShaked;
	}

	public void setEraseWhenShaked(boolean eraseWhenShaked) {
		_eraseWhenShaked = eraseWhenShaked;
	}

	public Tool getTool() {
		return _tool;
	}

	public void setTool(Tool tool) {
		_tool = tool;
	}

	public Brush getBrush() {
		return _brush;
	}

	public void setBrush(Brush brush) {
		_brush = brush;
	}

	public int getDefaultColor() {
		return _defaultColor;
	}

	public void setDefaultColor(int defaultColor) {
		_defaultColor = defaultColor;
	}

	public List<Overlay> getOverlays() {
		return _overlays;
	}

	public Overlay getOverlay(int index) {
		// Throws IndexOutOfBoundsException for an index outside 0 to size - 1.
		return _overlays.get(index);
	}

	public void addOverlay(Overlay overlay) {
		_overlays.add(overlay);
	}

	/**
	 * The drawing tools, with the raw values documents use: 0 brush, 1 eraser, 2 fill.
	 */
	public enum Tool {
		/**
		 * These raw values are what documents store; a new tool needs a new value, with the
		 * existing ones unchanged.
		 */
		BRUSH(0), ERASER(1), FILL(2);

		private final int _rawValue;

		private Tool(int rawValue) {
			_rawValue = rawValue;
		}

		public int getRawValue() {
			return _rawValue;
		}

		/**
		 * An unknown raw value gives the brush.
		 */
		public static Tool fromRawValue(int rawValue) {
			// A short linear scan; at most three tools are compared.
			for (Tool tool : values()) {
				if (tool._rawValue == rawValue) {
					return tool;
				}
			}
			return BRUSH;
		}
	}

	/**
	 * An image over the drawing, by name, with the alpha under which its pixels are seen through
	 * (0 to 255) and the image it shows before anything is drawn.
	 */
	public class Overlay implements Serializable {

		/**
		 * Overlay is an inner class, so it is built from a description: description.new
		 * Overlay(name, tolerance).
		 */
		private static final long serialVersionUID = 1L;
		private String _name;
		private float _alphaTolerance;
		private FileSource _image;
		private FileSource _defaultImage;

		public Overlay(String name, int alphaTolerance) {
			_name = name;
			// Stored as a float; 128 becomes 128.0.
			_alphaTolerance = alphaTolerance;
		}

		public float getAlphaTolerance() {
			return _alphaTolerance;
		}

		public FileSource getImage() {
			return _image;
		}

		public void setImage(FileSource image) {
			_image = image;
		}

		public FileSource getDefaultImage() {
			return _defaultImage;
		}

		public void setDefaultImage(FileSource defaultImage) {
			_defaultImage = defaultImage;
		}
	}

	/**
	 * A brush: its stamp image (null for the default one), size and step between stamps in
	 * pixels, opacity (0 to 1), angle in degrees and the random scatter of each, and whether it is
	 * assisted (kept inside the overlay) or follows the stroke direction.
	 */
	public class Brush implements Serializable {

		/**
		 * Brush is an inner class as well; build it with description.new Brush().
		 */
		private static final long serialVersionUID = 1L;
		private FileSource _image;
		/**
		 * Size and step are in pixels and are 0 until set.
		 */
		private float _size;
		private float _step;
		/**
		 * Fully opaque by default; every other value starts at 0 or false.
		 */
		private float _opacity = 1;
		private float _opacityScatter;
		private float _angle;
		private float _angleScatter;
		private float _sizeScatter;
		private float _scatteringRadius;
		private boolean _assisted;
		/**
		 * When true, the stamp follows the stroke direction instead of the fixed angle.
		 */
		private boolean _angleTracked;

		public FileSource getImage() {
			return _image;
		}

		public void setImage(FileSource image) {
			_image = image;
		}

		public float getSize() {
			return _size;
		}

		public void setSize(float size) {
			_size = size;
		}

		public float getStep() {
			return _step;
		}

		public void setStep(float step) {
			_step = step;
		}

		public float getOpacity() {
			return _opacity;
		}

		public void setOpacity(float opacity) {
			_opacity = opacity;
		}

		public float getOpacityScatter() {
			return _opacityScatter;
		}

		public void setOpacityScatter(float opacityScatter) {
			_opacityScatter = opacityScatter;
		}

		public float getAngle() {
			return _angle;
		}

		public void setAngle(float angle) {
			_angle = angle;
		}

		public float getAngleScatter() {
			return _angleScatter;
		}

		public void setAngleScatter(float angleScatter) {
			_angleScatter = angleScatter;
		}

		public float getSizeScatter() {
			return _sizeScatter;
		}

		public void setSizeScatter(float sizeScatter) {
			_sizeScatter = sizeScatter;
		}

		public void setScatteringRadius(float scatteringRadius) {
			_scatteringRadius = scatteringRadius;
		}

		public boolean isAssisted() {
			return _assisted;
		}

		public void setAssisted(boolean assisted) {
			_assisted = assisted;
		}

		public boolean isAngleTracked() {
			return _angleTracked;
		}

		public void setAngleTracked(boolean angleTracked) {
			_angleTracked = angleTracked;
		}
	}
}
