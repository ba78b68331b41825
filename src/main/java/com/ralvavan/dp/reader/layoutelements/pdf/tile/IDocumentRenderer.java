/*
 * Contract for rendering a page at a scale and zoom, with tile size and memory release.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

/**
 * Interface of document renderer.
 */
public interface IDocumentRenderer {
    void freeMemory();

    int getTileSize();

    void render(DocumentPage document, float scale, float zoom);
}
