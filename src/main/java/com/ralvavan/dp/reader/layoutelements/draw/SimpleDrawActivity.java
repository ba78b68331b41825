/*
 * Hosts a full-screen drawing surface built from an AveActionSimpleDraw passed serialized in the
 * intent. An LEDraw sits inside an event well, a column of color swatches sits beside it, and a
 * button opens a popup with a model image once one loads. onCreate builds the colors, then the
 * draw description, then the UI, in that order, because each step reads what the one before it
 * created. The draw element starts on its first global layout, when its bounds are known. Tapping
 * a swatch moves the selection flag and sends that color to LEDraw on an internal channel.
 */
package com.ralvavan.dp.reader.layoutelements.draw;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvavan.AFDebugTools.ReportableActivity;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.AppResources;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.draw.AveActionSimpleDraw;
import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.adapter.AFGenAdapter;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.ArrowPopup;

import java.util.ArrayList;
import java.util.List;

public class SimpleDrawActivity extends ReportableActivity implements BitmapWrapper.BitmapWrapperListener
{
    /**
     * Width in dips of the swatch column. It is static and mutable: onCreate lowers it to 60 on
     * phones, and that value stays for every later instance in the same process.
     */
    public static int PICKER_SIZE = 80;
    public static final String EXTRA_ACTION = "leDescription";
    /**
     * The same value is given to the description and to every onColorChanged call from the swatch
     * list.
     */
    public static final int INTERNAL_CHANNEL = -1337;
    
    private LinearLayout _contents;
    private EventWellLayout _eventWell;
    private LEDraw _leDraw;
    private ListView _colorPicker;
    /**
     * Global layout fires many times. This flag limits the preload, load and start sequence to the
     * first pass.
     */
    private boolean _leStarted = false;
    
    private List<ColorSwatch> _colors;
    private AFGenAdapter<ColorSwatch> _colorAdapter;
    
    /**
     * Index of the selected swatch. It starts at 0, so the first selectColorPickerCell call clears
     * swatch 0 before marking the chosen one.
     */
    private int _curColor = 0;
    
    private LEDrawDescription _leDescription;
    private AveActionSimpleDraw _action;
    
    private ImageView _model, _showModel;
    private ArrowPopup _modelPopup;
    
    /**
     * Stays null when the action has no model, which is why onDestroy checks it.
     */
    private BitmapWrapper _modelWrapper = null;
    
    private void buildColors()
    {
        // An empty list is filled with seven defaults directly in the action's own list. That
        // keeps indexes in _colors matching _action.getColors(), which buildDescription and the
        // click handler rely on.
        if (_action.getColors().isEmpty())
        {
            _action.getColors().add(Color.WHITE);
            _action.getColors().add(Color.BLACK);
            _action.getColors().add(Color.RED);
            _action.getColors().add(Color.BLUE);
            _action.getColors().add(Color.GREEN);
            _action.getColors().add(Color.YELLOW);
            _action.getColors().add(Color.rgb(0xff, 0x7f, 0));
        }
        
        _colors = new ArrayList<ColorSwatch>();
        
        for (Integer color : _action.getColors())
            _colors.add(new ColorSwatch(color));
    }
    
