/*
 * Command that passes a fixed id and string straight to native executeCommand. It yields Boolean
 * true for a positive result and null otherwise.
 */
package com.jalrorel.game;

public class SimpleNativeCommand extends Command
{
	private int id;
	private String params;
	
	public SimpleNativeCommand(int id, String params)
	{
		this.id = id;
		this.params = params;
	}
	
	@Override
	protected Object executeCommand()
	{
		int ret = Application.executeCommand(id, params);
		return (ret > 0) ? new Boolean(true) : null;
	}
}
