/*
 * Static state for an audio stations page. generatePageContent copies the "enclosure" entry of
 * pageData into enclosure and leaves the old value when the key is missing.
 */
package com.galrevex.common.windows;

import java.util.Hashtable;

public class AudioStationsPage {

	public static Hashtable<String, Object> pageData = new Hashtable<String, Object>();
	public static String link;
	public static String title;
	public static String enclosure;
	
	public static void generatePageContent()
	{
		// generate content
		if ( pageData.containsKey("enclosure") )
			enclosure = (String) pageData.get("enclosure");
	}
	
	public static String getEnclosure() { return enclosure; }
}
