/*
 * Part of the small replacement for the AAC player library: the player ScreenManager starts.
 */
package com.spoledge.aacplayer;

public class ArrayAACPlayer extends AACPlayer {

	public ArrayAACPlayer(ArrayDecoder decoder) {
		super(decoder);
	}
}
