/*
 * Rendering implementation contract: render a page, cancel rendering, free memory, report tile
 * size.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

/**
 * Interface of different rendering implementation
 */
public interface IRenderingImpl {
    void cancelRendering();
    void render(DocumentPage documentPage, float scale, float zoom);
    void freeMemory();

    int getTileSize();
}
