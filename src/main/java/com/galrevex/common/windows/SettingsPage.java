/*
 * Stores the screen-orientation choice in the activity's preferences and applies it to the
 * activity. setActivity and then loadSettings must run before setOrientation, because loadSettings
 * is what assigns the preferences that setOrientation writes to.
 */
package com.galrevex.common.windows;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;

public class SettingsPage {

	public static final int ORIENTATION_DEFAULT = 0;
	/**
	 * Shares the value 0 with ORIENTATION_DEFAULT, so the default leaves rotation unspecified.
	 */
	public static final int ORIENTATION_FREE    = 0;
	public static final int ORIENTATION_PORTRAIT = 1;
	public static final int ORIENTATION_LANDSCAPE = 2;
	private static int currentOrientation = ORIENTATION_DEFAULT;
	
	private static Activity mActivity;
	private static SharedPreferences prefs;
	
	public static void setActivity(Activity activity) {
		mActivity = activity;
	}
	
	public static int getCurrentOrientation() {
		return currentOrientation;
	}
	
	public static void setOrientation(int orientation) {
		currentOrientation = orientation;
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("orientation", currentOrientation);
		editor.commit();
		
		// Applies the new choice immediately after saving it.
		updateOrientation();
	}
	
	public static void loadSettings() {
		prefs = mActivity.getPreferences(Activity.MODE_PRIVATE);

		if (prefs.contains("orientation")) {
			currentOrientation = prefs.getInt("orientation", ORIENTATION_DEFAULT);
		} else {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("orientation", ORIENTATION_DEFAULT);
			editor.commit();
			currentOrientation = ORIENTATION_DEFAULT;
		}
		
		updateOrientation();
	}
	
	private static void updateOrientation() {
		// Values other than 0, 1 or 2 match no case and leave the requested orientation unchanged.
		switch (currentOrientation) {
			case ORIENTATION_FREE:
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				break;
			case ORIENTATION_PORTRAIT:
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case ORIENTATION_LANDSCAPE:
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
		}		
	}
	
	/**
	 * Rereads the stored value and applies it again, which also fetches the preferences again.
	 */
	public static void restoreOrientation() {
		loadSettings();
	}
	
}
