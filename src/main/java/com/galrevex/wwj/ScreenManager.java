/*
 * Builds and wires the views of each screen of the app. changeScreen records the requested layout
 * id, sets it as the activity's content and calls the matching layout method, which fills views
 * from static page-class data and attaches listeners that send NetworkHandler requests or switch
 * screens again. The activity, the screen id and the refreshing flag are static and shared;
 * refreshing holds the caller's value only while one layout method runs. The class also builds and
 * answers the options menu, handles the back key, creates dialogs, draws radar images over a map,
 * and controls audio playback through three kinds of player.
 */
package com.galrevex.wwj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.prividex.ForecastActivity;
import com.prividex.InfoActivity;
import com.prividex.RSSFeed;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.galrevex.common.ActionListener;
import com.galrevex.common.Globals;
import com.galrevex.common.PopupManager;
import com.galrevex.common.Resources;
import com.galrevex.common.network.EmailHandler;
import com.galrevex.common.network.FacebookHandler;
import com.galrevex.common.network.NetworkHandler;
import com.galrevex.common.network.SMSPostActivity;
import com.galrevex.common.network.TwitterHandler;
import com.galrevex.common.network.TwitterPostActivity;
import com.galrevex.common.windows.AboutPage;
import com.galrevex.common.windows.AnimationPage;
import com.galrevex.common.windows.AudioPage;
import com.galrevex.common.windows.ForecastPage;
import com.galrevex.common.windows.FutureCastPage;
import com.galrevex.common.windows.HomePage;
import com.galrevex.common.windows.ImagePage;
import com.galrevex.common.windows.MenuPage;
import com.galrevex.common.windows.MyReportPage;
import com.galrevex.common.windows.PageManager;
import com.galrevex.common.windows.RadarPage;
import com.galrevex.common.windows.SelectProviderPage;
import com.galrevex.common.windows.SettingsPage;
import com.galrevex.common.windows.StoryPage;
import com.spoledge.aacplayer.AACFileChunkPlayer;
import com.spoledge.aacplayer.AACPlayer;
import com.spoledge.aacplayer.ArrayAACPlayer;
import com.spoledge.aacplayer.ArrayDecoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Instance fields such as the media players, the radar state and the forecast first-call flag live
 * as long as this object, so they survive each changeScreen call and each new content view.
 */
public class ScreenManager {
	/**
	 * Ids for fixed options-menu entries are negative so they never clash with the positive guid
	 * values that setupMenu uses as ids for server-supplied items; respondToMenuItem tells the two
	 * kinds apart by sign.
	 */
	private static final int MENU_ITEM_ABOUT = -12;
	private static final int MENU_ITEM_SETTINGS = -13;
	public static final int MENU_ITEM_MORE = -14;
	public static final int MENU_ITEM_EXIT = -15;
	public static final int MENU_ITEM_SELECT_PROVIDER = -16;
	
	/**
	 * Ids for the story screen's menu items and its share submenu, handled in the switch of
	 * respondToMenuItem.
	 */
	private static final int STORY_ITEM_PREVIOUS = -45;
	private static final int STORY_ITEM_NEXT = -46;
	private static final int STORY_ITEM_SHARE = -47;
	private static final int STORY_ITEM_REFRESH = -48;
	private static final int STORY_ITEM_FONT = -49;
	private static final int SHARE_ITEM_EMAIL = -60;
	private static final int SHARE_ITEM_FACEBOOK = -61;
	private static final int SHARE_ITEM_TWITTER = -62;
	private static final int SHARE_ITEM_SMS = -63;
	
	/**
	 * Target of the current ad banner. adCall writes it in the background and
	 * layoutAdBanner(Bitmap, String) writes it on the UI thread; the banner's click handler reads
	 * it at tap time, and a null value makes the tap do nothing.
	 */
	private static String site_url = null;
	/**
	 * Layout resource id of the screen last passed to changeScreen; setupMenu, handleBackKey and
	 * Searcher decide their behaviour from it.
	 */
	public static int mCurrentScreen;
	public static Activity mActivity;
	public static ScreenManager mScreenManager;
	/**
	 * False only while a layout method runs for a changeScreen call with isRefreshing false;
	 * changeScreen sets it back to true afterwards. Layout methods read it to decide whether to
	 * clear the search text, reuse the menu screen's views or re-show a stored ad.
	 */
	public static boolean refreshing = true;
	
	// Progress Dialog
	public static ProgressDialog dialog;
	

	/**
	 * Drawables of the animation screen: mMovie is the frame animation and mBitmap an optional
	 * still shown while it is paused. Both are reset on every layoutAnimationPage call.
	 */
	AnimationDrawable mMovie = null;
	BitmapDrawable mBitmap = null;

	public static final int SCREEN_ORIENTATION_DUMMY = -5000;
	int oldOrientation = SCREEN_ORIENTATION_DUMMY;

	/**
	 * Stores the activity and this instance in the static fields, so the most recently constructed
	 * ScreenManager is the one reached through mScreenManager, which the AAC play thread uses to
	 * call start.
	 */
	public ScreenManager(Activity activity) {
		mActivity = activity;
		mScreenManager = this;
	}

	/**
	 * Swaps the activity used by later findViewById and setContentView calls without rebuilding
	 * any other state.
	 */
	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Default banner for content screens: no refresh button, weather button active.
	 */
	private void layoutBanner() {
		layoutBanner(false, true);
	}

	/**
	 * Fills the shared top banner. The station logo, weather icon and temperature come from static
	 * HomePage fields, so the banner shows whatever the home page last loaded. The refresh button
	 * is hidden by making it transparent and unclickable rather than removing it, so it still
	 * takes its place in the layout; the weather button, in contrast, is removed with GONE when
	 * disabled.
	 */
	private void layoutBanner(boolean showRefresh, boolean enableWeatherBug) {
		ImageButton ib = (ImageButton) mActivity.findViewById(R.id.refresh_button);
		
		if (!showRefresh) {
			
				ib.setClickable(false);
				ib.setAlpha(0);
				ib.setBackgroundColor(0);
			
		} else {
			ib.setOnClickListener(ActionListener.RefreshButtonClickListener);
			ib.setClickable(true);
		}

		View weatherbug = mActivity.findViewById(R.id.weatherbug_button);
		if (enableWeatherBug) {
			weatherbug.setOnClickListener(ActionListener.WeatherBugClickListener);
		} else {
			weatherbug.setVisibility(View.GONE);
		}

		ImageView iv = (ImageView) mActivity.findViewById(R.id.station_logo);
		iv.setImageBitmap(HomePage.banner);
		ImageView iv1 = (ImageView) mActivity.findViewById(R.id.weather_icon);
		iv1.setImageBitmap(HomePage.icon);
		TextView tv = (TextView) mActivity.findViewById(R.id.weather_temp_f);
		tv.setText(HomePage.temp_f);
		tv.setTextColor(Color.WHITE);
		
	}

	/**
	 * Picks the landscape or portrait splash drawable from the current configuration, every
	 * orientation other than landscape counting as portrait, and leaves the image visible.
	 */
	private void layoutSplashScreen() {
		ImageView splash = (ImageView) mActivity.findViewById(R.id.station_splash_screen);
		int orientation = mActivity.getResources().getConfiguration().orientation;
		if (orientation==Configuration.ORIENTATION_LANDSCAPE)
		{
			splash.setImageResource(R.drawable.station_splash_landscape);
		}
		else
		{
			splash.setImageResource(R.drawable.station_splash_portrait);
		}	
		splash.setVisibility(View.GONE);
		splash.setVisibility(View.VISIBLE);
		
	
	}

	/**
	 * Provider search screen: shows the help text, restores the typed query unless this is a fresh
	 * visit, attaches the Searcher that queries cities while the user types, and fills the list
	 * from the current provider_cities.
	 */
	private void layoutSelectProviderCityPage() {

		TextView hint = (TextView) mActivity.findViewById(R.id.hintview);
		hint.setText(mActivity.getString(R.string.MNP_Help_Text));

		EditText search_edittext = (EditText) mActivity.findViewById(R.id.search_edittext);
		// A fresh visit (refreshing false) starts with an empty query; a refresh keeps what was
		// typed so text and list stay consistent.
		if (!refreshing) SelectProviderPage.searchCityString = "";
		search_edittext.setText(SelectProviderPage.searchCityString);
		
		// The watcher is attached after setText, so restoring the saved text does not itself fire
		// a search.
		search_edittext.addTextChangedListener(new Searcher());

		search_edittext.requestFocus();

		updateCitiesList();
	}

