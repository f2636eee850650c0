/*
 * Wakes the SemaphoreAudio thread waiting for a queued player to prepare; the cast requires a
 * SemaphorePlayer.
 */
package com.pelnevan.M7;

import android.media.MediaPlayer;

public class SemaphoreAudioPrepared implements MediaPlayer.OnPreparedListener {

	@Override
	public void onPrepared(MediaPlayer mp) {
		((SemaphorePlayer) mp).sem.release();
	}
}
