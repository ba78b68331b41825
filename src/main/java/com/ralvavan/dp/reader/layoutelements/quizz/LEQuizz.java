package com.ralvavan.dp.reader.layoutelements.quizz;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvavan.dp.reader.AppResources;
import com.ralvavan.dp.reader.layoutelements.ActionListener;
import com.ralvavan.dp.reader.layoutelements.GestureHandler;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEQuizzDescription;
import com.ralvavan.dp.reader.model.layoutelements.quizz.QuizzConnectionData;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.web.server.QuizzWebServerControllerListener;
import com.ralvavan.utils.web.server.WebServerControllerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Default class for Quizz application which will handle the behaviors like save, load, show, submit, check, resetSelection
 */
public class LEQuizz extends LayoutElement<LEQuizzDescription> implements ActionListener<Map<String, String>> {
	/**
	 * Padding used in display.
	 */
	protected int padding;

	/**
	 * List of QuestionResult objects, it will be used for correct and incorrect count.
	 */
	protected List<QuestionResult> _results;

	/**
	 * Object used as a server for the quizz.
	 */
	protected WebServerControllerListener _serverListener;

	/**
	 * List of Object representing answers to the quizz questions.
	 */
	protected List<Object> answers;

	/**
	 * Constructor of LEQuizz.
	 * 
	 * @param context
	 *            the context in which the LEQuizz will be used.
	 */
	public LEQuizz(Context context) {
		super(context);
		padding = Pixels.convertDipsToPixels(getContext(), 10);
		_results = new ArrayList<QuestionResult>();
		answers = new ArrayList<Object>();
	}

	@Override
	public void onLoad() {
		// With auto-save on, loading forwards a "load" action to every child element.
		if (_layoutElementDescription.isAutoSaved()) {
			AveGenAction loadAction = new AveGenAction("load");
			dispatchAction(loadAction);
		}
	}

	@Override
	public void onPreload() {
		// The description (with its reader settings) is set once the element is built.
		if (getLayoutElementDescription().getReaderSettings().getWebServerControllerListener() != null) {
			_serverListener = getLayoutElementDescription().getReaderSettings().getWebServerControllerListener();
		}
	}

