/*
 * Robolectric tests that start the Papago activity and check that the native engine is called on
 * init, touch, battery change, layout change and exit, and that it draws. They also check that a
 * failed init ends in a dialog whose OK finishes the activity. Frames are read from the bitmap
 * that ShadowScreen keeps for the map pane.
 */
package com.pelnevan.M7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.pelnevan.M7.AD.Papago;
import com.pelnevan.M7.AD.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import stubs.ShadowScreen;

public class StartTest extends AppTest {

	static final int GREY = Color.rgb(0x80, 0x80, 0x80);

	// Waits for two more frames, then gives the screen's pixel at x, y.
	static int frame(BitmapView view, int x, int y) throws InterruptedException {
		// Takes a snapshot of posted and waits until posted is two past it, e.g. from 5 to 7, so
		// that at least one frame is both begun and posted after this call.
		ShadowScreen screen = Shadow.extract(view);
		int posted = screen.posted;
		await(() -> screen.posted > posted + 1);
		return screen.screen.getPixel(x, y);
	}

	@Test
	public void startShowsTheEngineFrameAfterFrame() throws InterruptedException {
		BitmapView view = start().findViewById(R.id.papago_pane);
		assertTrue(engineGot("jniInit " + Papago.NAVI_FOLDER + " R51_09Q204_ -> 1"));
		assertEquals(GREY, frame(view, 0, 0));
		assertEquals(GREY, frame(view, 0, Papago.dsp.heightPixels - 1));
		assertEquals("1.0", PapagoJNI.AndroidAPKVersionString());
		assertEquals(Papago.NAVI_FOLDER, PapagoJNI.GetNAVIPath());
	}

	@Test
	public void failedInitShowsTheCodeAndOkEnds() {
		File folder = new File(Papago.NAVI_FOLDER);
		// The folder is moved to a fresh name beside it on each run, so init finds no folder
		// there.
		folder.renameTo(new File(folder.getParent(), "M7." + System.nanoTime()));
		controller = Robolectric.buildActivity(Papago.class).setup();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("The map engine failed to start (code 1)", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs whatever the click left on the main looper before finishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void touchBatteryLayoutAndExitReachTheEngine() throws InterruptedException {
		start().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 400, 0));
		// The leading 0 is the value of ACTION_DOWN, followed by the x and y given above.
		assertTrue(engineGot("setMouseMessage 0 10 400"));
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57));
		awaitEngine("updateBatteryStatus 57");
		controller.configurationChange(new Configuration());
		// The layout message reports the display size, e.g. a 480 by 800 display would give
		// jniUpdateLayout 480x800.
		assertTrue(engineGot("jniUpdateLayout " + Papago.dsp.widthPixels + "x" + Papago.dsp.heightPixels));
		// Runs the activity through pause, stop and destroy, the path that must end in jniExit.
		controller.pause().stop().destroy();
		controller = null;
		assertTrue(engineGot("jniExit"));
	}

	@Test
	public void mapDrawsAgainAfterTheSurfaceIsRecreated() throws InterruptedException {
		BitmapView view = start().findViewById(R.id.papago_pane);
		frame(view, 0, 0);
		ViewGroup parent = (ViewGroup) view.getParent();
		// Detaching and re-attaching makes ShadowScreen destroy the surface and then create it
		// again over a new blank, display-sized bitmap, so grey afterwards means the engine drew
		// onto the new surface.
		parent.removeView(view);
		parent.addView(view);
		assertEquals(GREY, frame(view, 0, 0));
	}
}
