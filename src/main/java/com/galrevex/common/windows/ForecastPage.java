/*
 * Static state shared by forecast screens: coordinates, a newly chosen city and zip, link, ad and
 * stats URLs, and lists of cities, views, city-state texts and zips.
 */
package com.galrevex.common.windows;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;

public class ForecastPage {
	
	public static String LAT;
	public static String LON;
	public static String NEWCITYSTATE;
	public static String NEWZIP;
	
	public static boolean hasContent = false;
	
	public static ArrayList<CityInfo> cities = new ArrayList<CityInfo>();
	public static ArrayList<View> view_list = new ArrayList<View>();
	public static ArrayList<String> citystate = new ArrayList<String>();
	public static ArrayList<String> zip = new ArrayList<String>();
	
	/**
	 * Query-string fragment kept as text for appending to a request URL.
	 */
	public static String offset = "&offset=-4:00:00";

	public static String daily_link;
	public static String conditions_link;
	public static String ad_url;
	public static String stats_url;
	
	private static Activity mActivity;
		
	public static void setActivity(Activity a) {
		mActivity = a;
	}
	
	/**
	 * Swaps in new empty lists instead of clearing the old ones, so any reference to an old list
	 * held elsewhere keeps its contents.
	 */
	public static void clearValues() {
		cities = new ArrayList<CityInfo>();
		view_list = new ArrayList<View>();
		citystate = new ArrayList<String>();
		zip = new ArrayList<String>();
	}
	
}
