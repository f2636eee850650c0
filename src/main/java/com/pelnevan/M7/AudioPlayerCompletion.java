/*
 * Releases a player's resources once its sound has finished.
 */
package com.pelnevan.M7;

import android.media.MediaPlayer;

public class AudioPlayerCompletion implements MediaPlayer.OnCompletionListener {

	@Override
	public void onCompletion(MediaPlayer mp) {
		mp.release();
	}
}
