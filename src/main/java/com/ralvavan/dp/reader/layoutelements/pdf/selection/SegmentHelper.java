package com.ralvavan.dp.reader.layoutelements.pdf.selection;

/**
 * Text segments of a PDF page.
 */
public class SegmentHelper {

    /**
     * A run of characters: the index of its first one and its length.
     */
    public static class Segment {
        /**
         * The segment covers index to index + length - 1; e.g. index 4 and length 3 cover 4, 5 and
         * 6.
         */
        public int index;
        public int length;

        public int getIndex() {
            return index;
        }

        public int getLength() {
            return length;
        }
    }
}
