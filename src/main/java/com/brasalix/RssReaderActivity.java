/*
 * Screen that downloads a daily forecast feed on a background thread and then, on the UI thread,
 * shows the first entry's temperature, sky condition, city and state, the current local time, and
 * a background drawable picked from the entry's icon code. onCreate sets the layout and starts the
 * worker thread, which replaces the feed field with the parsed result and posts
 * UpdateCurrentConditions back to the UI thread. The constructor's empty RSSFeed serves only as
 * the object getDailyFeed is called on.
 */
package com.brasalix;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.galrevex.wwj.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RssReaderActivity extends Activity
{
    /**
     * Fixed address passed to getDailyFeed in onCreate; the document it returns is what gets
     * parsed.
     */
    public final String RSSFEEDOFCHOICE = "http://datacloud.wxc.com/?datatype=forecast&vs=0.9&passkey=YOUR_PASSKEY&type=point&var=summary&lat=35.763333&lon=-10.133889&format=daily&time=now";
    
    ListView itemlist;
	TextView feedtitle;
	TextView currenttemp;
	TextView condition;
	TableLayout forecastTable;
	TextView city;
	TextView timedate;
	public final String tag = "RSSReaderActivity";
	ArrayAdapter<String> adapter;
    String[] titles;
    String[] links;
    String[] pubdates;
    String[] descriptions;
    String[] stories;
    String icon;
	TextView feedpubdate;
	TextView feeddescription;	
    /**
     * Written on the worker thread and read on the UI thread; the read happens in a Runnable
     * posted after the write.
     */
    private RSSFeed feed;
    

    public RssReaderActivity()
    {
    	feed = new RSSFeed();    	
    }

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) 
    {
        super.onCreate(icicle);
        // The layout must be in place before UpdateCurrentConditions looks up its views.
        setContentView(R.layout.forecast);
        
        // the feed is read off the UI thread and shown on it
        new Thread()
        {
            public void run()
            {
                // Replaces the placeholder with the parsed feed, or with null if fetching or
                // parsing failed; UpdateCurrentConditions checks for null.
                feed = feed.getDailyFeed(RSSFEEDOFCHOICE);
                // Views may only be touched on the UI thread, so the display step is posted back
                // instead of called here.
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        UpdateCurrentConditions();
                    }
                });
            }
        }.start();
    }

	/**
	 * Looks up the views on each call, then either shows a message on condition (also referenced
	 * as feedtitle) or fills the views from item 0 only, though the daily feed can hold up to
	 * seven items.
	 */
	private void UpdateCurrentConditions() 
	{
        currenttemp = (TextView) this.findViewById(R.id.currenttemp);
        condition = (TextView) this.findViewById(R.id.condition);
        feedtitle = condition;
        forecastTable = (TableLayout) this.findViewById(R.id.tablemain);
        city = (TextView) this.findViewById(R.id.citystate);
        timedate = (TextView) this.findViewById(R.id.timedate);
        if (feed==null || feed.getItemCount() == 0)
            feedtitle.setText("No RSS Feed Available");
        else
        {	 
             String curcond = feed.getItem(0).getIcon();  
             // The degree entity is appended and passed through Html.fromHtml so it renders as a
             // symbol rather than literal text.
             currenttemp.setText(Html.fromHtml(feed.getItem(0).getCurTemp()+"&deg"));
             condition.setText(feed.getItem(0).getSkyCondition());
             city.setText(feed.getItem(0).getCity()+", "+feed.getItem(0).getStateAbbr());
             // curcond must parse as an integer; getTrim then picks the drawable, with codes
             // outside 0 to 16 getting the sunny trim.
             forecastTable.setBackgroundResource(getTrim(Integer.parseInt(curcond)));
             // hh with a gives 12-hour time with an AM/PM marker; the time shown is the device
             // clock at display time, not a value from the feed.
             String DATE_FORMAT = "MM/dd/yyyy hh:mm a";
             Calendar cal = Calendar.getInstance();
             SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
             timedate.setText(sdf.format(cal.getTime()));
        }
	}

	/**
	 * Allocates arrays sized to the item count, then writes each item's temperature and icon into
	 * the same two views in turn, so after the loop they show the last item.
	 */
	private void UpdateDisplay()
	{
        currenttemp = (TextView) this.findViewById(R.id.currenttemp);
        condition = (TextView) this.findViewById(R.id.condition);
        feedtitle = condition;
        if (feed==null)
            feedtitle.setText("No RSS Feed Available");
        else
        {	
			titles = new String[feed.getItemCount()];
			links = new String[feed.getItemCount()];
			pubdates = new String[feed.getItemCount()];
			descriptions = new String[feed.getItemCount()];
			stories = new String[feed.getItemCount()];
			
        	for (int i = 0; i < feed.getItemCount(); i++)
        	{
                 currenttemp.setText(Html.fromHtml(feed.getItem(i).getCurTemp()+"&deg"));
                 condition.setText(feed.getItem(i).getIcon());
        	}
        }
	}

	// maps the feed's icon code to the background trim drawable
	private int getTrim(int iconselect)
	{
		// Default for any code no case matches, e.g. -1 or 17 gives the sunny trim.
		int trim=R.drawable.weatherpanel_trim_sunny_2x; 
		  // Codes share drawables: 0, 1, 2 and 7 sunny; 3, 4 and 6 cloudy; 5, 9 and 10 rainy; 8,
		  // 13, 15 and 16 snow; 11 and 12 lightning; 14 hail.
		  switch (iconselect)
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
		  }
		  return trim;
	}
}
