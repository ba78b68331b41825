/*
 * Shows the settings menu built by a subclass's buildMenu, where each element pairs a name with a
 * Fragment class, and reports selections to a SettingsMenuFragmentListener as those classes. On
 * screens whose smallest width is at least 600 dp it tracks the selected tab by name, restores it
 * from saved state or the default-tab argument, highlights it and reports it as soon as the view
 * is created; on narrower screens the layout's positions are shifted by one and no tab is tracked.
 * A SubscriptionController is created with each view and released in onDestroyView, while its
 * callbacks do nothing here. getSubMenuFragment can run before the view exists and builds the menu
 * on demand.
 */
package com.ralvavan.dp.kioskwidgets.view.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskwidgets.subscriptions.SubscriptionActionEventListener;
import com.ralvavan.dp.kioskwidgets.subscriptions.SubscriptionController;
import com.ralvavan.dp.kioskwidgets.subscriptions.SubscriptionListener;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.List;

public abstract class SettingsMenuFragment
    extends Fragment
    implements SubscriptionListener, SettingsMenuLayout.SettingsMenuLayoutListener
{
    /**
     * Holds the name of the tab to preselect; read only on wide screens.
     */
    public static final String ARGUMENT_DEFAULT_TAB_KEY = "default_tab";

    /**
     * Stores the selected tab's name, not its position.
     */
    public static final String SAVESTATE_SELECTED_TAB_KEY = "SaveStateIndex";

    /**
     * The menu list for the {@link SettingsMenuFragment}. Each element has a name and the
     * {@link Fragment} class shown when the user selects it.
     */
    protected List<SettingsMenuElement> _menuList;
    /**
     * Created anew with each view and released when that view is destroyed.
     */
    protected SubscriptionController _subscriptionController;

    private SettingsMenuLayout menuLayout;
    private AFGenAdapter<SettingsMenuElement> adapter;
    private SettingsMenuFragmentListener listener;
    /**
     * Kept by name so reselection still works if elements move; null or empty selects the first
     * element.
     */
    private String selectedTab;

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        _subscriptionController = new SubscriptionController(getActivity());
        // Registration here is balanced by release in onDestroyView.
        _subscriptionController.addSubscriptionsListeners(this);

        this.menuLayout = new SettingsMenuLayout(getActivity());
        this.menuLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Rebuilt with each view, replacing any list getSubMenuFragment built before the view
        // existed.
        _menuList = buildMenu(getActivity());

        // Generate and set adapter
        this.adapter = new AFGenAdapter<SettingsMenuElement>(getActivity(), _menuList, SettingsMenuCellView.class);
        this.menuLayout.setAdapter(adapter);
        this.menuLayout.setSettingsMenuLayoutListener(this);

        // Verify if it is a tablet device
        if (DeviceUtils.getSmallestScreenWithDP(getActivity()) >= 600)
        {
            // Requires an arguments bundle; SettingsFragment always attaches one, possibly with a
            // null tab name.
            if (getArguments().containsKey(ARGUMENT_DEFAULT_TAB_KEY))
            {
                selectedTab = getArguments().getString(ARGUMENT_DEFAULT_TAB_KEY);
            }
            if (savedInstanceState != null && savedInstanceState.containsKey(SAVESTATE_SELECTED_TAB_KEY))
            {
                // Checked after the argument so saved state wins, e.g. argument "Account" with
                // saved "Display" selects "Display".
                selectedTab = savedInstanceState.getString(SAVESTATE_SELECTED_TAB_KEY);
            }

            // An empty or unknown name falls back to position 0.
            int selectedPosition = indexOfTab(selectedTab);
            this.menuLayout.selectItem(selectedPosition);
            if (this.listener != null)
            {
                // Assumes buildMenu returned at least one element. SettingsFragment sets the
                // listener before committing this fragment, so the matching content is shown
                // beside the menu.
                this.listener.onFragmentSelected(this._menuList.get(selectedPosition).getFragment());
            }
        }

        return this.menuLayout;
    }

    @Override
    public void onDestroyView()
    {
        // Releases the controller created in onCreateView before the view goes away.
        _subscriptionController.release(getActivity());
        super.onDestroyView();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // May store null on narrow screens, where no tab is tracked.
        outState.putString(SAVESTATE_SELECTED_TAB_KEY, this.selectedTab);
        super.onSaveInstanceState(outState);
    }

    public void setSettingsMenuFragmentListener(SettingsMenuFragmentListener listener)
    {
        this.listener = listener;
    }

    private int indexOfTab(String tabName)
    {
        // When several elements share the name the last match wins; no match leaves 0.
        int index = 0;
        if (!TextUtils.isEmpty(tabName))
        {
            for (int i = 0; i < _menuList.size(); i++)
            {
                if (tabName.contentEquals(_menuList.get(i).getName()))
                {
                    index = i;
                }
            }
        }
        return index;
    }

    public String getSubMenuFragmentName(Class<? extends Fragment> clazz)
    {
        String subFragment = "";
        for (SettingsMenuElement element : _menuList)
        {
            // Compares classes by identity; the last matching element's name wins, and "" is
            // returned when none matches.
            subFragment = clazz == element.getFragment() ? element.getName() : subFragment;
        }

        return subFragment;
    }

    public Class<? extends Fragment> getSubMenuFragment(Context context, String subTagId)
    {
        Class<? extends Fragment> subFragment = null;

        if (this._menuList == null)
        {
            // Lets SettingsFragment resolve the default panel before this fragment's view, and so
            // its list, exists.
            this._menuList = buildMenu(context);
        }

        if (!TextUtils.isEmpty(subTagId))
        {
            for (SettingsMenuElement element : _menuList)
            {
                // The last matching element wins; an empty name or no match returns null.
                subFragment = subTagId.contentEquals(element.getName()) ? element.getFragment() : subFragment;
            }
        }

        return subFragment;
    }

    @Override
    public void onSettingsItemSelected(int index)
    {
        if (DeviceUtils.getSmallestScreenWithDP(getActivity()) < 600)
        {
            // On narrow screens layout position 0 matches no menu element, so positions are
            // shifted down: position 1 maps to element 0, and position 0 becomes -1 and is ignored
            // below.
            index--;
        }
        if (index >= 0 && index < this._menuList.size())
        {
            // selectedTab is only assigned on wide screens, so this skip of a repeated selection
            // applies only there.
            if (!TextUtils.isEmpty(selectedTab) && this._menuList.get(index).getName().contentEquals(selectedTab))
            {
                //same tab has been selected, do nothing
                return;
            }
            if (DeviceUtils.getSmallestScreenWithDP(getActivity()) >= 600)
            {
                // Recorded so the highlight can be restored by name after a list change or a
                // recreation.
                selectedTab = this._menuList.get(index).getName();
            }
            if (this.listener != null)
            {
                this.listener.onFragmentSelected(this._menuList.get(index).getFragment());
            }
        }
    }

    /**
     * Triggered on settings menu fragment selection. This method will be called when user click on a
     * {@link SettingsMenuElement}
     */
    public interface SettingsMenuFragmentListener
    {
        /**
         * Triggered when element in settings menu has been selected.
         * 
         * @param fragmentClass
         *            The selected menu element fragment.
         */
        public void onFragmentSelected(Class<? extends Fragment> fragmentClass);
    }

    /**
     * Builds the settings menu list.
     * 
     * @param context
     *            The {@link Context} on which the {@link SettingsMenuFragment} is displayed.
     * @return The settings menu.
     */
    protected abstract List<SettingsMenuElement> buildMenu(Context context);

    /**
     * These SubscriptionListener callbacks do nothing here; subclasses may override them to react
     * to subscription events.
     */
    @Override
    public void setOnSubscriptionActionEventListener(SubscriptionActionEventListener listener)
    {

    }

    @Override
    public void onSubscriptionFailed(ConnectionError connectionError)
    {

    }

    @Override
    public void onSubscriptionSuccess()
    {

    }

    @Override
    public void onSubscriptionsUpdated()
    {

    }

    @Override
    public void onSubscriptionFailed(String id, ConnectionError connectionError)
    {

    }

    @Override
    public void onSubscriptionSuccess(String id, String orderID)
    {

    }

    @Override
    public void onSubscriptionsUpdated(List<Product> productList)
    {

    }

    @Override
    public void onUserSubscriptionsUpdated(List<Product> productList)
    {

    }

    @Override
    public void onSubscriptionsCanceled(String productId)
    {

    }

    @Override
    public void onSubscriptionFailedRegister(String id, ConnectionError connectionError)
    {

    }

    @Override
    public void onSubscriptionAlreadyBought(String id)
    {

    }

    /**
     * For subclasses that changed the menu contents: finds the tracked tab's possibly new position
     * by name, selects it, then refreshes the list.
     */
    protected void notifySettingsMenuElementListChanged()
    {
        int selectedPosition = indexOfTab(selectedTab);
        this.menuLayout.selectItem(selectedPosition);
        this.adapter.notifyDataSetChanged();
    }
}
