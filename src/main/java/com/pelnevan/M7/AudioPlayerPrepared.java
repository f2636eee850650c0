/*
 * Starts a player as soon as it reports being prepared.
 */
package com.pelnevan.M7;

import android.media.MediaPlayer;

public class AudioPlayerPrepared implements MediaPlayer.OnPreparedListener {

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}
}
