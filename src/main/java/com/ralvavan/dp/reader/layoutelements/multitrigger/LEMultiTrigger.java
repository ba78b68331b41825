/*
 * Drives a transparent, invisible element that holds a set of boolean triggers in its description.
 * A "changeTriggerValue" action is posted to the handler and run through an ActionExecutor, which
 * reports maps of string fields back to onActionResult. Each map sets all triggers, one trigger by
 * index, or one trigger by name. Whenever the description reports that a change should fire, the
 * description's triggered actions run. Trigger values can be saved and restored under a
 * per-element key, or reset on restore when the element is not persistent.
 */
package com.ralvavan.dp.reader.layoutelements.multitrigger;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.ActionExecutor;
import com.ralvavan.dp.reader.layoutelements.ActionListener;
import com.ralvavan.dp.reader.layoutelements.GestureHandler;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementValues;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEMultiTriggerDescription;

import java.util.List;
import java.util.Map;

public class LEMultiTrigger extends LayoutElement<LEMultiTriggerDescription> implements ActionListener<Map<String, String>> {

	public LEMultiTrigger(Context context) {
		super(context);
	}

	/**
	 * Has no visible content, so it is marked loaded as soon as it is preloaded.
	 */
	@Override
	public void onPreload() {
		setBackgroundColor(Color.TRANSPARENT);
		setLoadContentState(Status.LoadState.Loaded);
	}

	@Override
	public void onLoad() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onUnload() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public GestureHandler<?> getEventWellListener() {
		return null;
	}

	/**
	 * Actions with any other name are ignored. The executor calls back onActionResult on this
	 * element.
	 */
	@Override
	public final void performGenAction(View ownerview, final AveGenAction action) {
		if (action.getActionName().equals("changeTriggerValue")) {

			Runnable task = new Runnable() {

				@Override
				public final void run() {
					ActionExecutor triggerTask = new ActionExecutor(action);
					triggerTask.listener = LEMultiTrigger.this;
					triggerTask.execute();
				}
			};

			_handler.post(task);
		}
	}

	/**
	 * The loop needs a non-null list. Each map is handled on its own, so two maps whose setters
	 * both return true run the triggered actions twice.
	 */
	@Override
	public final void onActionResult(AveGenAction action, List<Map<String, String>> changeList) {
		for (Map<String, String> trigger : changeList) {

			LEMultiTriggerDescription leMultiTriggerDescription = getLayoutElementDescription();

			boolean performAction = false;

			// A missing or unrecognised typeId leaves performAction false, and that map changes
			// nothing.
			String identifyMode = trigger.get("typeId");

			if (identifyMode != null) {
                if (identifyMode.equals("local.identifyTriggerAll")) {
                    // All triggers will be set at the value below
                    boolean newValue = Constants.parseBoolean(trigger.get("value"));
                    performAction = leMultiTriggerDescription.setTriggersValue(newValue);
                }
                else if (identifyMode.equals("local.identifyTriggerWithIndex")) {
                    // Trigger at the index will be set at the value below
                    int index = Constants.parseInt(trigger.get("index"));
                    boolean newValue = Constants.parseBoolean(trigger.get("value"));

                    performAction = leMultiTriggerDescription.setTriggerValue(index, newValue);
                }
                else if (identifyMode.equals("local.identifyTriggerWithName")) {
                    // Trigger with the name will be set at the value below
                    String name = trigger.get("name");
                    boolean newValue = Constants.parseBoolean(trigger.get("value"));

                    performAction = leMultiTriggerDescription.setTriggerValue(name, newValue);
                }
			}
			
			// Fires only when the description's setter reported true for this map.
			if (performAction) {
				performOnAveActions(leMultiTriggerDescription.getTriggeredAction());
			}
		}
	}

	@Override
	protected void onRestoreLEState() {
		super.onRestoreLEState();

		// Non-persistent triggers are reset through initTriggers on every restore.
		if (!_layoutElementDescription.isPersistent()) {
			_layoutElementDescription.initTriggers();
		}
		else {
            getContext();
            // Uses the same element ID and "triggers_value" key that onSaveLEState writes. The
            // default is passed to the store for when nothing has been saved.
            String persistanceValues =  LayoutElementValues.getInstance().getLayoutElementValue(_layoutElementDescription.getID(), "triggers_value", "");
			_layoutElementDescription.initTriggersFromPersistance(persistanceValues);
		}
	}

	@Override
	protected boolean onSaveLEState() {
		// Only persistent elements are written. The store is updated before the base save runs,
		// and the base save's result is returned.
		if (_layoutElementDescription.isPersistent()) {
            getContext();
            LayoutElementValues.getInstance().setLayoutElementValue(_layoutElementDescription.getID(), "triggers_value", _layoutElementDescription.getTriggersDataForPersistance());
		}
		return super.onSaveLEState();
	}

}
