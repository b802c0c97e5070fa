/*
 * Activity that bridges Java and native code through a shared command queue. act() builds a
 * command, queues it and blocks until a processCommands call executes it and notifies. Native code
 * reports dialog button presses through processCommandFromNative, which runs the callbacks stored
 * by addButtonCallback. At startup the activity decides demo mode from an asset and may load a
 * demo starter class from a packaged dex. It then waits for start() before telling native code
 * which mode to use.
 */
package com.jalrorel.game;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.ideaworks3d.marmalade.LoaderActivity;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

public class Application extends LoaderActivity {
	public static LoaderActivity m_Activity;
	
	/**
	 * Set once in onCreate by setIsDemo, then read by startDemo, launchGame and forDemo.
	 */
	private static boolean    build_is_demo;

	private static Class      demoClass;
	private static Object     inst;

	/**
	 * toStart is set by start() or the non-demo branch of startDemo and polled by launchGame;
	 * toFinish is set by stop() and cleared in onStart.
	 */
	private static volatile boolean toFinish = false;
	private static volatile boolean toStart = false;
	
	public native static void setDemo();
	public native static void setNotDemo();
	public native static void setFinish();

	public final static int ACT_DEMO_UNLOCK = 1;
	public final static int ACT_SHOW_PROGRESS_DIALOG = 2;
	public final static int ACT_SHOW_MESSAGE_BOX = 3;
	public final static int ACT_COMMANDS_COUNT = 4;
	
	public final static int CLOSE_WND_COMMAND = 4096;
	
	public native static int executeCommand(int id, String params);
	
	/**
	 * Only "dialog.result" is handled; any other id returns false. For example "id=7,buttonId=1"
	 * runs the callback registered for button 1 of window 7, then drops every callback for window
	 * 7.
	 */
	public static boolean processCommandFromNative(String id, String params)
	{
		Log.v("HCGame", "processCommandFromNative commandId=" + id + " commandParams=" + params);
		Hashtable par = parseParams(params);
		boolean processed = false;
		if (id.equals("dialog.result"))
		{
			String windowId = (String)par.get("id");
			String buttonId = (String)par.get("buttonId");
			Hashtable buttons = (Hashtable)dialogCallbacks.get(windowId);
			Runnable b = (Runnable)buttons.get(buttonId);
			Log.v("HCGame", "processCommandFromNative 1");
			b.run();
			Log.v("HCGame", "processCommandFromNative 2");
			dialogCallbacks.remove(windowId);
			Log.v("HCGame", "processCommandFromNative 3");
			processed = true;
		}
		
		return processed;
	}

	/**
	 * Maps window id to a table of button id to Runnable; created on the first registration.
	 */
	private static Hashtable dialogCallbacks;
	public static void addButtonCallback(String windowId, String buttonId, Runnable buttonDo)
	{
		if (dialogCallbacks == null)
			dialogCallbacks = new Hashtable();
		
		Hashtable buttons = (Hashtable)dialogCallbacks.get(windowId);
		if (buttons == null)
		{
			buttons = new Hashtable();
			dialogCallbacks.put(windowId, buttons);
		}
		
		// Registering the same window and button again replaces the earlier callback.
		buttons.put(buttonId, buttonDo);
	}
	
	/**
	 * Shared queue filled by addCommand; each command removes itself once executed.
	 */
	private static List<Command> commands;
	
	static public void processCommands()
	{
		if (commands == null)
			return;
		
		synchronized (commands)
		{
			// iterate over a copy, since each executed command removes itself from the list
			ListIterator iter = new Vector<Command>(commands).listIterator();
			while (iter.hasNext())
			{
				Command cmd = (Command)iter.next();
				// Holding the command's monitor while executing and notifying wakes the thread
				// waiting on the same object in act.
				synchronized (cmd)
				{
					cmd.execute();
					cmd.notifyAll();
				}
			}
		}
	}
	
	public static void addCommand(Command cmd) {
		if (commands == null)
			commands = new Vector<Command>();

		synchronized (commands)
		{
			commands.add(cmd);
		}
	}
	
	public static void removeCommand(Command cmd)
	{
		// Reached from Command.execute, which only runs for commands already queued, so the list
		// exists by then.
		synchronized (commands)
		{
			commands.remove(cmd);
		}
	}
	
	private static Object mutexObject = new Object();
	
	/**
	 * mutexObject serialises act calls, so only one caller waits at a time. Taking the command's
	 * lock before queuing it means the notify cannot fire before wait starts.
	 */
	public Object act(int id, Hashtable params) {
		synchronized (mutexObject)
		{
			Log.v("HCGame", "act 0");
			Object retValue = null;
			// Covers ids 1, 2 and 3; any other id returns null without queuing.
			if (id >= ACT_DEMO_UNLOCK && id < ACT_COMMANDS_COUNT)
			{
				Log.v("HCGame", "act 1");
				Command c = ActCommand.createCommand(id, params);
				synchronized (c)
				{
					addCommand(c);
					while (!c.isExecuted())
					{
						try
						{
							c.wait();
						} catch (InterruptedException e) {}
					}
				}
				Log.v("HCGame", "act 2");
				retValue = c.getRetValue();
			}

			return retValue;
		}
	}

