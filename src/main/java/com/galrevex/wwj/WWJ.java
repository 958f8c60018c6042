/*
 * Hosts the app's one ScreenManager and routes lifecycle, key, menu, touch and dialog events to
 * it, while setting up shared static state at startup. On create it either builds a new
 * ScreenManager, copies string resources into static config holders and starts the first network
 * request, or rebinds the existing manager and relaunches when the app returns within three
 * minutes with pages still stacked. Network results arrive as broadcasts, which the receiver
 * registered in onStart and unregistered in onStop turns into screen changes and follow-up
 * requests. The startup chain runs GET_INITIAL, then GET_MENU, then GET_ICONS through that
 * receiver. mInstance, mScreenManager, freshLaunch and stoppedTime are static, so they carry over
 * from one activity instance to the next.
 */
package com.galrevex.wwj;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;

import com.prividex.ForecastActivity;
import com.google.android.maps.MapActivity;
import com.galrevex.common.ActionListener;
import com.galrevex.common.Globals;
import com.galrevex.common.network.EmailHandler;
import com.galrevex.common.network.FacebookHandler;
import com.galrevex.common.network.NetworkDialog;
import com.galrevex.common.network.NetworkHandler;
import com.galrevex.common.network.SMSPostActivity;
import com.galrevex.common.network.TwitterHandler;
import com.galrevex.common.windows.AnimationPage;
import com.galrevex.common.windows.ForecastPage;
import com.galrevex.common.windows.HomePage;
import com.galrevex.common.windows.MyReportPage;
import com.galrevex.common.windows.PageManager;
import com.galrevex.common.windows.SelectCityInfoPage;
import com.galrevex.common.windows.SelectProviderPage;
import com.galrevex.common.windows.SettingsPage;
import com.galrevex.common.windows.StoryPage;
import com.galrevex.common.windows.VideoPage;

import java.security.MessageDigest;

/**
 * Extends MapActivity so screens can hold map views; isRouteDisplayed is the abstract hook that
 * base class requires.
 */
public class WWJ extends MapActivity
{
	/**
	 * Points at the newest activity, since onCreate assigns it; the receiver uses it to show
	 * dialogs and start the video activity.
	 */
	public static WWJ mInstance = null;

	/**
	 * Being static, it outlives the activity. A non-fresh onCreate rebinds this same instance to
	 * the new activity, so its page stack is kept.
	 */
	public static ScreenManager mScreenManager = null;

	/**
	 * Cleared when the GET_INITIAL response arrives. It is set again by QUIT_APP, and onCreate
	 * forces it true after a long stop or when the page stack is empty.
	 */
	static boolean freshLaunch = true;

    static boolean stopped = false;
    
    /**
     * Holds the wall-clock millis of the last onStop. It starts at 0, so the first onCreate
     * measures from the epoch and always passes the threshold.
     */
    static long stoppedTime = 0;
    
    /**
     * 1000 * 60 * 3 = 180000 ms.
     */
    static final long STOPPED_THRESHOLD = 1000 * 60 * 3;	// 3 minutes
    
