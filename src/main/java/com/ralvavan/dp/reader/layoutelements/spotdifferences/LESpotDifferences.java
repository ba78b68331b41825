/*
 * Runs a spot-the-differences game over two copies of a sub layout, whose IDs are this element's
 * ID plus "-LAYOUT1" and "-LAYOUT2". onPreload must run before onStart, because it sets
 * description, differenceCount and notifyAction. On start, each hidden spot and its "-CLONE" twin
 * get a one-shot tap list that shows the marker, runs the spot's own actions and ends with
 * notifyAction. A tap reaches performGenAction, which counts each spot once through processedIds
 * and posts the action to the handler. onActionResult then either counts a find and updates the
 * remaining count, or on "reset" clears the markers and state and arms the spots again.
 */
package com.ralvavan.dp.reader.layoutelements.spotdifferences;

import android.content.Context;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.ActionExecutor;
import com.ralvavan.dp.reader.layoutelements.ActionListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.actions.AveActionBindSubLayout;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionSetImageFileSource;
import com.ralvavan.dp.reader.model.actions.AveActionSetTapActions;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LESpotDifferencesDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEWithHiddenThingsDescription.HiddenThingItem;
import com.ralvavan.dp.reader.model.layoutelements.LEWithHiddenThingsDescription.HiddenThingSpot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LESpotDifferences extends LESubLayout implements ActionListener<Map<String, String>>
{
    /**
     * Layout description
     */
    private LESpotDifferencesDescription description;

    /**
     * Number of differences (found or not)
     */
    private int differenceCount;

    /**
     * Number of differences found by the user
     */
    private int foundCount;

    /**
     * Ids of the spots already found; emptied, like foundCount, at each load and not at each start
     */
    private List<String> processedIds;

    /**
     * Built once in onPreload and appended last to every spot's tap list; onActionResult counts a
     * find only when an action with this name comes back.
     */
    private AveGenAction notifyAction;

    public LESpotDifferences(Context context)
    {
        super(context);
    }

    @Override
    public void onPreload()
    {
        super.onPreload();
        // Assumes the element was given a LESpotDifferencesDescription; any other description type
        // makes this cast throw.
        description = (LESpotDifferencesDescription) _layoutElementDescription;
        // Totals the spots over every item, e.g. two items with 3 and 2 spots give 5.
        differenceCount = getNumberOfDifferences();

        notifyAction = new AveGenAction("notifySpotDifferences");
        notifyAction.setContentId(description.getID());
        // The name in the XML matches the string that onActionResult compares getActionName
        // against.
        notifyAction.setActionXml("<action typeId=\"notifySpotDifferences\" name=\"notifySpotDifferences\"></action>");
    }

    @Override
    public void onLoad()
    {
        super.onLoad();
        foundCount = 0;
        processedIds = new ArrayList<String>();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // IDs of the two sub layout copies, e.g. element "P1" gives "P1-LAYOUT1" and "P1-LAYOUT2";
        // each copy is then bound to the other, one action per direction.
        String ll1InstanceId = description.getID() + "-LAYOUT1";
        String ll2InstanceId = description.getID() + "-LAYOUT2";

        AveActionBindSubLayout bindSubLayout1 = new AveActionBindSubLayout();
        bindSubLayout1.setContentId(ll1InstanceId);
        bindSubLayout1.setTargetToBindTo(ll2InstanceId);

        AveActionBindSubLayout bindSubLayout2 = new AveActionBindSubLayout();
        bindSubLayout2.setContentId(ll2InstanceId);
        bindSubLayout2.setTargetToBindTo(ll1InstanceId);

        performOnAveAction(bindSubLayout1);
        performOnAveAction(bindSubLayout2);

        // Tap actions are wired before showRemainingCount shows the remaining count: differenceCount after a
        // load (onLoad set foundCount to 0), fewer when the page is started again with differences found.
        armSpotTapActions();
        showRemainingCount();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onUnload()
    {
        super.onUnload();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Walks items in getItems order and builds one tap list per spot, sent to both the spot and
     * its clone.
     */
    private void armSpotTapActions()
    {
        List<HiddenThingItem> items = description.getItems();
        Map<HiddenThingItem, List<HiddenThingSpot>> hiddenThings = description.getHiddenThings();

        for (HiddenThingItem item : items)
        {
            // Every item from getItems must be a key of getHiddenThings, since a missing key gives
            // a null list and the loop throws.
            for (HiddenThingSpot spot : hiddenThings.get(item))
            {
                AveActionSetTapActions actions = new AveActionSetTapActions();
                List<AveActionDescription> actionsList = new ArrayList<AveActionDescription>();

                AveActionSetImageFileSource setImage = new AveActionSetImageFileSource();
                AveActionSetImageFileSource setImageClone = new AveActionSetImageFileSource();

                // The "-CLONE" suffix is the one performGenAction strips, so a tap on either copy
                // maps to the same spot ID.
                String cloneId = spot.getReference() + "-CLONE";

                setImage.setFileSource(description.getMarker());
                setImage.setContentId(spot.getReference());

                setImageClone.setFileSource(description.getMarker());
                setImageClone.setContentId(cloneId);

                // Order of the list: both markers first, then the spot's own actions, with
                // notifyAction last so the count changes after those actions are queued.
                actionsList.add(setImage);
                actionsList.add(setImageClone);

                actionsList.addAll(spot.getTapActions());
                actionsList.add(notifyAction);

                actions.setContentId(spot.getReference());
                // A single execution per view; a later armSpotTapActions call arms it again.
                actions.setNumberOfExecutions(1);
                actions.setTapActions(actionsList);
                performOnAveAction(actions);

                // The same action object, list included, is retargeted to the clone and sent a
                // second time.
                actions.setContentId(cloneId);
                performOnAveAction(actions);
            }
        }
    }

    /**
     * Shows differenceCount minus foundCount in the element at getDiffCountReference, e.g. 5
     * differences with 2 found shows 3.
     */
    private void showRemainingCount()
    {
        int remaining = differenceCount - foundCount;
        AveGenAction setText = new AveGenAction("setText");
        setText.setTypeId("setText");
        setText.setContentId(description.getDiffCountReference());
        setText.setActionXml("<action typeId=\"setText\" name=\"setText\"><actionData text=\"" + remaining + "\"/></action>");
        performOnAveAction(setText);
    }

    /**
     * Sums the spot lists over all map values; an empty map gives 0.
     */
    private int getNumberOfDifferences()
    {
        int c = 0;

        for (List<HiddenThingSpot> list : description.getHiddenThings().values())
            c += list.size();

        return c;
    }

    /**
     * Views that are not a LayoutElement are ignored. For the rest, the view's ID is reduced to
     * its spot ID, and the action runs only on the first tap of that spot.
     */
    @Override
    public final void performGenAction(View v, final AveGenAction action)
    {
        if (v instanceof LayoutElement<?>)
        {
            String id = ((LayoutElement<?>) v).getLayoutElementDescription().getID();

            // Cuts at the last "-CLONE", e.g. "S3-CLONE" becomes "S3"; an ID without it is kept
            // whole.
            int index = id.lastIndexOf("-CLONE");
            if (index >= 0)
                id = id.substring(0, index);

            // Guards against counting a difference twice when both the spot and its clone fire
            // before their tap actions are disabled, or when a found spot, armed again by onStart,
            // is tapped again.
            if (!processedIds.contains(id))
            {
                processedIds.add(id);

                Runnable runnable = new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        ActionExecutor actionExecutor = new ActionExecutor(action);
                        // The listener is set before execute so the result comes back to
                        // onActionResult; the runnable runs later on _handler's thread.
                        actionExecutor.listener = LESpotDifferences.this;
                        actionExecutor.execute();
                    }
                };

                _handler.post(runnable);
            }
        }
    }

    @Override
    public final void onActionResult(AveGenAction action, List<Map<String, String>> actionAttributes)
    {
        if (action.getActionName().equals("notifySpotDifferences"))
        {
            foundCount += 1;
            showRemainingCount();

            // Equality, so the finished actions fire only on the find that brings foundCount to
            // differenceCount.
            if (foundCount == differenceCount)
            {
                performOnAveActions(description.getFinishedActions());
            }
        }
        else if (action.getActionName().equals("reset"))
        {
            // Reset actions run first. Then every spot and clone is given an empty FileSource,
            // which removes the markers that the tap lists showed.
            performOnAveActions(description.getResetActions());

            String ll1InstanceId = description.getID() + "-LAYOUT1";
            String ll2InstanceId = description.getID() + "-LAYOUT2";

            // One action object is reused for every spot and clone, changing only its content ID
            // between sends.
            AveActionSetImageFileSource setImage = new AveActionSetImageFileSource();
            setImage.setFileSource(new FileSource());

            // Iterates the map values rather than getItems, so spots under every key are cleared.
            for (List<HiddenThingSpot> list : description.getHiddenThings().values())
            {
                for (HiddenThingSpot spot : list)
                {
                    String cloneId = spot.getReference() + "-CLONE";

                    setImage.setContentId(spot.getReference());
                    performOnAveAction(setImage);

                    setImage.setContentId(cloneId);
                    performOnAveAction(setImage);
                }
            }

            // State is reset before armSpotTapActions so the re-armed spots count from zero with an empty
            // processedIds list.
            processedIds.clear();
            foundCount = 0;
            showRemainingCount();
            armSpotTapActions();
        }
    }
}
