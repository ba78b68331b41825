/*
 * Hosts a settings screen made of a menu fragment and a content fragment, in one of two layouts
 * chosen by whether the inflated layout has a content panel. With a content panel (the tablet
 * case) the menu stays in the menu panel and content goes beside it; without one, content and menu
 * take turns in the menu panel. A subclass builds the menu through buildSettingsMenuFragment; this
 * class registers as its listener, so a selection arrives in onFragmentSelected, which creates the
 * chosen class by reflection and shows it. An optional default-panel argument chooses the first
 * content page and is removed after one use. The host activity must forward back presses to
 * onBackPressed so the single-panel layout can return from content to menu.
 */
package com.ralvavan.dp.kioskwidgets.view.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvavan.dp.kioskwidgets.R;

import java.lang.reflect.Constructor;

public abstract class SettingsFragment
    extends Fragment
    implements SettingsMenuFragment.SettingsMenuFragmentListener
{
    /**
     * Its value is matched against menu element names to choose the first content page.
     */
    public static final String ARGUMENT_DEFAULT_PANEL_NAME = "defaultPanelName";

    /**
     * Null when the layout has no content panel; that null is what selects single-panel behaviour
     * throughout this class.
     */
    protected LinearLayout _contentPanel;
    protected LinearLayout _menuPanel;
    protected SettingsMenuFragment _menuFragment;

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // init fields
        View view = inflater.inflate(R.layout.settings_fragment, container, false);
        // Forces the root to fill its parent whatever the container would give it.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        _contentPanel = (LinearLayout)view.findViewById(R.id.settings_menu_fragment_content_panel);
        _menuPanel = (LinearLayout)view.findViewById(R.id.settings_menu_fragment_menu_panel);

        // retrieve fragments
        Fragment menuFragment = null;
        // A retained menu fragment is looked up by tag in the activity's manager only when
        // instance retention is on; otherwise a new menu is built each time.
        if (getRetainInstance())
        {
            menuFragment = getActivity().getSupportFragmentManager().findFragmentByTag("menuFragmentTag");
        }

        String defaultPanelName = null;
        if (getArguments() != null)
        {
            defaultPanelName = getArguments().getString(ARGUMENT_DEFAULT_PANEL_NAME);
        }

        if (menuFragment == null)
        {
            Bundle args = new Bundle();
            // The default panel name is passed on as the menu's default tab so it can highlight
            // the matching element; a null name is stored as is.
            args.putString(SettingsMenuFragment.ARGUMENT_DEFAULT_TAB_KEY, defaultPanelName);

            menuFragment = buildSettingsMenuFragment(args);
            // The same bundle is attached here, so the subclass need not attach it itself.
            menuFragment.setArguments(args);
        }

        // A fragment found under the menu tag is assumed to be a SettingsMenuFragment; any other
        // type would throw ClassCastException here.
        _menuFragment = ((SettingsMenuFragment)menuFragment);
        _menuFragment.setSettingsMenuFragmentListener(this);

        Fragment contentFragment = null;
        if (getRetainInstance())
        {
            // Retained content is looked up by tag in the same way as the retained menu above.
            contentFragment = getActivity().getSupportFragmentManager().findFragmentByTag("contentFragmentTag");
        }

        // find fragment class in specicied panel
        Fragment defaultPanelFragment = createFragment(_menuFragment.getSubMenuFragment(getActivity(), defaultPanelName));

        if (getArguments() != null)
        {
            // Removing the argument makes the default panel apply only to the first view creation;
            // later recreations fall back to retained content or the menu.
            getArguments().remove(ARGUMENT_DEFAULT_PANEL_NAME);
        }

        // the specified default panel takes precedence over a retained content fragment
        if (defaultPanelFragment != null)
        {
            contentFragment = defaultPanelFragment;
        }

        // Single-panel example: a default name matching a menu element shows that element's
        // fragment straight away, without animation; with no content at all, the menu is shown.
        if (_contentPanel == null)
        {
            // cas normal
            if (contentFragment != null)
            {
                showContentFragment(contentFragment, false);
            }
            else
            {
                showMenuFragment();
            }
        }
        else
        {
            // cas tablette
            showMenuFragment();
            // The content fragment may be null here; showContentFragment then does nothing and the
            // content panel stays empty until a selection arrives from the menu.
            showContentFragment(contentFragment, false);
        }

        return view;
    }

    private void showMenuFragment()
    {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // The tag lets onBackPressed tell whether the menu is currently the fragment in the
        // manager.
        transaction.replace(_menuPanel.getId(), _menuFragment, "menuFragmentTag");
        transaction.commit();
    }

    private void showContentFragment(Fragment fragment, boolean commitNow)
    {
        if (fragment != null)
        {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            if (_contentPanel != null)
            {
                // In two-panel mode content always fades, whether shown initially or after a
                // selection.
                transaction.setCustomAnimations(R.anim.quick_fade_in, R.anim.quick_fade_out);
                transaction.replace(_contentPanel.getId(), fragment, "contentFragmentTag");
            }
            else
            {
                // commitNow only chooses the slide animation, true for user selections and false
                // for the initial page; the commit below is asynchronous in both cases.
                transaction.setCustomAnimations(commitNow ? R.anim.push_left_in : 0, commitNow ? R.anim.push_left_out
                        : 0);
                // Content replaces the menu in the same panel, so only one of them is visible at a
                // time.
                transaction.replace(_menuPanel.getId(), fragment, "contentFragmentTag");
            }
            transaction.commit();
        }
    }

    /**
     * This method should be called from {@code Activity#onBackPressed()} method of the
     * {@code Activity} containing this {@link SettingsFragment}. This will hide menu bar and
     * display the {@link SettingsMenuFragment} content if it was not already selected.
     * 
     * @return {@code true} if there is consumed action from the {@link SettingsMenuFragment}.
     */
    public boolean onBackPressed()
    {
        boolean consumed = false;
        // Back is consumed only in single-panel mode while no fragment is found under the menu
        // tag, meaning content has replaced the menu.
        if (isAdded() && _contentPanel == null
                && !(getActivity().getSupportFragmentManager().findFragmentByTag("menuFragmentTag") != null))
        {
            consumed = true;

            FragmentManager manager = getActivity().getSupportFragmentManager();

            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
            transaction.replace(_menuPanel.getId(), _menuFragment, "menuFragmentTag");
            transaction.commit();

            // Running the transaction at once makes the tag lookup above see the menu again, so a
            // second quick back press is not consumed as well.
            manager.executePendingTransactions();
        }
        return consumed;
    }

    /**
     * Builds a {@link SettingsMenuFragment} to be displayed in the top of the {@link SettingsFragment}.
     * 
     * @param args
     *            The arguments for the newly built {@code SettingsMenuFragment}.
     * @return The {@code SettingsMenuFragment}.
     */
    protected abstract SettingsMenuFragment buildSettingsMenuFragment(Bundle args);

    /**
     * Uses the no-argument constructor even when it is not public; any failure, such as a class
     * without one, gives null like a null class does, and callers then show nothing.
     */
    private static Fragment createFragment(Class<? extends Fragment> clazz)
    {
        Fragment fragment = null;
        if (clazz != null)
        {
            try
            {
                Constructor<? extends Fragment> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                fragment = constructor.newInstance();
            }
            catch (Exception e)
            {

            }
        }
        return fragment;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFragmentSelected(Class<? extends Fragment> fragmentClass)
    {
        // A class that cannot be instantiated leaves the current content unchanged.
        Fragment fragment = createFragment(fragmentClass);
        if (fragment != null)
        {
            showContentFragment(fragment, true);
        }
    }
}
