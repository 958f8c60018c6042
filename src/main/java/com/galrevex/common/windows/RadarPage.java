/*
 * Holds one radar item's fields as plain static values in a single shared slot, so a later write
 * replaces the value for every reader.
 */
package com.galrevex.common.windows;

import org.json.JSONArray;

public class RadarPage {
	public static String guid;
	public static String itemtype;
	public static String icon;
	public static String description;
	public static String stats_url;
	public static String ad_url;
	public static JSONArray sources;
	public static String radarUrl;
	public static String radarlegendUrl;
	public static String satelliteUrl;
	public static String satellitelegendUrl;
}
