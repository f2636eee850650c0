/*
 * Covers each sound path the engine can ask for: a single sound that is prepared and started,
 * queued sounds played in turn, raw PCM written to an AudioTrack, and text-to-speech. Also checks
 * that nothing plays while the engine is stopping.
 */
package com.pelnevan.M7;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.pelnevan.M7.AD.Papago;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class SoundTest extends AppTest {

	static final String A = "/sdcard/a.mp3", B = "/sdcard/b.mp3";

	final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	final ByteArrayOutputStream written = new ByteArrayOutputStream();

	@Override
	protected Papago start() {
		// Both test files last 1000 ms and prepare without delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(A), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(B), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Records every MediaPlayer in the order it was created, so index 0 is the first one made.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Collects every byte written to any AudioTrack.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.write(data, 0, data.length));
		return super.start();
	}

	static String pcm(String name, byte... samples) throws Exception {
		// Writes the samples under NAVI_FOLDER and returns the file's path.
		return Files.write(new File(Papago.NAVI_FOLDER, name).toPath(), samples).toString();
	}

	@Test
	public void soundIsPreparedAndStarted() {
		start();
		PapagoJNI.PlaySound(A);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(PapagoJNI.s_mp.isPlaying());
	}

	@Test
	public void queuedSoundsPlayOneAfterAnother() throws Exception {
		start();
		// Players 0, 1 and 2 belong to the missing file, A and B; the missing file must not hold
		// up the queue.
		PapagoJNI.PlaySoundBlock("/sdcard/missing.mp3");
		PapagoJNI.PlaySoundBlock(A);
		PapagoJNI.PlaySoundBlock(B);
		await(() -> players.get(1).isPlaying());
		// B waits until A completes.
		assertFalse(players.get(2).isPlaying());
		// One second of looper time finishes A's 1000 ms, and that lets B start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		await(() -> players.get(2).isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void pcmSamplesAreWrittenToAnAudioTrack() throws Exception {
		start();
		PapagoJNI.PlayPCMBlock(pcm("beep.pcm", (byte) 1, (byte) 2, (byte) 3, (byte) 4));
		// Four bytes make two 16-bit samples.
		await(() -> written.size() == 4);
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, written.toByteArray());
	}

	@Test
	public void textIsSpoken() {
		start();
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// Speech needs a successful init first.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		PapagoJNI.playCyberonTTS("turn left");
		PapagoJNI.playCyberonTTS("");
		// The empty string is not spoken.
		assertEquals(List.of("turn left"), shadowOf(tts).getSpokenTextList());
	}

	@Test
	public void nothingPlaysWhileStopping() throws Exception {
		start();
		PapagoJNI.b_is_stopping = true;
		PapagoJNI.PlaySound(A);
		PapagoJNI.PlaySoundBlock(A);
		PapagoJNI.PlayPCMBlock(pcm("one.pcm", (byte) 1, (byte) 1));
		// No player was created for either sound.
		assertTrue(players.isEmpty());
		PapagoJNI.b_is_stopping = false;
		PapagoJNI.PlayPCMBlock(pcm("two.pcm", (byte) 2, (byte) 2));
		await(() -> written.size() == 2);
		// Only two.pcm's bytes arrive, so one.pcm was never played.
		assertArrayEquals(new byte[] { 2, 2 }, written.toByteArray());
	}
}
