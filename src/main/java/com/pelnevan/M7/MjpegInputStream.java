/*
 * Splits a multipart MJPEG stream into Bitmaps. Each readMjpegFrame call skips one part's headers,
 * reads that part's JPEG bytes and decodes them, so calls follow the stream's order.
 */
package com.pelnevan.M7;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Reads the JPEG frames of a multipart (MJPEG) HTTP stream.
 */
public class MjpegInputStream extends DataInputStream {

	private static final String CONTENT_LENGTH = "content-length:";

	public MjpegInputStream(InputStream in) {
		// Buffered because DataInputStream.readLine reads one byte at a time.
		super(new BufferedInputStream(in));
	}

	/**
	 * Returns null when the stream can't be opened.
	 */
	public static MjpegInputStream read(String url) {
		try {
			return new MjpegInputStream(new URL(url).openStream());
		} catch (Exception e) {
			return null;
		}
	}

	@SuppressWarnings("deprecation")
	public Bitmap readMjpegFrame() throws IOException {
		int length = -1;
		boolean bHeader = false;
		String line;
		// The part's headers end with the first empty line after a non-empty one.
		while ((line = readLine()) != null && !(bHeader && line.isEmpty())) {
			// Leading empty lines, such as the one after the previous JPEG, are skipped; the
			// boundary line counts as a header line.
			bHeader |= !line.isEmpty();
			// Matched without regard to case; if the header appears more than once, the last value
			// wins.
			if (line.toLowerCase().startsWith(CONTENT_LENGTH)) {
				length = Integer.parseInt(line.substring(CONTENT_LENGTH.length()).trim());
			}
		}
		if (line == null) {
			// The stream ended inside the headers.
			throw new EOFException();
		}

		byte[] jpeg;
		if (length >= 0) {
			jpeg = new byte[length];
			readFully(jpeg);
		} else {
			// Without a Content-Length the JPEG runs up to its end marker, FF D9.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// b starts at 0, so a lone first byte D9 can't end the scan; reaching the end of the
			// stream throws EOFException.
			int prev, b = 0;
			do {
				prev = b;
				b = readUnsignedByte();
				out.write(b);
			} while (prev != 0xFF || b != 0xD9);
			jpeg = out.toByteArray();
		}
		// Null when the bytes don't decode as an image.
		return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
	}
}
