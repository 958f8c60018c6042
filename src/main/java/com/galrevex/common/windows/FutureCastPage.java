/*
 * Static holder for forecast map layers: a map URL and a legend URL for each of seven layers, plus
 * item metadata, a JSON array of sources, and ad and stats URLs. It has no methods; the fields are
 * set and read directly.
 */
package com.galrevex.common.windows;

import org.json.JSONArray;

public class FutureCastPage {

	public static String clouds_and_radar_Url;
	public static String temperature_Url;
	public static String wind_Url;
	public static String snow_acc_Url;
	public static String rain_acc_Url;
	public static String ice_acc_Url;
	public static String feels_like_Url;
	
	public static String clouds_and_radar_legendUrl;
	public static String temperature_legendUrl;
	public static String wind_legendUrl;
	public static String snow_acc_legendUrl;
	public static String rain_acc_legendUrl;
	public static String ice_acc_legendUrl;
	public static String feels_like_legendUrl;
	
	public static String itemtype;     
	public static String guid;              
	public static String icon;            
	public static String description; 
	
	public static JSONArray sources;      
	
	public static String ad_url;         	
	public static String stats_url;         
	
	
}
