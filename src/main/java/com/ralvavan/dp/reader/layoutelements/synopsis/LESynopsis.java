/*
 * Shows the synopsis cells in a list. onPreload copies each description cell into a SynopsisCell
 * and binds them through an AFGenAdapter, which uses ScaledSynopsisItem or SynopsisItem rows
 * depending on getScaleText. Tapping a row runs that cell's actions. Touches reach the list
 * through SynopsisGestureListener, which getEventWellListener returns. setFactorScale pushes the
 * parent scale into the visible rows and the stored cells.
 */
package com.ralvavan.dp.reader.layoutelements.synopsis;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralvavan.dp.reader.layoutelements.GestureHandler;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESynopsisDescription;
import com.ralvavan.utils.adapter.AFGenAdapter;
import com.ralvavan.utils.widgets.ListViewNoInteraction;

import java.util.ArrayList;
import java.util.List;

public class LESynopsis extends LayoutElement<LESynopsisDescription>
{
     private ListAdapter adapter;
    private List<SynopsisCell> cellItems;
    /**
     * Built at field initialisation with this element, before the constructor body runs.
     */
    private SynopsisGestureListener gestureListener = new SynopsisGestureListener(this);
    /**
     * Package-private so SynopsisGestureListener can send its simulated touches to it.
     */
    ListViewNoInteraction listView;

    public LESynopsis(Context context)
    {
        super(context);
        listView = new ListViewNoInteraction(getContext());
        listView.setFadingEdgeLength(5);
        listView.setVerticalFadingEdgeEnabled(true);
        listView.setBackgroundColor(Color.TRANSPARENT);
        listView.setCacheColorHint(Color.TRANSPARENT);
        // setOverScrollMode exists only from API level 9, hence the check.
        if (Build.VERSION.SDK_INT >= 9)
            listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The position indexes the description's cells, which cellItems copies in the same
                // order; a null cell runs nothing.
                if( _layoutElementDescription.getCells().get(position) != null)
                {
                    for (AveActionDescription action : _layoutElementDescription.getCells().get(position).getActions())
                    {
                        performOnAveAction(action);
                    }
                }
            }
        });
        addView(listView);
    }

    @Override
    public void onPreload()
    {
        setBackgroundColor(_layoutElementDescription.getBackgroundColor());
        cellItems = new ArrayList<SynopsisCell>();
        for (LESynopsisDescription.Cell cell : _layoutElementDescription.getCells()) {
            cellItems.add(new SynopsisCell(_layoutElementDescription,cell));
        }
        Class<? extends SynopsisItem> cellItemClass;
        cellItemClass = (_layoutElementDescription.getScaleText()) ? ScaledSynopsisItem.class : SynopsisItem.class;
        adapter = new AFGenAdapter<SynopsisCell>(getContext(), cellItems, cellItemClass);
        listView.setAdapter(adapter);
    }

    @Override
    public void onLoad()
    {
    }

    @Override
    public void onStart()
    {
    }

    @Override
    public void onPause()
    {
    }

    @Override
    public void onUnload()
    {
        // Unloading scrolls back to the first row and resets the scale to 1.
        listView.setSelection(0);
        setFactorScale(1f);
    }

    @Override
    public void onDestroy()
    {

    }

    @Override
    public GestureHandler<?> getEventWellListener()
    {
        return gestureListener;
    }

    @Override
    public void setFactorScale(double factorScale)
    {
        super.setFactorScale(factorScale);
        // Only rows currently laid out as children are rescaled; every cell also stores the value.
        int childCount = listView.getChildCount();

        // The rows get getParentScale, not the factorScale argument.
        double adjustedScale = getParentScale();

        for(int i = 0; i < childCount; i++)
        {
            // Assumes every child of the list is a SynopsisItem.
            SynopsisItem item = (SynopsisItem)listView.getChildAt(i);
            item.applyScale(adjustedScale);
        }

        // cellItems exists only after onPreload, so this loop needs onPreload to have run first.
        for (SynopsisCell cell : cellItems)
        {
            cell.factorScale = adjustedScale;
        }
    }

    /**
     * Copy of a synopsis cell that also keeps the current scale factor.
     */
    final class SynopsisCell extends LESynopsisDescription.Cell
    {
        double factorScale = 1.0;


        SynopsisCell(LESynopsisDescription description, LESynopsisDescription.Cell cell)
        {
            // Cell is an inner class of the description, so it needs the description as its
            // enclosing instance.
            description.super();
            setTitle(cell.getTitle());
            setDescription(cell.getDescription());
            setActions(cell.getActions());
        }
    }
}
