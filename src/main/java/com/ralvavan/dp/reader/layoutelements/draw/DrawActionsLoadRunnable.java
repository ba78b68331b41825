package com.ralvavan.dp.reader.layoutelements.draw;

import com.ralvavan.dp.reader.model.actions.AveGenAction;

/**
 * Loads the draw actions of a generic action off the main thread, then hands them to the element
 * (LEDraw.onActionResult).
 */
final class DrawActionsLoadRunnable implements Runnable
{
	final LEDraw draw;
	final AveGenAction action;

	DrawActionsLoadRunnable(LEDraw draw, AveGenAction action) {
		super();
		this.draw = draw;
		this.action = action;
	}

	@Override
	public final void run() {
	    // A new loader for each run; the element is its result listener.
	    DrawActionLoader loader = new DrawActionLoader(this.draw, this.action);
	    // Set before execute, so the result always has a listener to reach.
	    loader.listener = this.draw;
	    loader.execute();
	}
}
