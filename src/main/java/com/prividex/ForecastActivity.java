/*
 * Builds and drives a swipeable weather screen with one page per saved city. init reads the city
 * rows from the local SQLite table in position order, or seeds a default row when the table is
 * empty, and turns each row's latitude and longitude into a current-conditions URL and a
 * daily-forecast URL. For each city it inflates a page, adds it to the ViewFlipper and fills it
 * from the parsed feeds, loading some pages at once and the rest on a background thread.
 * Everything lives in static fields shared by every method: the URL lists, ForecastPage.view_list,
 * ForecastPage.zip and ForecastPage.citystate are kept index-aligned, and location is the index of
 * the page on screen. Touch handling moves the current page, flips to a neighbour, rebinds the
 * page's buttons, and writes city order back to the table.
 */
package com.prividex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galrevex.common.windows.CityInfo;
import com.galrevex.common.windows.ForecastPage;
import com.galrevex.wwj.DataBaseHelper;
import com.galrevex.wwj.R;
import com.galrevex.wwj.ScreenManager;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * All members are static, so setActivity, or the constructor, must store an Activity before init,
 * getLayout or onTouchEvent run, because each of them reads mActivity.
 */
public class ForecastActivity
{
	public final String tag ="RSSReaderActivity";
	private static ProgressDialog dialog;
	public static Activity mActivity;
	/**
	 * Cursor over the city table. It is used only inside init and is closed there on both
	 * branches.
	 */
	private static Cursor c;

	public static ListView itemlist;
	public static ImageButton info;
	public static ImageButton refresh;
	public static SQLiteDatabase mydb;
	public static TableLayout forecastTable;
	public static TextView currenttemp;
	public static TextView city;
	public static TextView condition;
	public static TextView zip;
	public static TextView timedate;
	public static TextView cityposition;
	public static String[]maxs;
	public static String[]mins;
	public static String[]days;
	
	public static Animation flipLeft;
	public static Animation flipRight;
	
	public static ScreenManager mScreenManager;
	public static Display display;
	/**
	 * oldCurrent holds the last x seen while dragging, so each move shifts the page by the change
	 * since the previous event rather than since the first touch.
	 */
	public static float oldCurrent;
	/**
	 * oldLeft and oldRight are the page's edges at touch-down, used to snap the page back when a
	 * drag ends without a flip.
	 */
	public static float oldLeft;
	public static float oldRight;
	public static float oldTouchValue;
	
	public static String cityVal;
	public static SeekBar FP;
	public static ArrayList<CityInfo> cities;
	
	public static ViewFlipper vf;
	public static View view;
	
	/**
	 * Index of the page on screen. It stays -1 until init sets it to 0, and it always indexes the
	 * URL lists.
	 */
	public static int location = -1;

	/**
	 * Shared scratch slot for the most recently fetched feed. Every load path overwrites it,
	 * except the background thread in init, which keeps its feeds to itself.
	 */
	public static RSSFeed feed;
	public static CustomBaseAdapter adapter;

	String icon;
	View orig;

	public static String condURL = ForecastPage.conditions_link;
	public static String dailyURL = ForecastPage.daily_link;
	/**
	 * Appended to every generated URL, after the lat and lon parameters.
	 */
	public static String offset = "&offset=-4:00:00";

	/**
	 * Parallel lists: entry i of each URL list, of the feed lists, of ForecastPage.view_list and
	 * of the flipper's children all describe the same city.
	 */
	public static ArrayList<String> CURRENTCOND_URL_LIST;
	public static ArrayList<String> DAILY_URL_LIST;
	public static ArrayList<RSSFeed> daily_feed_list;
	public static ArrayList<RSSFeed> currentcond_feed_list;	


	/**
	 * Only stores the activity in the static slot; every instance shares it.
	 */
	public ForecastActivity(Activity activity)
	{
		mActivity = activity;
	}

	public static void setActivity(Activity activity)
	{
		mActivity = activity;
	}

