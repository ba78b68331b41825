/*
 * Provides the example app's settings screen as one menu. Its single "Push" entry opens a fragment
 * whose only view is a checkbox. The checkbox shows whether the PushController reports a
 * subscription, and toggling it subscribes or unsubscribes through that same shared controller.
 */
package com.ralvavan.example.kiosk;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ralvavan.dp.kioskwidgets.push.PushController;
import com.ralvavan.dp.kioskwidgets.view.settings.SettingsFragment;
import com.ralvavan.dp.kioskwidgets.view.settings.SettingsMenuElement;
import com.ralvavan.dp.kioskwidgets.view.settings.SettingsMenuFragment;

import java.util.Collections;
import java.util.List;

/**
 * The settings screen of the example kiosk app: one menu entry, the push settings.
 */
public class ExampleSettingsFragment extends SettingsFragment
{
    @Override
    protected SettingsMenuFragment buildSettingsMenuFragment(Bundle args)
    {
        // The inherited settings fragment asks for its menu here. The args bundle is not used.
        return new Menu();
    }

    public static class Menu extends SettingsMenuFragment
    {
        @Override
        protected List<SettingsMenuElement> buildMenu(Context context)
        {
            // The entry pairs a label with the fragment class to show; the menu holds exactly this
            // one element.
            return Collections.singletonList(new SettingsMenuElement("Push", PushSettings.class));
        }
    }

    /**
     * A switch that subscribes to the push notifications of the store, or unsubscribes.
     */
    public static class PushSettings extends Fragment
    {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            // The controller is a shared instance, captured final so the listener below calls the
            // same object.
            final PushController pushController = PushController.getInstance(getActivity());
            CheckBox push = new CheckBox(getActivity());
            push.setText("Push");
            // The checked state is set before the listener is attached, so showing the current
            // subscription does not itself fire a subscribe or unsubscribe.
            push.setChecked(pushController.isSubscribedToNotifications(getActivity()));
            push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked)
                {
                    // Each toggle maps directly to one controller call: checked subscribes,
                    // unchecked unsubscribes.
                    if (checked)
                    {
                        pushController.subscribeToNotification();
                    }
                    else
                    {
                        pushController.unsubscribeToNotification();
                    }
                }
            });
            // The checkbox is the whole view; the container and saved state are not used.
            return push;
        }
    }
}
