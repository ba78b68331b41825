/*
 * A dark bar centred around a single start button. A click calls onStartGuidedNavigation on the
 * registered listener and does nothing while no listener is set.
 */
package com.ralvavan.dp.reader.gui.guidednavbar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.AppResources;
import com.ralvavan.dp.reader.R;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

/**
 * Bar shown while the page has reading motions; its button starts guided navigation.
 */
public class RMDetectorBar extends RemoveableLinearLayout
{
    /**
     * Receives the request to start guided navigation.
     */
    public interface OnRMDetectorBarListener
    {
        void onStartGuidedNavigation();
    }

    /**
     * Null until setOnRMDetectorBarListener is called. It is read on each click, so it can be
     * replaced or cleared at any time.
     */
    private OnRMDetectorBarListener listener;

    public RMDetectorBar(Context context)
    {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Black at about 75% opacity, the same value RMNavigationBar uses.
        setBackgroundColor(0xC0000000);
        Button startButton = new Button(context);
        startButton.setText(R.string.afdpreader_rm_start);
        startButton.setBackgroundResource(AppResources.Drawables.afdpreader_ic_menu_gnav_begin);
        startButton.setTextColor(Color.WHITE);
        startButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                    listener.onStartGuidedNavigation();
            }
        });
        // The button takes its content's width and the full height of the bar.
        addView(startButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnRMDetectorBarListener(OnRMDetectorBarListener listener)
    {
        this.listener = listener;
    }
}
