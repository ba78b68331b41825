package com.ralvavan.dp.reader.model.actions.motioncomposer;

import com.ralvavan.dp.reader.model.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One change a motion composer asks for: type 0 runs a composition list (see MCActionCall), type
 * 1 runs the will-appear actions, any other type sends its JavaScript to the web view.
 */
public class MotionComposerAction
{
	public static final int	TYPE_CALL			= 0;
	public static final int	TYPE_WILL_APPEAR	= 1;
	public static final int	TYPE_JAVASCRIPT		= 2;

	/**
	 * A new action, and any map without a typeAction key, is taken as JavaScript.
	 */
	private int				_typeAction			= TYPE_JAVASCRIPT;
	private String			_jsAction;

	public int getTypeAction()
	{
		return _typeAction;
	}

	public void setTypeAction(int typeAction)
	{
		_typeAction = typeAction;
	}

	public String getJSAction()
	{
		return _jsAction;
	}

	public void setJSAction(String jsAction)
	{
		_jsAction = jsAction;
	}

	/**
	 * Builds the changes from the actionData attributes of a generic action, one a map:
	 * typeAction (0, 1 or 2, default 2), listIdToExecute for a call, jsAction for JavaScript.
	 */
	public static List<MotionComposerAction> fromParams(List<Map<String, String>> params)
	{
		List<MotionComposerAction> actions = new ArrayList<MotionComposerAction>();
		// A null list gives an empty list, never null.
		if (params == null)
		{
			return actions;
		}
		// One action per map, in the same order as the maps.
		for (Map<String, String> param : params)
		{
			// A present typeAction is parsed by Constants.parseInt; an absent one means
			// JavaScript.
			int type = param.get("typeAction") != null ? Constants.parseInt(param.get("typeAction")) : TYPE_JAVASCRIPT;
			MotionComposerAction action;
			if (type == TYPE_CALL)
			{
				MCActionCall call = new MCActionCall();
				// A call keeps only listIdToExecute; any jsAction in the map is dropped.
				call.setListIdToExecute(param.get("listIdToExecute"));
				action = call;
			}
			else
			{
				action = new MotionComposerAction();
				// Every other type, unknown ones included, keeps its number and its jsAction.
				action.setTypeAction(type);
				action.setJSAction(param.get("jsAction"));
			}
			actions.add(action);
		}
		return actions;
	}
}
