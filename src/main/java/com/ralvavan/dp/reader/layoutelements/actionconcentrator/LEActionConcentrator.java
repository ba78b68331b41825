/*
 * Turns a generic action into the configured list of Ave actions. performGenAction posts work to
 * the element's handler, which calls onActionResult with the action's own name as the only target
 * id. onActionResult then looks up that id's action list in the concentrator description and runs
 * it through performOnAveActions.
 */
package com.ralvavan.dp.reader.layoutelements.actionconcentrator;

import android.content.Context;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.ActionListener;
import com.ralvavan.dp.reader.layoutelements.LEDefault;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEActionConcentratorDescription;

import java.util.List;

public class LEActionConcentrator extends LEDefault implements ActionListener<String>
{
    public LEActionConcentrator(Context context)
    {
        super(context);
    }

    @Override
    public final void onActionResult(AveGenAction action, List<String> targetsId)
    {
        // A null or empty list does nothing, and only the first id is looked up, so any later ids
        // are ignored.
        if( targetsId != null && targetsId.size() > 0)
        {
                performOnAveActions(((LEActionConcentratorDescription)getLayoutElementDescription()).getAveActionsList(targetsId.get(0)));
        }
    }

    @Override
    public final void performGenAction(View view, AveGenAction action)
    {
        _handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                onActionResult(action, java.util.Collections.singletonList(action.getActionName()));
            }
        });
    }
}
