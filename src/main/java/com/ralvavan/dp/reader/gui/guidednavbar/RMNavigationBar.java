/*
 * A dark bar of five equal-width buttons. Each click calls the listener method that matches the
 * button's action code, and does nothing while no listener is set. Left to right, the order is
 * previous, zoom out, close, zoom in, next; the rtl constructor reverses it. The four enable
 * methods switch the previous, next and zoom buttons on or off, while close has no such method.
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
 * Guided navigation bar: previous and next reading motion, zoom out and in, and close.
 */
public class RMNavigationBar extends RemoveableLinearLayout
{
    /**
     * Receives the bar's button presses.
     */
    public interface RMNavigationBarListener
    {
        void onPreviousRM();

        void onNextRM();

        void onDecreaseZoomRM();

        void onIncreaseZoomRM();

        void onCloseRM();
    }

    /**
     * Read at click time, so it can be set or replaced after construction.
     */
    private RMNavigationBarListener listener;

    /**
     * Kept as fields for the enable methods. The close button is not kept, so this class never
     * disables it.
     */
    private final Button previousButton;
    private final Button nextButton;
    private final Button decreaseZoomButton;
    private final Button increaseZoomButton;

    public RMNavigationBar(Context context)
    {
        this(context, false);
    }

    /**
     * @param rtl right to left reading: the previous button is on the right
     */
    public RMNavigationBar(Context context, boolean rtl)
    {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xC0000000);
        // The last argument is the action code that addButton's switch dispatches on. Because
        // addButton appends each button, this creation order is also the left-to-right order when
        // rtl is false.
        this.previousButton = addButton(R.string.afdpreader_rm_previous, AppResources.Drawables.afdpreader_navigation_bar_previous_zones, 0);
        this.decreaseZoomButton = addButton(R.string.afdpreader_rm_zoom_out, AppResources.Drawables.afdpreader_ic_menu_gnav_zoom_out, 2);
        Button closeButton = addButton(R.string.afdpreader_rm_close, AppResources.Drawables.afdpreader_ic_menu_gnav_close, 4);
        this.increaseZoomButton = addButton(R.string.afdpreader_rm_zoom_in, AppResources.Drawables.afdpreader_ic_menu_gnav_zoom_in, 3);
        this.nextButton = addButton(R.string.afdpreader_rm_next, AppResources.Drawables.afdpreader_navigation_bar_next_zones, 1);
        if (rtl)
        {
            // mirrored order: next on the left, previous on the right
            removeAllViews();
            addView(this.nextButton);
            addView(this.increaseZoomButton);
            addView(closeButton);
            addView(this.decreaseZoomButton);
            addView(this.previousButton);
        }
    }

    private Button addButton(int textId, int backgroundId, final int action)
    {
        Button button = new Button(getContext());
        button.setText(textId);
        button.setBackgroundResource(backgroundId);
        button.setTextColor(Color.WHITE);
        // A width of 0 with weight 1 gives all five buttons equal shares of the bar's width.
        button.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        button.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener == null)
                    return;
                switch (action)
                {
                    case 0:
                        listener.onPreviousRM();
                        break;
                    case 1:
                        listener.onNextRM();
                        break;
                    case 2:
                        listener.onDecreaseZoomRM();
                        break;
                    case 3:
                        listener.onIncreaseZoomRM();
                        break;
                    // Code 4, and any code not listed above, closes.
                    default:
                        listener.onCloseRM();
                        break;
                }
            }
        });
        addView(button);
        return button;
    }

    public void setOnRMNavigationBarListener(RMNavigationBarListener listener)
    {
        this.listener = listener;
    }

    /**
     * Only greys out the button; the listener method is unaffected when it is called another way.
     */
    public void enableGoToPreviousRMButton(boolean enabled)
    {
        this.previousButton.setEnabled(enabled);
    }

    public void enableGoToNextRMButton(boolean enabled)
    {
        this.nextButton.setEnabled(enabled);
    }

    public void enableDecreaseZoomRMButton(boolean enabled)
    {
        this.decreaseZoomButton.setEnabled(enabled);
    }

    public void enableIncreaseZoomRMButton(boolean enabled)
    {
        this.increaseZoomButton.setEnabled(enabled);
    }
}
