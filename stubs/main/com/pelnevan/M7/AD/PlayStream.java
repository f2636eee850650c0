package com.pelnevan.M7.AD;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the text-to-speech engine behind PapagoJNI.playCyberonTTS, which can't be had: it
 * speaks the queued texts in order through Android's TextToSpeech, once that is ready.
 */
public class PlayStream implements TextToSpeech.OnInitListener {

	private final TextToSpeech m_tts;
	private final List<String> m_texts = new ArrayList<String>();
	private boolean b_ready = false;

	public PlayStream(Context context) {
		m_tts = new TextToSpeech(context, this);
	}

	@Override
	public synchronized void onInit(int status) {
		b_ready = status == TextToSpeech.SUCCESS;
		play();
	}

	// The flag is ignored here.
	public synchronized void addTTSAudioItem(String text, int flag) {
		m_texts.add(text);
	}

	public synchronized void play() {
		if (!b_ready) {
			return;
		}
		for (String text : m_texts) {
			m_tts.speak(text, TextToSpeech.QUEUE_ADD, null, null);
		}
		m_texts.clear();
	}
}
