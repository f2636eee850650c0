/*
 * Runs queued SemaphorePlayers one at a time. It waits on each player's semaphore twice: once for
 * the prepared signal from SemaphoreAudioPrepared and once for the completed signal from
 * SemaphoreAudioCompletion.
 */
package com.pelnevan.M7;

import java.util.concurrent.BlockingQueue;

/**
 * Plays the queued players one at a time, in the order queued.
 */
public class SemaphoreAudio implements Runnable {

	private BlockingQueue<SemaphorePlayer> m_queue;

	public SemaphoreAudio(BlockingQueue<SemaphorePlayer> queue) {
		m_queue = queue;
	}

	@Override
	public void run() {
		try {
			while (true) {
				// Holding the queue keeps the thread of a later init from playing at the same time.
				synchronized (m_queue) {
					SemaphorePlayer player = m_queue.take();
					player.sem.acquire(); // prepared
					player.start();
					player.sem.acquire(); // completed
					// Freed only after completion, and before the next player is taken.
					player.release();
				}
			}
		} catch (InterruptedException e) {
		}
	}
}
