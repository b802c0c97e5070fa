package com.jalrorel.game;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the game's native library (Marmalade C++ code, not in this project): a Robolectric
 * shadow that answers the native methods of Application from its own state.
 */
@Implements(Application.class)
public class ShadowApplication extends ShadowActivity
{
	/** null until the game is told, then TRUE for a demo, FALSE for the full game */
	public static Boolean demo;
	public static boolean finished;
	/** open windows by number, each with the parameter string it was opened with */
	public static final Map<Integer, String> windows = new TreeMap<Integer, String>();
	private static int lastWindow;

	@Implementation
	protected static synchronized void setDemo()
	{
		Log.v("native", "setDemo()");
		demo = true;
	}

	@Implementation
	protected static synchronized void setNotDemo()
	{
		Log.v("native", "setNotDemo()");
		demo = false;
	}

	@Implementation
	protected static synchronized void setFinish()
	{
		Log.v("native", "setFinish()");
		finished = true;
	}

	@Implementation
	protected static synchronized int executeCommand(int id, String params)
	{
		Log.v("native", "executeCommand(" + id + ", " + params + ")");
		switch (id)
		{
			case Application.ACT_DEMO_UNLOCK:
				if (!Boolean.TRUE.equals(demo))
					return 0;
				demo = false;
				return 1;

			case Application.ACT_SHOW_PROGRESS_DIALOG:
			case Application.ACT_SHOW_MESSAGE_BOX:
				windows.put(++lastWindow, params);
				return lastWindow;

			case Application.CLOSE_WND_COMMAND:
				return (windows.remove(Integer.valueOf(params)) != null) ? 1 : 0;

			default:
				return 0;
		}
	}

	@Resetter
	public static synchronized void reset()
	{
		demo = null;
		finished = false;
		windows.clear();
		lastWindow = 0;
	}
}
