/*
 * Checks the camera stream that BitmapView draws from a local HTTP server. Frames appear scaled
 * into the box set by position and size, and they change over time. Mode 0 keeps one still frame,
 * and closing removes it until OpenCurrentCCTV reopens it.
 */
package com.pelnevan.M7;

import static com.pelnevan.M7.StartTest.GREY;
import static com.pelnevan.M7.StartTest.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.pelnevan.M7.AD.Papago;
import com.pelnevan.M7.AD.R;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

import stubs.StubServer;

public class CctvTest extends AppTest {

	HttpServer server;

	@After
	public void stopServer() {
		// Every test here starts a server, so there is always one to stop.
		server.stop(0);
	}

	String stream() throws Exception {
		// Asked for port 0; the port actually used is read back from the server's address.
		server = StubServer.start(0, Papago.NAVI_FOLDER);
		return "http://localhost:" + server.getAddress().getPort() + "/cctv";
	}

	@Test
	public void streamShowsScaledInItsBoxAndChanges() throws Exception {
		BitmapView view = start().findViewById(R.id.papago_pane);
		// The box spans x 20 to 148 and y 100 to 196, so 140,190 lies inside it, while 10,150,
		// 150,150 and 100,200 lie just outside.
		PapagoJNI.SetCCTVPos(20, 100);
		PapagoJNI.SetCCTVScreen(128, 96);
		assertTrue(PapagoJNI.OpenCCTV(stream()));
		Set<Integer> colours = new HashSet<Integer>();
		for (int i = 0; i < 10; i++) {
			colours.add(frame(view, 140, 190));
		}
		assertFalse(colours.contains(GREY));
		// More than two colours across ten samples shows that the frames change.
		assertTrue(colours.size() > 2);
		assertEquals(GREY, frame(view, 10, 150));
		assertEquals(GREY, frame(view, 150, 150));
		assertEquals(GREY, frame(view, 100, 200));
		PapagoJNI.CloseCCTV();
	}

	@Test
	public void snapshotStaysAndCloseRemoves() throws Exception {
		BitmapView view = start().findViewById(R.id.papago_pane);
		String url = stream();
		// No position or size is set here, yet 30,10 shows the frame, so the view's starting box
		// covers that point.
		PapagoJNI.SetCCTVMode(0);
		assertTrue(PapagoJNI.OpenCCTV(url));
		int first = frame(view, 30, 10);
		assertNotEquals(GREY, first);
		for (int i = 0; i < 5; i++) {
			assertEquals(first, frame(view, 30, 10));
		}
		PapagoJNI.CloseCCTV();
		// The server counts its open streams; waiting for zero shows the view has let go of the
		// stream.
		await(() -> StubServer.streams.get() == 0);
		assertEquals(GREY, frame(view, 30, 10));
		assertTrue(PapagoJNI.OpenCurrentCCTV());
		assertNotEquals(GREY, frame(view, 30, 10));
		// The test expects no server on port 1, so opening fails and returns false.
		assertFalse(PapagoJNI.OpenCCTV("http://localhost:1/cctv"));
	}
}
