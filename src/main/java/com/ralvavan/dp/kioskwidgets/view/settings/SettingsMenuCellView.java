/*
 * Settings menu row: it inflates its layout once and shows the name of the element it is given.
 */
package com.ralvavan.dp.kioskwidgets.view.settings;

import android.content.Context;
import android.widget.TextView;

import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.utils.adapter.AFItem;

/**
 * A row of the settings menu, showing the name of its {@link SettingsMenuElement}.
 */
public class SettingsMenuCellView extends AFItem
{
    private final TextView nameView;

    public SettingsMenuCellView(Context context)
    {
        super(context);
        inflate(context, R.layout.afdpkw_settings_menu_cell, this);
        // The name view is looked up once, after inflation, and reused by every updateModel call.
        this.nameView = (TextView) findViewById(R.id.afdpkw_settings_menu_cell_name);
    }

    @Override
    public void updateModel(Object model)
    {
        // The model must be a SettingsMenuElement; any other type fails the cast with a
        // ClassCastException.
        this.nameView.setText(((SettingsMenuElement) model).getName());
    }
}
