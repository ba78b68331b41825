package com.ralvavan.dp.reader.layoutelements.hideandseek;

import android.content.Context;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.ActionExecutor;
import com.ralvavan.dp.reader.layoutelements.ActionListener;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionSetImageFileSource;
import com.ralvavan.dp.reader.model.actions.AveActionSetTapActions;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEHideAndSeekDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEWithHiddenThingsDescription;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Hide and Seek LayoutElement Impl<br/>
 * <br/>
 * The HaS references the Model (the thing which will receive the change image action), the spots (which are updated
 * with tap actions and an image), the Title (which is updated with the current item name), 
 * and the "progress", which is updated with "y / n" string. 
 *
 */
public class LEHideAndSeek extends LESubLayout implements ActionListener<Map<String,String>> {
	
	/**
	 * HideAndSeekDescription
	 */
	private LEHideAndSeekDescription description;
	/**
	 * Current selected item
	 */
	private LEWithHiddenThingsDescription.HiddenThingItem currentItem;
	/**
	 * Number of found objects
	 */
	private int foundCount;

	public LEHideAndSeek(Context context) {
		super(context);
	}

	@Override
	public void onPreload() {
		super.onPreload();
		
		description = (LEHideAndSeekDescription) this._layoutElementDescription;

	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		if(currentItem == null) {
			// Only the first start picks an item; onUnload clears currentItem so the next start
			// begins again. An empty item list throws here.
			currentItem = description.getItems().get(0);
			// reset must run before refreshProgress, which shows foundCount, and showCurrentItem uses the
			// item chosen here.
			reset();
			refreshProgress();
			showCurrentItem();
		}
	}	
	
	@Override
	public void onUnload() {
		super.onUnload();
		
		restartFromFirstItem();
		currentItem = null;
	}
	
	/**
	 * Refresh Progress <br/>
	 * Based on description hidden things subspots number and found count
	 */
	private void refreshProgress() {
		AveGenAction progress = new AveGenAction("setText");
		progress.setTypeId("setText");
		// Shows found over total spots of the current item, e.g. "2 / 5"; an item with no entry in
		// the hidden-things map throws.
		progress.setActionXml("<action typeId=\"setText\" name=\"setText\"><actionData text=\"" + foundCount + " / " + description.getHiddenThings().get(currentItem).size() + "\"/></action>");
		progress.setContentId(description.getSpotCountReference());
		
		performOnAveAction(progress);
	}

	/**
	 * Update title and model 
	 */
	private void showCurrentItem() {
		// Change the title
		AveGenAction title = new AveGenAction("setText");
		title.setTypeId("setText");
		title.setActionXml("<action typeId=\"setText\" name=\"setText\"><actionData text=\"" + currentItem.toString() + "\"/></action>");
		title.setContentId(description.getSpotTitleReference());
		
		performOnAveAction(title);
		
		// Change the model
		AveActionSetImageFileSource newImage = new AveActionSetImageFileSource();
		newImage.setFileSource(currentItem.getImage());
		newImage.setContentId(description.getModelReference());
		
		performOnAveAction(newImage);
	}
	
	/**
	 * Reset found count and set the tap actions of every hidden spot; only the spots of the current item get
	 * notifyHAS, their tap actions and the marker image
	 */
	private void reset() {
		foundCount = 0;
		
		Map<LEWithHiddenThingsDescription.HiddenThingItem, List<LEWithHiddenThingsDescription.HiddenThingSpot>> hidden = description.getHiddenThings();
		for(LEWithHiddenThingsDescription.HiddenThingItem item : description.getItems()) {
			// Spots of other items still get an empty tap action list, which disables taps left
			// from a previous item.
			boolean current = item.equals(currentItem);

			AveGenAction notify = new AveGenAction("notifyHAS");
			notify.setContentId(description.getID());
			notify.setActionXml("<action typeId=\"notifyHAS\" name=\"notifyHAS\"></action>");
			
			for(LEWithHiddenThingsDescription.HiddenThingSpot spot : hidden.get(item)) {
				AveActionSetImageFileSource markerImage = new AveActionSetImageFileSource();
				markerImage.setFileSource(description.getMarker());
				markerImage.setContentId(spot.getReference());

				List<AveActionDescription> actions = new ArrayList<AveActionDescription>();
				
				AveActionSetTapActions taps = new AveActionSetTapActions();
				// Each spot fires once, so a found spot cannot be counted twice.
				taps.setNumberOfExecutions(1);
				taps.setContentId(spot.getReference());
				taps.setTapActions(actions);

				if(current) {
					// If its the current model, add tap
					actions.add(notify);
					actions.addAll(spot.getTapActions());
					actions.addAll(currentItem.getTapActions());

					// The marker image is applied last, after the spot's tap actions.
					actions.add(markerImage);
				}

				performOnAveAction(taps);
			}	
		}
	}

	@Override
	public final void performGenAction(final View caller, final AveGenAction action) {
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				final ActionExecutor actionExecutor = new ActionExecutor(action);
				actionExecutor.listener = LEHideAndSeek.this;
				actionExecutor.execute();
			}
		};

		// Posted to the handler so results reach onActionResult on the handler's thread, where the
		// counters are changed.
		_handler.post(runnable);
	}	
	
	@Override
	public final void onActionResult(AveGenAction action, List<Map<String, String>> resultList) {
		if(action.getActionName().equals("notifyHAS")) {
			// Increase count
			foundCount++;
			// Reaching the spot count of the current item either moves to the next item or, after
			// the last one, runs the finished actions.
			if(foundCount == description.getHiddenThings().get(currentItem).size()) {
				// Current array of hiddenThings is complete
				int nextIndex = description.getItems().indexOf(currentItem) + 1;
				// After the last item currentItem and foundCount stay as they are, so further
				// notifyHAS results would go past the total.
				if(nextIndex >= description.getItems().size()) {
					// We finished all parts. Dispatch the finished actions
					performOnAveActions(description.getFinishedActions());
				} else {
					// Next Part
					currentItem = description.getItems().get(nextIndex);
					reset();
					refreshProgress();
					showCurrentItem();
				}
			} else {
				refreshProgress();
			}
		} else if(action.getActionName().equals("reset")) {
			// Reset
			performOnAveActions(description.getResetActions());
			
			// restartFromFirstItem also returns to the first item and resets the count before showCurrentItem and
			// refreshProgress show it.
			restartFromFirstItem();
			showCurrentItem();
			refreshProgress();
		}
	}

	/**
	 * Clear the image of every hidden spot and go back to the first item
	 */
	private void restartFromFirstItem() {
		AveActionSetImageFileSource clearImage = new AveActionSetImageFileSource();
		// One action object is reused and retargeted for each spot, so performOnAveAction must not
		// keep it.
		clearImage.setFileSource(new FileSource());
		
		for(List<LEWithHiddenThingsDescription.HiddenThingSpot> spots : description.getHiddenThings().values()) {
			for(LEWithHiddenThingsDescription.HiddenThingSpot spot : spots) {
				clearImage.setContentId(spot.getReference());
				performOnAveAction(clearImage);
			}
		}
		
		currentItem = description.getItems().get(0);
		reset();
	}
}
