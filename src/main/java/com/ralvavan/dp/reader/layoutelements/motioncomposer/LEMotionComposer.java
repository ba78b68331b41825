/*
 * Drives a web-view element from generic actions. Each action is posted to the UI handler, which
 * starts a MotionComposerTask. The task reports a list of motion-composer changes back through a
 * listener. Each change either runs a composition list from the description, runs its will-appear
 * actions, or evaluates the change's JavaScript in the web view. Actions that go back to the
 * description are posted to the handler again rather than run inside the listener.
 */
package com.ralvavan.dp.reader.layoutelements.motioncomposer;

import android.content.Context;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.ActionListener;
import com.ralvavan.dp.reader.layoutelements.webview.LEWebView;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.actions.motioncomposer.MCActionCall;
import com.ralvavan.dp.reader.model.actions.motioncomposer.MotionComposerAction;
import com.ralvavan.dp.reader.model.layoutelements.LEMotionComposerDescription;
import com.ralvavan.utils.ViewUtils;

import java.util.List;

/**
 * This class represents a motion composer based on a webview
 * 
 */
public class LEMotionComposer extends LEWebView {

	private boolean _initialized = false;

	public LEMotionComposer(Context context) {
		super(context);
	}

	@Override
	public final void executeGenericAction(final AveGenAction action) {

		// Creating and starting the task happens inside a posted runnable, not on the calling
		// thread.
		Runnable task = new Runnable() {

			@Override
			public final void run() {
				MotionComposerTask task = new MotionComposerTask(action);
				task.actionListener = new ActionListener<MotionComposerAction>() {
					@Override
					public final void onActionResult(AveGenAction action, List<MotionComposerAction> changeList) {
						// A null change list is ignored. Entries are otherwise handled in order,
						// with each one posting its own runnable.
						if (changeList != null) {
							for (final MotionComposerAction actionToExecute : changeList) {
								switch (actionToExecute.getTypeAction()) {
									// Type 0 is treated as a call, and the cast to MCActionCall
									// relies on that type code.
									case 0:
										final MCActionCall callAction = (MCActionCall) actionToExecute;

										Runnable runnableCall = new Runnable() {

											@Override
											public final void run() {
												// The list id is looked up against the description
												// when the runnable runs, not when the result
												// arrives. A null list runs nothing.
												List<AveActionDescription> actionsList = ((LEMotionComposerDescription) getLayoutElementDescription()).getCompositionList(callAction
                                                        .getListIdToExecute());

                                                if (actionsList != null) {
                                                    performOnAveActions(actionsList);
                                                }
											}
										};

										handler.post(runnableCall);
										break;
									// Type 1 runs the description's will-appear actions.
									case 1:
										Runnable runnableState = new Runnable() {

											@Override
											public final void run() {
												List<AveActionDescription> actionsList = ((LEMotionComposerDescription) getLayoutElementDescription()).getWillAppearActions();

                                                if (actionsList != null) {
                                                    performOnAveActions(actionsList);
                                                }
											}
										};

										handler.post(runnableState);
										break;
									default:
										// Any other type code evaluates the change's JavaScript
										// directly in the listener, without posting.
										ViewUtils.evaluateJavascript(webView, actionToExecute.getJSAction());
										break;
								}
							}
						}
					}

					// Generic actions passed to the listener itself are ignored.
					@Override
					public final void performGenAction(View ownerview, AveGenAction action) {
					}

				};
				task.execute();
			}
		};

		handler.post(task);
	}

	/**
	 * Treats every generic action as a motion-composer action.
	 */
	@Override
	public final void performGenAction(View ownerview, AveGenAction action) {
		executeGenericAction(action);
	}

}
