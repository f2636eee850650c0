/*
 * Wakes the SemaphoreAudio thread waiting for a queued player to finish; the cast requires a
 * SemaphorePlayer.
 */
package com.pelnevan.M7;

import android.media.MediaPlayer;

public class SemaphoreAudioCompletion implements MediaPlayer.OnCompletionListener {

	@Override
	public void onCompletion(MediaPlayer mp) {
		((SemaphorePlayer) mp).sem.release();
	}
}
