/*
 * Holds provider-selection state and stores the provider bootstrap URL and the last device
 * coordinates in the activity's private preferences, under the same key names SelectCityInfoPage
 * uses. setActivity must be called before anything else, since it supplies both the activity and
 * the preferences. Here saveLatitude and saveLongitude are public, so callers can store
 * coordinates directly as well as through the current-coordinate getters.
 */
package com.galrevex.common.windows;

import android.app.Activity;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;

import com.galrevex.common.Globals;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

public class SelectProviderPage {

	private static Activity mActivity;
	private static SharedPreferences prefs;

	public static String[] provider_cities = new String[0];
	public static ArrayList<Hashtable<String,Object>> provider_stations = new ArrayList<Hashtable<String,Object>>();
	public static String searchCityString = "";
	
	public static void setActivity(Activity activity) {
		mActivity = activity;
		prefs = mActivity.getPreferences(Activity.MODE_PRIVATE);
	}
	
	/**
	 * Changes the global at once and persists it, so loadBootstrapUrl restores it on a later
	 * start.
	 */
	public static void setBootstrapUrl(String url) {
		Globals.news_provider_bootstrap_url = url;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("news_provider_bootstrap_url", url);
		editor.commit();
	}	
	
	public static void loadBootstrapUrl() {
		// With no stored value, the global's present value is saved as the initial one.
		if (prefs.contains("news_provider_bootstrap_url")) {
			Globals.news_provider_bootstrap_url = prefs.getString("news_provider_bootstrap_url", Globals.news_provider_bootstrap_url);
		} else {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("news_provider_bootstrap_url", Globals.news_provider_bootstrap_url);
			editor.commit();
		}		
	}
	
	public static void saveLongitude(String longitude) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("saved_longitude", longitude);
		editor.commit();
	}

	public static void saveLatitude(String latitude) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("saved_latitude", latitude);
		editor.commit();
	}
	
	public static String getLastLongitude() {
		return prefs.getString("saved_longitude", "0");
	}

	public static String getLastLatitude() {
		return prefs.getString("saved_latitude", "0");
	}

	public static String getCurrentLongitude() {
	    double longitude = 0;
	    // Rounds to at most two decimals with a dot separator, so 51.50735 gives "51.51".
	    DecimalFormat df = new DecimalFormat("###.##", new DecimalFormatSymbols(Locale.US));
	    
	    try  {
	    	// Uses only the network provider's cached fix and makes no new location request, so
	    	// the value can be stale.
	    	LocationManager locationManager = (LocationManager) mActivity.getSystemService(Activity.LOCATION_SERVICE);
	        Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	        longitude = location.getLongitude();
	    } catch (Exception e) {
	    	// A null fix or any other failure returns "0" without saving, which keeps the
	    	// previously saved value.
	    	return df.format(longitude);
	    }
		String retval = df.format(longitude);
		saveLongitude(retval);
		return retval;
	}

	public static String getCurrentLatitude() {
	    double latitude = 0;
	    DecimalFormat df = new DecimalFormat("###.##", new DecimalFormatSymbols(Locale.US));
	    
	    try  {
	    	LocationManager locationManager = (LocationManager) mActivity.getSystemService(Activity.LOCATION_SERVICE);
	        Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	        latitude = location.getLatitude();
	    } catch (Exception e) {
	    	return df.format(latitude);
	    }
		String retval = df.format(latitude);
		saveLatitude(retval);
		return retval;
	}
	
	
}