	@Override
	public void onUnload() {
		// With auto-save on, unloading forwards a "save" action to every child element.
		if (_layoutElementDescription.isAutoSaved()) {
			AveGenAction saveAction = new AveGenAction("save");
			dispatchAction(saveAction);
		}
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public GestureHandler<?> getEventWellListener() {
		// No gesture handler, so LayoutElementPopup will not add an event well for a quizz.
		return null;
	}

	/**
	 * performing the Action for each element of the LEQuizz.
	 * 
	 * @param action
	 *            the Action used for the elements of the LEQuizz
	 */
	private void performForEachElement(AveGenAction action) {
		// Builds one copy of the action per child id, each targeted by content id, and runs them
		// as a single batch; an empty id list sends an empty batch.
		List<AveActionDescription> actionDescs = new ArrayList<AveActionDescription>();

		for (String id : getLayoutElementDescription().getLayoutElementIds()) {
			AveGenAction actionDest = new AveGenAction(action);

			actionDest.setContentId(id);
			actionDescs.add(actionDest);
		}
		performOnAveActions(actionDescs);
	}

	/**
	 * Dispatches the actions called through buttons
	 * <ul>
	 * <li>save</li>
	 * <li>show</li>
	 * <li>resetSelection</li>
	 * <li>load</li>
	 * </ul>
	 * 
	 * @param action
	 *            the action which will be used for the child elements of the LEQuizz
	 */
	private void dispatchAction(AveGenAction action) {
		// Only these four names are forwarded; any other action name is silently ignored.
		if (action.getActionName().equals("save")) {
			performForEachElement(action);
		} else if (action.getActionName().equals("show")) {
			performForEachElement(action);
		} else if (action.getActionName().equals("resetSelection")) {
			performForEachElement(action);
		} else if (action.getActionName().equals("load")) {
			performForEachElement(action);
		}
	}

	@Override
	public final void onActionResult(AveGenAction action, List<Map<String, String>> results) {
	}

	@Override
	public final void performGenAction(View v, AveGenAction action) {
		if (action.getActionName().equals("check")) {
			// Results are cleared before dispatching because the children report back through
			// setCheckResult during performForEachElement; the totals below rely on those calls
			// having finished by then.
			_results.clear();
			performForEachElement(action);

			int totalCorrect = 0;
			int totalAnswers = 0;
			for (QuestionResult currentResult : _results) {
				if (currentResult != null) {
					totalCorrect += currentResult.correctCount;
					totalAnswers += currentResult.totalCount;
				}
			}

			int incorrectAnswers = totalAnswers - totalCorrect;
			// Integer percentage, truncated; Math.max avoids dividing by zero when no answers were
			// reported. Example: 7 of 9 correct gives 77.
			int result = (int) (((float) totalCorrect / Math.max(totalAnswers, 1)) * 100.0f);

			final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// The first two lines have no bottom margin; the last line uses innerParams to add
			// one.
			params.setMargins(padding * 2, padding, padding * 2, 0);

			final LinearLayout.LayoutParams innerParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			innerParams.setMargins(padding * 2, padding, padding * 2, padding);

			PopupWindow popupWindow = new PopupWindow(getContext());

			popupWindow.setBackgroundDrawable(getResources().getDrawable(
					AppResources.Drawables.afdpreaderengine_popup_background));
			popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setOutsideTouchable(true);
			// The popup takes no focus, so a touch outside it still reaches the page beneath; it must be
			// touchable to be told of that touch (ACTION_OUTSIDE) and dismiss itself.
			popupWindow.setFocusable(false);
			popupWindow.setTouchable(true);

			LinearLayout ll = new LinearLayout(getContext());
			ll.setOrientation(LinearLayout.VERTICAL);

			TextView resultText = new TextView(getContext());
			resultText.setText(getResources().getString(
					AppResources.Strings.afdpreaderengine_lequizz_check_percentresult, result));
			resultText.setTextColor(Color.BLACK);

			TextView correctText = new TextView(getContext());
			correctText.setText(getResources().getString(
					AppResources.Strings.afdpreaderengine_lequizz_check_correctanswers, totalCorrect));
			correctText.setTextColor(Color.BLACK);

			TextView incorrectText = new TextView(getContext());
			incorrectText.setText(getResources().getString(
					AppResources.Strings.afdpreaderengine_lequizz_check_incorrectanswers, incorrectAnswers));
			incorrectText.setTextColor(Color.BLACK);
			ll.addView(resultText, params);
			ll.addView(correctText, params);
			ll.addView(incorrectText, innerParams);

			popupWindow.setContentView(ll);
			popupWindow.showAsDropDown(v);
		} else if (action.getActionName().equals("submit")) {
			// Children append their answers during the dispatch, and the collected list is then
			// sent.
			answers.clear();
			performForEachElement(action);
			sendResults(answers);
		} else {
			dispatchAction(action);
		}
	}

	/**
	 * Each element child of the LEQuizz will call this method, in order to notify the LEQuizz so that it can keep
	 * track of the QuestionResult objects.
	 * 
	 * @param totalCorrect
	 *            the number of good answers.
	 * @param totalAnswers
	 *            the total number of answers.
	 */
	public void setCheckResult(int totalCorrect, int totalAnswers) {
		QuestionResult result = new QuestionResult(totalCorrect, totalAnswers);
		// contains relies on QuestionResult equality, which is identity here, so every new result
		// is always added.
		if (!_results.contains(result)) {
			_results.add(result);
		}
	}

	/**
	 * Performs all the calls to the listener in order to send the results of a LEQuizz.
	 * <ul>
	 * <li>launch a quizz</li>
	 * <li>answer to each question</li>
	 * <li>fin du quizz</li>
	 * </ul>
	 * 
	 * @param answers
	 *            the list of object containing the answer of the user to the quizz questions
	 */
	private void sendResults(List<Object> answers) {
		// Sends one launched statement, one per answer, then one completed statement, only when
		// the listener is a quizz listener.
		if (_serverListener != null && _serverListener instanceof QuizzWebServerControllerListener) {

			// launch the quizz
			((QuizzWebServerControllerListener) _serverListener).onRequestReceived(buildStatement(Stage.launched, null));

			// answer to each question
			for (Object answer : answers) {
				((QuizzWebServerControllerListener) _serverListener).onRequestReceived(buildStatement(Stage.answered,
						answer));
			}

			// end of the quizz
			((QuizzWebServerControllerListener) _serverListener).onRequestReceived(buildStatement(Stage.completed,
					"boolean: sucess >= 0.5; Reponse= null; Score = average"));
		}
	}

	/**
	 * Class used for keeping results of the LEQuizz
	 */
	public final class QuestionResult {
		/**
		 * The number of correct answers.
		 */
		public int correctCount;

		/**
		 * The total number of answers.
		 */
		public int totalCount;

		/**
		 * Instance of QuestionResult
		 * 
		 * @param totalCorrect
		 *            the number of good answers.
		 * @param totalAnswers
		 *            the total number of answers.
		 */
		public QuestionResult(int totalCorrect, int totalAnswers) {
			this.correctCount = totalCorrect;
			this.totalCount = totalAnswers;
		}
	}

	/**
	 * Class used for the different stages of the Quizz.
	 * 
	 * @see {@link #STAGES}
	 */
	public static final class Stage {

		/**
		 * A quizz has just been launched.
		 */
		public static final int launched;

		/**
		 * A question has just been answered.
		 */
		public static final int answered;

		/**
		 * The quizz is terminated.
		 */
		public static final int completed;

		/**
		 * Enumeration of the created stages for the quizz.
		 */
		private static final int[] STAGES;

		static {
			// Stages are numbered 1, 2 and 3 in declaration order.
			int i = 1;
			launched = i++;
			answered = i++;
			completed = i++;

			STAGES = new int[] { launched, answered, completed };
		}

		/**
		 * Not meant to be instantiated.
		 */
		protected Stage() {
		}

	}

	/**
	 * Method used to build the map of parameters for the {@link WebServerControllerListener}.
	 * 
	 * @param stage
	 *            the stage to be used for the call.
	 * @param answer
	 *            the answer; the result entries are added when it is not null.
	 * 
	 * @return the map of parameters for the call to the {@link WebServerControllerListener} method.
	 */
	private Map buildStatement(int stage, Object answer) {
		// Any stage other than launched, including answered, is reported with the "completed"
		// verb.
		String activity = Stage.launched == stage ? "launched" : "completed";
		String verb = "http://adlnet.gov/expapi/verbs/" + activity;

		// Connection data is dereferenced without a check, so it must be set whenever a quizz
		// listener is configured.
		QuizzConnectionData connectionData = getLayoutElementDescription().getReaderSettings()
				.getQuizzConnectionData();

		Map datas = new HashMap();

		// Connection informations
		datas.put("EDUCATION_DATAMAP_ENDPOINT", connectionData.getEndPoint());
		datas.put("EDUCATION_DATAMAP_USERNAME", connectionData.getUserName());
		datas.put("EDUCATION_DATAMAP_PASSWORD", connectionData.getPassword());
		datas.put("EDUCATION_DATAMAP_ACCOUNT_HOMEPAGE", connectionData.getAccountHomePage());
		datas.put("EDUCATION_DATAMAP_ACCOUNT_NAME", connectionData.getAccountName());
		datas.put("EDUCATION_DATAMAP_ACTOR_NAME", connectionData.getActorName());// user name
		datas.put("EDUCATION_DATAMAP_ACTOR_MBOX", connectionData.getActorMail());// user mail

		datas.put("EDUCATION_DATAMAP_GROUPING_ID", "http://catalog.example/app/com.example.reader.hd");

		datas.put("EDUCATION_DATAMAP_OBJECT_ID", getLayoutElementDescription().getActivityId());
		datas.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_NAME", getLayoutElementDescription().getActivityName());
		datas.put("EDUCATION_DATAMAP_OBJECT_DEFINITION_DESCRIPTION", getLayoutElementDescription()
				.getActivityDescription());

		// verb
		datas.put("EDUCATION_DATAMAP_VERB_ID", verb);
		datas.put("EDUCATION_DATAMAP_VERB_DISPLAY", activity);

		// 3 result
		if (answer != null) {
			datas.put("EDUCATION_DATAMAP_RESULT_SUCESS", "boolean");
			datas.put("EDUCATION_DATAMAP_RESULT_REPONSE", "reponseA reponseB reponseC");
			datas.put("EDUCATION_DATAMAP_RESULT_SCORE", "float");

		}
		return datas;
	}

}