	/**
	 * Rebuilds the city list from provider_cities on every call. Entries are expected as a
	 * zipcode, then ###, then city and state, which CityListArrayAdapter splits. The hint shows
	 * only while the list is empty, and a non-empty list also hides the GPS error line.
	 */
	private void updateCitiesList() {
		ArrayList<String> cityList = new ArrayList<String>();
		
		TextView hint = (TextView) mActivity.findViewById(R.id.hintview);
		// The null check covers a layout that has no hint view.
		if (hint != null)
		{
			if (SelectProviderPage.provider_cities.length > 0)
			{
				hint.setVisibility(View.GONE);
				
				TextView error = (TextView) mActivity.findViewById(R.id.gps_error);
				error.setVisibility(View.GONE);
			}
			else
			{
				hint.setVisibility(View.VISIBLE);
			}
		}
		for (int i=0; i < SelectProviderPage.provider_cities.length; i++) {
			cityList.add(SelectProviderPage.provider_cities[i]);
		}
		
		ListView lv = (ListView) mActivity.findViewById(R.id.citylist);
		CityListArrayAdapter adapter = new CityListArrayAdapter(	mActivity, R.layout.city_list_item, R.id.city_state, cityList);
		lv.setAdapter(adapter);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// The zipcode is read back from the row's own TextView, where
				// CityListArrayAdapter.getView placed it; the keyboard is closed with the search
				// field's window token before the request.
				TextView zipcode = (TextView)view.findViewById(R.id.zipcode);
				
				InputMethodManager keyboard = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboard.hideSoftInputFromWindow(mActivity.findViewById(R.id.search_edittext).getWindowToken(),0);
				
				// query market with zipcode selected
				NetworkHandler.getInstance().makeRequest(NetworkHandler.GET_STATIONS, NetworkHandler.Market_URL + "?zipcode=" + zipcode.getText());
			}
			
		});
		
		ImageButton compass = (ImageButton) mActivity.findViewById(R.id.compass_button);
		compass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				InputMethodManager keyboard = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboard.hideSoftInputFromWindow(mActivity.findViewById(R.id.search_edittext).getWindowToken(),0);
				
				TextView error = (TextView) mActivity.findViewById(R.id.gps_error);
				
				// Coordinates arrive as strings; if either is exactly "0" the error line is shown
				// instead of querying. A value such as "0.0" does not match and is sent as is.
				if (SelectProviderPage.getCurrentLatitude().equals("0") || SelectProviderPage.getCurrentLongitude().equals("0")) {
					// no location fix yet
					error.setVisibility(View.VISIBLE);
				}
				else {
					// query market with the current coordinates
					NetworkHandler.getInstance().makeRequest(NetworkHandler.GET_STATIONS, NetworkHandler.Market_URL + "?lat=" + SelectProviderPage.getCurrentLatitude() + "&lng=" + SelectProviderPage.getCurrentLongitude());
					error.setVisibility(View.GONE);
				}
			}
			
		});
	}
	
	
	/**
	 * Adapter for the city lists; each raw string is split into zipcode and city/state when its
	 * row is drawn.
	 */
	class CityListArrayAdapter extends ArrayAdapter<String> {
		private ArrayList<String> objectList;

		public CityListArrayAdapter(Context context, int resource,
									int textViewResourceId, ArrayList<String> objects) {
			super(context, resource, textViewResourceId, objects);
			objectList = objects;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// super.getView inflates or reuses the row and writes the raw string into city_state;
			// the two setText calls below overwrite it.
			View view = super.getView(position, convertView, parent);
			String data = objectList.get(position);
			// For "12345###Town, ST" the zipcode is the text before the first "###", "12345", and
			// city_state is everything after the last '#', "Town, ST". A string without "###"
			// makes indexOf return -1 and substring throw.
			String zipcode = data.substring(0, data.indexOf("###"));
			String city_state = data.substring(data.lastIndexOf("#")+1);
			
			TextView tv = (TextView) view.findViewById(R.id.city_state);
			tv.setText(city_state);
			
			TextView tv1 = (TextView) view.findViewById(R.id.zipcode);
			tv1.setText(zipcode);

			return view;
			
		}
		
	}
	
	/**
	 * Lists the stations returned for the chosen city; with a null or empty station list the
	 * method returns before attaching an adapter, so the list stays empty.
	 */
	private void layoutSelectProviderStationPage() {
		
		if (SelectProviderPage.provider_stations == null  || SelectProviderPage.provider_stations.size() < 1) {
			return;
		}
		
		ListView lv = (ListView)mActivity.findViewById(R.id.station_list);
		StationArrayAdapter adapter = new StationArrayAdapter(mActivity, R.layout.station_item, R.id.text_station, SelectProviderPage.provider_stations);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// Choosing a station restarts navigation: the page stack is cleared, the station's
				// link becomes the bootstrap URL, and the initial request is sent for that link.
				Hashtable<String, Object> selectedHash = SelectProviderPage.provider_stations.get(position);
				// clear Page manager stack
				PageManager.clearPageStack();
				SelectProviderPage.setBootstrapUrl((String)selectedHash.get("link"));
				NetworkHandler.getInstance().makeRequest(NetworkHandler.GET_INITIAL, (String)selectedHash.get("link"));
			}
		});
		
	}
	
	
	
	
	/**
	 * Loads an ad from ad_url and shows it in the banner button. The whole body, HTTP fetches
	 * included, runs inside runOnUiThread. The response is expected to contain an href and a src
	 * attribute: the first is the click target, the second the image, each with &amp; turned back
	 * into &. Any exception hides the button.
	 */
	private void layoutAdBanner(final String ad_url) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ImageButton adButton = (ImageButton) mActivity.findViewById(R.id.adbanner_imagebutton);
				try {
					// extract site url, ad url
					String adData = NetworkHandler.getInstance().hitUrl(ad_url);
					// The href value starts 6 characters past the marker, just after its opening
					// quote; the closing quote is searched from one character further on. This
					// local site_url shadows the static field, which stays untouched here.
					final String site_url = adData.substring(adData.indexOf("href=\"")+6, adData.indexOf("\"", adData.indexOf("href=\"")+7)).replaceAll("&amp;", "&");
					// The src value runs from just past src=" to the next quote; for
					// src="a.png?x=1&amp;y=2" this yields a.png?x=1&y=2.
					String img = adData.substring(adData.indexOf("src=\"")+5, adData.indexOf("\"", adData.indexOf("src=\"")+5)).replaceAll("&amp;", "&");
	
					Bitmap adImage = NetworkHandler.getInstance().getBitmapFromURL(img);
					
					adButton.setBackgroundColor(0);
					adButton.setImageBitmap(adImage);
					
					adButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							try {
								Intent i = new Intent();
								i.setAction(Intent.ACTION_VIEW);
								i.addCategory(Intent.CATEGORY_BROWSABLE);
								Uri uri = Uri.parse(site_url);
								
								i.setData(uri);
								mActivity.startActivity(i);
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					// The button is made visible only when an image was decoded; a null bitmap
					// leaves the visibility as the layout set it.
					if (adImage != null) {
						adButton.setVisibility(View.VISIBLE);
					}
				}
				catch (Exception e) {
					if (adButton != null) adButton.setVisibility(View.GONE);
				}
			}
		});

	}
	
	/**
	 * Shows an already loaded ad image and stores its URL in the static site_url. The click
	 * handler reads that field at tap time, so a later ad load also changes where an earlier
	 * attached listener leads.
	 */
	private void layoutAdBanner(Bitmap image, String url) {
		ImageButton adButton = (ImageButton) mActivity.findViewById(R.id.adbanner_imagebutton);
		try {
			site_url = url;
			adButton.setBackgroundColor(0);
			adButton.setImageBitmap(image);
			
			adButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						// A null URL, as left when no ad target was found, makes the tap a no-op.
						if (site_url != null) {
							Intent i = new Intent();
							i.setAction(Intent.ACTION_VIEW);
							i.addCategory(Intent.CATEGORY_BROWSABLE);
							Uri uri = Uri.parse(site_url);
							
							i.setData(uri);
							mActivity.startActivity(i);
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			if (image != null) {
				adButton.setVisibility(View.VISIBLE);
			}
			
		}
		catch (Exception e) {
			if (adButton != null) adButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Starts an asynchronous ad load; the banner is updated in onPostExecute on the UI thread.
	 */
	private void makeAdCall(String ad_url) {
		new adCall().execute(ad_url);
	}

    /**
     * Fetches the ad markup and image off the UI thread. doInBackground writes the static site_url
     * and returns the bitmap; onPostExecute then passes both to layoutAdBanner(Bitmap, String),
     * whose catch handles a current layout that has no banner button.
     */
    private class adCall extends AsyncTask<String, Void, Bitmap> {
        /** The system calls this to perform work in a worker thread and
          * delivers it the parameters given to AsyncTask.execute() */
        protected Bitmap doInBackground(String... url) {
        	Bitmap bitmapFromURL;
        	
        	try {
				// extract site url, ad url
				String adData = NetworkHandler.getInstance().hitUrl(url[0]);
				// Same extraction as layoutAdBanner(String), except that the click target goes
				// into the static field so onPostExecute can read it.
				site_url = adData.substring(adData.indexOf("href=\"")+6, adData.indexOf("\"", adData.indexOf("href=\"")+7)).replaceAll("&amp;", "&");
				String img = adData.substring(adData.indexOf("src=\"")+5, adData.indexOf("\"", adData.indexOf("src=\"")+5)).replaceAll("&amp;", "&");

				bitmapFromURL = NetworkHandler.getInstance().getBitmapFromURL(img);

			}
        	catch (Exception e) {
        		e.printStackTrace();
        		// On any failure the result is null; layoutAdBanner then still attaches the click
        		// listener but leaves the button's visibility unchanged.
        		bitmapFromURL = null;
			}
			
            return bitmapFromURL;
        }

        /** The system calls this in the UI thread before the background work starts */
        protected void onPreExecute() {
        }

        /** The system calls this to perform work in the UI thread and delivers
          * the result from doInBackground() */
        protected void onPostExecute(Bitmap  result) {
        	layoutAdBanner(result, site_url);
        }
    }
	
	/**
	 * Builds the orientation spinner in code and adds it to the settings layout. The option order
	 * matters: positions 0 and 1 are the values passed to SettingsPage.setOrientation and returned
	 * by getCurrentOrientation to preselect the spinner.
	 */
	private void layoutSettingsPage() {
		Spinner s1 = new Spinner(mActivity);
		String[] options = new String[] {"Free (Based on Device-Orientation)","Locked (Always Portrait)"};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, R.layout.simple_spinner_item, options);
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		s1.setAdapter(adapter);
		s1.setSelection(SettingsPage.getCurrentOrientation());
		
		LinearLayout ll = (LinearLayout) mActivity.findViewById(R.id.settingspage_spinner_layout);
		ll.addView(s1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		s1.setOnItemSelectedListener(new MyOnItemSelectedListener());
	}

	/**
	 * Forwards the chosen spinner position straight to SettingsPage.setOrientation; nothing
	 * happens when the selection is cleared.
	 */
	public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

	    public void onItemSelected(AdapterView<?> parent,
	        View view, int pos, long id) {
	    	SettingsPage.setOrientation(pos);
	    }

	    public void onNothingSelected(AdapterView parent) {
	     // Do nothing.
	    }
	}

	/**
	 * Story screen: banner and optional preloaded ad, then the HTML body generated by StoryPage
	 * for the running SDK level, rendered in a WebView with JavaScript enabled.
	 */
	private void layoutStoryPage() {
		layoutBanner();
		
		if (StoryPage.pageData.get("story:adimage") != null && StoryPage.pageData.get("story:siteurl") != null) {
			Bitmap bitmap = (Bitmap) StoryPage.pageData.get("story:adimage");
			String siteurl = (String) StoryPage.pageData.get("story:siteurl");
			layoutAdBanner(bitmap, siteurl);
		}
		
		if (StoryPage.pageData.get("stats_url") != null)  {
		}
		
		String body = StoryPage.generatePageContent(getSdkInt());
		
		WebView wv = (WebView) mActivity.findViewById(R.id.story_webview);
		
		wv.getSettings().setJavaScriptEnabled(true);

		// Add a javascript interface for the story's media items
		StoryPage.StoryMediaJavaScriptInterface smjsi = new StoryPage.StoryMediaJavaScriptInterface(mActivity);
		// Alerts raised by the page's scripts are confirmed without showing anything.
		wv.setWebChromeClient(new MyWebChromeClient());
		// The storypage JavaScript bridge is registered only from JELLY_BEAN_MR1 on; on older
		// versions the interface object is created but never attached.
		if (getSdkInt() >= Build.VERSION_CODES.JELLY_BEAN_MR1) wv.addJavascriptInterface(smjsi, "storypage");
		wv.loadData(body, "text/html", "utf-8");
		
		// The text size is taken from StoryPage.webviewTextSize each time the screen is laid out.
		wv.getSettings().setTextSize(StoryPage.webviewTextSize);
	}

	/**
	 * Returning true after confirm tells the WebView the alert was handled, so no dialog appears
	 * and the script continues at once.
	 */
	final class MyWebChromeClient extends WebChromeClient {
		
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        	result.confirm();
        	return true;
        }
	}
	
	/**
	 * Adapter for menu items: the ArrayAdapter itself holds only the titles, while objectList
	 * keeps the full item tables at the same indexes for icons and dates. Each view update sits in
	 * its own try, so a missing view or a wrong value type only skips that part of the row.
	 */
	class StoryArrayAdapter extends ArrayAdapter<String> {
		public ArrayList<Hashtable<String, Object>> objectList;

		public StoryArrayAdapter(Context context, int resource, int textViewResourceId, ArrayList<Hashtable<String, Object>> objectList) {
			super(context, resource, textViewResourceId);
			this.objectList = objectList;
			for (int i=0; i<objectList.size(); i++) {
				add((String)objectList.get(i).get("title"));
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// Items still without an icon fall back to the folder bitmap; rows without a
			// publish_dttime get an empty date line.
			if (objectList.get(position).get("icon") == null) 
			{
				try {
				ImageView iv = (ImageView) view.findViewById(R.id.icon);
				iv.setImageBitmap(HomePage.folder);
				}					
				catch(Exception e) {}
			}
			
			else {
				try {
				ImageView iv = (ImageView) view.findViewById(R.id.icon);
				iv.setImageBitmap((Bitmap) objectList.get(position).get("icon"));
				objectList.get(position).put("icon", objectList.get(position).get("icon"));
				}
				catch(Exception e) {}
			}
			
			if (objectList.get(position).get("publish_dttime") != null) {
				try {
				TextView tv = (TextView) view.findViewById(R.id.text_date);
				String text = (String) objectList.get(position).get("publish_dttime");
				tv.setText(text);
				}
				catch(Exception e) {}
			}
			else {
				try {
				TextView tv = (TextView) view.findViewById(R.id.text_date);
				tv.setText("");
				}
				catch(Exception e) {}
			}
			
			
			return view;
			
		}
	}
	
	/**
	 * Adapter for stations: titles are the affl_name values, and each row gets the station icon,
	 * or none, plus a location line; city "Town" with st_abbr "ST" gives "Town, ST", and a missing
	 * city gives an empty line.
	 */
	class StationArrayAdapter extends ArrayAdapter<String> {
		public ArrayList<Hashtable<String, Object>> objectList;

		public StationArrayAdapter(Context context, int resource, int textViewResourceId, ArrayList<Hashtable<String, Object>> objectList) {
			super(context, resource, textViewResourceId);
			this.objectList = objectList;
			for (int i=0; i<objectList.size(); i++) {
				add((String)objectList.get(i).get("affl_name"));
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			if (objectList.get(position).get("icon") == null) 
			{
				try {
				ImageView iv = (ImageView) view.findViewById(R.id.icon);
				iv.setImageBitmap(null);
				} catch(Exception e) {}
			}
			
			else {
				try {
				ImageView iv = (ImageView) view.findViewById(R.id.icon);
				iv.setImageBitmap((Bitmap) objectList.get(position).get("icon"));
				} catch(Exception e) {}
			}
			
			if (objectList.get(position).get("city") != null) {
				try {
				TextView tv = (TextView) view.findViewById(R.id.text_location);
				String city = (String) objectList.get(position).get("city");
				String state = (String) objectList.get(position).get("st_abbr");
				tv.setText(city + ", " + state);
				}
				catch(Exception e) {}
			}
			else {
				try {
				TextView tv = (TextView) view.findViewById(R.id.text_location);
				tv.setText("");
				}
				catch(Exception e) {}
			}

			return view;
			
		}
	}
	
	
	
	/**
	 * Menu screen: the banner always has a refresh button, and the weather button is removed when
	 * the page shown is the weather menu itself, compared by content with Hashtable.equals. Items
	 * are then cloned, given a default icon by type and shown through StoryArrayAdapter with the
	 * shared MenuStoryClickListener.
	 */
	private void layoutMenuPage() {
		MenuPage currentPage = (MenuPage) PageManager.getCurrentPage();
		
		if (NetworkHandler.weatherMenuItemHash != null) {
			if (currentPage.pageData.equals(NetworkHandler.weatherMenuItemHash)) {
				layoutBanner(true, false);
			}
			else {
				layoutBanner(true, true);
			}
		}
		else {
			layoutBanner(true, true);
		}
		
		
		// The stored ad is re-shown only on a fresh visit; a refresh keeps the content view, and
		// with it the banner already on screen.
		if (currentPage.pageData.get("menu:adimage") != null && currentPage.pageData.get("menu:siteurl") != null && !refreshing) {
			Bitmap bitmap = (Bitmap) currentPage.pageData.get("menu:adimage");
			String siteurl = (String) currentPage.pageData.get("menu:siteurl");
			layoutAdBanner(bitmap, siteurl);
		}
		
		if (currentPage.pageData.get("stats_url") != null) {
		}
		
		// With no items the list is left as it is: empty after a fresh setContentView, unchanged
		// on a refresh.
		if (currentPage.items == null || currentPage.items.size() < 1) {
			return;
		}
		
		ArrayList<Hashtable<String, Object>> list = new ArrayList<Hashtable<String, Object>>();
		ListView lv = (ListView) mActivity.findViewById(R.id.story_list);
	
		for (int i=0; i<currentPage.items.size();i++) {
			// Each item table is cloned so the default icon added below is not written into the
			// page's own data.
			Hashtable<String, Object> tempObj = (Hashtable<String, Object>) currentPage.items.get(i).clone();
			
			// Only items without an icon key get a default, chosen by itemtype: menu gets the
			// folder, video the video bitmap, anything else the content bitmap; a null default
			// adds nothing.
			if (!tempObj.containsKey("icon")) {
				String itemtype = (String) tempObj.get("itemtype");
				if (itemtype.equals("menu")) {
					if (HomePage.folder != null)
						tempObj.put("icon", HomePage.folder);
				} 
				else if (itemtype.equals("video")) {
					if (HomePage.video != null) {
						tempObj.put("icon", HomePage.video);
					}
				} 
				else {
					if (HomePage.content != null)
						tempObj.put("icon", HomePage.content);
				}
			}
			list.add(tempObj);
		}
		StoryArrayAdapter adapter = new StoryArrayAdapter(mActivity, R.layout.story_item, R.id.text_title, list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(ActionListener.MenuStoryClickListener);
	}

	/**
	 * Animation screen: resets the play state, shows title and caption, and sets up the frame
	 * animation with its Animate/Pause button. The container's background is the still from
	 * animation:content2 when present, otherwise the stopped animation itself.
	 */
	private void layoutAnimationPage() {
		layoutBanner();
		AnimationPage.movieIsAnimating = false;
		AnimationPage.moviePauseTime = 0;
		
		mMovie = null;
		mBitmap = null;
		
		if (AnimationPage.pageData.get("animation:adimage") != null && AnimationPage.pageData.get("animation:siteurl") != null) {
			Bitmap bitmap = (Bitmap) AnimationPage.pageData.get("animation:adimage");
			String siteurl = (String) AnimationPage.pageData.get("animation:siteurl");
			layoutAdBanner(bitmap, siteurl);
		}
		
		if (AnimationPage.pageData.get("animation:content2") != null) {
		    mBitmap = new BitmapDrawable((Bitmap) AnimationPage.pageData.get("animation:content2"));
		}

		TextView tv = (TextView) mActivity.findViewById(R.id.animation_title);
		tv.setText((String) AnimationPage.pageData.get("title"));
		
		TextView tv1 = (TextView) mActivity.findViewById(R.id.animation_caption);
		tv1.setText((String) AnimationPage.pageData.get("image_caption"));
		

		if (AnimationPage.pageData.get("animation:content") != null) {
			mMovie = (AnimationDrawable) AnimationPage.pageData.get("animation:content");
			// setVisible with restart true resets the animation to its first frame, and
			// setOneShot(false) makes it loop once started.
			mMovie.setVisible(true, true);
			mMovie.setOneShot(false);

			Button animateButton = (Button) mActivity.findViewById(R.id.animation_button);
			// movieIsAnimating was just reset to false, so the button starts out as Animate.
			animateButton.setText(AnimationPage.movieIsAnimating?"Pause":"Animate");

			
			if (mBitmap != null) {
			    mActivity.findViewById(R.id.animation_container).setBackgroundDrawable(mBitmap);
			} else {
			    mActivity.findViewById(R.id.animation_container).setBackgroundDrawable(mMovie);
			}

			animateButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				
					AnimationPage.movieIsAnimating = !AnimationPage.movieIsAnimating;
					Button animateButton = (Button) mActivity.findViewById(R.id.animation_button);
					animateButton.setText(AnimationPage.movieIsAnimating?"Pause":"Animate");

					
					// stop() comes first because AnimationDrawable.start() is ignored while the
					// animation is already running; the background is set to the animation before
					// it starts.
					if (AnimationPage.movieIsAnimating) {
					    mMovie.stop();
					    mActivity.findViewById(R.id.animation_container).setBackgroundDrawable(mMovie);
					    mMovie.start();
					} else {
					    mMovie.stop();
					    // Without a still image the stopped animation stays as the background.
					    if (mBitmap != null) {
					        mActivity.findViewById(R.id.animation_container).setBackgroundDrawable(mBitmap);
					    }

					}
				}
			});

		}
	}

	/**
	 * Last bitmap decoded by drawableFromUrl, kept in this field as well as returned.
	 */
	Bitmap bitmap;

	/**
	 * Downloads an image with a blocking HTTP GET, buffers the whole body and decodes it; the
	 * result is null when the body is not a decodable image. A new client is made for each call
	 * and its connection manager shut down afterwards. It runs on the calling thread:
	 * layoutRadarPage, the layer buttons and the overlay's draw call it directly, and
	 * prepRadarAnimationFrames calls it from its worker thread.
	 */
	private Bitmap drawableFromUrl(String url) throws java.net.MalformedURLException,
			java.io.IOException {

		URL myurl = new URL(url);

		HttpGet httpRequest = null;
		try {
			httpRequest = new HttpGet(myurl.toURI());
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		// Every request carries a fixed Referer header.
		httpRequest.addHeader("Referer", "http://news-provider.example/");
		HttpClient httpclient = new DefaultHttpClient();
		HttpResponse response = httpclient.execute(httpRequest);

		HttpEntity entity = response.getEntity();
		// Buffering reads the entity fully into memory, so BitmapFactory decodes from a complete
		// stream.
		BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
		InputStream input = bufHttpEntity.getContent();

		bitmap = BitmapFactory.decodeStream(input);

		if (bitmap == null) {
			Log.d("Bitmap", "Bad");
		}
		input.close();
		httpclient.getConnectionManager().shutdown();

		Log.d("Bitmap", "Good");
		return bitmap;
	}

	ImageView legend;
	/**
	 * Base URL of the selected radar, satellite or forecast layer; the overlay and the frame
	 * loader append time, bounds and size to it, and setupTimes derives the inventory URL from it.
	 */
	String bootLink;

	/**
	 * mapChanged asks the overlay to download a new still image on its next draw; framePos is the
	 * index of the animation frame shown, kept as a double but always cast to int.
	 */
	boolean mapChanged;
	double framePos;
	/**
	 * times holds the time stamps from the inventory feed in feed order; localTimes holds the ten
	 * labels of the animation frames in local time.
	 */
	ArrayList<String> times;
	ArrayList<String> localTimes;
	Drawable marker;
	RelativeLayout RL;

	/**
	 * URL of the still image last downloaded by the overlay.
	 */
	String radarLink;
	MapView mapview;

	String fc_var;

	/**
	 * startTime is the draw timestamp of the last frame advance or refresh step; firstCall makes
	 * the next overlay draw initialise it.
	 */
	long startTime;
	boolean firstCall;

	Bitmap radarimage;
	Drawable legendD;
	boolean visibleRadar;

	private AudioManager AM;

	/**
	 * True while the overlay cycles the downloaded frames instead of drawing the still image.
	 */
	boolean animated;
	RSSFeed feed;

	TextView timedate;

	ImageButton play;
	Handler tempHandler = new Handler();

	/**
	 * Copies a stream into a byte array in 1024-byte chunks until read returns -1. An IOException
	 * ends the loop quietly, so the result then holds only the bytes read before the error. The
	 * stream is left open.
	 */
	public static byte[] streamToBytes(InputStream is) {
		ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
		byte[] buffer = new byte[1024];
		int len;
		try {
			while ((len = is.read(buffer)) >= 0) {
				os.write(buffer, 0, len);
			}
		} catch (java.io.IOException e) {

		}
		return os.toByteArray();
	}

	/**
	 * Loads the available time stamps for the current layer. The inventory URL is bootLink with
	 * &type=tile replaced by &type=inventory, so ...&type=tile&x=1 becomes ...&type=inventory&x=1.
	 * The list is assigned only once complete, and a null feed yields an empty list.
	 */
	void setupTimes() {
		feed = new RSSFeed();
		String feedLink = bootLink.replace("&type=tile", "&type=inventory");
		feed = feed.getMapTimesFeed(feedLink);
		ArrayList<String> newTimes = new ArrayList<String>();
		if (feed != null) {
			for (int i = 0; i < feed.getItemCount(); i++) {
				newTimes.add(feed.getItem(i).getTime());
			}
		}
		times = newTimes;
	}

	/**
	 * Radar shows the newest time, taken as the last entry; future cast shows the first. An empty
	 * list gives an empty label.
	 */
	String getCurrentTime() {
		if (times.isEmpty()) return "";
		return radarView ? GMT2Local(times.get(times.size() - 1)) : GMT2Local(times.get(0));
	}

	/**
	 * Converts a GMT stamp in yyyy-MM-dd'T'HH:mm:ss form to the device's time zone and strips
	 * leading zeros: the first character is cut if it is 0, then " 0" and "/0" are replaced, so
	 * "07/08/... 09:05 PM" becomes "7/8/... 9:05 PM" while minutes keep their zero because they
	 * follow a colon. Unparseable input gives an empty string.
	 */
	String GMT2Local(String GMT) {
		String DATE_FORMAT_GMT = "yyyy-MM-dd'T'HH:mm:ss";
		String DATE_FORMAT_LOCAL = "MM/dd/yyyy hh:mm a z";
		SimpleDateFormat sdfgmt = new SimpleDateFormat(DATE_FORMAT_GMT);
		SimpleDateFormat sdflocal = new SimpleDateFormat(DATE_FORMAT_LOCAL);
		sdfgmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		String dateString;

		try {
			Date date = sdfgmt.parse(GMT);
			sdflocal.setTimeZone(TimeZone.getDefault());
			dateString = sdflocal.format(date);
			if (dateString.startsWith("0")) {
				dateString = dateString.substring(1);
			}
			dateString = dateString.replace(" 0", " ");
			dateString = dateString.replace("/0", "/");

			dateString = dateString.trim();

		} catch (ParseException e) {
			e.printStackTrace();
			dateString = "";
		}
		return dateString;
	}

	/**
	 * Platform player used on older SDKs; prepareMediaPlayer replaces it whenever the audio link
	 * changes.
	 */
	MediaPlayer mp;

	/**
	 * Radar and future-cast screen. radarView, set by respondToMenuItem before the switch, picks
	 * the layer, ad and legend. The MapView is created once and moved into each new layout, the
	 * overlay is replaced, and touch, info and play listeners are attached. Times and the legend
	 * are downloaded synchronously here, the ad asynchronously.
	 */
	private void layoutRadarPage() {
		int size = mActivity.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;

		if (size == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			// On extra-large screens the banner is shown without refresh or weather buttons; on
			// other sizes it is not touched.
			layoutBanner(false, false);
		}

		// These three flags make the new overlay's first draw download and show a still image.
		mapChanged = true;
		visibleRadar = true;
		animated = false;

		int lat = 35773000;
		int lon = -78635000;

		// The MapView survives screen changes; it is detached from the previous layout first,
		// because a view can have only one parent, then inserted at index 0 so the other radar
		// controls are drawn above it.
		if (mapview == null) mapview = new MapView(mActivity, "");
		if (RL != null) {
			RL.removeView(mapview);
		}
		RL = (RelativeLayout) mActivity.findViewById(R.id.radarlayout);
		RL.addView(mapview, 0);
		mapview.setClickable(true);

		if (radarView) {
			bootLink = RadarPage.radarUrl;
			makeAdCall(RadarPage.ad_url);
		} else {

			bootLink = FutureCastPage.clouds_and_radar_Url;
			makeAdCall(FutureCastPage.ad_url);
		}

		// Times must be loaded before the label is set, since getCurrentTime reads them.
		setupTimes();

		timedate = (TextView) mActivity.findViewById(R.id.radartime);
		timedate.setText(getCurrentTime());

		mapview.setSatellite(true);
		GeoPoint pt = new GeoPoint(lat, lon);

		mapview.getController().setCenter(pt);
		mapview.getController().setZoom(8);

		renderOverlay overlay = new renderOverlay();
		mapview.getOverlays().clear();
		mapview.getOverlays().add(overlay);

		// Touches only change flags for the overlay and return false, so the map still pans and
		// zooms. Down stops the animation, move hides the still image and cancels a pending
		// download, and up requests a refresh that the overlay carries out after more than 1500 ms
		// have passed since its last timed step.
		mapview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					animated = false;
					break;

				case MotionEvent.ACTION_MOVE:

					visibleRadar = false;
					mapChanged = false;
					animated = false;
					break;

				case MotionEvent.ACTION_UP:
					mapRefresh = true;
					break;
				}
				return false;
			}
		});

		String legendLink;

		// Legend size follows screen size: 320 by 30 with font 10 on extra-large screens, 220 by
		// 20 with font 8 elsewhere.
		if (radarView) {
			if (size == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				legendLink = RadarPage.radarlegendUrl + "&fontsize=10&height=30&width=320";
			} else {
				legendLink = RadarPage.radarlegendUrl + "&fontsize=8&height=20&width=220";
			}
		} else {
			if (size == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				legendLink = FutureCastPage.clouds_and_radar_legendUrl
						+ "&fontsize=10&height=30&width=320";
			} else {
				legendLink = FutureCastPage.clouds_and_radar_legendUrl
						+ "&fontsize=8&height=20&width=220";
			}
		}
		// If the download throws, legendD keeps its previous value and the old legend stays.
		try {
			legendD = new BitmapDrawable(drawableFromUrl(legendLink));
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		legend = (ImageView) mActivity.findViewById(R.id.legend);
		legend.setBackgroundDrawable(legendD);

		// Tapping the info button opens a dialog listing the layers of the current mode. Each
		// choice sets bootLink to its layer, reloads the matching legend at the sizes used above,
		// clears animated and sets mapChanged so the overlay downloads the new layer on its next
		// draw, then closes the dialog.
		final ImageButton info = (ImageButton) mActivity.findViewById(R.id.radarinfo);
		info.setOnTouchListener(new View.OnTouchListener() {
			Dialog castDialog;
			Button radar;
			Button satellite;
			Button cancel;

			Button fc_cloudsradar;
			Button fc_temperature;
			Button fc_feelslike;
			Button fc_rain;
			Button fc_snow;
			Button fc_ice;
			Button fc_wind;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					info.setSelected(true);
					break;
				case MotionEvent.ACTION_UP:
					// A new dialog is built on every release of the button.
					castDialog = new Dialog(mActivity);
					if (radarView) {
						castDialog.setContentView(R.layout.radar_select);
						castDialog.setCanceledOnTouchOutside(true);

						castDialog.setTitle("Please select radar type");
						radar = (Button) castDialog.findViewById(R.id.radarselect);
						satellite = (Button) castDialog.findViewById(R.id.satelliteselect);
						cancel = (Button) castDialog.findViewById(R.id.cancelselect);

						radar.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								bootLink = RadarPage.radarUrl;
								mapChanged = true;
								String legendLink;
								int size = mActivity.getResources().getConfiguration().screenLayout
										& Configuration.SCREENLAYOUT_SIZE_MASK;

								if (size == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
									legendLink = RadarPage.radarlegendUrl
											+ "&fontsize=10&height=30&width=320";
								} else {
									legendLink = RadarPage.radarlegendUrl
											+ "&fontsize=8&height=20&width=220";
								}
								try {
									legendD = new BitmapDrawable(drawableFromUrl(legendLink));

								} catch (MalformedURLException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								legend.setBackgroundDrawable(legendD);

								animated = false;
								mapChanged = true;
								castDialog.cancel();
							}
						});

						satellite.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								bootLink = RadarPage.satelliteUrl;
								mapChanged = true;
								String legendLink;

								int size = mActivity.getResources().getConfiguration().screenLayout
										& Configuration.SCREENLAYOUT_SIZE_MASK;

								if (size == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
									legendLink = RadarPage.satellitelegendUrl
											+ "&fontsize=10&height=30&width=320";
								} else {
									legendLink = RadarPage.satellitelegendUrl
											+ "&fontsize=8&height=20&width=220";
								}
								try {
									legendD = new BitmapDrawable(drawableFromUrl(legendLink));

								} catch (MalformedURLException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								legend.setBackgroundDrawable(legendD);

								animated = false;
								mapChanged = true;
								castDialog.cancel();
							}
						});

						cancel.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								castDialog.cancel();
							}
						});
					} else {
						castDialog.setContentView(R.layout.futurecast_select);
						castDialog.setCanceledOnTouchOutside(true);

						castDialog.setTitle("Please select future cast type");
						fc_cloudsradar = (Button) castDialog.findViewById(R.id.cloudsandradarselect);
						fc_temperature = (Button) castDialog.findViewById(R.id.temperatureselect);
						fc_feelslike = (Button) castDialog.findViewById(R.id.feelslikeselect);
						fc_rain = (Button) castDialog.findViewById(R.id.rainselect);
						fc_snow = (Button) castDialog.findViewById(R.id.snowselect);
						fc_ice = (Button) castDialog.findViewById(R.id.iceselect);
						fc_wind = (Button) castDialog.findViewById(R.id.windselect);
						cancel = (Button) castDialog.findViewById(R.id.fccancelselect);

						fc_cloudsradar.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// Only this choice sets fc_var.
								fc_var = "reflectivity_w_clouds";
								bootLink = FutureCastPage.clouds_and_radar_Url;
								mapChanged = true;

								String legendLink;
								int size = mActivity.getResources().getConfiguration().screenLayout
										& Configuration.SCREENLAYOUT_SIZE_MASK;

								if (size == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
									legendLink = FutureCastPage.clouds_and_radar_legendUrl
											+ "&fontsize=10&height=30&width=320";
								} else {
									legendLink = FutureCastPage.clouds_and_radar_legendUrl
											+ "&fontsize=8&height=20&width=220";
								}
								try {
									legendD = new BitmapDrawable(drawableFromUrl(legendLink));

								} catch (MalformedURLException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								legend.setBackgroundDrawable(legendD);

								animated = false;
								mapChanged = true;
								castDialog.cancel();
							}
						});

						fc_temperature.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								bootLink = FutureCastPage.temperature_Url;
								mapChanged = true;

								String legendLink;
								int size = mActivity.getResources().getConfiguration().screenLayout
										& Configuration.SCREENLAYOUT_SIZE_MASK;

								if (size == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
									legendLink = FutureCastPage.temperature_legendUrl
											+ "&fontsize=10&height=30&width=320";
								} else {
									legendLink = FutureCastPage.temperature_legendUrl
											+ "&fontsize=8&height=20&width=220";
								}
								try {
									legendD = new BitmapDrawable(drawableFromUrl(legendLink));

								} catch (MalformedURLException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								legend.setBackgroundDrawable(legendD);

								animated = false;
								mapChanged = true;
								castDialog.cancel();
							}
						});

						fc_feelslike.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								bootLink = FutureCastPage.feels_like_Url;
								mapChanged = true;

								String legendLink;
								int size = mActivity.getResources().getConfiguration().screenLayout
										& Configuration.SCREENLAYOUT_SIZE_MASK;

								if (size == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
									legendLink = FutureCastPage.feels_like_legendUrl
											+ "&fontsize=10&height=30&width=320";
								} else {
									legendLink = FutureCastPage.feels_like_legendUrl
											+ "&fontsize=8&height=20&width=220";
								}
								try {
									legendD = new BitmapDrawable(drawableFromUrl(legendLink));

								} catch (MalformedURLException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								legend.setBackgroundDrawable(legendD);

								animated = false;
								mapChanged = true;
								castDialog.cancel();
							}
						});

						fc_rain.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								bootLink = FutureCastPage.rain_acc_Url;
								mapChanged = true;

								String legendLink;
								int size = mActivity.getResources().getConfiguration().screenLayout
										& Configuration.SCREENLAYOUT_SIZE_MASK;

								if (size == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
									legendLink = FutureCastPage.rain_acc_legendUrl
											+ "&fontsize=10&height=30&width=320";
								} else {
									legendLink = FutureCastPage.rain_acc_legendUrl
											+ "&fontsize=8&height=20&width=220";
								}
								try {
									legendD = new BitmapDrawable(drawableFromUrl(legendLink));

								} catch (MalformedURLException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								legend.setBackgroundDrawable(legendD);

								animated = false;
								mapChanged = true;
								castDialog.cancel();
							}
						});

						fc_snow.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								bootLink = FutureCastPage.snow_acc_Url;
								mapChanged = true;

								String legendLink;
								int size = mActivity.getResources().getConfiguration().screenLayout
										& Configuration.SCREENLAYOUT_SIZE_MASK;

								if (size == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
									legendLink = FutureCastPage.snow_acc_legendUrl
											+ "&fontsize=10&height=30&width=320";
								} else {
									legendLink = FutureCastPage.snow_acc_legendUrl
											+ "&fontsize=8&height=20&width=220";
								}
								try {
									legendD = new BitmapDrawable(drawableFromUrl(legendLink));

								} catch (MalformedURLException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								legend.setBackgroundDrawable(legendD);

								animated = false;
								mapChanged = true;
								castDialog.cancel();
							}
						});

						fc_ice.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								bootLink = FutureCastPage.ice_acc_Url;
								mapChanged = true;

								String legendLink;
								int size = mActivity.getResources().getConfiguration().screenLayout
										& Configuration.SCREENLAYOUT_SIZE_MASK;

								if (size == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
									legendLink = FutureCastPage.ice_acc_legendUrl
											+ "&fontsize=10&height=30&width=320";
								} else {
									legendLink = FutureCastPage.ice_acc_legendUrl
											+ "&fontsize=8&height=20&width=220";
								}
								try {
									legendD = new BitmapDrawable(drawableFromUrl(legendLink));

								} catch (MalformedURLException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								legend.setBackgroundDrawable(legendD);

								animated = false;
								mapChanged = true;
								castDialog.cancel();
							}
						});

						fc_wind.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								bootLink = FutureCastPage.wind_Url;
								mapChanged = true;

								String legendLink;
								int size = mActivity.getResources().getConfiguration().screenLayout
										& Configuration.SCREENLAYOUT_SIZE_MASK;

								if (size == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
									legendLink = FutureCastPage.wind_legendUrl
											+ "&fontsize=10&height=30&width=320";
								} else {
									legendLink = FutureCastPage.wind_legendUrl
											+ "&fontsize=8&height=20&width=220";
								}
								try {
									legendD = new BitmapDrawable(drawableFromUrl(legendLink));

								} catch (MalformedURLException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								legend.setBackgroundDrawable(legendD);

								animated = false;
								mapChanged = true;
								castDialog.cancel();
							}
						});
						cancel.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								castDialog.cancel();
							}
						});
					}

					info.setSelected(false);
					castDialog.show();
					break;
				}

				return false;
			}
		});

		play = (ImageButton) mActivity.findViewById(R.id.radarplay);

		// Press toggles the button's selected state. On release, with no animation running, a
		// progress dialog is shown and the ten frames are loaded on a new thread, which dismisses
		// the dialog through runOnUiThread when done; with an animation running, it is stopped,
		// the times reloaded and the label reset to the current time.
		play.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					if (!play.isSelected()) {
						play.setSelected(true);
					} else {
						play.setSelected(false);
					}
					break;
				case MotionEvent.ACTION_UP:
					if (!animated) {
						framePos = 0;
						final Dialog animDialog = createDialog(Globals.PROGRESSBAR_DIALOG);
						showDialog(animDialog);
						Thread thread = new Thread(new Runnable() {

							@Override
							public void run() {
								
								prepRadarAnimationFrames();
								mActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										animDialog.dismiss();
									}
								});
							}
						});
						thread.start();
					} else {
						setupTimes();
						play.setSelected(false);
						animated = false;
						timedate.setText(getCurrentTime());
					}
					break;
				}

				return false;
			}
		});
	}

	/**
	 * radarView selects radar (true) or future cast (false); respondToMenuItem sets it before
	 * opening the radar layout. mapRefresh is set by a touch release and consumed by the overlay.
	 */
	boolean radarView = false;
	boolean mapRefresh = false;

	void showDialog(Dialog dialog) {
		dialog.show();
	}

	void dismissDialog(Dialog dialog) {
		dialog.dismiss();
	}
	/**
	 * Overlay that draws either a still image for the visible map area or, once
	 * prepRadarAnimationFrames has finished, the downloaded frames in turn. It also keeps the zoom
	 * at or above a minimum and runs the delayed refresh that follows a touch release.
	 */
	class renderOverlay extends Overlay {
		Paint paint = new Paint();
		/**
		 * The progress dialog for the touch refresh is made once, when the overlay is constructed.
		 */
		final Dialog moveDialog = createDialog(Globals.PROGRESSBAR_DIALOG);
		int refreshCount;

		/**
		 * Alpha 70 of 255 draws the images semi-transparent over the map; firstCall makes the
		 * first draw record its time as startTime.
		 */
		public renderOverlay() {
			framePos = 0.0;
			paint.setAlpha(70);
			firstCall = true;
		}

		/**
		 * Returning true consumes every tap on the map.
		 */
		public boolean onTap(GeoPoint p, MapView mapView) {
			return true;
		}

		/**
		 * Called for each map redraw with the current time in when. In still mode it computes the
		 * visible bounds in microdegrees, runs the refresh steps and downloads a new image when
		 * mapChanged is set, all on the drawing thread. In animated mode it advances the frame
		 * every 250 ms.
		 */
		public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
			super.draw(canvas, mapView, false, when);

			int maxZoom;
			if (firstCall) {
				startTime = when;
				firstCall = false;
				refreshCount = 0;
			}

			int size = mActivity.getResources().getConfiguration().screenLayout
					& Configuration.SCREENLAYOUT_SIZE_MASK;

			// The minimum zoom is 5 on extra-large screens and 2 elsewhere; any lower zoom is
			// raised on the next draw.
			if (size == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				maxZoom = 5;
			} else {
				maxZoom = 2;
			}

			if (mapView.getZoomLevel() < maxZoom) {
				mapView.getController().setZoom(maxZoom);
			}

			if (!animated) {
				int width = mapView.getWidth();
				int height = mapView.getHeight();

				GeoPoint center = mapView.getMapCenter();
				// Bounds are the centre plus or minus half the latitude span: a centre of 35000000
				// with a span of 4000000 gives latupper 37000000 and latlower 33000000, written as
				// 37.0 and 33.0 after division by 1E6.
				int latupper = center.getLatitudeE6() + (mapView.getLatitudeSpan() / 2);
				int latlower = center.getLatitudeE6() - (mapView.getLatitudeSpan() / 2);
				int loncenter = center.getLongitudeE6();

				// The refresh after a touch takes three timed steps more than 1500 ms apart. The
				// first two show the progress dialog and reload the times on a new thread,
				// restarting the timer; the third resets the flags, sets mapChanged, updates the
				// time label and closes the dialog, and the image is then downloaded further down
				// in the same draw.
				if (mapRefresh && when - startTime > 1500) {
					Log.d("Update", "Update");

					if (refreshCount <= 1) {
						moveDialog.show();
						startTime = when;
						new Thread() {
							public void run() {
								setupTimes();
							}
						}.start();
						refreshCount++;
					} else {
						refreshCount = 0;
						mapRefresh = false;
						animated = false;
						mapChanged = true;
						visibleRadar = true;
						timedate.setText(getCurrentTime());
						moveDialog.dismiss();
					}
				}

				// The request size is capped at 1080 per side, keeping the aspect ratio, height
				// first: 1440 by 2560 (width by height) becomes 607 by 1080, while 2560 by 1440
				// first becomes 1920 by 1080 and then 1080 by 607.
				if (height > 1080) {
					width = (width * 1080) / height;
					height = 1080;
				}

				if (width > 1080) {
					height = (height * 1080) / width;
					width = 1080;
				}

				String radarLinkCurrent = bootLink + "&time=now&latupper=" + latupper / 1E6
						+ "&latlower=" + latlower / 1E6 + "&loncenter=" + loncenter / 1E6
						+ "&height=" + height + "&width=" + width + "&exceptions=xml";

				// Because mapChanged is cleared before the download, a failed download is not
				// retried on later draws; after an exception the previous image stays, and a null
				// result is handled by the visibleRadar check below.
				if (mapChanged) {
					Log.d("Width", width + "");
					Log.d("Height", height + "");
					Log.d("Bootlink", radarLinkCurrent + "");
					Log.d("ZOOM", mapView.getZoomLevel() + "");
					play.setSelected(false);
					mapChanged = false;
					radarLink = radarLinkCurrent;
					Log.d("loncenter", loncenter + "");
					try {
						radarimage = drawableFromUrl(radarLink);
						Log.d("radarimage", "radarimage");

					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (visibleRadar) {
					// A missing image turns off drawing and shows one toast; drawing resumes only
					// after a touch release runs the refresh steps, which set visibleRadar again.
					if (radarimage == null) {
						visibleRadar = false;

						Toast msg = Toast.makeText(mActivity,
								"An error accured.  Please touch map to reload", Toast.LENGTH_SHORT);
						msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
						msg.show();
						return true;
					}
					// The image is stretched over the whole map view, whatever size it was
					// requested at.
					RectF rect = new RectF();
					rect.set(0, 0, mapView.getWidth(), mapView.getHeight());
					canvas.drawBitmap(radarimage, null, rect, paint);
				}
				return true;
			}

			// A frame that failed to download is stored as null; while it is current, each draw
			// shows the toast and returns before the frame position advances.
			if (frames.get((int) framePos) == null) {
				Toast msg = Toast.makeText(mActivity,
						"An error accured.  Please touch map to reload", Toast.LENGTH_SHORT);
				msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() / 2);
				msg.show();
				return true;
			}

			// Frames advance every 250 ms and wrap after ten, so position 9 is followed by 0.
			if (when - startTime > 250) {

				startTime = when;
				framePos = (framePos + 1) % 10;
			}

			timedate.setText(localTimes.get((int) framePos));
			Bitmap currentFrame = frames.get((int) framePos);
			RectF rect = new RectF();
			rect.set(0, 0, mapView.getWidth(), mapView.getHeight());
			canvas.drawBitmap(currentFrame, null, rect, paint);

			return true;
		}
	}

	/**
	 * Animation frames in time order, with null where a download failed.
	 */
	ArrayList<Bitmap> frames = new ArrayList<Bitmap>();
	/**
	 * Set to false after the first forecast layout; later layouts rebuild the flipper from cached
	 * views.
	 */
	boolean firstCallFA = true;

	/**
	 * Runs on the worker thread started by the play button. It reloads the times and downloads ten
	 * frames for the current map area, one request after the other. For radar, k runs from -10 to
	 * -1 and labels come from the last ten times; for future cast, k runs from 0 to 9 over the
	 * first ten; with fewer than ten times all labels are empty. animated is set only after every
	 * frame is in, so the overlay keeps drawing the still image until then.
	 */
	void prepRadarAnimationFrames() {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				play.setSelected(true);
			}
		});
		frames.clear();
		frames = new ArrayList<Bitmap>();
	
		setupTimes();
		localTimes = new ArrayList<String>();

		int i = radarView?-10:0;

		// Each k is sent as the second timesteps value, e.g. timesteps=now,-10 for the first radar
		// frame and timesteps=now,0 for the first future-cast frame.
		for (int k = i; k < i + 10; k++) {

			if (times.size() < 10) {
				localTimes.add("");
			} else if (radarView) {
				// times.size() + k indexes from the end: with 12 times, k = -10 reads index 2 and
				// k = -1 reads index 11.
				localTimes.add(GMT2Local(times.get(times.size() + k)));
			} else {
				localTimes.add(GMT2Local(times.get(k)));
			}

			int width = mapview.getWidth();
			int height = mapview.getHeight();

			// The cap here is 975 and width is checked first, unlike the 1080 height-first cap in
			// the overlay.
			if (width > 975) {
				height = (height * 975) / width;
				width = 975;
			}

			if (height > 975) {
				width = (width * 975) / height;
				height = 975;
			}

			GeoPoint center = mapview.getMapCenter();
			int latupper = center.getLatitudeE6() + (mapview.getLatitudeSpan() / 2);
			int latlower = center.getLatitudeE6() - (mapview.getLatitudeSpan() / 2);
			int loncenter = center.getLongitudeE6();

			String radarLinkCurrent = bootLink + "&timesteps=now," + k + "&latupper="
					+ latupper / 1E6 + "&latlower=" + latlower / 1E6 + "&loncenter=" + loncenter
					/ 1E6 + "&height=" + height + "&width=" + width + "&exceptions=xml";
			Log.d("LINK", radarLinkCurrent);
			try {
				Bitmap frame = drawableFromUrl(radarLinkCurrent);
				frames.add(frame);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				frames.add(null);
			} catch (IOException e) {
				e.printStackTrace();
				frames.add(null);
			}

		}
		framePos = 0.0;
		animated = true;
	}

	/**
	 * Forecast screen. The banner and the ad appear only in portrait. The first call initialises
	 * ForecastActivity; later calls move the cached per-city views into the new layout's
	 * ViewFlipper and rewire the info and refresh buttons of the view now current.
	 */
	private void layoutForecastPage() {
		
		if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			layoutBanner(false, false);
		}

		if (ForecastPage.ad_url != null && mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			makeAdCall(ForecastPage.ad_url);
		}

		if (!firstCallFA) {

			// The views are removed from the old flipper first, because a view can belong to only
			// one parent, before being added to the new one.
			ForecastActivity.vf.removeAllViews();

			ForecastActivity.vf = (ViewFlipper) mActivity.findViewById(R.id.layoutswitchwx);

			// Views are added starting at the current location and wrap around, so location ends
			// where it began: with 3 cities and location 1 the order is 1, 2, 0, location is 1
			// again and the label reads "2 of 3".
			for (int i = 0; i < ForecastActivity.cities.size(); i++) {
				ForecastActivity.view = ForecastActivity.getLayout();
				ForecastActivity.view = ForecastPage.view_list.get(ForecastActivity.location);
				ForecastActivity.vf.addView(ForecastActivity.view);
				ForecastActivity.location = (ForecastActivity.location + 1) % ForecastActivity.cities.size();
			}

			ForecastActivity.cityposition = (TextView) mActivity.findViewById(R.id.forecastProgress);
			ForecastActivity.cityposition.setText((ForecastActivity.location + 1) + " of "
					+ ForecastActivity.cities.size());

			ImageButton info = (ImageButton) ForecastActivity.vf.getCurrentView().findViewById(R.id.info);
			ForecastActivity.setInfoButtonClickListener(info);

			ImageButton refresh = (ImageButton) ForecastActivity.vf.getCurrentView().findViewById(R.id.refresh);
			ForecastActivity.setRefreshButtonClickListener(refresh);
		} else {
			firstCallFA = false;
			ForecastActivity.setActivity(mActivity);
			ForecastActivity.init();
		}
	}

	public InfoActivity IA;
	
	/**
	 * Forecast info screen: a new InfoActivity helper is made and initialised on every visit.
	 */
	private void layoutForecastInfoPage() {
		IA = new InfoActivity(mActivity);
		IA.init();
	}

	/**
	 * Screen for adding a forecast city. The keyboard is forced open, the search text is restored
	 * or cleared as on the provider search screen, and the list is filled from provider_cities.
	 */
	private void layoutSelectCityPage() {

		InputMethodManager keyboard = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

		EditText search_edittext = (EditText) mActivity.findViewById(R.id.search_edittext);
        if (!refreshing) SelectProviderPage.searchCityString = "";
		search_edittext.setText(SelectProviderPage.searchCityString);
		
		search_edittext.addTextChangedListener(new Searcher());

        search_edittext.requestFocus();

		updateCityList();
	}
	
	/**
	 * Like updateCitiesList but for forecast cities: no hint or GPS handling, and a click stores
	 * the city instead of querying stations.
	 */
	private void updateCityList() {
		ArrayList<String> cityList = new ArrayList<String>();
		
		for (int i=0; i < SelectProviderPage.provider_cities.length; i++) {
			cityList.add(SelectProviderPage.provider_cities[i]);
		}
		
		ListView lv = (ListView) mActivity.findViewById(R.id.citylist);
		CityListArrayAdapter adapter = new CityListArrayAdapter(	mActivity, R.layout.city_list_item, R.id.city_state, cityList);
		lv.setAdapter(adapter);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				boolean cityNotStored = true;
				
				TextView tvZipcode;
				
				
				// The suggestion array is emptied at once, so a later list rebuild shows nothing
				// until a new search returns.
				SelectProviderPage.provider_cities = new String[0];
				
				tvZipcode = (TextView)view.findViewById(R.id.zipcode);
				
				InputMethodManager keyboard = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboard.hideSoftInputFromWindow(mActivity.findViewById(R.id.search_edittext).getWindowToken(),0);

				
				// Zipcodes are compared case-insensitively with those already in ForecastPage.zip;
				// a match shows a toast and returns to the info screen without adding anything.
				for (int i = 0; i < ForecastPage.zip.size(); i++) {
					if (tvZipcode.getText().toString().equalsIgnoreCase(ForecastPage.zip.get(i))) {
						
						Toast msg = Toast.makeText(mActivity, "Zipcode "+tvZipcode.getText().toString()+" is already stored", Toast.LENGTH_SHORT);
						msg.setGravity(Gravity.CENTER, msg.getXOffset()/2, msg.getYOffset()/2);
						msg.show();
						changeScreen(R.layout.info);
						
						cityNotStored = false;
						break;
						
					} else {
						continue;
					}
				}

				// A new city is appended to the parallel lists zip and citystate and also kept in
				// NEWZIP and NEWCITYSTATE, then GET_LAT_LON is requested with an empty URL.
				if (cityNotStored) {
					ForecastPage.NEWZIP = tvZipcode.getText().toString();
					ForecastPage.zip.add(tvZipcode.getText().toString());
					
					TextView tvCityState;
					
					tvCityState = (TextView)view.findViewById(R.id.city_state);
					ForecastPage.NEWCITYSTATE = tvCityState.getText().toString();
					ForecastPage.citystate.add(tvCityState.getText().toString());

					// Send a request with the selected location
					NetworkHandler.getInstance().makeRequest(NetworkHandler.GET_LAT_LON, "");

				}
			}
		});
	}
	
	int curVolume;
	SeekBar volControl;

	/**
	 * Lowers the music stream by one step, then reads back the volume actually set and moves the
	 * seek bar to it. AM and volControl are assigned in layoutAudioStreamPage.
	 */
	public void handleVolumeDown() {
		AM.setStreamVolume(AudioManager.STREAM_MUSIC, AM.getStreamVolume(AudioManager.STREAM_MUSIC) - 1, 0);
		curVolume = AM.getStreamVolume(AudioManager.STREAM_MUSIC);
		volControl.setProgress(curVolume);

	}

	/**
	 * Same as handleVolumeDown, one step up.
	 */
	public void handleVolumeUp() {
		AM.setStreamVolume(AudioManager.STREAM_MUSIC, AM.getStreamVolume(AudioManager.STREAM_MUSIC) + 1, 0);
		curVolume = AM.getStreamVolume(AudioManager.STREAM_MUSIC);
		volControl.setProgress(curVolume);

	}

	/**
	 * Players for the three playback paths: buffPlayer streams on newer SDKs, mp serves older
	 * ones, and aacPlayer decodes AAC playlists. A non-null buffPlayer or aacPlayer means that
	 * path is active.
	 */
	StreamingMediaPlayer buffPlayer;
	static ImageButton playButton;
	/**
	 * Flips on every play-button click, whichever branch ran.
	 */
	static boolean isPlaying;
	
	/**
	 * Set by prepareMediaPlayer when a .pls playlist comes with an audio/aac media type.
	 */
	private boolean aacLibraryNeeded;
	private String audioType;

	private String audioStreamLink;
	private AACFileChunkPlayer aacFileChunkPlayer;
	public static AACPlayer aacPlayer;

	/**
	 * Radio screen: volume bar bound to the music stream, ad, image and playback.
	 * prepareMediaPlayer runs before the play button is wired, so audioStreamLink and
	 * aacLibraryNeeded match the current link; on a visit with the same link the existing players
	 * are kept.
	 */
	private void layoutAudioStreamPage() {

		layoutBanner();
		
		AM = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = AM.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		curVolume = AM.getStreamVolume(AudioManager.STREAM_MUSIC);

		volControl = (SeekBar) mActivity.findViewById(R.id.RadioStreamVolBar);

		volControl.setMax(maxVolume);
		volControl.setProgress(curVolume);
		
		volControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}

			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			// Moving the bar sets the stream volume directly; its range runs from 0 to the stream
			// maximum set above.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				AM.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			}
		});
	

		// An ad_url triggers an asynchronous ad load, while a stats_url re-shows the ad stored on
		// the current menu page.
		if (AudioPage.pageData.get("ad_url") != null) {
			makeAdCall((String)AudioPage.pageData.get("ad_url"));
		}
		
		if (AudioPage.pageData.get("stats_url") != null) {
			MenuPage currentPage = (MenuPage) PageManager.getCurrentPage();
			
			Bitmap bitmap = (Bitmap) currentPage.pageData.get("menu:adimage");
			String siteurl = (String) currentPage.pageData.get("menu:siteurl");
			layoutAdBanner(bitmap, siteurl);
		}
		
		ImageView image = (ImageView) mActivity.findViewById(R.id.radio_image);
		// Without an audio image the generic content bitmap from HomePage is shown.
		if (AudioPage.pageData.get("audio:audioimage") != null) {
			Bitmap audioImage = (Bitmap)AudioPage.pageData.get("audio:audioimage");
			image.setImageBitmap(audioImage);
		}
		else {
			image.setImageDrawable(new BitmapDrawable(HomePage.content));
		}

		if (AudioPage.pageData.get("media:type") != null) {
			// audioType must be set before prepareMediaPlayer, which uses it to choose the AAC
			// path.
			audioType = (String) AudioPage.pageData.get("media:type");
		}
		
		prepareMediaPlayer();


		playButton = (ImageButton) mActivity.findViewById(R.id.button_play);

		
		// Returning to the screen while any player is active shows the Stop icon.
		if (buffPlayer != null || mp.isPlaying() || aacPlayer != null) {
			playButton.setImageResource(R.drawable.stop);
			Log.d("Stop", "Set");
		}

		// On ECLAIR_MR1 and older the MediaPlayer is prepared asynchronously now, so the play
		// button only needs start(); errors are ignored. Newer SDKs prepare nothing here; the
		// streaming player starts on click.
		if (!aacLibraryNeeded && !mp.isPlaying()) {
			if (getSdkInt() <= Build.VERSION_CODES.ECLAIR_MR1) try {
				mp.setDataSource(audioStreamLink);
				mp.setLooping(false);
				mp.prepareAsync();
			}
			catch (Exception e) { }
		}
		else {
			// The AAC path only stores the URL that start() later reads through getUrl, and only
			// when no AAC player is running.
			if (aacLibraryNeeded && aacPlayer == null) {
				setUrl(audioStreamLink);
			}
		}
		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The button is locked for 2.5 s after each click by a separate thread.
				playButton.setClickable(false);
				Thread t = new Thread() {
					public void run() {
						try {
							Thread.sleep(2500);
						}
						catch (InterruptedException e) {
							e.printStackTrace();
						}
						playButton.setClickable(true);
					}
				};
				t.start();			
				
				// A click stops the first active player found, in this order: streaming player,
				// MediaPlayer, AAC player; with none active it starts playback on the current
				// path.
				if (buffPlayer != null) {
					buffPlayer.interrupt();
					buffPlayer = null;
					playButton.setImageResource(R.drawable.play);
				}
				else if (mp.isPlaying()) {
					Log.d("Play", "Set");
					mp.stop();
					playButton.setImageResource(R.drawable.play);
				}
				else if (aacPlayer != null) {
					aacPlayer.stop();
					aacPlayer = null;
					playButton.setImageResource(R.drawable.play);
				}
				else {
					if (aacLibraryNeeded) {
						Log.d("Begin Case", "AAC");
						playButton.setImageResource(R.drawable.stop);
						Log.d("Get Features", "AAC");
						 // The AAC branch waits 1.5 s on the calling thread, then calls start with
						 // decoder 4 on a new thread.
						 try {
							Thread.sleep(1500);
						}
						catch (Exception e) {
							
						}
						Thread t2 = new Thread() {
							public void run() {
								try {
									mScreenManager.start(4);
								}
								catch (Exception e) {
									e.printStackTrace();
								}
								Log.d("Decoder Load", "AAC");
							}
						};
						t2.start();
					}
					else {
						// Newer SDKs stream through StreamingMediaPlayer behind a progress dialog
						// kept in the static dialog field; older SDKs start the MediaPlayer
						// prepared during layout.
						if (getSdkInt() > Build.VERSION_CODES.ECLAIR_MR1) {
							buffPlayer = new StreamingMediaPlayer(mActivity);
							try {
								dialog = ProgressDialog.show(mActivity, "", 
				                      "Please wait while audio is being prepared", true);
								buffPlayer.startStreaming(audioStreamLink, 500, 1);
							}
							catch (IOException e) {
								e.printStackTrace();
							}
						}
						else {
							try {
								mp.start();
							}
							catch (Exception e) {}
						}
					}
					playButton.setImageResource(R.drawable.stop);
				}
				
				isPlaying = !isPlaying;
			}
		});
	}
	
	/**
	 * Image screen: title and caption are set and shown only when their keys exist, and the image
	 * only when content is present.
	 */
	private void layoutImagePage() {
		layoutBanner();
		
		if (ImagePage.pageData.get("image:adimage") != null && ImagePage.pageData.get("image:siteurl") != null) {
			Bitmap bitmap = (Bitmap) ImagePage.pageData.get("image:adimage");
			String siteurl = (String) ImagePage.pageData.get("image:siteurl");
			layoutAdBanner(bitmap, siteurl);
		}
		
		TextView title = (TextView) mActivity.findViewById(R.id.image_title);
		TextView caption = (TextView) mActivity.findViewById(R.id.image_caption);
		ImageView image = (ImageView) mActivity.findViewById(R.id.image_imageview);
		
		if (ImagePage.pageData.containsKey("title")) {
			title.setText((String) ImagePage.pageData.get("title"));
			title.setVisibility(View.VISIBLE);
		}
		if (ImagePage.pageData.containsKey("image_caption")) {
			caption.setText((String) ImagePage.pageData.get("image_caption"));
			caption.setVisibility(View.VISIBLE);
		}
		
		if (ImagePage.pageData.get("image:content") != null) {
			Bitmap bitmap = (Bitmap)ImagePage.pageData.get("image:content");
			image.setImageBitmap(bitmap);
		}
		
	}

	/**
	 * About screen: fixed labels for version and provider, then for each section a header and one
	 * row per item. The version comes from the package info; if that lookup throws, the label
	 * keeps its layout text.
	 */
	private void layoutAboutPage() {
		LinearLayout aboutContent = (LinearLayout) mActivity.findViewById(R.id.aboutpagecontent);
		TextView tv = (TextView) mActivity.findViewById(R.id.about_versionlabel);
		tv.setBackgroundColor(0xff1A1A1A);
		tv.setTextColor(Color.WHITE);
		
		TextView tv1 = (TextView) mActivity.findViewById(R.id.about_versionnumber);
		tv1.setTextColor(0xff2A2A2A);
		try {
			PackageInfo myInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(),0);
			tv1.setText(myInfo.versionName);
		}
		catch (Exception e) {}

		TextView tv2 = (TextView) mActivity.findViewById(R.id.about_currentProviderLabel);
		tv2.setBackgroundColor(0xff1A1A1A);
		tv2.setTextColor(Color.WHITE);
		
		TextView tv3 = (TextView) mActivity.findViewById(R.id.about_currentProviderName);
		tv3.setTextColor(0xff2A2A2A);
		tv3.setText((String)HomePage.affl_info.get("affl_name"));

		for (int i=0; i<AboutPage.getHeaders().size(); i++) {
			final String header = AboutPage.getHeaders().elementAt(i);
			String[] items = AboutPage.getItemLabelsForSection(header);
			TextView headerView = new TextView(mActivity);
			headerView.setBackgroundColor(0xff1A1A1A);
			headerView.setTextColor(Color.WHITE);
			headerView.setText(header);
			aboutContent.addView(headerView);
			for (int position=0; position<items.length; position++) {
				final String label = items[position];
				Hashtable<String, Object> currentHash = AboutPage.getItemInSectionWithLabel(header, label);

				View itemView = mActivity.getLayoutInflater().inflate(R.layout.simple_list_item, null);
				((TextView)itemView.findViewById(R.id.simple_item_label)).setText(label);
				if (currentHash.containsKey("action_label")) {
					TextView sublabel = (TextView) itemView.findViewById(R.id.simple_item_sublabel);
					sublabel.setText((String)currentHash.get("action_label"));
				}
				itemView.setClickable(true);
				itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Hashtable<String, Object> selectedChild = AboutPage.getItemInSectionWithLabel(header, label);
						AboutPage.selectedSection = header;
						AboutPage.selectedLabel = label;
						// Rows with an action_label compose an email from the item's fields, with
						// <br> in the body turned into newlines and a missing address giving an
						// empty recipient. Other rows show the About dialog; removeDialog first
						// makes the activity build it anew, so it reflects the selectedSection and
						// selectedLabel just set.
						if (selectedChild.containsKey("action_label")) {
							String emailAddress = "";
							try {
								emailAddress = ((String)selectedChild.get("email_addr")).trim();
							}
							catch (Exception e) {}
							String itemLabel = (String) selectedChild.get("label");
							String[] to = new String[]{emailAddress};
							String subject = (String) selectedChild.get("subject");
							String body = ((String) selectedChild.get("body")).replaceAll("<br>", "\n");
						
							EmailHandler.email_Label_To_Subject_Text(itemLabel, to, subject, body);
						} else {
							mActivity.removeDialog(Globals.ABOUT_DIALOG);
							mActivity.showDialog(Globals.ABOUT_DIALOG);
						}
					}
					
				});
				aboutContent.addView(itemView);
				
			}
		}
	}

	/**
	 * Report screen: adds buttons for recording, photos, saved media and email, plus a call button
	 * only when a phone number is set and the device supports telephony.
	 */
	private void layoutMyReportPage() {
		layoutBanner();
		if (MyReportPage.pageData.get("title") != null) {
			((TextView)mActivity.findViewById(R.id.myreportpage_title)).setText((String)MyReportPage.pageData.get("title"));
		}
		LinearLayout ll = (LinearLayout) mActivity.findViewById(R.id.myreportpagelayout);
		Button RecordVideo = new Button(mActivity);
		RecordVideo.setText("Record Video");
		RecordVideo.setOnClickListener(ActionListener.RecordVideoClickListener);
		Button TakePhoto = new Button(mActivity);
		TakePhoto.setText("Take Photo");
		TakePhoto.setOnClickListener(ActionListener.TakePhotoClickListener);
		Button SelectFromGallery = new Button(mActivity);
		SelectFromGallery.setText("Select a video/image from the Gallery");
		SelectFromGallery.setOnClickListener(ActionListener.SelectFromGalleryClickListener);
		Button SelectImageFromGallery = new Button(mActivity);
		SelectImageFromGallery.setText("Select a saved Image");
		SelectImageFromGallery.setOnClickListener(ActionListener.SelectImageFromGalleryClickListener);
		Button SelectVideoFromGallery = new Button(mActivity);
		SelectVideoFromGallery.setText("Select a saved Video");
		SelectVideoFromGallery.setOnClickListener(ActionListener.SelectVideoFromGalleryClickListener);
		Button SendEmail = new Button(mActivity);
		SendEmail.setText("Send Email");
		
		// The address is captured when the screen is built, so later changes to contactEmail do
		// not affect this button.
		final String[] to = new String[]{MyReportPage.contactEmail};
		SendEmail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EmailHandler.email_Label_To_Subject_Text("Report a story", to, mActivity.getString(R.string.EmailSubjectLine), "");
			}
		});
		
		Button CallNewsroom = new Button(mActivity);
		CallNewsroom.setText("Call Newsroom");
		CallNewsroom.setOnClickListener(ActionListener.CallNewsroomClickListener);
		
		ll.addView(RecordVideo);
		ll.addView(TakePhoto);
		ll.addView(SelectImageFromGallery);
		ll.addView(SelectVideoFromGallery);
		ll.addView(SendEmail);
		if (MyReportPage.contactPhone.length() > 0 && getTelephony(mActivity)) ll.addView(CallNewsroom);
	}

	/**
	 * refresh lays out the current screen again with refreshing true, so the menu screen keeps its
	 * views; relaunch does it with refreshing false, as a fresh visit.
	 */
	public void refresh() {
		changeScreen(mCurrentScreen,true);
	}
	public void relaunch() {
		changeScreen(mCurrentScreen,false);
	}
	public void changeScreen(int viewID) {
		changeScreen(viewID,false);
	}
	public static int getCurrentScreenId() {
		return mCurrentScreen;
	}
	/**
	 * Central screen switch. The id is recorded even when nothing is shown for it, as with an
	 * unknown id or the radar while offline. refreshing holds isRefreshing only during the layout
	 * call and is then set back to true; Globals.atSplash is true only while the splash layout is
	 * current.
	 */
	public void changeScreen(int viewID,boolean isRefreshing) {
		mCurrentScreen = viewID;
		refreshing = isRefreshing;
		Globals.atSplash = false;
		switch (viewID) {
		
		case R.layout.stationsplash:
			Globals.atSplash = true;
			mActivity.setContentView(viewID);
			layoutSplashScreen();
			break;
			
		case R.layout.selectprovidercitypage:
			mActivity.setContentView(viewID);
			layoutSelectProviderCityPage();
			break;
		case R.layout.selectproviderstationpage:
			mActivity.setContentView(viewID);
			layoutSelectProviderStationPage();
			break;
		case R.layout.menupage:
		    // A refresh of the menu screen keeps its existing content view, so layoutMenuPage
		    // updates the views already shown.
		    if (!refreshing) mActivity.setContentView(viewID);
			layoutMenuPage();
			break;
		case R.layout.animationpage:
			mActivity.setContentView(viewID);
			layoutAnimationPage();
			break;
		case R.layout.story:
			mActivity.setContentView(viewID);
			layoutStoryPage();
			break;
		case R.layout.radiostream:
			mActivity.setContentView(viewID);
			layoutAudioStreamPage();
			break;
		case R.layout.imagepage:
			mActivity.setContentView(viewID);
			layoutImagePage();
			break;
		case R.layout.myreportpage:
			mActivity.setContentView(viewID);
			layoutMyReportPage();
			break;
		case R.layout.settingspage:
			mActivity.setContentView(viewID);
			layoutSettingsPage();
			break;
		case R.layout.aboutpage:
			mActivity.setContentView(viewID);
			layoutAboutPage();
			break;
		case R.layout.forecast:	
			mActivity.setContentView(viewID);
			layoutForecastPage();
			break;			
		case R.layout.info:
			mActivity.setContentView(viewID);
			layoutForecastInfoPage();
			break;
		case R.layout.selectcitypage:
			mActivity.setContentView(viewID);
			layoutSelectCityPage();	
			break;
		case R.layout.radar:
			// The radar needs the network for its times, legend and images; offline, an alert is
			// shown and the previous content stays.
			if (isOnline())
			{
				mActivity.setContentView(viewID);
				layoutRadarPage();
			}
			else
			{
				showNetworkAlert();
			}
			
			break;
		}
		refreshing = true;
	}

	/**
	 * Text watcher for both city-search screens. From four characters on, every change shows the
	 * list, stores the text in SelectProviderPage.searchCityString and sends a city request with
	 * an empty URL; one to three characters change nothing, and clearing the field hides the list
	 * and shows the hint.
	 */
	class Searcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String text = s.toString();
			
			if (text.length() >= 4)
			{
				mActivity.findViewById(R.id.citylist).setVisibility(View.VISIBLE);
				
				
				
				// Only the provider search screen has its hint and GPS error hidden here; on the
				// forecast city screen they are left alone.
				if (mCurrentScreen != R.layout.selectcitypage)
				{
					mActivity.findViewById(R.id.hintview).setVisibility(View.GONE);
					mActivity.findViewById(R.id.gps_error).setVisibility(View.GONE);
				
				}
				
				
				boolean searchable = true;
				SelectProviderPage.searchCityString = text;
				if (searchable) {
					if (mCurrentScreen == R.layout.selectcitypage)
					{
						Log.d("CurrentScreen", "CurrentScreen");
						NetworkHandler.getInstance().makeRequest(NetworkHandler.GET_FORECAST_CITIES, ""); 
					}
					else
					{
						NetworkHandler.getInstance().makeRequest(NetworkHandler.GET_CITIES, ""); 
					
				
					}
				}
			}
			else if (text.length() < 1) {
				mActivity.findViewById(R.id.citylist).setVisibility(View.GONE);
				mActivity.findViewById(R.id.hintview).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Rebuilds the options menu from scratch for the current screen and always returns true. The
	 * story screen gets navigation, share, refresh and font items; the menu, forecast, radar and
	 * radio screens get the home items plus a More submenu; any other screen gets an empty menu.
	 */
	public boolean setupMenu(Menu menu) {
		menu.clear();
		
		if (ScreenManager.mCurrentScreen == R.layout.story) {
			MenuItem item = menu.add(Menu.NONE, STORY_ITEM_PREVIOUS, Menu.NONE, "Previous");
			item.setIcon(Resources.getDrawable(getClass(), "arrow_left.png"));
			// Previous is disabled on the first story and Next on the last index of the current
			// menu page's storyitems.
			if (StoryPage.currentStory == 0) item.setEnabled(false);
			item = menu.add(Menu.NONE, STORY_ITEM_NEXT, Menu.NONE, "Next");
			item.setIcon(Resources.getDrawable(getClass(), "arrow_right.png"));
			
			if (StoryPage.currentStory == ((MenuPage)PageManager.getCurrentPage()).storyitems.size()-1) item.setEnabled(false);
			// Sharing is offered only when share_content contains a "1". Email needs nothing more,
			// Facebook and Twitter need a share_link, and SMS also needs a non-empty SMS share URL
			// and telephony.
			if (StoryPage.pageData.get("share_content") != null && ((String)StoryPage.pageData.get("share_content")).indexOf("1") != -1) {
				SubMenu shareMenu = menu.addSubMenu(Menu.NONE, STORY_ITEM_SHARE, Menu.NONE, "Share");
				shareMenu.setIcon(Resources.getDrawable(getClass(), "share.png"));
				shareMenu.setHeaderTitle("Share this story via...");
				shareMenu.add(Menu.NONE, SHARE_ITEM_EMAIL, Menu.NONE, "Email");
				if (StoryPage.pageData.get("share_link") != null) {
					shareMenu.add(Menu.NONE, SHARE_ITEM_FACEBOOK, Menu.NONE, "Facebook");
					shareMenu.add(Menu.NONE, SHARE_ITEM_TWITTER, Menu.NONE, "Twitter");
					if (HomePage.sms_share_url != null && HomePage.sms_share_url.length() > 0 && getTelephony(mActivity)) {
						shareMenu.add(Menu.NONE, SHARE_ITEM_SMS, Menu.NONE, "SMS");
					}
				}
			}
			item = menu.add(Menu.NONE, STORY_ITEM_REFRESH, Menu.NONE, "Refresh");
			item.setIcon(Resources.getDrawable(getClass(), "refresh.png"));
			item = menu.add(Menu.NONE, STORY_ITEM_FONT, Menu.NONE, "Font");
			item.setIcon(Resources.getDrawable(getClass(), "font.png"));
		}
		else if (mCurrentScreen == R.layout.menupage || mCurrentScreen == R.layout.forecast || mCurrentScreen == R.layout.radar || mCurrentScreen == R.layout.radiostream) {
			SubMenu moreMenu = menu.addSubMenu(Menu.NONE, MENU_ITEM_MORE, 2, "More");
			moreMenu.setIcon(Resources.getDrawable(getClass(), "more.png"));
			int menuCount = 0;
			for (int i=0; i<HomePage.items.size(); i++) {
				Hashtable<String, Object> menuItemData = HomePage.items.elementAt(i);
				String itemType = (String) menuItemData.get("itemtype");
				String name = (String) menuItemData.get("title");
				String iconFile = menuItemData.get("icon") == null ? null : ((String) menuItemData.get("icon")).replaceAll("-", "_");
					
				// The guid string becomes the item id; respondToMenuItem treats ids above 0 as
				// guids, so guids are expected to be positive. A non-numeric guid throws
				// NumberFormatException here.
				int guid = Integer.parseInt((String)menuItemData.get("guid"));
				Drawable iconDrawable = null;
				
				// the first five menu, report and web items go to the main menu, the rest to "More"
				if ((itemType.equals("menu") || itemType.equals("ureport") || itemType.equals("web"))	&& menuCount < 5) {
					if (iconFile != null && iconFile.length() > 0) {
						try {iconDrawable = Resources.getDrawable(getClass(), iconFile);}
						catch (Exception e){}
					}

					MenuItem item = menu.add(Menu.NONE, guid, 1, name);
					if (iconDrawable != null) item.setIcon(iconDrawable);
					// menuCount counts menu, ureport and web items together: with six menu items
					// followed by two web items, the first five menu items go to the main menu and
					// the sixth plus both web items to More.
					menuCount++;
				}
				else {
					moreMenu.add(Menu.NONE, guid, 1, name);
				}
			}
			// Fixed entries use order 2 and Exit uses 3, so in the submenu they sort after the
			// home items, which use order 1.
			moreMenu.add(Menu.NONE, MENU_ITEM_SETTINGS, 2, "Settings");
			if (Globals.multipleProviders) moreMenu.add(Menu.NONE, MENU_ITEM_SELECT_PROVIDER, 2, "Select News Provider");
			moreMenu.add(Menu.NONE, MENU_ITEM_ABOUT, 2, "About");
			moreMenu.add(Menu.NONE, MENU_ITEM_EXIT, 3, "Exit");
			return true;
		}
		return true;
	}

	/**
	 * Handles both kinds of ids: positive ids are guids looked up in HomePage's guid table and
	 * acted on by itemtype, negative ids are the fixed constants above. It always returns true.
	 */
	public boolean respondToMenuItem(MenuItem item) {
		if (item.getItemId() > 0) {
			String guid = ""+item.getItemId();
			Hashtable<String,Object> selectedHash = HomePage.guidTableGet(guid);
			String URL = (String) selectedHash.get("link"); 
			String itemType = (String) selectedHash.get("itemtype");
			String s = (String) selectedHash.get("title");
			int requestType = -1;
			// Only the menu type ends in a request at the bottom; the other types act and return
			// directly, and an unknown type does nothing.
			if (itemType.equals("menu")) {
				NetworkHandler.selectedMenuItemHash = (Hashtable<String, Object>)selectedHash.clone();
				requestType = NetworkHandler.GET_MENU;
			} 
			else if (itemType.equals("ureport")) {
				if (selectedHash.containsKey("phone") && selectedHash.get("phone") != null) {
					MyReportPage.contactPhone = ((String)selectedHash.get("phone")).trim();
				}
				else {
					MyReportPage.contactPhone = "";
				}
				// The report screen's data is a clone of the menu item, and its link is used as
				// the contact email.
				MyReportPage.pageData = (Hashtable<String, Object>)selectedHash.clone();
				MyReportPage.contactEmail = (String)selectedHash.get("link");
				// The stats URL is stored and a HIT_STATS_URL broadcast sent before switching
				// screens, the same pattern the weather items use below.
				NetworkHandler.getInstance().setStatsUrl((String) selectedHash.get("stats_url"));
				mActivity.sendBroadcast(new Intent("HIT_STATS_URL"));
				changeScreen(R.layout.myreportpage);
			
				return true;
			} else if (itemType.equals("wxc_forecast")) {
		
				NetworkHandler.getInstance().setStatsUrl(ForecastPage.stats_url);
				mActivity.sendBroadcast(new Intent("HIT_STATS_URL"));		
				
				changeScreen(R.layout.forecast);
			
				return true;
			}
			else if (itemType.equals("wxc_futurecast")) {
				
				NetworkHandler.getInstance().setStatsUrl(FutureCastPage.stats_url);
				mActivity.sendBroadcast(new Intent("HIT_STATS_URL"));		
			
				// radarView must be set before changeScreen, since layoutRadarPage reads it to
				// choose the layer.
				radarView = false;

				changeScreen(R.layout.radar);

				return true;
			}
			else if (itemType.equals("wxc_radar")) {
				
				NetworkHandler.getInstance().setStatsUrl(RadarPage.stats_url);
				mActivity.sendBroadcast(new Intent("HIT_STATS_URL"));		
				
				
			
				radarView = true;
		
				changeScreen(R.layout.radar);
			
				return true;
			}
			else if (itemType.equals("web")) {
				NetworkHandler.getInstance().setStatsUrl((String) selectedHash.get("stats_url"));
				mActivity.sendBroadcast(new Intent("HIT_STATS_URL"));
				
				try {
					Intent i = new Intent();
					i.setAction(Intent.ACTION_VIEW);
					i.addCategory(Intent.CATEGORY_BROWSABLE);
					Uri uri = Uri.parse((String)selectedHash.get("link"));
					
					i.setData(uri);
					mActivity.startActivity(i);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			if (requestType > -1) {
				NetworkHandler.getInstance().makeRequest(requestType, URL);
			}
			return true;
		}

		switch (item.getItemId()) {
		case STORY_ITEM_PREVIOUS:
			MenuPage currentPage = (MenuPage) PageManager.getCurrentPage();
			// Previous and Next move StoryPage.currentStory within bounds and request that story's
			// link; Next is bounded by the page's count of story items.
			if (StoryPage.currentStory > 0) {
				StoryPage.currentStory--;
				String URL = (String)currentPage.storyitems.elementAt(StoryPage.currentStory).get("link");
				NetworkHandler.getInstance().makeRequest(NetworkHandler.GET_STORY, URL);
			}
			return true;
		case STORY_ITEM_NEXT:
			currentPage = (MenuPage)PageManager.getCurrentPage();
			if (StoryPage.currentStory < currentPage.getCountForType("story") - 1) {
				StoryPage.currentStory++;
				String URL = (String)currentPage.storyitems.elementAt(StoryPage.currentStory).get("link");
				NetworkHandler.getInstance().makeRequest(NetworkHandler.GET_STORY, URL);
			}
			return true;
		case STORY_ITEM_REFRESH:
			currentPage = (MenuPage)PageManager.getCurrentPage();
			// Refresh requests the current story's link again.
			String URL = (String)currentPage.storyitems.elementAt(StoryPage.currentStory).get("link");
			NetworkHandler.getInstance().makeRequest(NetworkHandler.GET_STORY, URL);
			return true;
		case STORY_ITEM_FONT:
			mActivity.showDialog(Globals.FONT_SELECTOR);
			return true;
		case MENU_ITEM_ABOUT:
			URL = mActivity.getString(R.string.about_url);
			NetworkHandler.getInstance().makeRequest(NetworkHandler.GET_ABOUT, URL);
			return true;
		case MENU_ITEM_SETTINGS:
			changeScreen(R.layout.settingspage);
			return true;
		case MENU_ITEM_EXIT:
			mActivity.sendBroadcast(new Intent("QUIT_APP"));
			return true;
		case MENU_ITEM_SELECT_PROVIDER:
			changeScreen(R.layout.selectprovidercitypage);
			return true;
		case SHARE_ITEM_EMAIL:
			EmailHandler.emailStory();
			return true;
		case SHARE_ITEM_FACEBOOK:
			FacebookHandler.postOnFacebook();
			return true;
		case SHARE_ITEM_TWITTER:
			Intent intent = new Intent(mActivity, TwitterPostActivity.class);
			intent.putExtra( "twitter_oauth_key", mActivity.getString(R.string.Twitter_Key));
			intent.putExtra( "twitter_oauth_secret", mActivity.getString(R.string.Twitter_Secret_Key));
			intent.putExtra( "twitter_status", TwitterHandler.formatTweet((String)StoryPage.pageData.get("title"), (String)StoryPage.pageData.get("share_link")) );
			mActivity.startActivity(intent);
			return true;
		case SHARE_ITEM_SMS:
			Intent smsIntent = new Intent(mActivity, SMSPostActivity.class);
			mActivity.startActivity(smsIntent);
			return true;
		}
		return true;
	}

	/**
	 * Builds the dialog for an id from Globals, or returns null for an unknown id.
	 */
	public Dialog createDialog(int id) {

		switch (id) {
		case Globals.ABOUT_DIALOG:
			return PopupManager.createAboutDialog(mActivity);
		case Globals.FONT_SELECTOR:
			return PopupManager.createFontSelector(mActivity);
		case Globals.PROGRESSBAR_DIALOG:
			// The progress dialog is indeterminate and cannot be cancelled by the user, so it
			// stays until code dismisses it.
			ProgressDialog progressDialog = new ProgressDialog(mActivity) {
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);

				}
				
				protected void onStop() {
					super.onStop();
				}
			};
			progressDialog.setMessage("Please wait while loading...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			return progressDialog;
		case Globals.NEW_LOCATION_DIALOG:
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setMessage("Your location has changed. Would you like to select a new News Provider?");
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Yes searches by location when one is known: only when both coordinates parse
					// to 0 does it fall back to a city search; otherwise stations are requested
					// for the coordinates. No reloads the default provider.
					if (Double.parseDouble(SelectProviderPage.getCurrentLatitude()) == 0 && Double.parseDouble(SelectProviderPage.getCurrentLongitude()) == 0) {
						NetworkHandler.getInstance().makeRequest(NetworkHandler.GET_CITIES, "");
					}
					else {
						NetworkHandler.getInstance().makeRequest(NetworkHandler.GET_STATIONS, NetworkHandler.Market_URL + "?lat=" + SelectProviderPage.getCurrentLatitude() + "&lng=" + SelectProviderPage.getCurrentLongitude());
					}
				}
			});
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					NetworkHandler.getInstance().makeRequest(NetworkHandler.GET_INITIAL, Globals.news_provider_bootstrap_url);
				}
			});
			return builder.create();
		// Loads the hi-res image synchronously on the calling thread and shows it as a borderless
		// button; a tap dismisses the dialog and broadcasts HIDE_LARGER_IMAGE, which onStop also
		// sends whenever the dialog stops.
		case Globals.LARGER_PICTURE_DIALOG:
			final Dialog ret = new Dialog(mActivity) {
				protected void onStop() {
					super.onStop();
					mActivity.sendBroadcast(new Intent("HIDE_LARGER_IMAGE"));
				}
			};
			
			ret.requestWindowFeature(Window.FEATURE_NO_TITLE);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
			ImageView iv = new ImageView(mActivity);
			iv.setImageBitmap(NetworkHandler.getInstance().getBitmapFromURL((String) StoryPage.pageData.get("media:hires")));
			
			ImageButton ib = new ImageButton(mActivity);
			ib.setImageBitmap(NetworkHandler.getInstance().getBitmapFromURL((String) StoryPage.pageData.get("media:hires")));
			ib.setBackgroundColor(0x00FFFFFF);
			
			ib.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ret.dismiss();
					mActivity.sendBroadcast(new Intent("HIDE_LARGER_IMAGE"));
				}
			});
			ret.addContentView(ib, params);
			
			return ret;
		default: return null;
		}
	}
	
	/**
	 * Processes only the key-down event; key-up returns true at once. The three forecast screens
	 * step back along fixed routes. Elsewhere, an empty page stack or a failed pop on the menu
	 * screen stops all players and finishes the activity; another screen returns to the menu page,
	 * and on the menu page the stack is popped and the previous page shown, each time reloading an
	 * ad if the page has one. Any exception is swallowed and the decision so far is returned.
	 */
	public boolean handleBackKey(KeyEvent event) {
		boolean handled = false;
		if (event.getAction() == KeyEvent.ACTION_UP) return true;
		try {
			if (mCurrentScreen == R.layout.selectproviderstationpage) {
				changeScreen(R.layout.selectprovidercitypage);
				handled=true;
			}			
			else if (mCurrentScreen == R.layout.selectcitypage) {
				changeScreen(R.layout.info);
				handled=true;
			}
			else if (mCurrentScreen == R.layout.info) {
				changeScreen(R.layout.forecast);
				handled=true;
			} 
			else {
				
				if (PageManager.getStackSize() == 0) {
					if (getMediaPlayer() != null) {
						getMediaPlayer().stop();
					}
					if (aacPlayer != null) {
						aacPlayer.stop();
						aacPlayer = null;
					}
					
					if (buffPlayer!= null) {
						buffPlayer.interrupt();
						buffPlayer = null;
					}
					
					
					mActivity.finish();
					handled=true;
				}
				else {
					if (mCurrentScreen != R.layout.menupage) {
						MenuPage currentPage = (MenuPage) PageManager.getCurrentPage();
						if (currentPage.pageData.get("ad_url") != null) {
							makeAdCall((String) currentPage.pageData.get("ad_url"));
						}
						// false forces a fresh menu layout that replaces the current screen's
						// views.
						changeScreen(R.layout.menupage, false);
						handled=true;
					}
					else {
						MenuPage currentPage = (MenuPage) PageManager.getCurrentPage();
						if (PageManager.popCurrentPage()) {
							if (currentPage.pageData.get("ad_url") != null) {
								makeAdCall((String) currentPage.pageData.get("ad_url"));
							}
							changeScreen(R.layout.menupage, false);
							handled=true;
						}
					
						else {
							PageManager.clearPageStack();
							if (getMediaPlayer() != null) {
								getMediaPlayer().stop();
							}
							if (aacPlayer != null) {
								aacPlayer.stop();
								aacPlayer = null;
							}
							if (buffPlayer!= null) {
								buffPlayer.interrupt();
								buffPlayer = null;
							}
							
							mActivity.finish();
							handled=true;
						}
					}
				}
			}
		}
		catch (Exception e) {
			
		}
		return handled;
	}
	
	/**
	 * Stops every player that may be active; the AAC and streaming players are also dropped so a
	 * later play creates new ones.
	 */
	void closeMediaResources() {
		if (getMediaPlayer() != null) {
			getMediaPlayer().stop();
		}
		if (aacPlayer != null) {
			aacPlayer.stop();
			aacPlayer = null;
		}
		if (buffPlayer != null) {
			buffPlayer.interrupt();
			buffPlayer = null;
		}
	}

	/**
	 * Replaces any AAC player with a new one using the given decoder and plays the URL stored by
	 * setUrl asynchronously.
	 */
	public void start(int decoder) {
		stop();
		aacPlayer = new ArrayAACPlayer(ArrayDecoder.create(decoder));
		aacPlayer.playAsync(getUrl(), -1);
	}

	/**
	 * Wraps a Movie in a view that redraws itself continually. The frame time is elapsed time plus
	 * moviePauseTime, modulo the duration, with a duration of 0 taken as 1000 ms: for a 2000 ms
	 * movie, 3100 ms elapsed and a pause time of 500, the frame at 1600 ms is drawn, centred.
	 * While movieIsAnimating is false movieStart is reset on every draw, so the frame stays at
	 * moviePauseTime. A null movie gives null.
	 */
	private View getViewContainingMovie(final Movie movie) {
		View retVal = null;
		if (movie != null) {
			retVal = new View(mActivity) {

				private long movieStart = 0;

				@Override
				protected void onDraw(Canvas canvas) {
					canvas.drawColor(0xCCCCCC);
					setBackgroundColor(0x00000000);
					long now = SystemClock.uptimeMillis();
					if (movieStart == 0 || !AnimationPage.movieIsAnimating) { // first time
						movieStart = now;
					}
					if (movie != null) {

						int dur = movie.duration();
						if (dur == 0) {
							dur = 1000;
						}

						int relTime = (int) ((now - movieStart + AnimationPage.moviePauseTime) % dur);
						movie.setTime(relTime);
						movie.draw(canvas, (getWidth() - movie.width()) / 2, (getHeight()
								- movie.height()) / 2);

						// invalidate schedules the next draw, which keeps the movie moving.
						invalidate();
					}
				}
			};
		}
		return retVal;
	}

	/**
	 * Audio link last prepared; it starts empty so the first audio page always prepares.
	 */
	private String link = "";

	/**
	 * Returns the current MediaPlayer, which is null before any audio page and after
	 * setMediaPlayerToNull.
	 */
	public MediaPlayer getMediaPlayer() {
		return mp;
	}
	
	public void setMediaPlayerToNull()
	{
		mp = null;
	}
	    
	/**
	 * Prepares playback only when the page's link differs, ignoring case, from the last one. It
	 * then makes a new MediaPlayer, stops any AAC or streaming player, and resolves the stream: a
	 * .pls link is parsed and its first URL used, with null on failure; any other link is used as
	 * is.
	 */
	public void prepareMediaPlayer(){

		if (!link.equalsIgnoreCase((String) AudioPage.pageData.get("link")))
		{	
			Log.d("Link", link+"");
			Log.d("PageData", (String) AudioPage.pageData.get("link"));
			link = (String) AudioPage.pageData.get("link");
			Log.d("Link", link+"");
			Log.d("PageData", (String) AudioPage.pageData.get("link"));
			Log.d("Link", "NOT EQUAL");
			aacLibraryNeeded = false;
			mp = new MediaPlayer();
			if (aacPlayer != null) {
				aacPlayer.stop();
				aacPlayer = null;
			}
			
			if (buffPlayer!= null) {
				buffPlayer.interrupt();
				buffPlayer = null;
			}
			
			// Playlist links are resolved to their first stream URL
			if (link.contains(".pls")) {
	
				try {
					PlsParser plsp = new PlsParser(link);
					List<String> list = plsp.getUrls();
					audioStreamLink = list.get(0);
					list.clear();
				}
				catch (Exception e) {
					Log.d("FILE NOT READ", "FILE NOT READ");
					audioStreamLink = null;
				}
	
				// The AAC choice is made only for playlists; a direct link always uses the
				// platform players.
				if (audioType != null && audioType.contains("audio/aac")) {
					aacLibraryNeeded = true;
				}
			
			}
			else {		
				audioStreamLink = link;
			}
			
		}
	}

	/**
	 * Checks the release string for 1.5 and 1.6 and only otherwise asks HelperInternal for
	 * SDK_INT. Build.VERSION.SDK_INT does not exist on 1.5, and keeping the read in a nested class
	 * means it is resolved only when that class is first used, after these checks.
	 */
	public static int getSdkInt() {
		if (Build.VERSION.RELEASE.startsWith("1.5")) {
			return Build.VERSION_CODES.CUPCAKE;
		}
		if (Build.VERSION.RELEASE.startsWith("1.6")) {
			return Build.VERSION_CODES.DONUT;
		}
		return HelperInternal.getSdkIntInternal();
	}

	private static class HelperInternal {
		private static int getSdkIntInternal() {
			return Build.VERSION.SDK_INT;
		}
		private static boolean getTelephonyInternal(Context context) {
			return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
		}
	}
	
	/**
	 * Below ECLAIR telephony is taken as present; from ECLAIR on the package manager is asked,
	 * again through HelperInternal, so hasSystemFeature is only resolved on versions that have it.
	 */
	public final boolean getTelephony(Context context) {
		if (getSdkInt() < Build.VERSION_CODES.ECLAIR) return true;
		else return HelperInternal.getTelephonyInternal(context);
	}
	
	 /**
	  * True only with an active network that is both available and connected.
	  */
	 public boolean isOnline() {
	        ConnectivityManager cm =
	            (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo ni = cm.getActiveNetworkInfo();
	        
	        return (ni != null && ni.isAvailable() && ni.isConnected());
	    }
	 
	 /**
	  * Shows a cancelable alert with a single OK button that closes it.
	  */
	 public void showNetworkAlert() {
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setMessage("Network connection lost.  Please check your settings or try again later.")
				   .setCancelable(true)
				   .setNegativeButton("OK", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			           }
			       });
				AlertDialog alert = builder.create();

			if (!alert.isShowing()) {
				alert.show();
			}
	 }
	 
	 /**
	  * Stops and drops the chunk player and the AAC player; start calls it before creating a new
	  * player.
	  */
	 public void stop() {
			if (aacFileChunkPlayer != null) {
				aacFileChunkPlayer.stop();
				aacFileChunkPlayer = null;
			}

			if (aacPlayer != null) {
				aacPlayer.stop();
				aacPlayer = null;
			}
		}
	 
	 	 
	 /**
	  * Stream URL for the AAC player, set in layoutAudioStreamPage and read by start through
	  * getUrl.
	  */
	 private String radioLink;
		
	private String getUrl() {
		return radioLink;
	}

	private void setUrl(String radiolink) {
		radioLink= radiolink;
	}
}