	/**
	 * Must run once the layout holding R.id.layoutswitchwx is shown. It resets all the per-city
	 * lists, so calling it again starts the page set from scratch rather than appending. The wait
	 * dialog opened here stays up until the first CurrentConditions call dismisses it.
	 */
	public static void init()
	{
		// Pull Lat/Lon from DB.
		// Create Current Conditions URL from DB info.
		// Create Daily Conditions URL from DB info
		// Process Each Current Conditions URL/Daily URL with RSSFeed
		CURRENTCOND_URL_LIST = new ArrayList<String>();
		DAILY_URL_LIST = new ArrayList<String>();
		daily_feed_list = new ArrayList<RSSFeed>();
		currentcond_feed_list = new ArrayList<RSSFeed>();
		dialog	= ProgressDialog.show(mActivity, "", "Please Wait.  Player is preparing audio.", true);
		// Start on the first city; onTouchEvent and the refresh handler index the URL lists with
		// this value.
		location = 0;
		cities = new ArrayList<CityInfo>();
		vf = (ViewFlipper) mActivity.findViewById(R.id.layoutswitchwx);

		mydb =  getReadableDB();
		// Rows come back sorted by Position. Column 0 is city/state, 1 is zip, 2 is latitude and 3
		// is longitude, which is how the loop below reads them.
		c = mydb.rawQuery("SELECT * FROM 'CSZLL' ORDER BY Position;", null);

		// Empty table: show one built-in city and store it so later launches take the normal path.
		if(c.getCount() == 0)
		{
			mydb.close();
			c.close();
			ForecastPage.clearValues();
			Log.d("DB is EMPTY", "DB is EMPTY");
			CURRENTCOND_URL_LIST.add(condURL + "&lat=35.773&lon=-78.635" + offset);
			DAILY_URL_LIST.add(dailyURL + "&lat=35.773&lon=-78.635" + offset);
			ForecastPage.zip.add("27606");
			ForecastPage.citystate.add("Raleigh, NC");


			mydb = getWriteableDB();
			try
			{
				// The new row gets Position 0. If it breaks a table constraint, the exception is
				// ignored and the page is still built from the in-memory lists.
				mydb.execSQL("INSERT INTO 'CSZLL' VALUES ('Raleigh, NC', '27606', '35.773', '-78.635', 0);");
			}
			catch(SQLiteConstraintException e)
			{

			}
			// ForecastPage.zip and citystate were filled just above, so addNewFeed finds entry 0
			// for the new page.
			addNewFeed(CURRENTCOND_URL_LIST.get(0),DAILY_URL_LIST.get(0));

			mydb.close();
		}
		else
		{
			// Clear the ForecastPage lists first so that index i of citystate and zip lines up
			// with the page created for row i.
			ForecastPage.clearValues();
			Log.d("REading from DB", "Reading From DB");
			c.moveToFirst();
			for(int i = 0; i < c.getCount(); i++)
			{
				ForecastPage.citystate.add(c.getString(0));
				ForecastPage.zip.add(c.getString(1));
				CURRENTCOND_URL_LIST.add(condURL + "&lat=" + c.getString(2) + "&lon=" + c.getString(3) + offset);
				DAILY_URL_LIST.add(dailyURL + "&lat=" + c.getString(2) + "&lon=" + c.getString(3) + offset);
				
				// The first two cities and the last one are loaded right away, the rest in the background
				if(i<2 || i == c.getCount()-1)
				{
					addNewFeed(CURRENTCOND_URL_LIST.get(i),DAILY_URL_LIST.get(i));
				}
				else
				{
					// Still adds a page and placeholder feeds, so every list keeps one entry per
					// row even before any data arrives.
					prepareCityWithoutReadingFeed(CURRENTCOND_URL_LIST.get(i),DAILY_URL_LIST.get(i));	
				}
				c.moveToNext();
			}
			c.close();
			mydb.close();

			// Fills the placeholder pages. It runs from index 2 up to, but not including, the last
			// index, which are exactly the pages that were skipped above. With 6 URLs, k takes the
			// values 2, 3 and 4.
			Thread mThread = new Thread()
			{
				public void run()
				{
					for(int k = 2; k < CURRENTCOND_URL_LIST.size()-1; k++)
					{
					// Current Conditions, fetched here and shown on the UI thread
						final View page = ForecastPage.view_list.get(k);
						final RSSFeed conditions = new RSSFeed().getCurrentConditionsFeed(CURRENTCOND_URL_LIST.get(k));
						final RSSFeed daily = new RSSFeed().getDailyFeed(DAILY_URL_LIST.get(k));
						mActivity.runOnUiThread(new Runnable()
						{
							public void run()
							{
								CurrentConditions(page,conditions);
								DailyDisplay(page,daily);
							}
						});
					}
				}
			};
			mThread.start();
			Log.d("ZIP COUNT | City Count",""+ForecastPage.citystate.size()+" | "+ForecastPage.zip.size());
		}

		Log.d("daily size",""+daily_feed_list.size());
		Log.d("curent cond size",""+currentcond_feed_list.size());

		cityposition = (TextView) mActivity.findViewById(R.id.forecastProgress);
		// The page counter is 1-based, while location is 0-based.
		cityposition.setText("1" + " of " + CURRENTCOND_URL_LIST.size());

		// Each page has its own info and refresh buttons, so listeners are bound to the buttons of
		// whichever page is current. onTouchEvent repeats this after every flip.
		info = (ImageButton) vf.getCurrentView().findViewById(R.id.info);
		setInfoButtonClickListener(info);
		refresh = (ImageButton) vf.getCurrentView().findViewById(R.id.refresh);
		setRefreshButtonClickListener(refresh);
		flipLeft	= AnimationUtils.loadAnimation(mActivity, R.anim.flip_left);
		flipRight	= AnimationUtils.loadAnimation(mActivity, R.anim.flip_right);
	}
	
	/**
	 * Before this is called, ForecastPage.NEWZIP and NEWCITYSTATE must already be appended to
	 * ForecastPage.zip and citystate. The stored Position is NEWZIP's index in that list, or -1 if
	 * it is absent. Also, addNewFeed looks up zip and city by the new page's index in view_list.
	 */
	public static void addNewCity(String lat, String lon)
	{
		mydb = getWriteableDB();
		mydb.execSQL("INSERT INTO 'CSZLL' VALUES ( ? , ? , ? , ?, ? );",
				new Object[] { ForecastPage.NEWCITYSTATE, ForecastPage.NEWZIP, lat, lon, ForecastPage.zip.indexOf(ForecastPage.NEWZIP) });
		mydb.close();
		
		CURRENTCOND_URL_LIST.add(condURL + "&lat=" + lat + "&lon=" + lon + offset);
		DAILY_URL_LIST.add(dailyURL + "&lat=" + lat + "&lon=" + lon + offset);

		// Builds the new page last, after both URL lists have grown, so the new page, its URLs and
		// its feeds share the same index.
		addNewFeed(condURL + "&lat=" + lat + "&lon=" + lon + offset,dailyURL + "&lat=" + lat + "&lon=" + lon + offset);		
	}
	
	/**
	 * Dismisses the wait dialog before anything else, so the first call ends it even when the feed
	 * is null. With a null feed, the views are looked up but left unchanged.
	 */
	private static void CurrentConditions(View view, RSSFeed feed)
	{
		dialog.dismiss();
		currenttemp = (TextView) view.findViewById(R.id.currenttemp);
		condition = (TextView) view.findViewById(R.id.condition);
		forecastTable = (TableLayout) view.findViewById(R.id.tablemain);
		city = (TextView) view.findViewById(R.id.citystate);
		zip = (TextView) view.findViewById(R.id.zipcode);
		timedate = (TextView) view.findViewById(R.id.timedate);

		if(feed!=null)
		{
			// Only item 0 of the feed is read. Its icon string is later parsed as an integer for
			// the panel trim, so a non-numeric value throws NumberFormatException.
			String curcond = feed.getItem(0).getIcon();
			currenttemp.setText(Html.fromHtml(""+feed.getItem(0).getCurTemp()+"&deg"));
			currenttemp.setAnimation(AnimationHelper.moveToRight());
			condition.setText(feed.getItem(0).getSkyCondition());
			condition.setAnimation(AnimationHelper.moveDown());
			cityVal = feed.getItem(0).getCity() + ", " + feed.getItem(0).getStateAbbr();
			// The shown city and zip come from the stored lists at this page's index, not from the
			// feed. The feed's own city name is kept only in cityVal.
			city.setText(ForecastPage.citystate.get(ForecastPage.view_list.indexOf(view)));
			city.setAnimation(AnimationHelper.moveToLeft());
			
			zip.setText(ForecastPage.zip.get(ForecastPage.view_list.indexOf(view)));
			zip.setAnimation(AnimationHelper.moveToLeft());
			
			forecastTable.setBackgroundResource(getTrim(Integer.parseInt(curcond)));
			// Provisional text: the raw feed time, which the conversion below replaces when
			// parsing succeeds.
			timedate.setText(feed.getItem(0).getDateAbbr() + " " + feed.getItem(0).getCurTime());

			// Convert the feed's GMT time to local time
			String TIME_FORMAT_GMT = "HH:mm z";
			String TIME_FORMAT_LOCAL = "hh:mm a";
			// The feed's hour is on a 24-hour clock. With the device four hours behind GMT,
			// "18:15 GMT" is formatted as "02:15 PM" and then trimmed to "2:15 PM".
			SimpleDateFormat sdfgmt = new SimpleDateFormat(TIME_FORMAT_GMT);
			SimpleDateFormat sdflocal = new SimpleDateFormat(TIME_FORMAT_LOCAL);
			sdfgmt.setTimeZone(TimeZone.getTimeZone("GMT"));
			try
			{
				Date date = sdfgmt.parse(feed.getItem(0).getCurTime());
				sdflocal.setTimeZone(TimeZone.getDefault());
				String dateString = sdflocal.format(date);
				// Drops the leading zero of the hour, so "09:40 PM" becomes "9:40 PM".
				if(dateString.startsWith("0"))
				{
					dateString = dateString.substring(1);
				}
				dateString = dateString.replace(" 0"," ");
				dateString = dateString.replace("/0","/");
				dateString = dateString.trim();
				timedate.setText(feed.getItem(0).getDateAbbr() + " " + dateString);
			}
			catch (ParseException e)
			{
				e.printStackTrace();
				// If the time cannot be parsed, only the date abbreviation is shown and the raw
				// time from above is overwritten.
				timedate.setText("" + feed.getItem(0).getDateAbbr() );
			}
		}
	}

