/*
 * Runs one background worker that handles one pending network request at a time for the app's
 * pages. It fetches JSON, images or plain text and writes the parsed results straight into static
 * fields of the page classes, then reports back through broadcast intents. Callers queue work with
 * makeRequest, which overwrites a single slot (mURL and mRequestID). The worker polls that slot
 * every 100 ms, copies it into mLastRequestID and mLastRequestURL under the instance lock, clears
 * it and dispatches on the request ID. Failures store a message for getLastError and broadcast
 * NETWORK_REQUEST_ERROR. Every fetch shares one lazily created DefaultHttpClient, and each GET
 * gets its headers from populateHeader.
 */
package com.galrevex.common.network;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.galrevex.common.Globals;
import com.galrevex.common.windows.AboutPage;
import com.galrevex.common.windows.AnimationPage;
import com.galrevex.common.windows.AudioPage;
import com.galrevex.common.windows.ForecastPage;
import com.galrevex.common.windows.FutureCastPage;
import com.galrevex.common.windows.HomePage;
import com.galrevex.common.windows.ImagePage;
import com.galrevex.common.windows.MenuPage;
import com.galrevex.common.windows.PageManager;
import com.galrevex.common.windows.RadarPage;
import com.galrevex.common.windows.SelectProviderPage;
import com.galrevex.common.windows.StoryPage;
import com.galrevex.common.windows.VideoPage;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton: getInstance creates the one instance, and its constructor starts the worker thread
 * that lives as long as the process.
 */
public class NetworkHandler {

	public static String Market_URL = "";
	/**
	 * Base URL for the city search; the worker appends "?entry=" and the URL-encoded
	 * SelectProviderPage.searchCityString.
	 */
	public static String Lookup_URL = "";
	/**
	 * Base URL for the ZIP code lookup; the worker appends "?zipcode=" and the URL-encoded
	 * ForecastPage.NEWZIP.
	 */
	public static String ZIP_To_Lat_Lon = "";
	
	/**
	 * Set to the first item of the initial feed. Each GET_MENU copies this hash into the new
	 * MenuPage's pageData.
	 */
	public static Hashtable<String, Object> selectedMenuItemHash = null;
	/**
	 * Rebuilt from wx_info whenever any response carries that object, whatever the request ID;
	 * every value is stored as a String.
	 */
	public static Hashtable<String, Object> weatherMenuItemHash = null;
	
	/**
	 * Shared by getData, hitUrl, getETagFromURL, the stats hits and populateHeader; each of them
	 * creates it if it is still null.
	 */
	private static DefaultHttpClient mHttpClient = null;
	
	/**
	 * Request IDs dispatched by the worker. GET_ICONS and GET_STATION_ICONS run without a URL, and
	 * the IDs listed in the first switch skip the JSON fetch.
	 */
	public static final int GET_INITIAL    = 0;
	public static final int GET_HOME       = 1;
	public static final int GET_ICONS      = 2;
	public static final int GET_STORY      = 3;
	public static final int GET_MENU       = 4;
	public static final int GET_NEWS   	   = 5;
	public static final int GET_VIDEO      = 6;
	public static final int GET_IMAGE	   = 7;
	public static final int GET_ANIMATION  = 8;
	public static final int GET_ABOUT	   = 9;
	public static final int GET_MYREPORT   = 10;
	public static final int GET_WEBPAGE	   = 11;
	public static final int GET_CITIES     = 12;
	public static final int GET_STATIONS   = 13;
	public static final int GET_STATION_ICONS = 14;
	public static final int GET_FAKE_MNP   = 15;
	public static final int GET_AUDIO_STATIONS   = 16;
	public static final int GET_AUDIO     = 17;
	public static final int GET_AUDIOIMAGE = 18;
	public static final int GET_WXC_FORECAST = 19;
	public static final int GET_LAT_LON    = 20;
	public static final int GET_FORECAST_CITIES    = 21;
	
	public static final int GET_REFRESH   = 3000;
	
	/**
	 * -1 means nothing is pending. It is volatile so the worker sees writes made by makeRequest on
	 * other threads. Its default of 0 (GET_INITIAL) does nothing until mURL is also set.
	 */
	private volatile int mRequestID;
	/**
	 * ID the worker most recently took up; getRequestToProcess returns it and retryLast queues it
	 * again.
	 */
	private int mLastRequestID;
	/**
	 * Pending URL; null means no URL-based request is waiting.
	 */
	private volatile String mURL;
	Thread mThread;
	private String mLastRequestURL;
	
	/**
	 * Statistics URL of the page last loaded; hitStatsURL requests it and then clears it.
	 */
	private String mStatsUrl;
	
	private String mLastError;
	
	/**
	 * Used for every broadcast and for the location lookup, so setContext must be called before
	 * the first request is made.
	 */
	Context mContext;
	
	static NetworkHandler mInstance;
	
	/**
	 * Reset to false once a GET_MENU response has been processed.
	 */
	public boolean refreshMenu = false;

