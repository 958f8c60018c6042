/*
 * Holds app-wide constants and mutable static settings shared across the program: dialog type ids,
 * activity request codes, broadcast action names, identification strings, startup coordinates and
 * the Activity used to launch others. Other code reads and writes these static fields directly,
 * with no synchronization.
 */
package com.galrevex.common;

import android.app.Activity;

public class Globals {
	
	/**
	 * Dialog types
	 */
	public static final int SHARE_DIALOG = 0;
	/**
	 * Dialog ids run from 0 to 6 and must stay distinct so a switch on them selects exactly one
	 * dialog.
	 */
	public static final int FONT_SELECTOR = 1;
	public static final int ABOUT_DIALOG = 2;
	public static final int PROGRESSBAR_DIALOG = 3;
	public static final int NEW_LOCATION_DIALOG = 4;
	public static final int LARGER_PICTURE_DIALOG = 5;
	public static final int RADAR_SELECT_DIALOG = 6;
	
	// Activity request codes
	public static final int ACTIVITY_RESULT_SELECTFROMGALLERY = 8000;
	/**
	 * Request codes are compared with the code an activity result returns with, so each must stay
	 * unique among them.
	 */
	public static final int ACTIVITY_RESULT_FROMCAMERA_VIDEO = 8001;
	public static final int ACTIVITY_RESULT_FROMCAMERA_PHOTO = 8002;
	
	public static final String SHOW_LARGER_IMAGE = "SHOW_LARGER_IMAGE";
	public static final String HIDE_LARGER_IMAGE = "HIDE_LARGER_IMAGE";
	public static final String SELECT_NEWS_PROVIDER = "SELECT_NEWS_PROVIDER";
	public static final String UPDATE_ORIENTATION = "UPDATE_ORIENTATION";
	public static final String RELOAD_STORY = "RELOAD_STORY";
	public static final String START_AUDIO = "START_AUDIO";
	
	/**
	 * Receivers match on the string value, which differs from the constant's name here.
	 */
	public static final String START_PROGRESSBAR = "START_PROGRESS_BAR";
	public static final String STOP_PROGRESSBAR = "STOP_PROGRESS_BAR";
	public static final String NETWORK_REQUEST_COMPLETE = "NETWORK_REQUEST_COMPLETE";
	public static final String NETWORK_REQUEST_ERROR = "NETWORK_REQUEST_ERROR";
	public static final String HIT_STATS_URL = "HIT_STATS_URL";
	public static final String QUIT_APP = "QUIT_APP";	
	
	public static String news_provider_bootstrap_url = "";
	
	public static boolean atSplash = false;
	
	public static String X_BUNDLE_ID = "TBD";
	public static String X_BUNDLE_VERSION = "TBD";	
	public static String CLIENTID = "TBD";
	public static String AppName = "My Local TV";
	
	// Activity used to launch activities from anywhere
	public static Activity mActivity = null;
	public static boolean multipleProviders = false;
	
	/**
	 * Empty until assigned, and held as text rather than numbers.
	 */
	public static String startupLongitude = "";
	public static String startupLatitude = "";
	
	static public void setActivity(Activity a){
		Globals.mActivity = a;
	}
}
