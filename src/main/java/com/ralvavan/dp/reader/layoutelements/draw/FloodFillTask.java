/*
 * Runs LEDraw's flood fill off the main thread, filling the drawing bitmap with the current colour
 * from the last mapped image point, then redraws the whole drawing view.
 */
package com.ralvavan.dp.reader.layoutelements.draw;

import android.os.AsyncTask;

final class FloodFillTask extends AsyncTask<Void, Void, Void>
{
	final LEDraw draw;
	
	FloodFillTask(LEDraw draw) {
		super();
		this.draw = draw;
	}

	@Override
	protected final Void doInBackground(Void... params) {
	    this.draw.floodFill(this.draw.drawingBitmap, this.draw.color, (int)this.draw.imagePoint.x, (int)this.draw.imagePoint.y);
	    return null;
	}

	@Override
	protected final void onPostExecute(Void result) {
	    this.draw.invalidateRegion(null);
	}
}
