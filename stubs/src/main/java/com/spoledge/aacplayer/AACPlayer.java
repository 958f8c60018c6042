/*
 * Small working replacement for the AAC player library (no registry serves it): reads an AAC
 * stream on its own thread, has its ArrayDecoder decode the ADTS frames and writes the PCM to an
 * android.media.AudioTrack.
 */
package com.spoledge.aacplayer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public abstract class AACPlayer {

	private final ArrayDecoder decoder;
	private volatile boolean stopped;
	private Thread thread;

	protected AACPlayer(ArrayDecoder decoder) {
		this.decoder = decoder;
	}

	public void playAsync(final String url, final int expectedKBitSecRate) {
		thread = new Thread() {
			public void run() {
				try {
					play(url);
				}
				catch (Exception e) {
					Log.e("AACPlayer", "playback failed", e);
				}
			}
		};
		thread.start();
	}

	public void play(String url) throws IOException {
		InputStream is = new BufferedInputStream(new URL(url).openStream());
		AudioTrack track = null;
		try {
			decoder.start(is);
			while (!stopped) {
				byte[] pcm;
				try {
					pcm = decoder.decode();
				}
				catch (EOFException e) {
					break;
				}
				if (track == null) {
					int channels = decoder.getChannels() == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
					int min = AudioTrack.getMinBufferSize(decoder.getSampleRate(), channels, AudioFormat.ENCODING_PCM_16BIT);
					track = new AudioTrack(AudioManager.STREAM_MUSIC, decoder.getSampleRate(), channels,
							AudioFormat.ENCODING_PCM_16BIT, Math.max(min, pcm.length * 4), AudioTrack.MODE_STREAM);
					track.play();
				}
				track.write(pcm, 0, pcm.length);
			}
		}
		finally {
			is.close();
			if (track != null) {
				track.stop();
				track.release();
			}
		}
	}

	public void stop() {
		stopped = true;
		if (thread != null) {
			thread.interrupt();
		}
	}
}