    /**
     * Dispatches on the action string; compareTo == 0 is an exact string match.
     */
    public BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			// Every completed request first fires a stats-hit broadcast, then closes the progress
			// dialog, then switches on which request finished.
			if (intent.getAction().compareTo("NETWORK_REQUEST_COMPLETE") == 0)
			{
				// Hit stats URL
				sendBroadcast(new Intent("HIT_STATS_URL"));
				
				// dismiss the progress dialog, except for the icon requests
				try
				{
					// Icon fetches are chained right after GET_MENU and GET_STATIONS, so the
					// progress dialog is left alone for them. dismissDialog throws if the dialog
					// was never shown, and the empty catch absorbs that.
					if ((NetworkHandler.getInstance().getRequestToProcess() != NetworkHandler.GET_ICONS) &&
						(NetworkHandler.getInstance().getRequestToProcess() != NetworkHandler.GET_STATION_ICONS))
					{
						WWJ.this.dismissDialog(Globals.PROGRESSBAR_DIALOG);
						// removeDialog drops the cached dialog, so the next showDialog builds a
						// new one through onCreateDialog.
						WWJ.this.removeDialog(Globals.PROGRESSBAR_DIALOG);
					}
				}
				catch (final Exception e)
				{
				}

				switch (NetworkHandler.getInstance().getRequestToProcess())
				{
					case NetworkHandler.GET_INITIAL:
					{
						// Once the first bootstrap has completed, a later onCreate can relaunch
						// instead of starting over, subject to the timeout.
						freshLaunch = false;
						// If the bootstrap gave a home link, the menu request is chained.
						// Otherwise the forecast is shown if it has content. If neither holds, the
						// splash stays up.
						if (HomePage.link != null)
						{
							NetworkHandler.getInstance().makeRequest(NetworkHandler.GET_MENU, HomePage.link);
							SettingsPage.loadSettings();
						}
						else if (ForecastPage.hasContent)
						{
							mScreenManager.changeScreen(R.layout.forecast);
						}
						break;
					}
					case NetworkHandler.GET_ICONS:
					case NetworkHandler.GET_STATION_ICONS:
					{
						// Icons arrive after their page is already shown, so the page is redrawn.
						mScreenManager.refresh();
						break;
					}
					case NetworkHandler.GET_STORY:
					{
						mScreenManager.changeScreen(R.layout.story);
						break;
					}
					case NetworkHandler.GET_MENU:
					{
						mScreenManager.changeScreen(R.layout.menupage);
						SettingsPage.loadSettings();
						// Third step of the launch chain; its completion only triggers a refresh.
						NetworkHandler.getInstance().makeRequest(NetworkHandler.GET_ICONS, "");
						break;
					}
					case NetworkHandler.GET_VIDEO:
					{
						// Stops any stream and resets the play button before the separate
						// VideoPage activity starts, so the button does not show a playing state.
						mScreenManager.closeMediaResources();
						if (ScreenManager.playButton != null)
						{
							ScreenManager.playButton.setImageResource(R.drawable.play);
							ScreenManager.isPlaying = false;
						}
						// The layout and video view IDs travel to VideoPage as extras.
						final Intent videoPageIntent = new Intent(mInstance, VideoPage.class);
						videoPageIntent.putExtra("LayoutID", R.layout.videopage);
						videoPageIntent.putExtra("VideoViewID", R.id.video_view);
						mInstance.startActivity(videoPageIntent);
						break;
					}
					case NetworkHandler.GET_IMAGE:
					{
						mScreenManager.changeScreen(R.layout.imagepage);
						break;
					}
					case NetworkHandler.GET_ANIMATION:
					{
						mScreenManager.changeScreen(R.layout.animationpage);
						break;
					}
					case NetworkHandler.GET_ABOUT:
					{
						mScreenManager.changeScreen(R.layout.aboutpage);
						break;
					}
					case NetworkHandler.GET_MYREPORT:
					{
						mScreenManager.changeScreen(R.layout.myreportpage);
						break;
					}
					case NetworkHandler.GET_CITIES:
					{
						mScreenManager.changeScreen(R.layout.selectprovidercitypage, true);
						break;
					}
					case NetworkHandler.GET_STATIONS:
					{
						mScreenManager.changeScreen(R.layout.selectproviderstationpage);
						// Its completion lands in the GET_STATION_ICONS branch, which refreshes
						// this station screen.
						NetworkHandler.getInstance().makeRequest(NetworkHandler.GET_STATION_ICONS, "");
						break;
					}
					case NetworkHandler.GET_FORECAST_CITIES:
					{
						mScreenManager.changeScreen(R.layout.selectcitypage, true);
						break;
					}
					case NetworkHandler.GET_AUDIOIMAGE:
					{
						// Rather than switching screens here, this goes through the START_AUDIO
						// broadcast, which this same receiver turns into the radio stream screen.
						sendBroadcast(new Intent("START_AUDIO"));
						break;
					}
					case NetworkHandler.GET_LAT_LON:
					{
						// Adds a city from the coordinates held in ForecastPage.LAT and LON, then
						// shows the info screen.
						ForecastActivity.addNewCity(ForecastPage.LAT, ForecastPage.LON);
						mScreenManager.changeScreen(R.layout.info);
						break;
					}
				}
			}
			else if (intent.getAction().compareTo("SHOW_LARGER_IMAGE") == 0)
			{
				// The dialog itself is built by ScreenManager.createDialog through onCreateDialog.
				mInstance.showDialog(Globals.LARGER_PICTURE_DIALOG);
			}
			else if (intent.getAction().compareTo("HIDE_LARGER_IMAGE") == 0)
			{
				try
				{
					mInstance.removeDialog(Globals.LARGER_PICTURE_DIALOG);
				}
				catch (final Exception e)
				{
				}
			}
			else if (intent.getAction().compareTo("SELECT_NEWS_PROVIDER") == 0)
			{
				mScreenManager.changeScreen(R.layout.selectprovidercitypage);
			}
			else if (intent.getAction().compareTo("HIT_STATS_URL") == 0)
			{
				// Does the actual stats hit requested at the start of each completion.
				NetworkHandler.getInstance().hitStatsURL();
			}
			else if (intent.getAction().compareTo("RELOAD_STORY") == 0)
			{
				mScreenManager.changeScreen(R.layout.story);
			}
			else if (intent.getAction().compareTo("START_AUDIO") == 0)
			{
				mScreenManager.changeScreen(R.layout.radiostream);
			}
			else if (intent.getAction().compareTo("NETWORK_REQUEST_ERROR") == 0)
			{
				try
				{
					WWJ.this.dismissDialog(Globals.PROGRESSBAR_DIALOG);
					WWJ.this.removeDialog(Globals.PROGRESSBAR_DIALOG);
				}
				catch (final Exception e)
				{
				}
				// The progress dialog is closed first so the error dialog is not hidden behind it.
				new NetworkDialog(mInstance,NetworkHandler.getInstance().getLastError());
			}
			else if (intent.getAction().compareTo("START_PROGRESS_BAR") == 0)
			{
				// The progress dialog is suppressed only when multiple providers are on and the
				// splash is still up. In single-provider mode it always shows.
				if (!Globals.multipleProviders || !Globals.atSplash)
				{
					WWJ.this.showDialog(Globals.PROGRESSBAR_DIALOG);
				}
			}
			else if (intent.getAction().compareTo("STOP_PROGRESS_BAR") == 0)
			{
				try
				{
					WWJ.this.dismissDialog(Globals.PROGRESSBAR_DIALOG);
				}
				catch (final Exception e)
				{
				}
				// Kept in its own try, so removeDialog still runs when dismissDialog throws, for
				// example when the dialog was never shown.
				try
				{
					WWJ.this.removeDialog(Globals.PROGRESSBAR_DIALOG);
				}
				catch (final Exception e)
				{
				}
			}
			else if (intent.getAction().compareTo("QUIT_APP") == 0)
			{
				// Forces the next onCreate to rebuild everything instead of relaunching.
				freshLaunch = true;
				mScreenManager.closeMediaResources();
				WWJ.this.finish();
			}
		}
	};

	private static AudioManager AM;
	
	/**
	 * Kept as fields so onDestroy can unregister the same listener.
	 */
	private TelephonyManager telephonyManager;
	
	private PhoneStateListener listener;
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Above API 10, network calls on the main thread are permitted again. penaltyLog only logs
		// any remaining violations.
		int version = ScreenManager.getSdkInt();
		if(version > Build.VERSION_CODES.GINGERBREAD_MR1)
		{

			final StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().penaltyLog().build();
			StrictMode.setThreadPolicy(policy);
		}
		
		telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		// Media stops when a call rings or is answered. The idle state does nothing, so playback
		// does not resume after the call.
		listener = new PhoneStateListener()
			{
			    @Override
			    public void onCallStateChanged(int state, String incomingNumber)
			    {
			       switch(state)
			       {
			       case TelephonyManager.CALL_STATE_IDLE:
			           break;
			       case TelephonyManager.CALL_STATE_OFFHOOK:
			       case TelephonyManager.CALL_STATE_RINGING:
						mScreenManager.closeMediaResources();
						if (ScreenManager.playButton != null)
						{
							ScreenManager.playButton.setImageResource(R.drawable.play);
							ScreenManager.isPlaying=false;
						}
					break;

			       default:
			           break;
			       }
			    }
			};
		telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);

		// Example: pages are stacked and the app was stopped at t. Recreated at t+120000 it
		// relaunches; at t+200000 it starts fresh.
		if (((System.currentTimeMillis() - stoppedTime) >= STOPPED_THRESHOLD) || (PageManager.getStackSize() == 0))
		{
			freshLaunch = true;
		}
		
		// Set before the ScreenManager and Globals receive the activity, since the receiver and
		// the dialog code reach it through mInstance.
		mInstance = this;

		// Hide the title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// requestWindowFeature must come before any content is set, which is why it precedes the
		// screen changes below.
		if (freshLaunch)
		{
			mScreenManager = new ScreenManager(this);
		}
		else
		{
			mScreenManager.setActivity(this);
		}
		
		Globals.setActivity(this);

		if (freshLaunch)
		{
			// The splash goes up before the long config setup and the first request.
			mScreenManager.changeScreen(R.layout.stationsplash);

			// Load Globals
			Globals.AppName = getString(R.string.app_name);

			final NetworkHandler netHandler = NetworkHandler.getInstance();
			NetworkHandler.Market_URL = getString(R.string.Market_URL);
			NetworkHandler.Lookup_URL = getString(R.string.Lookup_URL);
			NetworkHandler.ZIP_To_Lat_Lon = getString(R.string.ZIP_To_Lat_Lon);
			// Only the exact string "true" enables multiple providers.
			Globals.multipleProviders = getString(R.string.Enable_MNP).equals("true");
			if (Globals.multipleProviders)
			{
				// Multi-provider mode starts with an empty URL. If loadBootstrapUrl leaves it
				// empty, the GET_FAKE_MNP request to Market_URL is used instead.
				Globals.news_provider_bootstrap_url = "";
			}
			else
			{
				Globals.news_provider_bootstrap_url = getString(R.string.news_provider_bootstrap_url);
			}
			Globals.X_BUNDLE_ID = getString(R.string.X_BUNDLE_ID_value);
			try
			{
				Globals.X_BUNDLE_VERSION = getString(R.string.X_BUNDLE_VERSION_value);
			}
			catch (final Throwable t)
			{
			}

			// Get an, if possible, unique ID
			final TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

			final String deviceID = tManager.getDeviceId();

			try
			{
				// Client ID is the MD5 of "android" plus the device ID, rendered as 16 bytes and
				// so 32 lowercase hex characters. If hashing throws, the raw device ID is used.
				final MessageDigest digest = MessageDigest.getInstance("MD5");
				digest.update(("android" + deviceID).getBytes());
				final byte[] messageDigest = digest.digest();
				final StringBuffer hexString = new StringBuffer();
				for (int i = 0; i < messageDigest.length; i++)
				{
					// Masking with 0xFF maps a signed byte to 0..255, so -1 prints as "ff". %02x
					// pads, so 10 prints as "0a".
					hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
				}
				Globals.CLIENTID = hexString.toString();
			}
			catch (final Exception e)
			{
				Globals.CLIENTID = deviceID;
			}

			ActionListener.setActivity(mInstance);
			// The frame-rate resource must parse as an int, or parseInt throws here.
			AnimationPage.setFrameRate(Integer.parseInt(getString(R.string.Animation_Frame_Rate)));
			TwitterHandler.setTwitterURL(getString(R.string.TwitterURL));
			TwitterHandler.setTwitterFormat(getString(R.string.TwitterFormat));
			TwitterHandler.setTwitterPrefix(getString(R.string.TwitterPrefix));
			SMSPostActivity.setSMSPrefix(getString(R.string.TwitterPrefix));
			FacebookHandler.setFBAppID(getString(R.string.FB_App_ID));
			EmailHandler.setEmailPrefix(getString(R.string.EmailSubjectPrefix));

			MyReportPage.setMediaPrefix(getString(R.string.MediaPrefix));
			MyReportPage.setStationContentFolder(getString(R.string.StationContentFolder));
			MyReportPage.setEmailSubjectLine(getString(R.string.EmailSubjectLine));
			
			SettingsPage.setActivity(this);
			SelectProviderPage.setActivity(this);
			SelectCityInfoPage.setActivity(this);

			StoryPage.loadFontPreference();

			// The context is given only after all static URLs and globals are set, and before any
			// request is made.
			netHandler.setContext(this);

			if (Globals.multipleProviders)
			{
				SelectProviderPage.loadBootstrapUrl();
				// Last and current coordinates are stored as strings and must parse as doubles.
				double lat_old = Double.parseDouble(SelectProviderPage.getLastLatitude());
				double lon_old = Double.parseDouble(SelectProviderPage.getLastLongitude());

				double lat = Double.parseDouble(SelectProviderPage.getCurrentLatitude());
				double lon = Double.parseDouble(SelectProviderPage.getCurrentLongitude());
						
				// Absolute values are taken, so the comparisons below use magnitudes only.
				lat = Math.abs(lat);
				lon = Math.abs(lon);
						
				Globals.startupLatitude = SelectProviderPage.getCurrentLatitude();
				Globals.startupLongitude = SelectProviderPage.getCurrentLongitude();

				// if retrieval of current location has failed, what do we do?
				if ((lat == 0) && (lon == 0))
				{
					// use the old location as the startup location
					Globals.startupLatitude = SelectProviderPage.getLastLatitude();
					Globals.startupLongitude = SelectProviderPage.getLastLongitude();
					lat = lat_old;
					lon = lon_old;
				}
				// if application has been launched the first time, use the new location as the old one
				else if ((lat_old == 1) && (lon_old == 1))
				{
					lat_old = Double.parseDouble(SelectProviderPage.getCurrentLatitude()); // for distance calculation purposes only
							
					lon_old = Double.parseDouble(SelectProviderPage.getCurrentLongitude()); // for distance calculation purposes only
				}

				// save latitude & longitude for use during next startup
				SelectProviderPage.saveLatitude(Globals.startupLatitude);
				SelectProviderPage.saveLongitude(Globals.startupLongitude);

				if (Globals.news_provider_bootstrap_url.length() == 0)
				{
					netHandler.makeRequest(NetworkHandler.GET_FAKE_MNP, NetworkHandler.Market_URL);
				}
				else
				{
					// Example: old is 40.0, -75.0 and current is 41.5, -75.2. Then lat 41.5 and
					// lon 75.2 give latDiff 1.5 > 1.25, so the location dialog is shown.
					double latDiff = Math.abs(lat - Math.abs(lat_old));
					double lonDiff = Math.abs(lon - Math.abs(lon_old));

					// if old & new coordinates differ by more than 1.25 degrees in latitude or longitude, or the current location is 0,0, ask for a new provider, else load the previous bootstrap
					if (((latDiff > 1.25) || (lonDiff > 1.25)) || Double.parseDouble(SelectProviderPage.getCurrentLatitude()) == 0 && Double.parseDouble(SelectProviderPage.getCurrentLongitude()) == 0)
					{
						// The bootstrap request is not made here; the dialog is built by
						// ScreenManager.createDialog.
						this.showDialog(Globals.NEW_LOCATION_DIALOG);

					}
					else
					{
						// load the previous bootstrap
						netHandler.makeRequest(NetworkHandler.GET_INITIAL, Globals.news_provider_bootstrap_url);
					}
				}
			}
			else
				netHandler.makeRequest(NetworkHandler.GET_INITIAL, Globals.news_provider_bootstrap_url);
		}
		else
		{
			stopped = false;

			// Shows the existing page stack again instead of the splash.
			mScreenManager.relaunch();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,final Intent imageReturnedIntent)
	{
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		// Each branch emails the media to the "link" entry of MyReportPage.pageData. Any result
		// other than RESULT_CANCELED proceeds.
		switch (requestCode)
		{
			case Globals.ACTIVITY_RESULT_SELECTFROMGALLERY:
			{
				if (resultCode != RESULT_CANCELED)
				{
					// Gallery and video results take their Uri from the returned intent's data.
					Uri selectedImage = imageReturnedIntent.getData();
					final String addr = "";
					final String[] toRecipients = {
						(String) MyReportPage.pageData.get("link")
					};
					final String subject = MyReportPage.emailSubjectLine;
					final String email_body = "";

					EmailHandler.email_Label_To_Subject_Text_AttachmentUri(addr, toRecipients, subject, email_body, selectedImage);
				}
				break;
			}
			case Globals.ACTIVITY_RESULT_FROMCAMERA_VIDEO:
			{
				if (resultCode != RESULT_CANCELED)
				{
					Uri selectedVideo = imageReturnedIntent.getData();
					final String addr = "";
					final String[] toRecipients = {
						(String) MyReportPage.pageData.get("link")
					};
					final String subject = MyReportPage.emailSubjectLine;
					final String email_body = "";

					EmailHandler.email_Label_To_Subject_Text_AttachmentUri(addr, toRecipients, subject, email_body, selectedVideo);
				}
				break;
			}
			case Globals.ACTIVITY_RESULT_FROMCAMERA_PHOTO:
			{
				if (resultCode != RESULT_CANCELED)
				{
					// For a photo, the media scanner is told of the file, and the email uses
					// MyReportPage's content Uri instead of the returned intent.
					new MediaScannerNotifier(this, MyReportPage.getFilePath(), null);
					final String addr = "";
					final String[] toRecipients = {
						(String) MyReportPage.pageData.get("link")
					};
					final String subject = MyReportPage.emailSubjectLine;
					final String email_body = "";

					EmailHandler.email_Label_To_Subject_Text_AttachmentUri(addr, toRecipients, subject, email_body, MyReportPage.getContentUri());
				}
				break;
			}
		}
	}
	
	/**
	 * connect is called in the constructor, scanFile waits for the connected callback, and the
	 * connection closes when the scan completes. A null MIME type lets the scanner infer it from
	 * the file extension.
	 */
	private static class MediaScannerNotifier implements MediaScannerConnectionClient 
	{
        private MediaScannerConnection mConnection;
        private String mPath;
        private String mMimeType;

        public MediaScannerNotifier(Context context, String path, String mimeType) {
            mPath = path;
            mMimeType = mimeType;
            mConnection = 
                new MediaScannerConnection(context, this);
            mConnection.connect();
        }
        public void onMediaScannerConnected() {
            mConnection.scanFile(mPath, mMimeType);
        }
        public void onScanCompleted(String path, Uri uri) {
            mConnection.disconnect();
        }
    }

	/**
	 * Returns the DATA column of the first row of a media query for the Uri.
	 */
	public String getRealPathFromURI(Uri contentUri) 
	{
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
	
	@Override
	protected boolean isRouteDisplayed()
	{
		return false;
	}

	@Override
	protected boolean isLocationDisplayed()
	{
		return false;
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();

		// Registration happens here and is undone in onStop, so broadcasts are handled only
		// between start and stop.
		IntentFilter intentFilter = new IntentFilter("NETWORK_REQUEST_COMPLETE");
		intentFilter.addAction("NETWORK_REQUEST_ERROR");
		intentFilter.addAction("RELOAD_STORY");
		intentFilter.addAction("START_PROGRESS_BAR");
		intentFilter.addAction("STOP_PROGRESS_BAR");
		intentFilter.addAction("HIT_STATS_URL");
		intentFilter.addAction("QUIT_APP");
		intentFilter.addAction("SELECT_NEWS_PROVIDER");
		intentFilter.addAction("UPDATE_ORIENTATION");
		intentFilter.addAction("SHOW_LARGER_IMAGE");
		intentFilter.addAction("HIDE_LARGER_IMAGE");
		intentFilter.addAction("START_AUDIO");

		this.registerReceiver(mReceiver, intentFilter);

		// The receiver is registered at this point, so this broadcast clears any progress dialog
		// left over from before the stop.
		sendBroadcast(new Intent("STOP_PROGRESS_BAR"));

	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		// Stops the call-state callbacks registered in onCreate.
		telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(final MotionEvent touchevent)
	{
		// Forecast and info screens pass touches to ForecastActivity. The method always returns
		// false, reporting the event as not consumed.
		if(ScreenManager.mCurrentScreen==R.layout.forecast)
		{
			ForecastActivity.onTouchEvent(touchevent);
		}
		else if(ScreenManager.mCurrentScreen==R.layout.info)
		{
			ForecastActivity.onTouchEvent(touchevent);
		}
		return false;
	}
		
	@Override
	protected void onStop()
	{
		stopped = true;

		// The stop time is recorded here and later compared against STOPPED_THRESHOLD in onCreate.
		stoppedTime = System.currentTimeMillis();
		
		super.onStop();

		// Unregistered here to match the registration done in onStart.
		this.unregisterReceiver(mReceiver);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// On rotation in either orientation, forecast and animation pages are rebuilt by switching
		// to the same layout.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && ScreenManager.mCurrentScreen == R.layout.forecast)
		{
			mScreenManager.changeScreen(R.layout.forecast);
		}
		else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && ScreenManager.mCurrentScreen == R.layout.forecast)
		{
			mScreenManager.changeScreen(R.layout.forecast);
		}
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && ScreenManager.mCurrentScreen == R.layout.animationpage)
		{
			mScreenManager.changeScreen(R.layout.animationpage);
		}
		else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && ScreenManager.mCurrentScreen == R.layout.animationpage)
		{
			mScreenManager.changeScreen(R.layout.animationpage);
		}
		
		else if (ScreenManager.mCurrentScreen == R.layout.radar)
		{
			// The radar screen is not rebuilt; these flags are only set on the manager.
			mScreenManager.mapChanged=true;
			mScreenManager.visibleRadar=true;
			mScreenManager.animated=false;
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		boolean handled = false;
		// Back goes to ScreenManager first, and the default handling runs only if it declines.
		// onKeyUp does the same.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mScreenManager.handleBackKey(event))
		{
			handled = true;
		}
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
			if ((mScreenManager.volControl != null) && (ScreenManager.mCurrentScreen == R.layout.radiostream))
			{
				mScreenManager.handleVolumeDown();
				handled = true;
			}
			else
			{
				handled = super.onKeyDown(keyCode, event);
			}
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
			if (ScreenManager.mCurrentScreen == R.layout.radiostream)
				if (mScreenManager.volControl != null)
				{
					mScreenManager.handleVolumeUp();
					handled = true;
				}
				else
				{
					handled = super.onKeyDown(keyCode, event);
				}
			else
			{
				handled = super.onKeyDown(keyCode, event);
			}
		else
		{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public boolean onKeyMultiple(final int keyCode, final int repeatCount, final KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Swallows multiple back presses outright.
			return true;
		}

		return super.onKeyMultiple(keyCode, repeatCount, event);
	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event)
	{
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mScreenManager.handleBackKey(event))
		{
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu)
	{
		// The menu is cleared each time so ScreenManager rebuilds it for the current screen.
		menu.clear();

		return mScreenManager.setupMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		// MENU_ITEM_MORE goes to the default handling instead of the manager.
		if (item.getItemId() == ScreenManager.MENU_ITEM_MORE)
		{
			return super.onOptionsItemSelected(item);
		}
		return mScreenManager.respondToMenuItem(item);
	}

	@Override
	protected Dialog onCreateDialog(final int which)
	{
		// Every dialog ID, including the progress, larger-picture and new-location dialogs, is
		// built by ScreenManager.
		return mScreenManager.createDialog(which);
	}

}
