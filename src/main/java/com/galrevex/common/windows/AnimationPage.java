/*
 * Static state for an animation page: its data, a playback flag, a pause time and a frame rate
 * that defaults to 250.
 */
package com.galrevex.common.windows;

import java.util.Hashtable;

public class AnimationPage {
	
	public static Hashtable<String,Object> pageData = new Hashtable<String,Object>();
	
	public static boolean movieIsAnimating = false;
	public static long moviePauseTime = 0;
	public static int frameRate = 250;
	
	public static void setFrameRate( int rate ) {
		frameRate = rate;
	}
	
}
