/*
 * Plays the raw clips queued by path, on its own thread. Each file is read whole into memory and
 * written to a new AudioTrack, which is stopped and released before the next path is taken.
 */
package com.pelnevan.M7;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;

/**
 * Plays each queued file of raw 16-bit mono PCM at 16 kHz, one file after the other.
 */
public class PCMAudioTrack implements Runnable {

	private static final int SAMPLE_RATE = 16000;

	private BlockingQueue<String> m_queue;

	public PCMAudioTrack(BlockingQueue<String> queue) {
		m_queue = queue;
	}

	@Override
	public void run() {
		// Interrupting the thread ends the loop.
		try {
			while (true) {
				// Holding the queue keeps the thread of a later init from playing at the same time.
				synchronized (m_queue) {
					play(m_queue.take());
				}
			}
		} catch (InterruptedException e) {
		}
	}

	private void play(String path) {
		File file = new File(path);
		byte[] pcm = new byte[(int) file.length()];
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			in.readFully(pcm);
		} catch (IOException e) {
			// An unreadable file is skipped.
			return;
		}
		int size = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// The buffer holds the whole clip, and never less than the device minimum, so the single
		// write takes it all; four bytes are two 16-bit samples.
		AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(size, pcm.length), AudioTrack.MODE_STREAM);
		track.play();
		track.write(pcm, 0, pcm.length);
		track.stop();
		track.release();
	}
}
