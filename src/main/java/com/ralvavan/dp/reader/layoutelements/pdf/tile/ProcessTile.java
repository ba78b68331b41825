/*
 * Callback contract that applies some piece of work to a single Tile.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

public interface ProcessTile {
    public void run(Tile tile);
}
