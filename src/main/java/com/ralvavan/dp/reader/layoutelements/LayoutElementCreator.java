package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;

/**
 * Builds a new layout element, still without its description.
 */
public interface LayoutElementCreator {

    /**
     * The returned element builds its views with this context.
     */
    LayoutElement<?> create(Context context);
}
