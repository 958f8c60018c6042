/*
 * Static state for the home screen: its item list, status and info tables, menu URLs, images and
 * links, plus a lookup of items by guid. guidTableAdd indexes a batch of items under their "guid"
 * value, and guidTableGet finds one again, so an item must be added before it can be looked up.
 */
package com.galrevex.common.windows;

import android.graphics.Bitmap;

import java.util.Hashtable;
import java.util.Vector;

public class HomePage {

	public static Hashtable<String,Object> asset = new Hashtable<String,Object>();
	
	public static Vector<Hashtable<String,Object>> items = new Vector<Hashtable<String,Object>>();

	public static Hashtable<String,Object> sub_status = new Hashtable<String,Object>();
	
	public static Hashtable<String, Object> wx_info = new Hashtable<String,Object>();
	public static Hashtable<String, Object> affl_info = new Hashtable<String,Object>();

	
	public static String menu_home_url;
	public static String menu_news_url;
	public static String menu_weather_url;
	public static String menu_video_url;
	public static String menu_more_url;
	
	public static String temp_f;
	public static Bitmap video;
	public static Bitmap content;
	public static Bitmap folder;
	public static Bitmap icon;
	public static Bitmap banner;

	public static String link;
	public static String sms_share_url;
	public static String iconETag = "";
	
	// Global lookup of items by their guid
	private static Hashtable<String, Hashtable<String,Object>> guid_table = new Hashtable<String, Hashtable<String,Object>>();

	public static void guidTableAdd( Vector<Hashtable<String,Object>> items ) {
		
		Hashtable<String,Object> itm;
		String guid;
		
		for ( int i = 0; i < items.size(); i++ ) {
			
			itm = items.elementAt(i);
			guid = (String) itm.get( "guid" );
			
			// A later item with the same guid replaces the earlier one. Hashtable rejects a null
			// guid with a NullPointerException.
			guid_table.put( guid, itm );
			
		}
		
	}
	
	public static Hashtable<String,Object> guidTableGet( String guid ) {

		return guid_table.containsKey( guid ) ? guid_table.get( guid ) : null;		
		
	}
	
	
}
