/*
 * Divides a page scaled to one zoom into square tiles, stored by row then column, each holding its
 * cell rect in scaled coordinates and its distance from the origin. Each tile reports load changes
 * to one listener that maintains the list of loaded tiles. render asks the document which tiles
 * are visible to load or reset them, draw paints only visible ones, and processTiles or the
 * iterator walk the grid row by row.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;

import com.ralvavan.events.EventListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// This represents the entire zoomed-in document
public class TilesGrid implements Iterable<Tile> {

	/**
	 * Filled only by _tileLoaded; being a list, it holds a tile twice if that tile is reported
	 * loaded twice.
	 */
	protected List<Tile> _renderedTiles = new ArrayList<Tile>();

	protected DocumentPage _document;
	protected Point _pivot;
	protected float _zoom;
	protected float _scaledWidth;
	protected float _scaledHeight;
	protected int _tileSize;
	protected Tile[][] _tilesGrid;

	EventListener<Void> _tileLoaded = new EventListener<Void>() {

		@Override
		public void onNotify(Object pSender, Void pEventdata) {

			Tile tile = (Tile) pSender;
			if (tile.isLoaded()) {
				_renderedTiles.add(tile);
			} else {
				_renderedTiles.remove(tile);
			}
		}
	};

	@SuppressLint("NewApi")
	public TilesGrid(DocumentPage document, float zoom, float scaledWidth, float scaledHeight, int tileSize) {

		_document = document;
		_zoom = zoom;
		_scaledWidth = scaledWidth;
		_scaledHeight = scaledHeight;
		_tileSize = tileSize;
		// Rounds up so a partial strip at the edge gets its own tile, e.g. width 600 with 256 px
		// tiles gives 3 columns.
		int hWidth = (int) Math.ceil(_scaledWidth / (1.0f * tileSize)); // number
																		// of
																		// tiles
																		// on
																		// horizontal
																		// axis
		int vHeight = (int) Math.ceil(_scaledHeight / (1.0f * tileSize)); // number
																			// of
																			// tiles
																			// on
																			// vertical
																			// axis
		_tilesGrid = new Tile[vHeight][hWidth];
		for (int i = 0; i < _tilesGrid.length; i++) {
			for (int j = 0; j < _tilesGrid[i].length; j++) {
				Tile newTile = createTile(j, i, tileSize);
				newTile.onLoadStateChanged(_tileLoaded);
				_tilesGrid[i][j] = newTile;
			}
		}
	}

	private Tile createTile(final int column, final int row, final int tileSize) {
		Tile newTile = new Tile();
		// i holds the column and j the row.
		newTile.i = column;
		newTile.j = row;
		newTile._grid = this;

		newTile._targetRect = new RectF();
		// Each rect is a full tile in scaled page coordinates, so edge tiles can reach past the
		// scaled size, e.g. the third column spans 512 to 768.
		newTile._targetRect.left = column * tileSize;
		newTile._targetRect.top = row * tileSize;
		newTile._targetRect.right = newTile._targetRect.left + tileSize;
		newTile._targetRect.bottom = newTile._targetRect.top + tileSize;

		newTile._zoom = _zoom;
		newTile._tileSize = tileSize;
		// Truncated distance from the origin to the tile centre, e.g. column 1, row 0 with 256 px
		// tiles: centre (384, 128), distance 404.
		newTile._distance = (int) Math.sqrt(Math.pow(newTile._targetRect.centerX(), 2) + Math.pow(newTile._targetRect.centerY(), 2));
		return newTile;
	}

	public void processTiles(ProcessTile processTile) {

		if (_tilesGrid != null) {
			for (Tile[] tilesRow : _tilesGrid) {
				for (Tile tile : tilesRow) {
					processTile.run(tile);
				}
			}
		}
	}

	public void render() {

		for (int i = 0; i < _tilesGrid.length; i++) { // rows
			for (int j = 0; j < _tilesGrid[0].length; j++) { // columns
				final Tile tile = _tilesGrid[i][j];
				// Unloaded visible tiles are rendered; any other tile that holds a generated
				// bitmap is reset.
				if (!tile._isLoaded && _document.isVisible(tile)) {
					tile.render();
				} else {
					if (tile._genBmp != null) {
						tile.reset();
					}
				}
			}
		}
	}

	public void draw(final Canvas canvas, final boolean fastRender, final float totalScale) {
		for (int i = 0; i < _tilesGrid.length; i++) { // rows
			for (int j = 0; j < _tilesGrid[0].length; j++) { // columns
				final Tile tile = _tilesGrid[i][j];
				if (_document.isVisible(tile)) {
					tile.draw(canvas, fastRender, totalScale);
				}
			}
		}
	}

	@Override
	public Iterator<Tile> iterator() {
		return new GridIterator();
	}

	/**
	 * Iterate accross the grid.
	 */
	public class GridIterator implements Iterator<Tile> {
		int row = 0;
		int column = 0;

		@Override
		public boolean hasNext() {

			boolean hasNext = false;

			// Moves to the next row once the column passes its end; calling hasNext again does not
			// advance further.
			if (_tilesGrid.length > 0) {
				if (row < _tilesGrid.length) {
					if (column >= _tilesGrid[row].length) {
						column = 0;
						row += 1;
					}
				}
			}

			if (row < _tilesGrid.length) {
				if (column < _tilesGrid[row].length) {
					hasNext = true;
				}
			}
			return hasNext;
		}

		@Override
		public Tile next() {
			// Returns null instead of throwing once the grid is exhausted.
			return hasNext() ? _tilesGrid[row][column++] : null;
		}

		/**
		 * Does nothing; tiles cannot be removed through the iterator.
		 */
		@Override
		public void remove() {

		}

	}

}
