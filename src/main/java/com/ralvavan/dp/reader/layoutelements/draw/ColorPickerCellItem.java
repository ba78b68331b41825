/*
 * Draws one entry of the color list as a button that cannot be clicked or focused. Its background
 * stacks three layers: a shadow drawable, a filled rounded shape, and a rounded ring. The
 * constructor builds these layers once. updateModel then recolors the filled shape and the ring
 * from a ColorSwatch, and it relies on the layer order set in the constructor.
 */
package com.ralvavan.dp.reader.layoutelements.draw;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.AppResources;
import com.ralvavan.utils.ViewUtils;
import com.ralvavan.utils.adapter.AFItem;

class ColorPickerCellItem extends AFItem
{
    
    Button button = new Button(getContext());
    
    @Override
    public void updateModel(Object model)
    {
        ColorSwatch color = (ColorSwatch)model;
        
        // Index 0 is the shadow, and indexes 1 and 2 are the filled shape and the ring from the
        // constructor. Reordering the layers there would break these casts.
        LayerDrawable background = (LayerDrawable)button.getBackground();
        ShapeDrawable disc = (ShapeDrawable)background.getDrawable(1);
        ShapeDrawable ring = (ShapeDrawable)background.getDrawable(2);
        
        disc.getPaint().setColor(color.value);
        // A selected swatch gets a yellow ring, and every other swatch gets a white one.
        ring.getPaint().setColor(color.selected ? Color.YELLOW : Color.WHITE);
        
        button.invalidate();
    }
    
    public ColorPickerCellItem(Context context)
    {
        super(context);
        
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(5, 5, 5, 0);
        
        button.setLayoutParams(lp);
        // Focus and clicks are turned off so that taps reach the list's item click listener
        // instead of being taken by the button.
        button.setFocusable(false);
        button.setClickable(false);
        
        final float r = 10;
        // Eight radii, two per corner, give all four corners a radius of 10.
        float[] rr = new float[] { r, r, r, r, r, r, r, r };
        
        Drawable shadow = getContext().getResources().getDrawable(
                AppResources.Drawables.afdpreaderengine_simpledraw_cellshadow);
        
        ShapeDrawable disc = new ShapeDrawable(new RoundRectShape(rr, null, null));
        // Red only until the first updateModel call sets the swatch color.
        disc.getPaint().setColor(Color.RED);
        
        // The inset of 3 on each side, with the same inner radii, leaves a hollow 3-unit rounded
        // border, so the filled layer shows through the middle.
        ShapeDrawable ring = new ShapeDrawable(new RoundRectShape(rr, new RectF(3, 3, 3, 3), rr));
        ring.getPaint().setColor(Color.WHITE);
        
        LayerDrawable background = new LayerDrawable(new Drawable[] { shadow, disc, ring });
        
        ViewUtils.setBackgroundDrawable(button, background);
        
        addView(button);
    }
}
