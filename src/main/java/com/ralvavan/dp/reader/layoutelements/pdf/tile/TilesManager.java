/*
 * Declares the TilesManager class, which has no fields or methods.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

public class TilesManager {
}
