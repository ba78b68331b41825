package com.ralvavan.utils.widgets.imageview;

import android.content.Context;
import android.widget.ImageView;

/**
 * ImageView used for the page thumbnails of the matrice view.
 */
public class AQImageView extends ImageView
{
    /**
     * Only a code constructor; it cannot be inflated from XML.
     */
    public AQImageView(Context context)
    {
        super(context);
    }
}
