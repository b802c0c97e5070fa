/*
 * Unlock action. It sends no parameter string and reports Boolean true when the native result is
 * positive, else null.
 */
package com.jalrorel.game;

import java.util.Hashtable;

class UnlockCommand extends ActCommand
{
	@Override
	protected String parseCommandParams(Hashtable params)
	{
		return null;
	}
	
	@Override
	protected Object makeCommandResult(int nativeResult)
	{
		return (nativeResult > 0) ? new Boolean(true) : null;
	}
	
}
