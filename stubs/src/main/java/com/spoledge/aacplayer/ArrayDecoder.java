/*
 * Part of the small replacement for the AAC player library: decodes ADTS AAC frames to 16-bit
 * little-endian PCM with JAAD, a pure-Java decoder. Every decoder number gives this decoder.
 */
package com.spoledge.aacplayer;

import net.sourceforge.jaad.aac.Decoder;
import net.sourceforge.jaad.aac.SampleBuffer;
import net.sourceforge.jaad.adts.ADTSDemultiplexer;

import java.io.IOException;
import java.io.InputStream;

public class ArrayDecoder {

	private ADTSDemultiplexer adts;
	private Decoder decoder;
	private final SampleBuffer buffer = new SampleBuffer();

	public static ArrayDecoder create(int decoder) {
		return new ArrayDecoder();
	}

	void start(InputStream is) throws IOException {
		adts = new ADTSDemultiplexer(is);
		decoder = new Decoder(adts.getDecoderSpecificInfo());
		buffer.setBigEndian(false);
	}

	byte[] decode() throws IOException {
		decoder.decodeFrame(adts.readNextFrame(), buffer);
		return buffer.getData();
	}

	int getSampleRate() {
		return adts.getSampleFrequency();
	}

	int getChannels() {
		return adts.getChannelCount();
	}
}
