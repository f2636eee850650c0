/*
 * Keeps the PCM queue drained on devices without AudioTrack, discarding each path as it arrives.
 */
package com.pelnevan.M7;

import java.util.concurrent.BlockingQueue;

/**
 * For API level 2, which has no AudioTrack: takes each queued file and drops it, so that
 * PlayPCMBlock never blocks for good.
 */
public class PCMDummy implements Runnable {

	private BlockingQueue<String> m_queue;

	public PCMDummy(BlockingQueue<String> queue) {
		m_queue = queue;
	}

	@Override
	public void run() {
		try {
			while (true) {
				// The path is discarded; an interrupt ends the thread.
				m_queue.take();
			}
		} catch (InterruptedException e) {
		}
	}
}