	/**
	 * Item i of the daily feed fills the day slot numbered i+1 on the page. There are seven slots,
	 * so items past index 6 fall to the default case and are not shown. A null feed leaves the
	 * page unchanged.
	 */
	private static void DailyDisplay(View view, RSSFeed feed)
	{
		if(feed!=null)
		{
			Log.d("FVEED ITEM COUNT",""+feed.getItemCount());
			Log.d("THE VIEW",""+view.toString());

			// These arrays are sized to the number of feed items and are replaced on every call.
			maxs = new String[feed.getItemCount()];
			mins = new String[feed.getItemCount()];
			days = new String[feed.getItemCount()];

			for(int i = 0; i < feed.getItemCount(); i++)
			{
				switch(i)
				{
				case 0:
					Log.d("MAX TEMP - "+feed.getItem(i).getDay(),feed.getItem(i).getMax());
					TextView tv = (TextView) view.findViewById(R.id.day1); 
					tv.setText(feed.getItem(i).getDay());
					TextView tv1 = (TextView) view.findViewById(R.id.hiloday1);
					tv1.setText(""+feed.getItem(i).getMax()+" / "+feed.getItem(i).getMin());
					ImageView iv = (ImageView) view.findViewById(R.id.iconday1);
					iv.setImageResource(getIcon(feed.getItem(i).getIcon()));
					break;
				case 1:
					TextView tv2 = (TextView) view.findViewById(R.id.day2); 
					tv2.setText(feed.getItem(i).getDay());
					TextView tv3 = (TextView) view.findViewById(R.id.hiloday2);
					tv3.setText(""+feed.getItem(i).getMax()+" / "+feed.getItem(i).getMin());
					ImageView iv1 = (ImageView) view.findViewById(R.id.iconday2);
					iv1.setImageResource(getIcon(feed.getItem(1).getIcon()));
					break;
				case 2:
					TextView tv4 = (TextView) view.findViewById(R.id.day3); 
					tv4.setText(feed.getItem(i).getDay());
					TextView tv5 = (TextView) view.findViewById(R.id.hiloday3);
					tv5.setText(""+feed.getItem(i).getMax()+" / "+feed.getItem(i).getMin());
					ImageView iv2 = (ImageView) view.findViewById(R.id.iconday3);
					iv2.setImageResource(getIcon(feed.getItem(2).getIcon()));
					break;
				case 3:
					TextView tv6 = (TextView) view.findViewById(R.id.day4); 
					tv6.setText(feed.getItem(i).getDay());
					TextView tv7 = (TextView) view.findViewById(R.id.hiloday4);
					tv7.setText(""+feed.getItem(i).getMax()+" / "+feed.getItem(i).getMin());
					ImageView iv3 = (ImageView) view.findViewById(R.id.iconday4);
					iv3.setImageResource(getIcon(feed.getItem(i).getIcon()));
					break;
				case 4:
					TextView tv8 = (TextView) view.findViewById(R.id.day5); 
					tv8.setText(feed.getItem(i).getDay());
					TextView tv9 = (TextView) view.findViewById(R.id.hiloday5);
					tv9.setText(""+feed.getItem(i).getMax()+" / "+feed.getItem(i).getMin());
					ImageView iv4 = (ImageView) view.findViewById(R.id.iconday5);
					iv4.setImageResource(getIcon(feed.getItem(i).getIcon()));
					break;
				case 5:
					TextView tv10 = (TextView) view.findViewById(R.id.day6); 
					tv10.setText(feed.getItem(i).getDay());
					TextView tv11 = (TextView) view.findViewById(R.id.hiloday6);
					tv11.setText(""+feed.getItem(i).getMax()+" / "+feed.getItem(i).getMin());
					ImageView iv5 = (ImageView) view.findViewById(R.id.iconday6);
					iv5.setImageResource(getIcon(feed.getItem(i).getIcon()));
					break;
				case 6:
					TextView tv12 = (TextView) view.findViewById(R.id.day7); 
					tv12.setText(feed.getItem(i).getDay());
					TextView tv13 = (TextView) view.findViewById(R.id.hiloday7);
					tv13.setText(""+feed.getItem(i).getMax()+" / "+feed.getItem(i).getMin());
					ImageView iv6 = (ImageView) view.findViewById(R.id.iconday7);
					iv6.setImageResource(getIcon(feed.getItem(i).getIcon()));	
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Maps the numeric condition code from the current-conditions feed to a panel trim drawable.
	 * Codes 0 to 16 each have a case, and any other value keeps the sunny trim. For example, 11
	 * and 12 give lightning, and 14 gives hail.
	 */
	private static int getTrim(int iconselect)
	{
		int trim = R.drawable.weatherpanel_trim_sunny_2x;
		switch(iconselect)
		{
		case 0:
			trim = R.drawable.weatherpanel_trim_sunny_2x;
			break;
		case 1:
			trim = R.drawable.weatherpanel_trim_sunny_2x;
			break;
		case 2:
			trim = R.drawable.weatherpanel_trim_sunny_2x;
			break;
		case 3:
			trim = R.drawable.weatherpanel_trim_cloudy_2x;
			break;
		case 4:
			trim = R.drawable.weatherpanel_trim_cloudy_2x;
			break;
		case 5:
			trim = R.drawable.weatherpanel_trim_rainy_2x;
			break;
		case 6:
			trim = R.drawable.weatherpanel_trim_cloudy_2x;
			break;
		case 7:
			trim = R.drawable.weatherpanel_trim_sunny_2x;
			break;
		case 8:
			trim = R.drawable.weatherpanel_trim_snow_2x;
			break;
		case 9:
			trim = R.drawable.weatherpanel_trim_rainy_2x;
			break;
		case 10:
			trim = R.drawable.weatherpanel_trim_rainy_2x;
			break;
		case 11:
			trim = R.drawable.weatherpanel_trim_lightning_2x;
			break;
		case 12:
			trim = R.drawable.weatherpanel_trim_lightning_2x;
			break;
		case 13:
			trim = R.drawable.weatherpanel_trim_snow_2x;
			break;
		case 14:
			trim = R.drawable.weatherpanel_trim_hail_2x;
			break;
		case 15:
			trim = R.drawable.weatherpanel_trim_snow_2x;
			break;
		case 16:
			trim = R.drawable.weatherpanel_trim_snow_2x;
			break;
		default:
			break;
		}
		return trim;
	}

	/**
	 * Maps a forecast condition word to an icon drawable. condition must not be null. Exact
	 * matches, ignoring case, are tried first, then substring tests in the order written, so
	 * earlier tests win. For example, "mostly sunny with light snow" fails every exact match and
	 * then hits the snow-and-sun test before the plain snow test, giving the sun-clouds-snow icon.
	 * The substring tests use contains, which is case-sensitive. Text that matches nothing keeps
	 * the clear icon.
	 */
	private static int getIcon(String condition)
	{
		int icon = R.drawable.wx_icon_clear_2x;

		if(condition.equalsIgnoreCase("clear"))
			{icon = R.drawable.wx_icon_clear_2x;}
		else if(condition.equalsIgnoreCase("cloudy"))
			{icon = R.drawable.wx_icon_cloudy_2x;}
		else if(condition.equalsIgnoreCase("lightrain"))
			{icon = R.drawable.wx_icon_lightrain_2x;}
		else if(condition.equalsIgnoreCase("mostlyclear"))
			{icon = R.drawable.wx_icon_mostlyclear_2x;}
		else if(condition.equalsIgnoreCase("mostlycloudy"))
			{icon = R.drawable.wx_icon_mostlycloudy_2x;}
		else if(condition.equalsIgnoreCase("partlycloudy"))
			{icon = R.drawable.wx_icon_partlycloudy_2x;}
		else if(condition.equalsIgnoreCase("rain"))
			{icon = R.drawable.wx_icon_rain_2x;}
		else if(condition.equalsIgnoreCase("snow"))
			{icon = R.drawable.wx_icon_snow_2x;}
		else if(condition.equalsIgnoreCase("storm"))
			{icon = R.drawable.wx_icon_storm_2x;}
		else if(condition.equalsIgnoreCase("sleet"))
			{icon = R.drawable.wx_icon_sleet_2x;}
		else if(condition.equalsIgnoreCase("cloudsnowrain"))
			{icon = R.drawable.wx_icon_cloudsnowrain_2x;}
		else if(condition.equalsIgnoreCase("suncloudsnowlightning"))
			{icon = R.drawable.wx_icon_suncloudslightning_2x;}
		else if(condition.equalsIgnoreCase("suncloudsrain"))
			{icon = R.drawable.wx_icon_suncloudsrain_2x;}
		else if(condition.equalsIgnoreCase("suncloudssnow"))
			{icon = R.drawable.wx_icon_suncloudssnow_2x;}
		else if(condition.equalsIgnoreCase("thunder"))
			{icon = R.drawable.wx_icon_storm_2x;}
		else if(condition.equalsIgnoreCase("rainy"))
			{icon = R.drawable.wx_icon_rain_2x;}
		else if(condition.equalsIgnoreCase("sunny"))
			{icon = R.drawable.wx_icon_clear_2x;}
		else if(condition.equalsIgnoreCase("cloudyheavyfreezingrain"))
			{icon = R.drawable.wx_icon_rain_2x;}
		else if(condition.equalsIgnoreCase("cloudyheavyfreezingrainlightning"))
			{icon = R.drawable.wx_icon_rain_2x;}
		else if(condition.equalsIgnoreCase("cloudyheavymix"))
			{icon = R.drawable.wx_icon_sleet_2x;}
		else if(condition.equalsIgnoreCase("cloudyheavymixlightning"))
			{icon = R.drawable.wx_icon_sleet_2x;}
		else if(condition.equalsIgnoreCase("cloudyheavyrain"))
			{icon = R.drawable.wx_icon_rain_2x;}
		else if(condition.equalsIgnoreCase("cloudyheavyrainlightning"))
			{icon = R.drawable.wx_icon_storm_2x;}
		else if(condition.equalsIgnoreCase("cloudyheavysnow"))
			{icon = R.drawable.wx_icon_snow_2x;}
		else if(condition.equalsIgnoreCase("cloudyheavysnowfreezingrain"))
			{icon = R.drawable.wx_icon_snow_2x;}
		else if(condition.equalsIgnoreCase("cloudyheavysnowfreezingrainlightning"))
			{icon = R.drawable.wx_icon_snow_2x;}
		else if(condition.equalsIgnoreCase("cloudyheavysnowlightning"))
			{icon = R.drawable.wx_icon_snow_2x;}
		else if(condition.equalsIgnoreCase("cloudylightfreezingrain"))
			{icon = R.drawable.wx_icon_lightrain_2x;}
		else if(condition.equalsIgnoreCase("cloudylightmix"))
			{icon = R.drawable.wx_icon_sleet_2x;}
		else if(condition.equalsIgnoreCase("cloudylightrain"))
			{icon = R.drawable.wx_icon_lightrain_2x;}
		else if(condition.equalsIgnoreCase("cloudylightsnow"))
			{icon = R.drawable.wx_icon_snow_2x;}
		else if(condition.equalsIgnoreCase("cloudylightsnowfreezingrain"))
			{icon = R.drawable.wx_icon_snow_2x;}
		else if(condition.equalsIgnoreCase("cloudymediumfreezingrain"))
			{icon = R.drawable.wx_icon_rain_2x;}
		else if(condition.equalsIgnoreCase("cloudymediummix"))
			{icon = R.drawable.wx_icon_sleet_2x;}
		else if(condition.equalsIgnoreCase("cloudymediumrain"))
			{icon = R.drawable.wx_icon_rain_2x;}
		else if(condition.equalsIgnoreCase("cloudymediumsnow"))
			{icon = R.drawable.wx_icon_snow_2x;}
		else if(condition.equalsIgnoreCase("cloudymediumsnowfreezingrain"))
			{icon = R.drawable.wx_icon_snow_2x;}
		else if(condition.equalsIgnoreCase("mostlyclearheavyfreezingrain"))
			{icon = R.drawable.wx_icon_suncloudsrain_2x;}
		else if(condition.equalsIgnoreCase("mostlyclearheavyfreezingrainlightning"))
			{icon = R.drawable.wx_icon_suncloudsrain_2x;}
		else if(condition.equalsIgnoreCase("mostlyclearheavymix"))
			{icon = R.drawable.wx_icon_suncloudssnow_2x;}
		else if(condition.equalsIgnoreCase("mostlyclearheavymixlightning"))
			{icon = R.drawable.wx_icon_suncloudslightning_2x;}
		else if(condition.equalsIgnoreCase("mostlyclearheavyrain"))
			{icon = R.drawable.wx_icon_suncloudsrain_2x;}
		else if(condition.equalsIgnoreCase("mostlyclearheavyrainlightning"))
			{icon = R.drawable.wx_icon_suncloudsrain_2x;}
		else if(condition.equalsIgnoreCase("mostlyclearheavysnow"))
			{icon = R.drawable.wx_icon_suncloudssnow_2x;}
		else if(condition.equalsIgnoreCase("mostlyclearheavysnowfreezingrain"))
			{icon = R.drawable.wx_icon_suncloudssnow_2x;}
		else if(condition.equalsIgnoreCase("mostlyclearheavysnowfreezingrainlightning"))
			{icon = R.drawable.wx_icon_suncloudssnow_2x;}
		else if(condition.equalsIgnoreCase("mostlyclearheavysnowlightning"))
			{icon = R.drawable.wx_icon_suncloudssnow_2x;}
		else if(condition.equalsIgnoreCase("mostlyclearlightfreezingrain"))
			{icon = R.drawable.wx_icon_suncloudsrain_2x;}
		else if(condition.equalsIgnoreCase("mostlyclearlightmix"))
			{icon = R.drawable.wx_icon_suncloudssnow_2x;}
		else if(condition.equalsIgnoreCase("mostlyclearlightrain"))
			{icon = R.drawable.wx_icon_suncloudsrain_2x;}
		else if(condition.equalsIgnoreCase("mostlyclearlightsnow"))
			{icon = R.drawable.wx_icon_suncloudssnow_2x;}
		else if(condition.equalsIgnoreCase("mostlyclearlightsnowfreezingrain"))
			{icon = R.drawable.wx_icon_suncloudsrain_2x;}
		else if(condition.equalsIgnoreCase("mostlyclearmediumfreezingrain"))
			{icon = R.drawable.wx_icon_suncloudsrain_2x;}
		else if(condition.equalsIgnoreCase("mostlyclearmediummix"))
			{icon = R.drawable.wx_icon_suncloudssnow_2x;}
		else if(condition.equalsIgnoreCase("mostlyclearmediumrain"))
			{icon = R.drawable.wx_icon_suncloudsrain_2x;}
		else if(condition.equalsIgnoreCase("mostlyclearmediumsnow"))
			{icon = R.drawable.wx_icon_suncloudssnow_2x;}
		else if(condition.equalsIgnoreCase("mostlyclearmediumsnowfreezingrain"))
			{icon = R.drawable.wx_icon_suncloudssnow_2x;}
		else if(condition.equalsIgnoreCase("mostlycloudy"))
			{icon = R.drawable.wx_icon_mostlycloudy_2x;}
		else if(condition.equalsIgnoreCase("mostlycloudyheavyfreezingrain"))
			{icon = R.drawable.wx_icon_rain_2x;}
		else if(condition.equalsIgnoreCase("mostlycloudyheavyfreezingrainlightning"))
			{icon = R.drawable.wx_icon_rain_2x;}
		else if(condition.equalsIgnoreCase("mostlycloudyheavymix"))
			{icon = R.drawable.wx_icon_snow_2x;}
		else if(condition.equalsIgnoreCase("mostlycloudyheavymixlightning"))
			{icon = R.drawable.wx_icon_snow_2x;}
		else if(condition.equalsIgnoreCase("mostlycloudyheavyrain"))
			{icon = R.drawable.wx_icon_rain_2x;}
		else if(condition.equalsIgnoreCase("mostlycloudyheavyrainlightning"))
			{icon = R.drawable.wx_icon_storm_2x;}
		else if(condition.equalsIgnoreCase("mostlycloudyheavysnow"))
			{icon = R.drawable.wx_icon_snow_2x;}
		else if(condition.equalsIgnoreCase("mostlycloudyheavysnowfreezingrain"))
			{icon = R.drawable.wx_icon_snow_2x;}
		else if(condition.equalsIgnoreCase("mostlycloudyheavysnowfreezingrainlightning"))
			{icon = R.drawable.wx_icon_snow_2x;}
		else if(condition.equalsIgnoreCase("mostlycloudyheavysnowlightning"))
			{icon = R.drawable.wx_icon_snow_2x;}
		else if(condition.equalsIgnoreCase("mostlycloudylightfreezingrain"))
			{icon = R.drawable.wx_icon_lightrain_2x;}
		else if(condition.equalsIgnoreCase("mostlycloudylightmix"))
			{icon = R.drawable.wx_icon_snow_2x;}
		else if(condition.equalsIgnoreCase("mostlycloudylightrain"))
			{icon = R.drawable.wx_icon_lightrain_2x;}
		else if(condition.equalsIgnoreCase("mostlycloudylightsnow"))
			{icon = R.drawable.wx_icon_snow_2x;}
		else if(condition.equalsIgnoreCase("mostlycloudylightsnowfreezingrain"))
			{icon = R.drawable.wx_icon_rain_2x;}
		else if(condition.equalsIgnoreCase("mostlycloudymediumfreezingrain"))
			{icon = R.drawable.wx_icon_rain_2x;}
		else if(condition.equalsIgnoreCase("mostlycloudymediummix"))
			{icon = R.drawable.wx_icon_sleet_2x;}
		else if(condition.equalsIgnoreCase("mostlycloudymediumrain"))
			{icon = R.drawable.wx_icon_rain_2x;}
		else if(condition.equalsIgnoreCase("mostlycloudymediumsnow"))
			{icon = R.drawable.wx_icon_snow_2x;}
		else if(condition.equalsIgnoreCase("mostlycloudymediumsnowfreezingrain"))
			{icon = R.drawable.wx_icon_snow_2x;}
		else if(condition.equalsIgnoreCase("partlycloudy"))
			{icon = R.drawable.wx_icon_partlycloudy_2x;}
		else if(condition.equalsIgnoreCase("partlycloudyheavyfreezingrain"))
			{icon = R.drawable.wx_icon_suncloudsrain_2x;}
		else if(condition.equalsIgnoreCase("partlycloudyheavyfreezingrainlightning"))
			{icon = R.drawable.wx_icon_suncloudsrain_2x;}
		else if(condition.equalsIgnoreCase("partlycloudyheavymix"))
			{icon = R.drawable.wx_icon_suncloudssnow_2x;}
		else if(condition.equalsIgnoreCase("partlycloudyheavymixlightning"))
			{icon = R.drawable.wx_icon_suncloudssnow_2x;}
		else if(condition.equalsIgnoreCase("partlycloudyheavyrain"))
			{icon = R.drawable.wx_icon_suncloudsrain_2x;}
		else if(condition.equalsIgnoreCase("partlycloudyheavyrainlightning"))
			{icon = R.drawable.wx_icon_suncloudslightning_2x;}
		else if(condition.equalsIgnoreCase("partlycloudyheavysnow"))
			{icon = R.drawable.wx_icon_suncloudssnow_2x;}
		else if(condition.equalsIgnoreCase("partlycloudyheavysnowfreezingrain"))
			{icon = R.drawable.wx_icon_suncloudssnow_2x;}
		else if(condition.equalsIgnoreCase("partlycloudyheavysnowfreezingrainlightning"))
			{icon = R.drawable.wx_icon_suncloudssnow_2x;}
		else if(condition.equalsIgnoreCase("partlycloudyheavysnowlightning"))
			{icon = R.drawable.wx_icon_suncloudssnow_2x;}
		else if(condition.equalsIgnoreCase("partlycloudylightfreezingrain"))
			{icon = R.drawable.wx_icon_suncloudsrain_2x;}
		else if(condition.equalsIgnoreCase("partlycloudylightmix"))
			{icon = R.drawable.wx_icon_suncloudssnow_2x;}
		else if(condition.equalsIgnoreCase("partlycloudylightrain"))
			{icon = R.drawable.wx_icon_suncloudsrain_2x;}
		else if(condition.equalsIgnoreCase("partlycloudylightsnow"))
			{icon = R.drawable.wx_icon_suncloudssnow_2x;}
		else if(condition.equalsIgnoreCase("partlycloudylightsnowfreezingrain"))
			{icon = R.drawable.wx_icon_suncloudsrain_2x;}
		else if(condition.equalsIgnoreCase("partlycloudymediumfreezingrain"))
			{icon = R.drawable.wx_icon_suncloudsrain_2x;}
		else if(condition.equalsIgnoreCase("partlycloudymediummix"))
			{icon = R.drawable.wx_icon_suncloudssnow_2x;}
		else if(condition.equalsIgnoreCase("partlycloudymediumrain"))
			{icon = R.drawable.wx_icon_suncloudsrain_2x;}
		else if(condition.equalsIgnoreCase("partlycloudymediumsnow"))
			{icon = R.drawable.wx_icon_suncloudssnow_2x;}
		else if(condition.equalsIgnoreCase("partlycloudymediumsnowfreezingrain"))
			{icon = R.drawable.wx_icon_suncloudssnow_2x;}
		else if(condition.contains("freezing")&&condition.contains("snow"))
			{icon = R.drawable.wx_icon_cloudsnowrain_2x;}
		else if(condition.contains("rain")&&condition.contains("snow"))
			{icon = R.drawable.wx_icon_cloudsnowrain_2x;}
		else if(condition.contains("freezing"))
			{icon = R.drawable.wx_icon_sleet_2x;}
		else if(condition.contains("wintry"))
			{icon = R.drawable.wx_icon_sleet_2x;}
		else if(condition.contains("snow")&&condition.contains("sun"))
			{icon = R.drawable.wx_icon_suncloudssnow_2x;}
		else if(condition.contains("snow")&&condition.contains("part"))
			{icon = R.drawable.wx_icon_suncloudssnow_2x;}
		else if(condition.contains("snow"))
			{icon = R.drawable.wx_icon_snow_2x;}
		else if(condition.contains("ice"))
			{icon = R.drawable.wx_icon_sleet_2x;}
		else if(condition.contains("hail"))
			{icon = R.drawable.wx_icon_sleet_2x;}
		else if(condition.contains("sleet"))
			{icon = R.drawable.wx_icon_sleet_2x;}
		else if(condition.contains("sun")&&condition.contains("storm"))
			{icon = R.drawable.wx_icon_suncloudslightning_2x;}
		else if(condition.contains("sun")&&condition.contains("lightning"))
			{icon = R.drawable.wx_icon_suncloudslightning_2x;}
		else if(condition.contains("part")&&condition.contains("storm"))
			{icon = R.drawable.wx_icon_suncloudslightning_2x;}
		else if(condition.contains("part")&&condition.contains("lightning"))
			{icon = R.drawable.wx_icon_suncloudslightning_2x;}
		else if(condition.contains("thunder"))
			{icon = R.drawable.wx_icon_storm_2x;}
		else if(condition.contains("tornado"))
			{icon = R.drawable.wx_icon_storm_2x;}
		else if(condition.contains("storm"))
			{icon = R.drawable.wx_icon_storm_2x;}
		else if(condition.contains("lightning"))
			{icon = R.drawable.wx_icon_storm_2x;}
		else if(condition.contains("sun")&&condition.contains("rain"))
			{icon = R.drawable.wx_icon_suncloudsrain_2x;}
		else if(condition.contains("part")&&condition.contains("rain"))
			{icon = R.drawable.wx_icon_suncloudsrain_2x;}
		else if(condition.contains("light")&&condition.contains("rain"))
			{icon = R.drawable.wx_icon_lightrain_2x;}
		else if(condition.contains("rain"))
			{icon = R.drawable.wx_icon_rain_2x;}
		else if(condition.contains("shower"))
			{icon = R.drawable.wx_icon_rain_2x;}
		else if(condition.contains("drizzle"))
			{icon = R.drawable.wx_icon_lightrain_2x;}
		else if(condition.contains("squall"))
			{icon = R.drawable.wx_icon_rain_2x;}
		else if(condition.contains("part")&&condition.contains("cloudy"))
			{icon = R.drawable.wx_icon_partlycloudy_2x;}
		else if(condition.contains("most")&&condition.contains("cloudy"))
			{icon = R.drawable.wx_icon_mostlycloudy_2x;}
		else if(condition.contains("overcast"))
			{icon = R.drawable.wx_icon_cloudy_2x;}
		else if(condition.contains("hazy"))
			{icon = R.drawable.wx_icon_cloudy_2x;}
		else if(condition.contains("smoke"))
			{icon = R.drawable.wx_icon_cloudy_2x;}
		else if(condition.contains("fog"))
			{icon = R.drawable.wx_icon_mostlycloudy_2x;}
		else if(condition.contains("mist"))
			{icon = R.drawable.wx_icon_mostlycloudy_2x;}
		else if(condition.contains("cloud"))
			{icon = R.drawable.wx_icon_cloudy_2x;}
		else if(condition.contains("obscure")&&condition.contains("sky"))
			{icon = R.drawable.wx_icon_partlycloudy_2x;}
		else if(condition.contains("fair"))
			{icon = R.drawable.wx_icon_clear_2x;}
		else if(condition.contains("most")&&condition.contains("clear"))
			{icon = R.drawable.wx_icon_mostlyclear_2x;}
		else if(condition.contains("clear"))
			{icon = R.drawable.wx_icon_clear_2x;}
		else if(condition.contains("precip"))
			{icon = R.drawable.wx_icon_rain_2x;}
		else if(condition.contains("dust"))
			{icon = R.drawable.wx_icon_partlycloudy_2x;}
		else if(condition.contains("sand"))
			{icon = R.drawable.wx_icon_partlycloudy_2x;}

		return icon;
	}

	/**
	 * Inflates a fresh, empty city page with no parent. The caller attaches it to the flipper.
	 */
	public static View getLayout()
	{
		return mActivity.getLayoutInflater().inflate(R.layout.forecast_view, null);
	}

	/**
	 * Drags the current page with the finger and decides on release whether to flip. It always
	 * returns false, so the event is not consumed.
	 */
	public static boolean onTouchEvent(MotionEvent touchevent)
	{
		float currentX = 0;
		View cv = vf.getCurrentView();
		display = mActivity.getWindowManager().getDefaultDisplay(); 
		int width = display.getWidth();

		switch (touchevent.getAction())
		{
		// when user first touches the screen we get the x coordinate
		case MotionEvent.ACTION_DOWN:
		{
			oldTouchValue = touchevent.getX();
			oldCurrent = touchevent.getX();
			// Record the page edges at touch-down so a cancelled drag can restore the exact
			// position.
			oldLeft = cv.getLeft();
			oldRight = cv.getRight();
			break;
		}
		case MotionEvent.ACTION_UP:
		{
			// With one city there is nothing to flip to, so the page always snaps back. cities
			// holds one entry per page built by addNewFeed or prepareCityWithoutReadingFeed.
			if(cities.size()==1)
			{
				cv.layout((int)oldLeft,cv.getTop(),(int)oldRight,cv.getBottom());
			}
			else if(cv.getLeft() > width/2)
			{
				vf.setInAnimation(AnimationHelper.inFromLeftAnimation());
				vf.setOutAnimation(AnimationHelper.outToRightAnimation());
				if(location > 0)
				{
					location--;
				}
				else
				{
					// Wrap-around: with 5 cities and location 0, this gives 0 - 1 + 5 = 4.
					location = location - 1 + (ForecastActivity.CURRENTCOND_URL_LIST.size());
				}
				vf.showPrevious();
			}
			else if(cv.getRight() < width/2)
			{
				vf.setInAnimation(AnimationHelper.inFromRightAnimation());
				vf.setOutAnimation(AnimationHelper.outToLeftAnimation());
				location = (location + 1) % ForecastActivity.CURRENTCOND_URL_LIST.size();
				vf.showNext();

			}
			else
			{
				// The drag did not pass either threshold, so the page returns to where it was at
				// touch-down.
				cv.layout((int)oldLeft,cv.getTop(),(int)oldRight,cv.getBottom());
			}
			cityposition.setText((location+1) + " of " + CURRENTCOND_URL_LIST.size());
			
			// The flip may have changed the current page, so the static button fields and their
			// listeners move to the new page. Their pressed state is also cleared.
			info = (ImageButton) vf.getCurrentView().findViewById(R.id.info);
			setInfoButtonClickListener(info);
			info.setSelected(false);
			refresh = (ImageButton) vf.getCurrentView().findViewById(R.id.refresh);
			setRefreshButtonClickListener(refresh);
			refresh.setSelected(false);
			break;
		}
		case MotionEvent.ACTION_MOVE:
		{
			currentX = touchevent.getX();

			// Shift both edges by the same amount so the page keeps its width. oldCurrent then
			// advances, so the next move event adds only its own distance.
			if(oldCurrent < currentX)
			{
				cv.layout(cv.getLeft()+(int)(currentX-oldCurrent),cv.getTop(),cv.getRight()+(int)(currentX-oldCurrent),cv.getBottom());
				oldCurrent = currentX;
			}
			if(oldCurrent > currentX)
			{
				cv.layout(cv.getLeft()-(int)(oldCurrent-currentX),cv.getTop(),cv.getRight()-(int)(oldCurrent-currentX),cv.getBottom());
				oldCurrent = currentX;
			}
		}
		}
		return false;
	}

	/**
	 * Uses the same wrap-around arithmetic as a left swipe but leaves location unchanged. With 3
	 * cities, location 2 gives 0.
	 */
	public static int nextLocation()
	{
		return (location + 1) % ForecastActivity.CURRENTCOND_URL_LIST.size();
	}
	
	/**
	 * Uses the same arithmetic as a right swipe without moving. With 3 cities, location 0 gives 2.
	 */
	public static int previousLocation()
	{
		return (location > 0) ? location - 1 : location - 1 + (ForecastActivity.CURRENTCOND_URL_LIST.size());
	}
	
	/**
	 * The pressed highlight is set on the static info field rather than on the argument. init and
	 * onTouchEvent keep that field pointing at the current page's button. On release, the screen
	 * switches to the R.layout.info screen.
	 */
	public static void setInfoButtonClickListener(ImageButton inf) {
		inf.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					info.setSelected(true);
				break;
				case MotionEvent.ACTION_UP:
					ScreenManager.mScreenManager.changeScreen(R.layout.info);
					info.setSelected(false);
				break;
				}
				return false;
			}
			
		});
	}
	
