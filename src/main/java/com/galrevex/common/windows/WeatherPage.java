package com.galrevex.common.windows;

import java.util.Hashtable;
import java.util.Vector;

public class WeatherPage {

	// Vector of Weather Items
	public static Vector<Hashtable<String,Object>> items = new Vector<Hashtable<String,Object>>();
	
	// Vector of Menu Items
	public static Vector<Hashtable<String,Object>> menuitems = new Vector<Hashtable<String,Object>>();
}
