package com.ralvavan.dp.kioskwidgets.view.settings;

import android.support.v4.app.Fragment;

/**
 * An entry of the settings menu: its name and the fragment shown when it is selected.
 */
public class SettingsMenuElement
{
    private final String name;

    /**
     * The fragment's class, not an instance; whoever shows it creates the fragment.
     */
    private final Class<? extends Fragment> fragment;

    public SettingsMenuElement(String name, Class<? extends Fragment> fragment)
    {
        this.name = name;
        this.fragment = fragment;
    }

    public String getName()
    {
        return this.name;
    }

    public Class<? extends Fragment> getFragment()
    {
        return this.fragment;
    }
}
