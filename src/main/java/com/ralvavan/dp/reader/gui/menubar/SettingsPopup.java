/*
 * Builds the settings popup's content from a layout and binds each control to the given
 * ReaderSettings, so every change the user makes is written straight into that object. Each
 * control is first set from the current value and then given a listener. The page display buttons
 * act as one radio group, and this code keeps their selected state itself. The zoom seek bar maps
 * its progress, in tenths above 1x, to the maximum zoom.
 */
package com.ralvavan.dp.reader.gui.menubar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.ralvavan.dp.reader.AppResources;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReaderSettings;
import com.ralvavan.utils.widgets.ArrowPopup;

/**
 * The reader settings panel (afdpreader_settings_layout), shown at the settings menu item: its
 * controls set the document's reader settings (page display, snap, maximum zoom, reading motion
 * detector), which the reader view keeps in the reader preferences.
 */
public class SettingsPopup extends ArrowPopup
{
    /**
     * The content mode buttons, in the order of Constants.PageDisplay.
     */
    private static final int[] CONTENT_MODE_BUTTONS = { AppResources.Ids.afdpreaderContentModeDefaultButton, AppResources.Ids.afdpreaderFillButton,
            AppResources.Ids.afdpreaderFitButton, AppResources.Ids.afdpreaderSmartFitButton, AppResources.Ids.afdpreaderSmartFitCenterButton };

    /**
     * The zoom seek bar goes from 1x in steps of a tenth.
     */
    private static final double ZOOM_STEPS = 10;

    public SettingsPopup(Context context, final ReaderSettings settings)
    {
        super(context);
        // Inflated without a parent; the popup takes the panel as its content only at the end of
        // the constructor, after every control is wired.
        final View panel = LayoutInflater.from(context).inflate(AppResources.Layouts.afdpreader_settings_layout, null);

        // Button i stands for PageDisplay.values()[i], so the array order must match the enum
        // order, and the enum needs at least as many values as there are buttons.
        for (int i = 0; i < CONTENT_MODE_BUTTONS.length; i++)
        {
            final Constants.PageDisplay display = Constants.PageDisplay.values()[i];
            View button = panel.findViewById(CONTENT_MODE_BUTTONS[i]);
            button.setSelected(settings.getPageDisplay() == display);
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    settings.setPageDisplay(display);
                    // Selection is moved by hand: the clicked button is found by comparing view
                    // ids, and every other button in the group is cleared.
                    for (int id : CONTENT_MODE_BUTTONS)
                    {
                        panel.findViewById(id).setSelected(id == v.getId());
                    }
                }
            });
        }

        CompoundButton snap = (CompoundButton) panel.findViewById(AppResources.Ids.afdpreaderSnapOnOff);
        snap.setChecked(settings.isSnapActivated());
        snap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked)
            {
                settings.setSnapActivated(checked);
            }
        });

        SeekBar zoomMax = (SeekBar) panel.findViewById(AppResources.Ids.afdpreaderZoomMaxSeek);
        // Progress counts tenths above 1x: a maximum zoom of 2.5 gives round(1.5 * 10) = 15.
        zoomMax.setProgress((int) Math.round((settings.getZoomMax() - 1) * ZOOM_STEPS));
        zoomMax.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Only user drags are written back, so programmatic progress changes leave the
                // setting alone; ZOOM_STEPS is a double, so progress 15 becomes 1 + 1.5 = 2.5 with
                // no integer division.
                if (fromUser)
                {
                    settings.setZoomMax(1 + progress / ZOOM_STEPS);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });

        CompoundButton detector = (CompoundButton) panel.findViewById(AppResources.Ids.afdpreaderShowReadMenuOnOff);
        detector.setChecked(settings.isRMDetectorActivated());
        detector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked)
            {
                settings.setRMDetectorActivated(checked);
            }
        });

        setContentView(panel);
    }
}
