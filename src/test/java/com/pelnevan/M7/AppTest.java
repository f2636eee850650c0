/*
 * Base class for the activity tests. start creates the navigation folder and runs the activity up
 * to resumed. leave destroys it after each test, so onDestroy tears the engine down. The helpers
 * poll the main looper and read what was logged under the PapagoEngine tag.
 */
package com.pelnevan.M7;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelnevan.M7.AD.Papago;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the app's start, waiting, and what the engine stand-in has logged.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected ActivityController<Papago> controller;
	protected Papago activity;

	protected Papago start() {
		new File(Papago.NAVI_FOLDER).mkdirs();
		// setup runs create, start and resume.
		controller = Robolectric.buildActivity(Papago.class).setup();
		return activity = controller.get();
	}

	@After
	public void leave() {
		if (controller != null) {
			// Pause, stop and destroy run in the order a real activity goes through them.
			controller.pause().stop().destroy();
		}
	}

	// Runs the UI thread's due work until done holds.
	protected static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 1000 rounds of 10 ms, about ten seconds, before failing; idling the main looper
		// lets work posted from other threads through runOnUiThread run.
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue("timed out", i < 1000);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	protected static boolean engineGot(String call) {
		// Matches the whole message, so the call name and every argument must agree.
		return ShadowLog.getLogsForTag("PapagoEngine").stream().anyMatch(item -> item.msg.equals(call));
	}

	protected static void awaitEngine(String call) throws InterruptedException {
		await(() -> engineGot(call));
	}
}
