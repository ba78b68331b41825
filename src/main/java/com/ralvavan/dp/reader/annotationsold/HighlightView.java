/*
 * Shows the highlight menu: the constructor inflates the menu layout into this frame and attaches
 * a click listener to the menu's relative layout.
 */
package com.ralvavan.dp.reader.annotationsold;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralvavan.dp.reader.AppResources;

/**
 * HighlightView shows the highlight menu.
 */
public class HighlightView extends FrameLayout {

    public HighlightView(Context context) {
        super(context);

        // Inflate the highlight menu
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout popUpView = (LinearLayout)inflater.inflate(AppResources.Layouts.afdpreader_highlight_menu,null);
        addView(popUpView);

        // The lookup searches this frame's children, so it must come after addView; before that it
        // would find nothing and the next call would throw.
        RelativeLayout layout = (RelativeLayout)findViewById(AppResources.Ids.rlayout);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Capture click on menu to prevent from being processed
            }
        });
    }

}
