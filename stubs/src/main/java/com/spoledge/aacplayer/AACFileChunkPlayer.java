/*
 * Part of the small replacement for the AAC player library: a player ScreenManager only stops.
 */
package com.spoledge.aacplayer;

public class AACFileChunkPlayer extends AACPlayer {

	public AACFileChunkPlayer(ArrayDecoder decoder) {
		super(decoder);
	}
}
