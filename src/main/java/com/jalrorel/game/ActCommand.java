/*
 * Abstract base for commands raised through act(). createCommand maps an action id to a subclass
 * and stores the id and parameter table. executeCommand has the subclass flatten that table into a
 * string and passes id and string to native executeCommand. It then has the subclass turn the
 * integer result into a Java object.
 */
package com.jalrorel.game;

import android.util.Log;

import java.util.Hashtable;

abstract class ActCommand extends Command
{
	private int id;
	private Hashtable params;
	
	protected abstract String parseCommandParams(Hashtable params);
	protected abstract Object makeCommandResult(int nativeResult);
	
	/**
	 * An unknown id yields null, with nothing stored; act only passes ids 1 to 3, which all map to
	 * a subclass.
	 */
	public static ActCommand createCommand(int id, Hashtable params)
	{
		Log.v("HCGame", "createCommand 0");
		ActCommand cmd = null;
		switch (id)
		{
			case Application.ACT_DEMO_UNLOCK:
				cmd = new UnlockCommand();
				break;
				
			case Application.ACT_SHOW_PROGRESS_DIALOG:
				cmd = new ShowProgressDialogCommand();
				break;
				
			case Application.ACT_SHOW_MESSAGE_BOX:
				cmd = new ShowMessageBoxCommand();
				break;
				
			default:
				break;
		}
		
		Log.v("HCGame", "createCommand 1");
		if (cmd != null)
		{
			cmd.id = id;
			cmd.params = params;
		}
		
		Log.v("HCGame", "createCommand 2");
		return cmd;
	}
	
	protected Object executeCommand()
	{
		Log.v("HCGame", "executeCommand 0");
		// A null string is still passed to native code as the parameter; only the log line
		// substitutes an empty string.
		String sparams = parseCommandParams(params);
		Log.v("HCGame", "executeCommand id = " + id + " params = " + ((sparams != null) ? sparams : ""));
		Log.v("HCGame", "executeCommand 1");
		int ret = Application.executeCommand(id, sparams);
		Log.v("HCGame", "executeCommand 2");
		return makeCommandResult(ret);
	}
}
