/*
 * Runnable that, when run, queues a native close-window command carrying its stored window id. The
 * command executes on the next processCommands pass.
 */
package com.jalrorel.game;

class CloseWindowCallbackObject implements Runnable
{
	private String windowId;
	
	public CloseWindowCallbackObject(String windowId)
	{
		this.windowId = windowId;
	}
	
	public void run()
	{
		Application.addCommand(new SimpleNativeCommand(Application.CLOSE_WND_COMMAND, windowId));
	}
}
