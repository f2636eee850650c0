/*
 * Checks that the engine's requests for a call, an SMS, Street View, screen orientation and
 * vibration reach Android. Also checks TMC downloads: a completed one stores the file and reports
 * 1, while a missing file or a stop reports 0 and leaves no file.
 */
package com.pelnevan.M7;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Vibrator;
import android.telephony.SmsManager;

import com.pelnevan.M7.AD.Papago;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import stubs.StubServer;

public class ServicesTest extends AppTest {

	HttpServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void deviceServices() {
		Application app = start().getApplication();
		// Shows up as an ACTION_CALL intent to a tel: URI.
		PapagoJNI.MakeCall("0912345678");
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0912345678", call.getDataString());
		PapagoJNI.SendSMS("0912345678", "on my way");
		assertEquals("on my way", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		assertEquals("0912345678", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		// The engine passes longitude first, in millionths; the URI gets degrees, latitude first.
		PapagoJNI.OpenStreetView(121565000, 25033964);
		assertEquals("google.streetview:cbll=25.033964,121.565", shadowOf(app).getNextStartedActivity().getDataString());
		// Engine value 1 maps to portrait.
		PapagoJNI.SetScreenOrientation(1);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		PapagoJNI.SimulateButtonVibrate();
		assertArrayEquals(new long[] { 1, 1, 40, 41 }, shadowOf(app.getSystemService(Vibrator.class)).getPattern());
	}

	String serve() throws Exception {
		// The served files sit in their own subfolder of NAVI_FOLDER, apart from where downloads
		// land.
		File folder = new File(Papago.NAVI_FOLDER, "served");
		folder.mkdirs();
		Files.write(new File(folder, "tmc.dat").toPath(), new byte[] { 0, 1, 2, (byte) 255 });
		server = StubServer.start(0, folder.getPath());
		// The base URL, with the server's real port and a trailing slash.
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	@Test
	public void tmcFileIsStored() throws Exception {
		start();
		// TMC_SERVER is read when a download starts, so setting it after start is enough; because
		// it is static, the value carries over to later tests.
		Papago.TMC_SERVER = serve() + "tmc/";
		PapagoJNI.StartDownloadTMCFile(Papago.NAVI_FOLDER, "tmc.dat");
		// The download runs on its own thread, so the test polls the log.
		awaitEngine("cbDownloadTMCFileHandler 1");
		assertArrayEquals(new byte[] { 0, 1, 2, (byte) 255 }, Files.readAllBytes(new File(Papago.NAVI_FOLDER, "tmc.dat").toPath()));
	}

	@Test
	public void failedOrStoppedDownloadReportsZero() throws Exception {
		start();
		String base = serve();
		Papago.TMC_SERVER = base + "tmc/";
		PapagoJNI.StartDownloadTMCFile(Papago.NAVI_FOLDER, "none.dat");
		awaitEngine("cbDownloadTMCFileHandler 0");
		// The toast is posted to the UI thread, hence the wait.
		await(() -> "TMC download failed".equals(ShadowToast.getTextOfLatestToast()));

		// The camera stream never ends: a download of it runs until it is stopped.
		ShadowLog.clear();
		Papago.TMC_SERVER = base;
		File file = new File(Papago.NAVI_FOLDER, "cctv");
		PapagoJNI.StartDownloadTMCFile(Papago.NAVI_FOLDER, "cctv");
		// Waits for bytes to land, so the stop hits a download that is running.
		await(() -> file.length() > 0);
		PapagoJNI.StopDownloadTMCFile();
		awaitEngine("cbDownloadTMCFileHandler 0");
		// The partial file was deleted.
		assertFalse(file.exists());
	}
}
