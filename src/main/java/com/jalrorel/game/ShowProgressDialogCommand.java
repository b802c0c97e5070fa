/*
 * Progress-dialog action. It sends "title=...;text=...;", with missing values as empty strings. A
 * positive native result becomes a Runnable that queues closing that window; otherwise the result
 * is null.
 */
package com.jalrorel.game;

import java.util.Hashtable;

class ShowProgressDialogCommand extends ActCommand
{
	@Override
	protected String parseCommandParams(Hashtable params)
	{
		String title = (String)params.get("title");
		if (title == null)
			title = "";
		
		String text = (String)params.get("text");
		if (text == null)
			text = "";
		
		String ret = "title=" + title + ";";
		ret += "text=" + text + ";";
		
		return ret;
	}
	
	@Override
	protected Object makeCommandResult(int nativeResult)
	{
		Object result = null;
		if (nativeResult > 0)
		{
			result = new CloseWindowCallbackObject(Integer.toString(nativeResult));
		}
		
		return result;
	}
}
