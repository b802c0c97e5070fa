/*
 * Robolectric tests that drive the Application activity and check what it reports through the
 * static state that ShadowApplication and AndroidDemoStarter record. launch() gives a full-build
 * activity, and buildDemo() gives one whose assets mark a demo build. startOnNativeThread() and
 * act() play the native side, from another thread, so that calls waiting on the frame loop can
 * finish. All of that state is static, so each test starts from resetNativeSide().
 */
package com.jalrorel.game;

import static org.junit.Assert.*;

import com.jalrorel.demo.AndroidDemoStarter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest
{
	/** Robolectric runs the @Resetter only of shadows that a ShadowProvider lists */
	@Before
	public void resetNativeSide()
	{
		// ShadowApplication keeps the demo flag, the finish flag, the windows and the window
		// counter in static fields, so without this one test's state would leak into the next. It
		// also restarts window numbering at 1, which the "{1=...}" string checks rely on.
		ShadowApplication.reset();
	}

	private static Application launch()
	{
		// setup() takes the activity through create, start and resume, and no demo assets are
		// added, so this is a full build.
		return Robolectric.buildActivity(Application.class).setup().get();
	}

	/** An activity whose assets hold a demo build's "noflip.png" and "dapk" */
	private static ActivityController<Application> buildDemo() throws Exception
	{
		// Each entry's content is its own name, so a copied "dapk" later reads back as the four
		// bytes "dapk".
		File zip = File.createTempFile("demo", ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
		{
			for (String name : new String[] {"noflip.png", "dapk"})
			{
				out.putNextEntry(new ZipEntry("assets/" + name));
				out.write(name.getBytes());
			}
		}
		ActivityController<Application> controller = Robolectric.buildActivity(Application.class);
		// The asset path is added before setup(), so the assets are already there when the life
		// cycle runs; the caller calls setup() itself.
		controller.get().getAssets().addAssetPath(zip.getPath());
		return controller;
	}

	/** The native side's first call, on a thread of its own */
	private static void startOnNativeThread() throws InterruptedException
	{
		// The 10 second join followed by the isAlive check makes a hang fail the test instead of
		// blocking the run.
		Thread nativeSide = new Thread(Application::startDemo);
		nativeSide.start();
		nativeSide.join(10000);
		assertFalse(nativeSide.isAlive());
	}

	/** act() while another thread plays the native side's frame loop */
	private static Object act(Application activity, int id, Hashtable params) throws InterruptedException
	{
		AtomicBoolean done = new AtomicBoolean();
		// Calls processCommands about once a millisecond (1,000,000 ns) while act() runs; the
		// finally block stops the loop and joins it, so no frame thread outlives the test.
		Thread frames = new Thread(() -> {
			while (!done.get())
			{
				Application.processCommands();
				LockSupport.parkNanos(1000000);
			}
		});
		frames.start();
		try
		{
			return activity.act(id, params);
		}
		finally
		{
			done.set(true);
			frames.join();
		}
	}

	@Test
	public void launchRecordsActivityAndRunsLifeCycle()
	{
		ActivityController<Application> controller = Robolectric.buildActivity(Application.class).setup();
		assertSame(controller.get(), Application.m_Activity);
		controller.pause().stop().destroy();
		assertTrue(controller.get().isDestroyed());
	}

	@Test
	public void startTellsNativeSideFullBuild() throws Exception
	{
		launch();
		startOnNativeThread();
		// With no demo assets, startDemo is expected to report setNotDemo, which turns demo from
		// null into FALSE.
		assertEquals(Boolean.FALSE, ShadowApplication.demo);
	}

	@Test
	public void unlockSucceedsOnlyInDemoMode() throws Exception
	{
		Application activity = launch();
		// This puts the shadow into demo mode directly. The first unlock gets 1 from
		// executeCommand and clears demo, giving TRUE. The second gets 0, which must come back as
		// null.
		Application.setDemo();
		assertEquals(Boolean.TRUE, act(activity, Application.ACT_DEMO_UNLOCK, null));
		assertEquals(Boolean.FALSE, ShadowApplication.demo);
		assertNull(act(activity, Application.ACT_DEMO_UNLOCK, null));
	}

	@Test
	public void progressDialogOpensWindowThatCloserCloses() throws Exception
	{
		Hashtable params = new Hashtable();
		params.put("title", "Saving");
		params.put("text", "Wait");
		Runnable closer = (Runnable)act(launch(), Application.ACT_SHOW_PROGRESS_DIALOG, params);
		// The window counter reset makes this the first window; its parameter string is
		// "title=Saving;text=Wait;".
		assertEquals("{1=title=Saving;text=Wait;}", ShadowApplication.windows.toString());
		closer.run();
		// The closer is only expected to take effect after one more frame; processCommands
		// delivers it, and the window is removed.
		Application.processCommands();
		assertTrue(ShadowApplication.windows.isEmpty());
	}

	@Test
	public void messageBoxRunsPressedButtonOnce() throws Exception
	{
		int[] pressed = new int[2];
		Hashtable params = new Hashtable();
		params.put("text", "Quit?");
		params.put("buttons", new String[] {"Yes", "No"});
		params.put("button_callbacks", new Runnable[] {() -> pressed[0]++, () -> pressed[1]++});
		assertNotNull(act(launch(), Application.ACT_SHOW_MESSAGE_BOX, params));
		// With no title given, the string shows "title=;". The buttons are joined by commas with
		// no trailing semicolon.
		assertEquals("{1=title=;text=Quit?;buttons=Yes,No}", ShadowApplication.windows.toString());
		// buttonId=1 picks the second callback, so pressed goes from {0,0} to {0,1}.
		assertTrue(Application.processCommandFromNative("dialog.result", "id=1, buttonId=1"));
		assertArrayEquals(new int[] {0, 1}, pressed);
		// the window's callbacks are dropped: none is registered for a second result
		assertThrows(NullPointerException.class, () -> Application.processCommandFromNative("dialog.result", "id=1, buttonId=1"));
		assertArrayEquals(new int[] {0, 1}, pressed);
	}

	@Test
	public void idsOutsideTheCommandsAreNotTaken()
	{
		Application activity = launch();
		// Id 0 and ACT_COMMANDS_COUNT lie just outside the valid ids, and "dialog.closed" for a
		// window that was never opened returns false.
		assertNull(activity.act(0, new Hashtable()));
		assertNull(activity.act(Application.ACT_COMMANDS_COUNT, new Hashtable()));
		assertFalse(Application.processCommandFromNative("dialog.closed", "id=1"));
	}

	@Test
	public void stopFinishesUntilOnStart()
	{
		launch().stop();
		assertTrue(ShadowApplication.finished);
		ShadowApplication.reset();
		// After the reset, a fresh launch has passed through onStart, so finishDemo must not call
		// setFinish again.
		launch().finishDemo();
		assertFalse(ShadowApplication.finished);
	}

	@Test
	public void demoBuildStartsThroughStarterAndCopiesOnce() throws Exception
	{
		ActivityController<Application> controller = buildDemo().setup();
		Application activity = controller.get();
		// Cleared after setup, so the list holds only what the start and the later resume send.
		AndroidDemoStarter.messages.clear();
		startOnNativeThread();
		File apk = new File(activity.getDir("demo_files", 0), "RorDemo.apk");
		assertEquals("dapk", new String(Files.readAllBytes(apk.toPath())));
		assertEquals(Boolean.TRUE, ShadowApplication.demo);
		controller.pause().resume();
		// The start hands the starter the activity, and the resume after pause hands it
		// "onResume", in that order.
		assertEquals(Arrays.asList(activity, "onResume"), AndroidDemoStarter.messages);
		Files.write(apk.toPath(), "kept".getBytes());
		// The file now holds "kept", and a second start must leave an existing copy alone instead
		// of copying "dapk" again.
		startOnNativeThread();
		assertEquals("kept", new String(Files.readAllBytes(apk.toPath())));
	}

	@Test
	public void demoMessagesReachStarterWithoutUnlocking() throws Exception
	{
		buildDemo().setup();
		startOnNativeThread();
		AndroidDemoStarter.messages.clear();
		// The starter throws on "is_demo", so this line also checks that forDemo does not let that
		// exception escape, and that demo stays TRUE.
		Application.forDemo("is_demo");
		Application.forDemo("level=2");
		assertEquals(Arrays.asList("is_demo", "level=2"), AndroidDemoStarter.messages);
		assertEquals(Boolean.TRUE, ShadowApplication.demo);
	}

	@Test
	public void fullBuildIgnoresDemoMessages() throws Exception
	{
		launch();
		AndroidDemoStarter.messages.clear();
		// Without demo assets nothing reaches the starter, and demo stays null because startDemo
		// never ran.
		Application.forDemo("is_demo");
		assertTrue(AndroidDemoStarter.messages.isEmpty());
		assertNull(ShadowApplication.demo);
	}
}