    private void buildUI()
    {
        _contents = new LinearLayout(this);
        _contents.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        _contents.setBackgroundColor(Color.WHITE);
        
        _eventWell = new EventWellLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Weight 1 gives the event well all the width left over after the fixed-width swatch
        // column.
        layoutParams.weight = 1;
        _eventWell.setLayoutParams(layoutParams);
        
        _leDraw = new LEDraw(this);
        _leDraw.setLayoutElementDescription(_leDescription);
        _leDraw.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        _leDraw.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public final void onGlobalLayout()
            {
                // The bounds object is updated in place with the element's layout position and
                // size. The gesture listener reads these through getBounds.
                Constants.Rect bounds = _leDraw.getBounds();
                bounds.origin.x = _leDraw.getLeft();
                bounds.origin.y = _leDraw.getTop();
                bounds.size.width = _leDraw.getWidth();
                bounds.size.height = _leDraw.getHeight();
                
                if (!_leStarted)
                {
                    // The brush resource is set before onPreload, followed by the usual preload,
                    // load and start order.
                    _leDraw.setBrushResource(AppResources.Drawables.afdpreaderengine_simpledraw_brush);
                    _leDraw.onPreload();
                    _leDraw.onLoad();
                    _leDraw.onStart();
                    _leStarted = true;
                }
            }
        });
        
        _eventWell.addGestureHandler(_leDraw.getEventWellListener());
        
        LinearLayout colorPickerLayout = new LinearLayout(this);
        colorPickerLayout
                .setLayoutParams(new LinearLayout.LayoutParams(
                        Pixels.convertDipsToPixels(this, PICKER_SIZE),
                        ViewGroup.LayoutParams.MATCH_PARENT));
        colorPickerLayout.setOrientation(LinearLayout.VERTICAL);
        
        _showModel = new ImageView(this);
        FrameLayout.LayoutParams modelLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                Pixels.convertDipsToPixels(this, 60));
        modelLp.gravity = Gravity.TOP | Gravity.RIGHT;
        modelLp.rightMargin = Pixels.convertDipsToPixels(this, 20);
        modelLp.topMargin = Pixels.convertDipsToPixels(this, 20);
        _showModel.setLayoutParams(modelLp);
        _showModel.setImageResource(AppResources.Drawables.afdpreaderengine_simpledraw_showmodel);
        
        _model = new ImageView(this);
        _modelPopup = new ArrowPopup(this);
        _modelPopup.setContentView(_model);
        
        _colorPicker = new ListView(this);
        _colorPicker.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        
        // The adapter is backed by _colors. Each swatch's selected flag decides its ring color in
        // ColorPickerCellItem.
        _colorAdapter = new AFGenAdapter<ColorSwatch>(this, _colors, ColorPickerCellItem.class);
        _colorPicker.setAdapter(_colorAdapter);
        
        // A transparent selector means the swatch ring is the only sign of selection.
        _colorPicker.setSelector(android.R.color.transparent);
        _colorPicker.setDivider(null);
        _colorPicker.setDividerHeight(0);
        _colorPicker.setFadingEdgeLength(25);
        _colorPicker.setVerticalFadingEdgeEnabled(true);
        _colorPicker.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                selectColorPickerCell(position);
                // The color is looked up by position in the action list, which matches _colors
                // because _colors was built from it in order.
                _leDraw.onColorChanged(INTERNAL_CHANNEL, _action.getColors().get(position));
            }
        });
        
        _eventWell.addView(_leDraw);
        _eventWell.addView(_showModel);
        colorPickerLayout.addView(_colorPicker);
        _contents.addView(_eventWell);
        _contents.addView(colorPickerLayout);
        
        setContentView(_contents);
    }
    
    private void buildDescription()
    {
        _leDescription = new LEDrawDescription(INTERNAL_CHANNEL, true, false, LEDrawDescription.Tool.BRUSH.getRawValue());
        // The first color is the default, matching cell 0, which onCreate selects.
        _leDescription.setDefaultColor(_action.getColors().get(0));
        _leDescription.setPersistent(false);
        _leDescription.setUserInteractionEnable(true);
        
        if (_action.getOverlay() != null)
        {
            LEDrawDescription.Overlay overlay = _leDescription.new Overlay("__HI__", 50);
            overlay.setImage(_action.getOverlay());
            _leDescription.addOverlay(overlay);
        }
        
        // The brush is fixed: size 32, step 5, full opacity, no scatter, and no angle tracking.
        LEDrawDescription.Brush brush = _leDescription.new Brush();
        brush.setAngle(0);
        brush.setAngleScatter(0);
        brush.setAngleTracked(false);
        brush.setAssisted(false);
        brush.setOpacity(1);
        brush.setOpacityScatter(0);
        brush.setScatteringRadius(0);
        brush.setSize(32);
        brush.setSizeScatter(0);
        brush.setStep(5);
        
        _leDescription.setBrush(brush);
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        if (DeviceUtils.DeviceType.PHONE == DeviceUtils.getDeviceType(this))
        {
            SimpleDrawActivity.PICKER_SIZE = 60;
        }
        
        // The action is expected in the intent extras under EXTRA_ACTION.
        _action = (AveActionSimpleDraw)getIntent().getExtras().getSerializable(EXTRA_ACTION);
        
        buildColors();
        buildDescription();
        buildUI();
        // Runs after buildUI because it needs _colorAdapter.
        selectColorPickerCell(0);
        
        if (_action.getModel() != null)
        {
            _modelWrapper = new BitmapWrapper(this, _action.getModel().getAbsoluteFilePath(), this);
            // The load result arrives through onValidBitmap or onInvalidBitmap. Until then,
            // _showModel has no click listener and does nothing when tapped.
            _modelWrapper.load();
        }
    }
    
    @Override
    public void onDestroy()
    {
        // Unloads and destroys the draw element, then the model wrapper, before the superclass
        // teardown.
        _leDraw.onUnload();
        _leDraw.onDestroy();
        if (_modelWrapper != null)
            _modelWrapper.destroy();
        super.onDestroy();
    }
    
    private void selectColorPickerCell(int cell)
    {
        // Needs _curColor to be a valid index, which holds because the swatch list never shrinks
        // after buildColors.
        ColorSwatch oldSelect = (ColorSwatch)_colorAdapter.getItem(_curColor);
        oldSelect.selected = false;
        
        ColorSwatch newSelect = (ColorSwatch)_colorAdapter.getItem(cell);
        newSelect.selected = true;
        
        _curColor = cell;
        // Forces the visible cells to rebind so their rings match the new selection.
        _colorAdapter.notifyDataSetChanged();
    }
    
    @Override
    public void onValidBitmap(BitmapWrapper bitmapWrapper, Bitmap bitmap)
    {
        _model.setImageBitmap(bitmap);
        // The popup can only be opened after a model bitmap has loaded.
        _showModel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                _modelPopup.show(_showModel);
            }
        });
    }
    
    @Override
    public void onInvalidBitmap(BitmapWrapper bitmapWrapper, Throwable error)
    {
        _model.setImageResource(android.R.color.transparent);
        // Removing the listener makes the show-model button do nothing after a failed load.
        _showModel.setOnClickListener(null);
    }
    
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Skips the enter animation and fades this activity out.
        overridePendingTransition(0, android.R.anim.fade_out);
    }
}
