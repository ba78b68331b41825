package com.ralvavan.dp.reader.layoutelements.pdf.selection;

/**
 * Told when a selection caret is grabbed or let go.
 */
public interface CursorListener {
    /**
     * Both calls pass the manager whose caret changed, so one listener can serve several managers.
     */
    void onCursorSelected(SimpleCursorManager cursorManager);

    void onCursorLostFocus(SimpleCursorManager cursorManager);
}
