package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Description of a synopsis: a list of cells (title, description, actions run when the cell is
 * tapped), with text that may be scaled to fit.
 */
public class LESynopsisDescription extends LayoutElementDescription {

	private static final long serialVersionUID = 1L;
	private List<Cell> _cells = new ArrayList<Cell>();
	private boolean _scaleText;

	public List<Cell> getCells() {
		return _cells;
	}

	public boolean getScaleText() {
		return _scaleText;
	}

	public void setScaleText(boolean scaleText) {
		_scaleText = scaleText;
	}

	/**
	 * Not static: each cell is created through its synopsis description.
	 */
	public class Cell implements Serializable {

		private static final long serialVersionUID = 1L;
		private String _title;
		private String _description;
		/**
		 * Starts empty. setActions stores what it is given, null included.
		 */
		private List<AveActionDescription> _actions = new ArrayList<AveActionDescription>();

		/**
		 * Cell is an inner class, so it must be created from an instance, as description.new
		 * Cell().
		 */
		public Cell() {
		}

		public String getTitle() {
			return _title;
		}

		public void setTitle(String title) {
			_title = title;
		}

		public String getDescription() {
			return _description;
		}

		public void setDescription(String description) {
			_description = description;
		}

		public List<AveActionDescription> getActions() {
			return _actions;
		}

		public void setActions(List<AveActionDescription> actions) {
			_actions = actions;
		}
	}
}