	/**
	 * Constructing the instance starts the worker at once, and mInstance is set here as well as in
	 * getInstance.
	 */
	private NetworkHandler() { 
		mInstance = this;
		mThread = new Thread() {
			public void run() {
				// Each pass handles any icon batch, then at most one URL request, then sleeps; the
				// loop never exits.
				while (true) {
					// GET_ICONS needs no URL. The current page must be a MenuPage when it is
					// queued, because of the cast below.
					if (mRequestID == GET_ICONS) {
						mLastRequestID = mRequestID;
		   	    		 // download all the icons from the feed
		        		MenuPage currentPage = (MenuPage)PageManager.getCurrentPage();
						
		        		// Since we're going to be using the thumbnail images next, we'll fetch them now.
						for (int i = 0; i < currentPage.items.size(); ++i) {
							Hashtable<String, Object> tempObj = currentPage.items.elementAt(i);
							// Only items with a thumbnail URL and no cached bitmap are fetched.
							// Repeating GET_ICONS skips finished items and retries ones whose
							// download failed, since a null bitmap is never stored.
							if (tempObj.containsKey("media:thumbnail") && tempObj.get("image:thumbnail") == null) {
								Bitmap iconBmp = NetworkHandler.getInstance().getBitmapFromURL((String)tempObj.get("media:thumbnail"));
								if (iconBmp != null) {
									tempObj.put("icon", iconBmp);
									tempObj.put("image:thumbnail", iconBmp);
								}
							}
							// Send an intent with current item 
							mContext.sendBroadcast(new Intent("NETWORK_REQUEST_COMPLETE"));
						}		
						// Checked again because makeRequest may have queued another request during
						// the loop; the ID is reset only if it is unchanged, so a newer request
						// survives.
						if (mRequestID == GET_ICONS) {
							mRequestID = -1;
							mContext.sendBroadcast(new Intent("STOP_PROGRESS_BAR"));
						}
					}
					
					// Same batch logic as GET_ICONS, but over the provider stations list. This one
					// starts the progress bar itself.
					if (mRequestID == GET_STATION_ICONS) {
						mContext.sendBroadcast(new Intent("START_PROGRESS_BAR"));
						mLastRequestID = mRequestID;
		   	    		 // download all the station icons from the feed
		        		// Since we're going to be using the thumbnail images next, we'll fetch them now.
						for (int i = 0; i < SelectProviderPage.provider_stations.size(); ++i) {
							Hashtable<String, Object> tempObj = SelectProviderPage.provider_stations.get(i);
							if (tempObj.containsKey("affl_sl_logo_url") && tempObj.get("image:thumbnail") == null) {
								Bitmap iconBmp = NetworkHandler.getInstance().getBitmapFromURL((String)tempObj.get("affl_sl_logo_url"));
								if (iconBmp != null) {
									tempObj.put("icon", iconBmp);
									tempObj.put("image:thumbnail", iconBmp);
								}
							}
							// Send an intent with current item 
							mContext.sendBroadcast(new Intent("NETWORK_REQUEST_COMPLETE"));
						}		
						if (mRequestID == GET_STATION_ICONS) {
							mRequestID = -1;
						}
						// Sent even when a newer request replaced the ID, so the progress bar
						// started above is always stopped.
						mContext.sendBroadcast(new Intent("STOP_PROGRESS_BAR"));
					}
					
					// A URL-based request needs both a URL and a live ID.
					if (mURL != null && mRequestID != -1) {
						// Takes the URL and ID as a pair under the same lock as makeRequest.
						// Clearing them frees the slot, so a new request can be queued while this
						// one runs.
						synchronized (NetworkHandler.this) {
							mLastRequestID = mRequestID;
							mLastRequestURL = mURL;
							mURL = null;
							mRequestID = -1;
						}
						
						try {
							JSONObject retData = null;
							// if we're not getting initial data, start progress bar
							if (mLastRequestID != GET_INITIAL) {
								mContext.sendBroadcast(new Intent("START_PROGRESS_BAR"));
							}
							
							// These requests don't fetch JSON data from the request URL
							switch(mLastRequestID) {
								// These IDs get their data from page fields or from hitUrl in
								// their own case below; the empty object lets the dispatch switch
								// still run.
								case GET_IMAGE:
								case GET_ANIMATION:
								case GET_VIDEO:
								case GET_CITIES:
								case GET_AUDIOIMAGE:
								case GET_LAT_LON:
								case GET_FORECAST_CITIES:
									retData = new JSONObject();
									break;
									
								default:	
									// getData reports its own error and returns null, which skips
									// all processing below.
									retData = getData();
									break;
							}
							
							if (retData != null) {
								
								// Determine whether or not the thumbnail needs to be grabbed
								// We parse the ETAG for this information
								if (retData.has("wx_info")) {
									JSONObject wx_info	= retData.getJSONObject("wx_info");
									// For example, a temp_f of "72" becomes "72°F".
									HomePage.temp_f = wx_info.getString("temp_f") + "\u00b0" + "F";
									String iconUrl = wx_info.getString("icon");
									// A HEAD request reads the icon's ETag, and the icon is
									// downloaded only when the tag differs from the stored one. A
									// failed HEAD returns "".
									String ETag = getETagFromURL(iconUrl);
									if (!ETag.equals(HomePage.iconETag)) {
										HomePage.icon = getBitmapFromURL(iconUrl);
										// only remember the ETag once the icon was actually fetched
										if (HomePage.icon != null)
											HomePage.iconETag = ETag;
									}
									
									// Parse all the weather information
									Hashtable<String, Object> wx_Hash = new Hashtable<String, Object>();
									JSONArray names = wx_info.names();
									for (int i = 0; i < names.length(); ++i) {
										String name = names.getString(i);
										wx_Hash.put(name, wx_info.getString(name));
									}
									weatherMenuItemHash = wx_Hash;
								}
								
								switch(mLastRequestID) {
									case GET_INITIAL: {
										// process the asset URLS
										try {
											// A missing asset_urls or asset key is caught and
											// ignored, so parsing goes on. Images assigned before
											// the failure stay set.
											JSONArray asset_urls = retData.getJSONArray("asset_urls");
											
											// only the first element is used
											JSONObject onlyElement = asset_urls.getJSONObject(0);
											
											HomePage.banner = getBitmapFromURL(onlyElement.getString("banner"));
											HomePage.content = getBitmapFromURL(onlyElement.getString("content"));
											HomePage.folder = getBitmapFromURL(onlyElement.getString("folder"));
											HomePage.video = getBitmapFromURL(onlyElement.getString("video"));
										} catch (Exception e) {
											
										}
										
										try {
											// sms_share_url is optional; if it is absent, the
											// previous value stays.
											HomePage.sms_share_url = retData.getString("sms_share_url");
										} catch (Exception e) {}
										
										// items is required. A missing array throws a
										// JSONException, which the outer handler reports as a read
										// error.
										JSONArray arr = retData.getJSONArray("items");
										// parse the menu links
										boolean initialMenu = false;
										for (int i = 0; i < arr.length(); ++i) {
											JSONObject obj = arr.getJSONObject(i);
											
											// if we haven't seen a menu link before and this is a link, store it
											if (obj.getString("itemtype").compareTo("menu") == 0 && !initialMenu) {
												HomePage.link = obj.getString("link");
												initialMenu = true;
											}
											// Look for forecast
											else if (obj.getString("title").compareTo("Forecast") == 0) {
												Log.d("FORECAST READ","FORECAST READ");
												// A Forecast item must carry all four keys, or
												// getString throws and the whole initial load fails
												// with a read error.
												ForecastPage.conditions_link = obj.getString("conditionsUrl");
												ForecastPage.daily_link = obj.getString("forecastUrl");
											    ForecastPage.ad_url = obj.getString("ad_url");
												ForecastPage.stats_url = obj.getString("stats_url");
												ForecastPage.hasContent = true;
											}
										
											else if (obj.getString("title").compareTo("Radar") == 0) {
												Log.d("Radar READ","Radar READ");
												RadarPage.itemtype        = obj.getString("itemtype");
												RadarPage.description    = obj.getString("description");
											    RadarPage.guid			    = obj.getString("guid");
												RadarPage.sources			= obj.getJSONArray("sources");
												RadarPage.ad_url 		= obj.getString("ad_url");
												RadarPage.stats_url      	= obj.getString("stats_url");
												RadarPage.icon            = obj.getString("icon");
												
												// Source names are compared case-insensitively and
												// unknown names are ignored. A source missing
												// dataUrl or legendUrl only logs, and its two fields
												// keep their old values.
												for(int k=0; k< RadarPage.sources.length(); k++) {
													JSONObject rdrobj = obj.getJSONArray("sources").getJSONObject(k);
													
													if (rdrobj.getString("name").equalsIgnoreCase("Radar")) {
														try {
															RadarPage.radarUrl                 = rdrobj.getString("dataUrl");
															RadarPage.radarlegendUrl           = rdrobj.getString("legendUrl");
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}	
													else if (rdrobj.getString("name").equalsIgnoreCase("Satellite")) {
														try {
															RadarPage.satelliteUrl             = rdrobj.getString("dataUrl");
															RadarPage.satellitelegendUrl       = rdrobj.getString("legendUrl");
														} catch (JSONException e) {
															e.printStackTrace();
														}
                										
													}
												}	
												
											}	
             	
											else if (obj.getString("title").compareTo("Futurecast") == 0) {
												Log.d("Radar READ","Radar READ");
												FutureCastPage.itemtype        = obj.getString("itemtype");
												FutureCastPage.description    = obj.getString("description");
												FutureCastPage.guid			    = obj.getString("guid");
												FutureCastPage.sources			= obj.getJSONArray("sources");
												FutureCastPage.ad_url		= obj.getString("ad_url");
												FutureCastPage.stats_url      = obj.getString("stats_url");
												FutureCastPage.icon            = obj.getString("icon");
												
												// Matches the six named forecast layers by
												// case-insensitive name; each keeps its old URLs if
												// its entry lacks either key.
												for(int k=0; k< FutureCastPage.sources.length(); k++) {
													JSONObject fcobj = obj.getJSONArray("sources").getJSONObject(k);
													
													if (fcobj.getString("name").equalsIgnoreCase("Clouds and Radar")) {
														try {
															FutureCastPage.clouds_and_radar_Url                 = fcobj.getString("dataUrl");
															FutureCastPage.clouds_and_radar_legendUrl           = fcobj.getString("legendUrl");
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}	
													else if (fcobj.getString("name").equalsIgnoreCase("Temperature")) {
														try {
															FutureCastPage.temperature_Url             = fcobj.getString("dataUrl");
															FutureCastPage.temperature_legendUrl       = fcobj.getString("legendUrl");
														} catch (JSONException e) {
															e.printStackTrace();
														}
            										
													}
													else if (fcobj.getString("name").equalsIgnoreCase("Feels Like")) {
														try {
															FutureCastPage.feels_like_Url             = fcobj.getString("dataUrl");
															FutureCastPage.feels_like_legendUrl       = fcobj.getString("legendUrl");
														} catch (JSONException e) {
															e.printStackTrace();
														}
            										
													}
													else if (fcobj.getString("name").equalsIgnoreCase("Rainfall Accumulation")) {
														try {
															FutureCastPage.rain_acc_Url             = fcobj.getString("dataUrl");
															FutureCastPage.rain_acc_legendUrl       = fcobj.getString("legendUrl");
														} catch (JSONException e) {
															e.printStackTrace();
														}
            										
													}
													else if (fcobj.getString("name").equalsIgnoreCase("Snow Accumulation")) {
														try {
															FutureCastPage.snow_acc_Url             = fcobj.getString("dataUrl");
															FutureCastPage.snow_acc_legendUrl       = fcobj.getString("legendUrl");
														} catch (JSONException e) {
															e.printStackTrace();
														}
            										
													}
													
													else if (fcobj.getString("name").equalsIgnoreCase("Ice Accumulation")) {
														try {
															FutureCastPage.ice_acc_Url             = fcobj.getString("dataUrl");
															FutureCastPage.ice_acc_legendUrl       = fcobj.getString("legendUrl");
														} catch (JSONException e) {
															e.printStackTrace();
														}
            										
													}
													else if (fcobj.getString("name").equalsIgnoreCase("Wind")) {
														try {
															FutureCastPage.wind_Url             = fcobj.getString("dataUrl");
															FutureCastPage.wind_legendUrl       = fcobj.getString("legendUrl");
														} catch (JSONException e) {
															e.printStackTrace();
														}
            										
													}
												}	
												
											}	
											else if (obj.getString("title").compareTo("Weather") == 0) {
												HomePage.menu_weather_url = obj.getString("link");
											}
											else if (obj.getString("title").compareTo("News") == 0) {
												HomePage.menu_news_url = obj.getString("link");
											}
											else if (obj.getString("title").compareTo("Video") == 0) {
												HomePage.menu_video_url = obj.getString("link");
											}
										}
										// Cleared first so that reloading the initial feed
										// replaces the home menu rather than appending to it.
										HomePage.items.clear();
										
										// parse all the items for the main menu
										for (int i = 0; i < arr.length(); ++i) {
											Hashtable<String, Object> item = new Hashtable<String, Object>();
											JSONObject obj = arr.getJSONObject(i);
											JSONArray names = obj.names();
											for (int j = 0; j < names.length(); ++j) {
												String name = names.getString(j);
												item.put(name, obj.getString(name));
											}
											HomePage.items.addElement(item);
											// The first item becomes the default selection that
											// later GET_MENU requests copy.
											if(i == 0) {
												selectedMenuItemHash = item;
											}

										}
										
										
										HomePage.guidTableAdd(HomePage.items);
										
										// process the affliate_info object
										JSONObject affl_info = retData.getJSONObject("affl_info");
										JSONArray names = affl_info.names();
										HomePage.affl_info.clear();
										for (int i = 0; i < names.length(); ++i) {
											String name = names.getString(i);
											HomePage.affl_info.put(name, affl_info.getString(name));
										}
									
										// Broadcast only after all static fields are filled, so
										// receivers read a complete state.
										mContext.sendBroadcast(new Intent("NETWORK_REQUEST_COMPLETE"));
										break;
									}
									
									case GET_LAT_LON: {
										Log.d("GETLATLON","GETLATLON");
										// The response is expected as "lat###lon". For example,
										// "40.71###-74.01" gives LAT "40.71" and LON "-74.01".
										String SearchURL =ZIP_To_Lat_Lon + "?zipcode=" + URLEncoder.encode(ForecastPage.NEWZIP, "UTF-8");
										String SearchResult = hitUrl(SearchURL);
										Log.d("The SEARCH",SearchResult);
										
										// An empty result, which hitUrl also returns on failure,
										// leaves the old coordinates but still broadcasts
										// completion. A result without "###" throws an index error
										// to the outer handler.
										if (SearchResult.length() > 0) {
											String [] LATLNG = SearchResult.split("###");
											
											ForecastPage.LAT = LATLNG[0];
											ForecastPage.LON = LATLNG[1];
										}
										mContext.sendBroadcast(new Intent("NETWORK_REQUEST_COMPLETE"));
										
									} break;
									
									case GET_FORECAST_CITIES: { 
										// An empty search string skips the lookup but still
										// broadcasts completion, leaving provider_cities
										// unchanged.
										if (SelectProviderPage.searchCityString.length() > 0) {
											String SearchURL =Lookup_URL + "?entry=" + URLEncoder.encode(SelectProviderPage.searchCityString, "utf-8");
											String SearchResult = hitUrl(SearchURL);
											Log.d("The SEARCH",SearchResult);
											
											// replace swaps every '|' at once. For example,
											// "Austin, TX|Dallas, TX" becomes ["Austin, TX",
											// "Dallas, TX"]; a ':' already in the response also
											// splits an entry.
											while(SearchResult.indexOf('|') != -1) {
												SearchResult = SearchResult.replace('|', ':');
											}
											
											if (SearchResult.length() > 0) {
												String[] temp = SearchResult.split(":");
												
												SelectProviderPage.provider_cities = temp;
											}
										
										}
										
										mContext.sendBroadcast(new Intent("NETWORK_REQUEST_COMPLETE"));
									} break;
									
									
									case GET_CITIES:
										if (SelectProviderPage.searchCityString.length() > 0) {
											String SearchURL =Lookup_URL + "?entry=" + URLEncoder.encode(SelectProviderPage.searchCityString, "utf-8");
											String SearchResult = hitUrl(SearchURL);
											Log.d("The SEARCH",SearchResult);
											
											while(SearchResult.indexOf('|') != -1) {
												SearchResult = SearchResult.replace('|', ':');
											}
											
											if (SearchResult.length() > 0) {
												String[] temp = SearchResult.split(":");
												
												SelectProviderPage.provider_cities = temp;
											}
										}
										mContext.sendBroadcast(new Intent("NETWORK_REQUEST_COMPLETE"));
										break;
									
									case GET_MENU: {
										Log.d("GET MENU",retData.toString());
										
										JSONArray arr = retData.getJSONArray("items");
										// A fresh MenuPage is built for each response and becomes
										// the current page below.
										MenuPage currentPage = new MenuPage();
										
										for (int i = 0; i < arr.length(); ++i) {
											Hashtable<String, Object> item = new Hashtable<String, Object>();
											JSONObject obj = arr.getJSONObject(i);
											JSONArray names = obj.names();
											for (int j = 0; j < names.length(); ++j) {
												String name = names.getString(j);
												item.put(name, obj.getString(name));
											}
											currentPage.items.addElement(item);
										}

										currentPage.countTypes();
										
										if (selectedMenuItemHash != null) {
											// Hashtable.clone is shallow: the ad keys added below
											// go into the copy, not into the shared selected item,
											// while the values themselves are shared.
											currentPage.pageData = (Hashtable<String, Object>)selectedMenuItemHash.clone();
										}
										
										PageManager.setCurrentPage(currentPage);
										HomePage.guidTableAdd(currentPage.items);
										
										if (currentPage.pageData.get("ad_url") != null) {
											try {
												String adURL = (String)currentPage.pageData.get("ad_url");
												
												String adData = hitUrl(adURL);
												// `href="` is 6 characters long, so start lands on
												// the first character of the link. For `<a
												// href="go?a=1&amp;b=2"><img src="ad.png"></a>`,
												// site_url becomes "go?a=1&b=2" and img becomes
												// "ad.png". Markup without these attributes throws,
												// is caught, and the page shows without an ad.
												int start = adData.indexOf("href=\"") + 6;
												int end = adData.indexOf("\"",adData.indexOf("href=\"") + 7);
												String site_url = adData.substring(start, end);
												
												// unescape the ampersands in the ad markup
												site_url = site_url.replaceAll("&amp;", "&");
												
												start = adData.indexOf("src=\"") + 5;
												end = adData.indexOf("\"", adData.indexOf("src=\"") + 5);
												String img = adData.substring(start, end);
												img = img.replaceAll("&amp;", "&");
												
												// Hashtable rejects null values. If the ad image
												// fails to download, this put throws and the catch
												// drops both ad keys.
												currentPage.pageData.put("menu:adimage", getInstance().getBitmapFromURL(img));
												currentPage.pageData.put("menu:siteurl", site_url);
												
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										mContext.sendBroadcast(new Intent("NETWORK_REQUEST_COMPLETE"));
										// The stats URL is recorded only after the broadcast, for
										// a later hitStatsURL call.
										mStatsUrl = (String)currentPage.pageData.get("stats_url");
										refreshMenu = false;
										} break;
									
									case GET_STORY: {
										// The story must sit under "item". Its key names are
										// checked case-insensitively for title and body while
										// every value is copied as a String.
										JSONObject obj = retData.getJSONObject("item");
										StoryPage.pageData.clear();
										JSONArray names = obj.names();
										boolean hasTitle = false;
										boolean hasBody = false;
										for (int j = 0; j < names.length(); ++j) {
											String name = names.getString(j);
											if (name.equalsIgnoreCase("title")) {
												hasTitle = true;
											}
											if (name.equalsIgnoreCase("body")) {
												hasBody = true;
											}
											StoryPage.pageData.put(name, obj.getString(name));
										}
										
										// a story without both title and body is reported as a network error
										if(!(hasTitle&&hasBody)) {
											// On this path there is no completion broadcast and
											// the stats URL is not updated.
											String genericError =  "Network error. Please check your signal and press \"Retry\"" + (Globals.multipleProviders ? ", select a different news provider, " : " ") + "or try again later.";
											presentError(genericError);
										}
										else {
											if (StoryPage.pageData.get("ad_url") != null) {
												try {
													String adURL = (String)StoryPage.pageData.get("ad_url");
													
													String adData = hitUrl(adURL);
													int start = adData.indexOf("href=\"") + 6;
													int end = adData.indexOf("\"",adData.indexOf("href=\"") + 7);
													String site_url = adData.substring(start, end);
													
													// unescape the ampersands in the ad markup
													site_url = site_url.replaceAll("&amp;", "&");
													
													start = adData.indexOf("src=\"") + 5;
													end = adData.indexOf("\"", adData.indexOf("src=\"") + 5);
													String img = adData.substring(start, end);
													img = img.replaceAll("&amp;", "&");
													
													StoryPage.pageData.put("story:adimage", getInstance().getBitmapFromURL(img));
													StoryPage.pageData.put("story:siteurl", site_url);
													
												} catch (Exception e) {
													e.printStackTrace();
												}
												
											}
											
											mContext.sendBroadcast(new Intent("NETWORK_REQUEST_COMPLETE"));
											mStatsUrl = (String)StoryPage.pageData.get("stats_url");
										}
									} break;
									
									// VideoPage.pageData must already hold the item; nothing is
									// downloaded here, and completion is broadcast at once.
									case GET_VIDEO: {
										mContext.sendBroadcast(new Intent("NETWORK_REQUEST_COMPLETE"));
										mStatsUrl = (String)VideoPage.pageData.get("stats_url");
									} break;
									
									case GET_IMAGE: {
										// Hashtable rejects null, so a failed download makes the
										// put below throw. The outer handler then shows the read
										// error instead of completing.
										Bitmap bitmap = getBitmapFromURL((String)ImagePage.pageData.get("enclosure"));
										ImagePage.pageData.put("image:content", bitmap);
									
										// get the ad content
										if (ImagePage.pageData.get("ad_url") != null) {
											try {
												String adURL = (String)ImagePage.pageData.get("ad_url");
												String adData = hitUrl(adURL);
												int start = adData.indexOf("href=\"") + 6;
												int end = adData.indexOf("\"",adData.indexOf("href=\"") + 7);
												String site_url = adData.substring(start, end);
												
												// unescape the ampersands in the ad markup
												site_url = site_url.replaceAll("&amp;", "&");
												
												start = adData.indexOf("src=\"") + 5;
												end = adData.indexOf("\"", adData.indexOf("src=\"") + 5);
												String img = adData.substring(start, end);
												img = img.replaceAll("&amp;", "&");
												
												ImagePage.pageData.put("image:adimage", getInstance().getBitmapFromURL(img));
												ImagePage.pageData.put("image:siteurl", site_url);
												
											} catch (Exception e) {
												e.printStackTrace();
											}
											
										}
										mContext.sendBroadcast(new Intent("NETWORK_REQUEST_COMPLETE"));
										mStatsUrl = (String)ImagePage.pageData.get("stats_url");
									} break;
									
									case GET_ANIMATION: {
										
										// For example, `["f1.png","f2.png"]` becomes
										// `f1.png,f2.png,` after stripping; the trailing comma
										// ends the last frame.
										String animationURL = (String)AnimationPage.pageData.get("media:frames");
										
										// strip escapes, quotes and brackets so only a comma separated frame list remains
										animationURL = animationURL.replace("\\", "");
										animationURL = animationURL.replaceAll("\"", "");
										animationURL = animationURL.replace('[', ' ');
									
										animationURL = animationURL.replace(']', ' ');
									
										animationURL = animationURL.trim();
										
										animationURL += ",";
										
										AnimationDrawable movie = new AnimationDrawable();
										int last_comma = 0;
										int this_comma = 0;
										// Tracing `f1.png,f2.png,`: the search from index 1 finds
										// the comma at 6 and gives "f1.png"; the search from 7
										// finds 13 and gives ",f2.png", trimmed to "f2.png". The
										// search from 14 returns -1 and ends the loop.
										while (last_comma != -1) {
											this_comma = animationURL.indexOf(",", last_comma + 1);
											if (this_comma != -1) {
												String frameURL = animationURL.substring(last_comma, this_comma);
												frameURL = frameURL.replace(',', ' ');
												frameURL = frameURL.trim(); // trim whitespace from the front and the end
												// AnimationPage.frameRate is passed as each frame's
												// display duration in milliseconds.
												movie.addFrame(new BitmapDrawable(getBitmapFromURL(frameURL)), AnimationPage.frameRate);
												
											} 
											last_comma = this_comma; // keep track of where we ended to begin searching again for another animation frame
										}
										
										AnimationPage.pageData.put("animation:content", movie);
										
										// Check if this page also has a still image associated with it and fetch it if necessary
										if (AnimationPage.pageData.get("enclosure") != null) {
											Bitmap bitmap = getBitmapFromURL((String)AnimationPage.pageData.get("enclosure"));
											AnimationPage.pageData.put("animation:content2", bitmap);
										}
										
										// add the ad content
										if (AnimationPage.pageData.get("ad_url") != null) {
											try {
												String adURL = (String)AnimationPage.pageData.get("ad_url");
												String adData = hitUrl(adURL);
												int start = adData.indexOf("href=\"") + 6;
												int end = adData.indexOf("\"",adData.indexOf("href=\"") + 7);
												String site_url = adData.substring(start, end);
												
												// unescape the ampersands in the ad markup
												site_url = site_url.replaceAll("&amp;", "&");
												
												start = adData.indexOf("src=\"") + 5;
												end = adData.indexOf("\"", adData.indexOf("src=\"") + 5);
												String img = adData.substring(start, end);
												img = img.replaceAll("&amp;", "&");
												
												AnimationPage.pageData.put("animation:adimage", getInstance().getBitmapFromURL(img));
												AnimationPage.pageData.put("animation:siteurl", site_url);
												
											} catch (Exception e) {
												e.printStackTrace();
											}
											
										}
										
										mContext.sendBroadcast(new Intent("NETWORK_REQUEST_COMPLETE"));
										mStatsUrl = (String)AnimationPage.pageData.get("stats_url");
									} break;
									
									case GET_ABOUT: {
										// Each section needs a label and an items array; otherwise
										// the outer handler reports a read error.
										JSONArray sections = retData.getJSONArray("sections");
										AboutPage.pageData.clear();
										AboutPage.pageDataSections.clear();
										for( int k = 0; k < sections.length(); k++){
											Vector<Hashtable<String, Object>> sectionData = new Vector<Hashtable<String, Object>>();
											JSONObject section = sections.getJSONObject(k);
											String sectionLabel = section.getString("label");
											JSONArray items = section.getJSONArray("items");
											for (int j = 0; j < items.length(); ++j) {
												Hashtable<String, Object> itemHash = new Hashtable<String, Object>();
												JSONObject obj = items.getJSONObject(j);
												JSONArray names = obj.names();
												for (int i = 0; i < names.length(); ++i) {
													String name = names.getString(i);
													String value = obj.getString(name);
													itemHash.put(name, value);
												}
												sectionData.add(itemHash);
											}
											// A repeated label overwrites the earlier data in
											// pageData but appears twice in pageDataSections.
											AboutPage.pageData.put(sectionLabel, sectionData);
											AboutPage.pageDataSections.addElement(sectionLabel);
										}
										// The About page has no stats URL, so any pending one is
										// cleared.
										mStatsUrl = null;
										mContext.sendBroadcast(new Intent("NETWORK_REQUEST_COMPLETE"));
									} break;
									
									case GET_STATIONS: {
										JSONArray arr = retData.getJSONArray("items");
										SelectProviderPage.provider_stations.clear();
										// At most 20 stations are kept, whatever the response
										// size.
										for (int i = 0; i < Math.min(20,arr.length()); ++i) {
											Hashtable<String, Object> item = new Hashtable<String, Object>();
											JSONObject obj = arr.getJSONObject(i);
											JSONArray names = obj.names();
											for (int j = 0; j < names.length(); ++j) {
												String name = names.getString(j);
												item.put(name, obj.getString(name));
											}
											SelectProviderPage.provider_stations.add(item);
										}

										mContext.sendBroadcast(new Intent("NETWORK_REQUEST_COMPLETE"));
										
									} break;
									
									case GET_AUDIOIMAGE: {
										// media:hires is optional. A failed download makes this
										// put throw, and the outer handler reports a read error.
										if (AudioPage.pageData.get("media:hires") != null) {
											AudioPage.pageData.put("audio:audioimage", getInstance().getBitmapFromURL((String)AudioPage.pageData.get("media:hires")));
									
										}
		
										mContext.sendBroadcast(new Intent("NETWORK_REQUEST_COMPLETE"));
									} break;
									
									case GET_FAKE_MNP: {
										try {
											// This ID is not in the no-fetch list, so its URL is
											// still fetched as JSON first. It then waits 800 ms
											// before asking for the provider selection.
											Thread.sleep(800);					
										} catch(Exception e) {
											e.printStackTrace();
										}
										mContext.sendBroadcast(new Intent("SELECT_NEWS_PROVIDER"));
									} break;

								}
							}
						} catch (Exception e) {
							// Any parsing or runtime failure in the processing above ends here
							// with the read error message and no completion broadcast.
							e.printStackTrace();
							presentError("Network error. The response could not be read. Please press \"Retry\" or try again later.");
						}
					}
					
					try {
						// The polling interval, so a request waits up to about 100 ms before it is
						// taken up.
						Thread.sleep(100);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		mThread.start();
	}
	
	/**
	 * The first call creates the instance and so starts the worker thread.
	 */
	public static NetworkHandler getInstance() {
		if (mInstance == null) {
			mInstance = new NetworkHandler();
		}
		return mInstance;
	}
	
	/**
	 * Must be called before any request, because the worker and populateHeader both use this
	 * context.
	 */
	public void setContext(Context context) {
		mContext = context;
	}
	
	/**
	 * Overwrites the single pending slot. A request the worker has not yet taken up is replaced,
	 * not queued behind the new one.
	 */
	public synchronized void makeRequest(int requestID, String URL) {
		Log.d("requestID: "+requestID,"URL "+URL);
		mURL = URL;
		mRequestID = requestID;
	}
	
	/**
	 * Queues the item's "link" value as the URL; it is the same slot and lock as the other
	 * overload.
	 */
	public synchronized void makeRequest(int requestID, Hashtable<String, Object> item) {
		mRequestID = requestID;
		mURL = (String)item.get("link");
	}
	
	/**
	 * Receivers of a broadcast use this to learn which request it belongs to.
	 */
	public int getRequestToProcess() {
		return mLastRequestID;
	}
	
	/**
	 * Queues the last taken-up URL and ID again, for example after the user presses Retry on an
	 * error.
	 */
	public synchronized void retryLast() {
		mURL = mLastRequestURL;
		mRequestID = mLastRequestID;
	}
	
	/**
	 * GET currently in flight in getData; kept so mCancelListener can abort it.
	 */
	private HttpGet mHttpGet;
	
	// Fetches mURL and parses the response as JSON; returns null on failure
	private JSONObject getData() {
		InputStream                 response;
		
		try {
			// if the HTTPClient is global and we already have one, use it
			if (mHttpClient == null) {
				mHttpClient = new DefaultHttpClient();
			}
			
			// Reads mLastRequestURL, so only the worker should call this, after its snapshot.
			mHttpGet = new HttpGet(mLastRequestURL);
			populateHeader(mHttpGet);
			
			HttpResponse httpResponse=mHttpClient.execute(mHttpGet);
			HttpEntity entity=httpResponse.getEntity();

			/* Get the content length so the body can be checked once it is read. */
			Header[] header = httpResponse.getAllHeaders();
			int contentSize = 0;
			
			if (header != null) {
				for (int i = 0; i < header.length; i++) {
					Log.d("NETWORKHANDLER", header[i].getName() + " : " + header[i].getValue());
					if (header[i].getName().compareTo("Content-Length") == 0) {
						contentSize = Integer.parseInt(header[i].getValue());
					}
				}
			}

			byte[] byteData;
			response=entity.getContent();
			
			if (contentSize == 0) {
				/* if we have no content length, read it one byte at a time */
				StringBuffer responseChars = new StringBuffer(); 
				// Each byte 0–255 becomes the char of the same value, and ISO-8859-1 maps those
				// chars back to the same bytes, so the raw body is preserved.
				int ch = response.read();
				while (ch != -1) {
					responseChars.append((char) ch);
					ch = response.read();
				}
				byteData = responseChars.toString().getBytes("ISO-8859-1");
				
				if(entity!=null) {
					entity.consumeContent();
				}
				
				response.close();
				
				// release the request
				mHttpGet = null;
			}
			else {
				// read the bytes and check them against the content length
				DataInputStream dataInputStream = new DataInputStream(response);
				// For example, if Content-Length says 5120 but the connection drops after 4096
				// bytes, streamToBytes returns 4096 bytes. The mismatch then throws, and the
				// generic error is shown.
				byteData = streamToBytes(dataInputStream);
				if (byteData.length != contentSize) {
					throw new IOException("Incomplete response body");
				}
				
				if(entity!=null) {
					entity.consumeContent();
				}
				
				dataInputStream.close();
				response.close();
				
				// release the request
				mHttpGet = null;
			}
			if(byteData!= null) Log.d("NETWORKHANDLER", ""+new String(byteData).replace("\",\"", "\n\",\""));
			else Log.d("NETWORKHANDLER", "null byteData");
			
			JSONObject retData = null;
			if (byteData != null)
				retData = new JSONObject(new String(byteData));
			
			return retData;

		} catch (Exception e) {
			// The message mentions picking another provider only when Globals.multipleProviders is
			// set.
			String genericError =  "Network error. Please check your signal and press \"Retry\"" + (Globals.multipleProviders ? ", select a different news provider, " : " ") + "or try again later.";
			presentError(genericError);
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Aborting the pending GET makes its execute or read fail in the worker, which ends in
	 * getData's catch and an error broadcast.
	 */
	public DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			if (mHttpGet != null) {
				mHttpGet.abort();
			}
		}
	};
	
	/**
	 * Receivers of NETWORK_REQUEST_ERROR read the message back with getLastError.
	 */
	public void presentError(String info) {
		mLastError = info;
		mContext.sendBroadcast(new Intent("NETWORK_REQUEST_ERROR"));
	}
	
	public String getLastError() {
		return mLastError;
	}

	/**
	 * Returns null on any failure, including data that BitmapFactory cannot decode.
	 */
	public Bitmap getBitmapFromURL(String url_as_string) {
		Bitmap retVal = null;
		try {
			URL url = new URL(url_as_string);

			URLConnection connection = url.openConnection();
			connection.connect();

			InputStream is = connection.getInputStream();

			byte[] data = streamToBytes(is);

			is.close();

			retVal = BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return retVal;
	}
	
	// Used to return the ETag of a given URL so that we can check if it has changed
	public String getETagFromURL(String url) {
		String ret = "";
		if (mHttpClient == null) {
			mHttpClient = new DefaultHttpClient();
		}
		
		HttpHead request = new HttpHead(url);
		try {

			HttpResponse response = mHttpClient.execute(request);

			Header[] headers = response.getAllHeaders();
			
			// default to an empty string so that it cannot possibly match an existing ETag
			String ETag = "";
			
			// iterate through all the headers and find the ETag
			for (int i = 0; i < headers.length; ++i) {
				if (headers[i].getName().equalsIgnoreCase("ETag")) {
					ETag = headers[i].getValue();
					break;
				}
			}
			ret = ETag;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}

	/**
	 * Reads the whole body and decodes it as a Movie, returning null on failure.
	 */
	private Movie getMovieFromURL(String url_as_string) {
		Movie retVal = null;
		try {
			URL url = new URL(url_as_string);

			URLConnection connection = url.openConnection();
			connection.connect();

			InputStream is = connection.getInputStream();

			byte[] data = streamToBytes(is);

			retVal = Movie.decodeByteArray(data, 0, data.length);

			is.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return retVal;
	}

	/**
	 * Reads in 1024-byte chunks until read returns -1. An IOException mid-stream returns the bytes
	 * read so far, and the caller closes the stream.
	 */
	public static byte[] streamToBytes(InputStream is) {
		ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
		byte[] buffer = new byte[1024];
		int len;
		try {
			while ((len = is.read(buffer)) >= 0) {
				os.write(buffer, 0, len);
			}
		} catch (IOException e) {
		}
		return os.toByteArray();
	}
	
	/**
	 * Returns "" on any failure, so callers cannot tell an empty body from an error. The body is
	 * decoded with the platform default charset.
	 */
	public String hitUrl(String url) {
		if (mHttpClient == null) {
			mHttpClient = new DefaultHttpClient();
		}
		
		HttpGet request = new HttpGet(url);
		populateHeader(request);
		
		String responseStr = "";
		
		try {
			HttpResponse response = mHttpClient.execute(request);

			HttpEntity entity = response.getEntity();

			InputStream is = entity.getContent();

			byte[] responseData = streamToBytes(is);
			
			responseStr = new String(responseData);
			
		} catch (Exception e) {
			
		}
		
		
		return responseStr;
	}
	
	/**
	 * Copies one byte at a time through 1024-byte blocks. For 2500 bytes, full blocks are written
	 * when bytes 1025 and 2049 arrive, and the last 452 bytes are written after the loop. An empty
	 * stream yields an empty array.
	 */
	public static byte[] streamToBytesByteByByte(InputStream is) {
		
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int c;
		int count = 0;
		byte[] byteData = null;
		try {
			while((c=is.read())!=-1) {

				// if the buffer is null, initialize it
				if (byteData == null) {
					byteData = new byte[1024];
				}
				
				// flush the buffer when it is full
				if (count == 1024) {
					bytes.write(byteData);
					
					// initialize another buffer
					byteData = new byte[1024];
					count = 0;
				}
				
				byteData[count] = (byte)c;
				count++;
			}
			
			// write the partly filled last buffer
			if (count != 0) {
				bytes.write(byteData, 0, count);
			}
			
			byteData = bytes.toByteArray();
			
		} catch(Exception e) {

		}

		return byteData;
	}
	
	public void setStatsUrl(String url) {
		mStatsUrl = url;
	}
	
	public void hitStatsURL() {
		// Copied into a final local so the posted task uses the URL as it was at call time.
		final String statsUrl = mStatsUrl;
		if (statsUrl != null) {
			// new Handler() binds to the calling thread's Looper, so the request runs later on
			// that same thread, and the caller must have a Looper. The response is ignored.
			new Handler().post(new Runnable() {
				public void run() {
					
					if (mHttpClient == null) {
						mHttpClient = new DefaultHttpClient();
					}
					
					HttpGet request = new HttpGet(statsUrl);
					populateHeader(request);
					
					try {
						mHttpClient.execute(request);
					} catch (Exception e) {
						
					}
					mStatsUrl = null;
				}
			});
		}
	}
	/**
	 * Same as above but for an explicit URL; it also clears mStatsUrl once the request is done.
	 */
	public void hitStatsURL(final String statsUrl) {
		
		if (statsUrl != null) {
			new Handler().post(new Runnable() {
				public void run() {
					
					if (mHttpClient == null) {
						mHttpClient = new DefaultHttpClient();
					}
					
					HttpGet request = new HttpGet(statsUrl);
					populateHeader(request);
					
					try {
						mHttpClient.execute(request);
					} catch (Exception e) {
						
					}
					mStatsUrl = null;
				}
			});
		}
	}
	
	private void populateHeader(HttpGet httpGet) {
		if (mHttpClient == null) {
			mHttpClient = new DefaultHttpClient();
		}
		
		// The user agent is set on the shared client's params, so it applies to every later
		// request on this client, including the HEAD requests.
		HttpParams defaultParams = mHttpClient.getParams(); 
		
		DecimalFormat df = new DecimalFormat("###.##", new DecimalFormatSymbols(Locale.US));
		String OSName = "Android";
		String OSLang = "en-us";
		String DevMod = Build.MODEL;
		double currentLongitude = 0;
		double currentLatitude = 0;
		
		// Yields "Mozilla/5.0 (Linux; U; Android <release>; en-us; <model>)", built from the
		// device's Build fields.
		String userAgent = "Mozilla/5.0 (Linux; U; "+ OSName+" "+ Build.VERSION.RELEASE+"; "+ OSLang +"; "+ DevMod+")";
		HttpProtocolParams.setUserAgent(defaultParams, userAgent);
		
		try
		{
			LocationManager locationManager = (LocationManager) 
		    mContext.getSystemService(Context.LOCATION_SERVICE);
			// A null location or a missing permission throws; the exception is swallowed, and both
			// coordinates stay 0 and are sent as "0".
			Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			currentLongitude = location.getLongitude();
			currentLatitude = location.getLatitude();
		}
		catch (Exception e)
		{
		}
		
		httpGet.addHeader("CLIENTID", Globals.CLIENTID);
		httpGet.addHeader("X-BUNDLE-ID", Globals.X_BUNDLE_ID);
		httpGet.addHeader("X-BUNDLE-VERSION", Globals.X_BUNDLE_VERSION);
		// The "###.##" pattern with US symbols rounds to two decimals at most. For example,
		// -74.00597 is sent as "-74.01" and 40.7128 as "40.71".
		httpGet.addHeader("X-GPS-CURRENT-LONGITUDE", df.format(currentLongitude));
		httpGet.addHeader("X-GPS-CURRENT-LATITUDE", df.format(currentLatitude));
	}
}
