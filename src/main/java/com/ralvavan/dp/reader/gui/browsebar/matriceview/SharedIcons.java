package com.ralvavan.dp.reader.gui.browsebar.matriceview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Bookmark and note icons loaded once and shared by every grid item, for the left page, the
 * right page or both pages of a spread.
 */
final class SharedIcons
{
    final Drawable bookmarkIcon;
    final Drawable noteIcon;
    final boolean left;
    final boolean right;

    SharedIcons(Context context, int bookmarkIconId, int noteIconId, boolean left, boolean right)
    {
        // Loaded once here. Every grid item holds these same Drawable objects, so bounds or state
        // set on one show in all.
        this.bookmarkIcon = context.getResources().getDrawable(bookmarkIconId);
        this.noteIcon = context.getResources().getDrawable(noteIconId);
        this.left = left;
        this.right = right;
    }
}
