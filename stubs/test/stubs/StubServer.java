package stubs;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Stand-in for the TMC server and the road cameras, which can't be had: it serves the files of a
 * folder under /tmc/, and under /cctv an endless MJPEG stream (multipart/x-mixed-replace) of
 * frames it makes itself, each one solid colour, the colour changing from frame to frame.
 * Run: java stubs/test/stubs/StubServer.java PORT FOLDER
 */
public class StubServer {

	// The camera streams being sent now.
	public static final AtomicInteger streams = new AtomicInteger();

	public static HttpServer start(int port, String folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/tmc/", exchange -> {
			File file = new File(folder, exchange.getRequestURI().getPath().substring("/tmc/".length()));
			if (!file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.sendResponseHeaders(200, file.length());
				Files.copy(file.toPath(), exchange.getResponseBody());
			}
			exchange.close();
		});
		server.createContext("/cctv", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=frame");
			exchange.sendResponseHeaders(200, 0);
			BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
			int[] pixels = new int[64 * 48];
			streams.incrementAndGet();
			try (OutputStream out = exchange.getResponseBody()) {
				for (int frame = 0; ; frame++) {
					Arrays.fill(pixels, Color.HSBtoRGB(frame * 0.1f, 1, 1));
					image.setRGB(0, 0, 64, 48, pixels, 0, 64);
					ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
					ImageIO.write(image, "jpg", jpeg);
					out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.size() + "\r\n\r\n").getBytes());
					jpeg.writeTo(out);
					out.write("\r\n".getBytes());
					out.flush();
					Thread.sleep(40);
				}
			} catch (InterruptedException e) {
			} finally {
				streams.decrementAndGet();
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args[1]);
	}
}
