package com.ralvavan.dp.reader.layoutelements.pdf.selection;

/**
 * A range of characters of a PDF page with its text.
 */
public interface TextExcerpt {
    int getAbsoluteStartIndex();

    int getAbsoluteEndIndex();

    int getStartIndex();

    /**
     * The setters change this excerpt in place; copy it first to keep the old range.
     */
    void setStartIndex(int startIndex);

    int getEndIndex();

    void setEndIndex(int endIndex);

    int getLength();

    boolean isForward();

    String getExcerpt();

    void setExcerpt(String excerpt);

    TextExcerpt copy(TextExcerpt excerpt);

    TextExcerpt copy();

    boolean isValid();
}
