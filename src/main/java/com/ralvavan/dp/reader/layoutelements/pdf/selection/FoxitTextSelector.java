/*
 * Turns a touch point into a new or extended TextExcerpt. select gets a character index from the
 * finders, grows the selection by one character or by the word at that index, runs every polisher
 * and then reloads the excerpt text for the new start and length. init installs one polisher and
 * one finder ahead of any added later, so those run first.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class FoxitTextSelector implements PDFTextSelector {

	private DisplayContext			_context;
	private PDFTextHelper			_foxitDocument;
	private List<SelectionPolisher>	_polishers;
	private List<SelectionFinder>	_finders;

	public FoxitTextSelector(PDFTextHelper document, DisplayContext context) {
		super();
		_foxitDocument = document;
		_context = context;
		init();
	}

	private void init() {
		_polishers = new ArrayList<>();

		//verification pour le drag - s'assure que l'index de dépard est inférieur ou supérieur à l'index d'arrivé
		_polishers.add(new SelectionPolisher() {

			@Override
			public void polish(SelectStrategy strategy, TextExcerpt selection, SelectionDirection direction, PDFTextHelper helper) {
				if (selection == null) {
					return;
				}
				// Forward drags clamp an end that fell before the start back onto the start, and
				// backward drags do the reverse; a forward selection at 10..12 dragged to 8 ends
				// as 10..10.
				if (direction == SelectionDirection.FORWARD && selection.getEndIndex() < selection.getStartIndex()) {
					selection.setEndIndex(selection.getStartIndex());
				}
				if (direction == SelectionDirection.BACKWARD && selection.getStartIndex() > selection.getEndIndex()) {
					selection.setStartIndex(selection.getEndIndex());
				}
			}
		});

		_finders = new ArrayList<>();

		// The default finder is the helper's hit test at the touch point; added finders are asked
		// only when it returns a negative index.
		_finders.add(new SelectionFinder() {

			@Override
			public int getIndex(TextExcerpt selection, PointF end, SelectionDirection direction, PDFTextHelper helper) {
				return helper.getCharIndex(new PointF(end.x, end.y));
			}
		});
	}

	@Override
	public void setContext(DisplayContext context) {
		_context = context;
	}

	@Override
	public void addPolisher(SelectionPolisher polisher) {
		_polishers.add(polisher);
	}

	@Override
	public void addFinder(SelectionFinder finder) {
		_finders.add(finder);
	}

	@Override
	public TextExcerpt select(SelectStrategy strategy, PointF end, TextExcerpt selection, SelectionDirection direction) {
		// A negative index leaves the selection untouched and returns it as given, which may be
		// null.
		int index = getIndex(selection, end, direction, _foxitDocument);

		if (index >= 0) {
			if (strategy == SelectStrategy.WORD) {
				if (selection == null) {
					// With no current selection, a null word makes select return null.
					selection = _foxitDocument.getWord(index);
				} else {
					TextExcerpt w = _foxitDocument.getWord(index);
					if (w == null) {
						// A char that belongs to no word leaves the selection as it is.
					} else if (direction == SelectionDirection.FORWARD) {
						selection.setEndIndex(w.getEndIndex());
					} else {
						selection.setStartIndex(w.getStartIndex());
					}
				}
			} else {
				//si aucune selection en cours - on crée une nouvelle ..
				//sinon .. on récupére la selection et on l'étend
				if (selection == null) {
					selection = new FoxitTextExcerpt(index, index, _foxitDocument.getText(index, 1));
				} else {
					if (direction == SelectionDirection.FORWARD) {
						selection.setEndIndex(index);
					} else {
						selection.setStartIndex(index);
					}
				}
			}

			if (selection == null) {
				return null;
			}
			// Polishing runs before the text refresh so that the stored excerpt matches the
			// clamped indexes.
			polish(strategy, selection, direction, _foxitDocument);
			//mise a jour des données concernant l'extrait de texte.
			selection.setExcerpt(_foxitDocument.getText(selection.getStartIndex(), selection.getLength()));
		}
		return selection;
	}

	@Override
	public void polish(SelectStrategy strategy, TextExcerpt selection, SelectionDirection direction, PDFTextHelper helper) {
		for (SelectionPolisher p : _polishers) {
			p.polish(strategy, selection, direction, helper);
		}
	}

	public TextExcerpt select(SelectStrategy strategy, PointF end, SelectionDirection direction) {
		return select(strategy, end, null, direction);
	}

	public DisplayContext getContext() {
		return _context;
	}

	@Override
	public int getIndex(TextExcerpt selection, PointF end, SelectionDirection direction, PDFTextHelper helper) {
		// Finders are asked in the order they were added, and the first non-negative index wins.
		for (SelectionFinder f : _finders) {
			int index = f.getIndex(selection, end, direction, helper);
			if (index >= 0)
				return index;
		}
		return -1;
	}
}
