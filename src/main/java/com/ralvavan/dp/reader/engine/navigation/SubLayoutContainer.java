package com.ralvavan.dp.reader.engine.navigation;

import android.content.Context;

/**
 * The container of a sub-layout's page, inside a page element: a pinch it cannot use goes to the
 * page around it (see {@link NavigationGestureHandler#scale}).
 */
public class SubLayoutContainer extends LayoutContainer {

    /**
     * Made by SubLayoutPagerPage.createLayoutContainer for each sub-layout page.
     */
    public SubLayoutContainer(Context context) {
        super(context);
    }
}