	public void onCreate(Bundle icicle) {
		Log.e("HCGame", "START APP!!!!!!!!!!!!!!");
		super.onCreate(icicle);
		m_Activity = this;
		setIsDemo();
	}

	@Override protected void onPause()
	{

		super.onPause();		
	}

	@Override protected void onResume()
	{
		super.onResume();
		// Once the demo starter is loaded, it is told about the resume through equals.
		if(inst == null)
		{
			Log.v("RoR.onResume", "\tDEMO!!!\t\tinst==null");
		}
		else inst.equals("onResume");
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public void start()
	{
		toStart = true;
	}

	public void stop()
	{
		toFinish = true;
		// Native code is told to finish only while toFinish is true, which onStart resets.
		finishDemo();
	}
	
	public void finishDemo() {
		if (toFinish) {
			setFinish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		toFinish = false;

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Polls every 200 ms until toStart is set, then reports the demo flag to native code.
	 */
	private static void launchGame()
	{
		while (!toStart)
		{
			try
			{
				Thread.sleep(200);
			} catch (InterruptedException e) {}
			
		}
		if (build_is_demo)
			setDemo();
		else
			setNotDemo();
	}

	/**
	 * Messages reach the demo instance through equals; "is_demo" additionally switches native code
	 * to non-demo mode unless a SecurityException is thrown.
	 */
	public static void forDemo(String demoOnly)
	{
		if (build_is_demo)
		{
			if (demoOnly.equals("is_demo"))
				try
				{
					inst.equals(demoOnly);
					setNotDemo();
				}
				catch (SecurityException e)
				{}
			else
				try
				{
					inst.equals(demoOnly);
				}
				catch (Exception e)
				{}
		}
	}
	
	public static void startDemo()
	{
		Log.v("startDemo()", "\tDEMO!!!\t\t\tstartDemo Beg");
		if (build_is_demo)
		{
			try
			{
				// The dex is copied out of the assets only once; later launches reuse the file in
				// the private directory.
				File pubAppPath = m_Activity.getDir("demo_files", 0);
				File d = new File(pubAppPath, "RorDemo.apk");
				if(!d.exists())
				{
					AssetManager a = m_Activity.getAssets(); 
					InputStream is = a.open("dapk"); // dexed apk
					byte[] b = new byte[4096];
					FileOutputStream f = new FileOutputStream(d);
					while(true) {
						int r = is.read(b);
						if(r <= 0) break;
						f.write(b, 0, r);
					}
					is.close();
					f.flush();
					f.close();
					f.flush();
				}
				demoClass = new DexClassLoader(d.getAbsolutePath(), pubAppPath.getAbsolutePath(), null,m_Activity.getClass().getClassLoader()).loadClass("com.jalrorel.demo.AndroidDemoStarter");
				inst = demoClass.newInstance();
				// the demo starter receives its messages through equals()
				inst.equals(m_Activity);
			}
			catch (Exception e)
			{
				Log.v("startDemo()", "\tDEMO!!!\t\t\tcatch");
				e.printStackTrace();
				// Any failure while loading the demo ends the process.
				System.exit(1);
			}
			launchGame();
		}
		else
		{
			toStart = true;
			launchGame();
		}

		Log.v("startDemo()", "\tDEMO!!!\t\t\tstartDemo End");
	}

	/**
	 * The flag is true only when the asset "noflip.png" opens; a missing asset throws and leaves
	 * it false.
	 */
	public static void setIsDemo() {
		try {
			AssetManager a = m_Activity.getAssets(); 
			InputStream is = a.open("noflip.png");
			build_is_demo = ((is != null) ? true : false);
			is.close();
		}
		catch(Exception e) {
			build_is_demo = false;
		}
		
		Log.v("setIsDemo()", "\tDEMO!!!\t\t\t" + ((build_is_demo) ? "build_is_demo=true" : "build_is_demo=false"));
	}
	
	/**
	 * Splits on commas, then on "=", trimming spaces. For example "id=5, buttonId=0" gives {id:
	 * "5", buttonId: "0"}. An entry without "=" throws ArrayIndexOutOfBoundsException.
	 */
	public static Hashtable parseParams(String params)
	{
		Hashtable ret = new Hashtable();
		for (String s : params.split("\\s*,\\s*"))
		{
			String[] keyValue = s.split("\\s*=\\s*");
			ret.put(keyValue[0], keyValue[1]);
		}

		return ret;
	}
}
