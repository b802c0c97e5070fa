/*
 * Message-box action. It builds "title=...;text=...;buttons=a,b" for native code, with a missing
 * title or text sent as an empty string. When native code returns a positive window id, it
 * registers one callback per button so that a later dialog.result can run it.
 */
package com.jalrorel.game;

import java.util.Hashtable;

class ShowMessageBoxCommand extends ActCommand
{
	private Runnable[] buttonCallbacks;
	
	@Override
	protected String parseCommandParams(Hashtable params)
	{
		String title = (String)params.get("title");
		if (title == null)
			title = "";
		
		String text = (String)params.get("text");
		if (text == null)
			text = "";
		
		String[] buttons = (String[])params.get("buttons");
		
		this.buttonCallbacks = (Runnable[])params.get("button_callbacks");
		
		String ret = "title=" + title + ";";
		ret += "text=" + text + ";";
		ret += "buttons=";
		// The "buttons" entry must be present. For example {"OK","Cancel"} gives
		// "buttons=OK,Cancel".
		for (int i = 0; i < buttons.length; ++i)
		{
			ret += buttons[i];
			if (i < buttons.length - 1)
				ret += ",";
		}
		
		return ret;
	}
	
	@Override
	protected Object makeCommandResult(int nativeResult)
	{
		Object result = null;
		if (nativeResult > 0)
		{
			String windowId = Integer.toString(nativeResult);
			// Button ids are indexes as strings, so "0" runs the first callback. The returned
			// Runnable queues closing the window.
			for (int i = 0; i < buttonCallbacks.length; ++i)
			{
				Application.addButtonCallback(windowId, Integer.toString(i), buttonCallbacks[i]);
			}
			
			result = new CloseWindowCallbackObject(windowId);
		}
		
		return result;
	}
}
