/*
 * Gives a MediaPlayer its own semaphore, so the listeners, which receive only the player, can
 * reach it.
 */
package com.pelnevan.M7;

import android.media.MediaPlayer;

import java.util.concurrent.Semaphore;

/**
 * A queued player; its semaphore is released once it is prepared and once it completes.
 */
public class SemaphorePlayer extends MediaPlayer {
	public Semaphore sem;
}
