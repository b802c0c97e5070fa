/*
 * Base for queued work. execute stores the subclass result, marks the command done and removes it
 * from Application's queue. act waits on isExecuted and then reads getRetValue.
 */
package com.jalrorel.game;

import android.util.Log;

public abstract class Command
{
	private boolean executed;
	private Object retValue;
	protected abstract Object executeCommand();
	
	public Command()
	{
		executed = false;
	}
	
	public Object getRetValue()
	{
		Object ret = null;
		if (retValue != null)
		{
			synchronized (retValue)
			{
				ret = retValue;
			}
		}
		
		return ret;
	}
	
	public boolean isExecuted()
	{
		return executed;
	}
	
	public void execute()
	{
		Log.v("HCGame", "Command.execute 0");
		retValue = executeCommand();
		// executed is set after retValue, so a waiter that sees it true finds the result already
		// stored.
		executed = true;
		Log.v("HCGame", "Command.execute 1");
		Application.removeCommand(this);
		Log.v("HCGame", "Command.execute 2");
	}
}
