package com.ralvavan.dp.kioskwidgets.view.settings;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.utils.DeviceUtils;

/**
 * The list of the settings menu. Under 600dp it starts with a header row, so that the positions it reports
 * are one above those of the menu list.
 */
public class SettingsMenuLayout extends ListView implements AdapterView.OnItemClickListener
{
    /**
     * Told of the position of the row the user selected.
     */
    public interface SettingsMenuLayoutListener
    {
        void onSettingsItemSelected(int index);
    }

    private SettingsMenuLayoutListener listener;

    public SettingsMenuLayout(Context context)
    {
        super(context);
        setChoiceMode(CHOICE_MODE_SINGLE);
        // Below a smallest screen width of 600dp the list gets the header row. From 600dp it
        // starts directly with the menu.
        if (DeviceUtils.getSmallestScreenWithDP(context) < 600)
        {
            View header = inflate(context, R.layout.afdpkw_settings_menu_header, null);
            // Not selectable (false), so a tap on the header is not reported as an item.
            addHeaderView(header, null, false);
        }
        setOnItemClickListener(this);
    }

    public void setSettingsMenuLayoutListener(SettingsMenuLayoutListener listener)
    {
        this.listener = listener;
    }

    /**
     * Marks the row of a menu position as selected.
     */
    public void selectItem(int position)
    {
        // Shifted by the header count: with the header, menu position 0 is list row 1.
        setItemChecked(position + getHeaderViewsCount(), true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (this.listener != null)
        {
            // Passed on as the list gives it, header included: with the header, the first menu row
            // arrives as 1.
            this.listener.onSettingsItemSelected(position);
        }
    }
}
