package com.jalrorel.demo;

import com.jalrorel.game.Application;

import java.util.List;
import java.util.Vector;

/**
 * Stand-in for the demo starter, the trial wrapper that a demo build carries in its "dapk" asset
 * (outside code, not in this project). It keeps every message it gets, starts the game as a
 * demo when handed the activity, and refuses to leave the demo: it never unlocks.
 */
public class AndroidDemoStarter
{
	public static final List<Object> messages = new Vector<Object>();

	@Override
	public boolean equals(Object message)
	{
		messages.add(message);
		if (message instanceof Application)
			((Application)message).start();
		if ("is_demo".equals(message))
			throw new SecurityException("the trial is in force");
		return false;
	}
}