	/**
	 * On release, both feeds for the current location are fetched again and drawn into the page on
	 * screen. The highlight uses the static refresh field, which follows the current page.
	 */
	public static void setRefreshButtonClickListener(ImageButton ref) {
		ref.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				refresh.setSelected(true);
			break;
			    
			case MotionEvent.ACTION_UP:
				updateCurrentConditions();
				updateDailyDisplay();
				refresh.setSelected(false);
			break;
			
			}
			return false;
		}
	});
}
	/**
	 * Adds a city whose name comes from the feed's first item, with a fixed placeholder zip text.
	 */
	public static void addCity(RSSFeed feed)
	{
		CityInfo cityInfo = new CityInfo();

		cityInfo.setCityState(feed.getItem(0).getCity() + ", " + feed.getItem(0).getStateAbbr() );
		cityInfo.setZip("ZIP CODE");
		cities.add(cityInfo);
	}

	/**
	 * Appends to the same cities list that onTouchEvent counts, so each call adds one to the
	 * single-page check.
	 */
	public static void addCity(String Zip, String CityState)
	{
		CityInfo cityInfo = new CityInfo();

		cityInfo.setCityState(CityState);
		cityInfo.setZip(Zip);
		cities.add(cityInfo);
	}

	

	/**
	 * Adds one fully loaded city page. The zip and city text are read from the ForecastPage lists
	 * at the new page's index in view_list, so those lists must already hold an entry at that
	 * index. The current-conditions feed and the daily feed are each appended to their list even
	 * when the fetch returns null, which keeps all the lists aligned.
	 */
	public static void addNewFeed(String currentconditions, String daily)
	{			
		Log.d("CC",currentconditions);
		Log.d("DAILY", daily);

		view = getLayout();
		vf.addView(view);
		ForecastPage.view_list.add(view);

		// Current Conditions
		feed = new RSSFeed();
		// The fetch result replaces the fresh object, so the feed list stores whatever
		// getCurrentConditionsFeed returns.
		feed = feed.getCurrentConditionsFeed(currentconditions);
		currentcond_feed_list.add(feed);
		CurrentConditions(view,feed);
		addCity(ForecastPage.zip.get(ForecastPage.view_list.indexOf(view)), ForecastPage.citystate.get(ForecastPage.view_list.indexOf(view)));

		// DailyDisplay
		feed = new RSSFeed();
		feed = feed.getDailyFeed(daily);
		daily_feed_list.add(feed);
		DailyDisplay(view,feed);
	}
	
	/**
	 * Builds the page and the list entries without fetching anything. The placeholder RSSFeed
	 * objects hold each list's slot until the background thread in init draws real data into the
	 * page.
	 */
	public static void prepareCityWithoutReadingFeed(String currentconditions, String daily)
	{			
		view = getLayout();
		vf.addView(view);
		ForecastPage.view_list.add(view);

		// Current Conditions
		feed = new RSSFeed();
		currentcond_feed_list.add(feed);
		addCity(ForecastPage.zip.get(ForecastPage.view_list.indexOf(view)), ForecastPage.citystate.get(ForecastPage.view_list.indexOf(view)));

		// DailyDisplay
		feed = new RSSFeed();
		daily_feed_list.add(feed);
	}
	
	/**
	 * Re-attaches every stored page to the flipper in view_list order, so page order matches the
	 * URL lists again. The freshly inflated layout is replaced by the stored page before it is
	 * added.
	 */
	public static void addFeeds()
	{			
		for(int i = 0; i < ForecastPage.view_list.size(); i++)
		{
			view = getLayout();
			view = ForecastPage.view_list.get(i);
			vf.addView(view);
		}			
	}

	/**
	 * Returns the live list itself; changes made by the caller are seen here.
	 */
	public static ArrayList<CityInfo> getCities()
	{
		return cities;
	}

	/**
	 * Reloads the page on screen using the URLs at location. The current page and location move
	 * together in onTouchEvent, so the URLs and the page match.
	 */
	private static void updateCurrentConditions() {
		feed = new RSSFeed();
		feed = feed.getCurrentConditionsFeed(ForecastActivity.CURRENTCOND_URL_LIST.get(location));
		CurrentConditions(vf.getCurrentView(),feed);
	}
	
	private static void updateDailyDisplay() {
		feed = new RSSFeed();
		feed = feed.getDailyFeed(DAILY_URL_LIST.get(location));
		DailyDisplay(vf.getCurrentView(),feed);
	}

	/**
	 * Fetches the URL at the given index but draws the result into whichever page is currently
	 * shown.
	 */
	private static void updateCurrentConditionsAt(int location) {
		feed = new RSSFeed();
		feed = feed.getCurrentConditionsFeed(ForecastActivity.CURRENTCOND_URL_LIST.get(location));
		CurrentConditions(vf.getCurrentView(),feed);
	}
	
	/**
	 * Draws the daily feed into the flipper child at the given index, which matches the URL index
	 * because pages are added in list order.
	 */
	private static void updateDailyDisplayAt(int location) {
		feed = new RSSFeed();
		feed = feed.getDailyFeed(DAILY_URL_LIST.get(location));
		DailyDisplay(vf.getChildAt(location),feed);
	}

	/**
	 * Creates the database if needed and opens it, then returns a writable handle that the caller
	 * must close. A failure to create the database is rethrown as an Error, which ordinary
	 * Exception handlers do not catch.
	 */
	public static SQLiteDatabase getWriteableDB()
	{
		SQLiteDatabase mydb = null;
		DataBaseHelper myDbHelper = new DataBaseHelper( ScreenManager.mActivity );

		try
		{
			myDbHelper.createDataBase();
		}
		catch ( IOException ioe )
		{
			throw new Error( "Unable to create database" );
		}
		try
		{
			myDbHelper.openDataBase();
		}
		catch ( SQLException sqle )
		{
			throw sqle;
		}

		mydb = myDbHelper.getWritableDatabase();		

		return mydb;
	}

	/**
	 * Goes through the same create-and-open steps as getWriteableDB but returns the helper's getDB
	 * handle. init closes it after reading.
	 */
	public static SQLiteDatabase getReadableDB()
	{
		SQLiteDatabase mydb = null;
		DataBaseHelper myDbHelper = new DataBaseHelper( ScreenManager.mActivity );

		try
		{
			myDbHelper.createDataBase();
		}
		catch ( IOException ioe )
		{
			throw new Error( "Unable to create database" );
		}
		try
		{
			myDbHelper.openDataBase();
		}
		catch ( SQLException sqle )
		{
			throw sqle;
		}

		mydb = myDbHelper.getDB();		

		return mydb;
	}

	/**
	 * Deletes the row for the given zip, then renumbers Position for the first cities.size()
	 * entries of ForecastPage.zip. Entry i gets Position i, so that list must already be in
	 * display order and at least that long.
	 */
	public static void removeFromDB(String zip)
	{
		mydb = getWriteableDB();
		mydb.execSQL("DELETE FROM 'CSZLL' WHERE Zip=?;", new Object[] { zip });
		for(int i = 0; i < cities.size(); i++)
		{
			mydb.execSQL("UPDATE 'CSZLL' SET Position = " + i + " WHERE Zip=?;", new Object[] { ForecastPage.zip.get(i) });
		}
		mydb.close();	
	}

	/**
	 * Writes each city's index in cities as its Position, so the next init reads the cities back
	 * in this order. Rows whose zip is not in cities keep their old Position.
	 */
	public static void sortDB()
	{
		mydb = getWriteableDB();
		for(int i = 0; i < cities.size(); i++)
		{
			mydb.execSQL("UPDATE 'CSZLL' SET Position = " + i + " WHERE Zip=?;", new Object[] { cities.get(i).getZip() });
		}
		mydb.close();
	}

}
