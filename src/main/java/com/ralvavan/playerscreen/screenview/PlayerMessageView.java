/*
 * Shows a text on a translucent dark background for two seconds, then fades it out and removes it
 * from the layout; each show call restarts that timer.
 */
package com.ralvavan.playerscreen.screenview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

/**
 * A short message shown over the player for a moment.
 */
public class PlayerMessageView extends TextView
{
    /** How long a message stays, in milliseconds. */
    private static final long SHOW_DURATION = 2000;

    private final Runnable _hideRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            animate().alpha(0f).withEndAction(new Runnable()
            {
                @Override
                public void run()
                {
                    setVisibility(View.GONE);
                }
            });
        }
    };

    public PlayerMessageView(Context context)
    {
        super(context);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.argb(160, 0, 0, 0));
        // Converts eight density-independent pixels to pixels: at density 2.0 the padding is 16
        // px.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setVisibility(View.GONE);
    }

    public void setMessage(String message)
    {
        setText(message);
    }

    public void show()
    {
        // Cancelling the pending hide and any running fade lets a repeated show restart the two
        // seconds; otherwise an old fade's end action would hide the new message.
        removeCallbacks(_hideRunnable);
        animate().cancel();
        setAlpha(1f);
        setVisibility(View.VISIBLE);
        postDelayed(_hideRunnable, SHOW_DURATION);
    }
}
