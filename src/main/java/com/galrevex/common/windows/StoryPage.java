/*
 * Turns the current story's fields in pageData into a self-contained HTML page for a web view, and
 * stores the reader's chosen text size. The text size is saved as 0, 1 or 2 and turned back into a
 * WebSettings.TextSize on load. generatePageContent picks the image markup by platform level. On
 * older levels a tap on the thumbnail goes through the nested JavaScript interface, which
 * broadcasts a request to show the larger image.
 */
package com.galrevex.common.windows;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import com.galrevex.common.Globals;

import java.util.Hashtable;

public class StoryPage {

	public static int currentStory;

	private static final String indicatorScript = "<style type=\"text/css\">.photo {position: absolute;bottom: -5px;right: -5px;}</style>";
	
	public static boolean thumb = true;
	public static Hashtable<String,Object> pageData = new Hashtable<String,Object>();
	public static WebSettings.TextSize webviewTextSize = WebSettings.TextSize.NORMAL;
	private static SharedPreferences prefs;
	private static final String FONT_SAVE_LOCATION = "StoryTextSize";
	
	// Enumerated Text Size
	private static final int NORMAL  = 0;
	private static final int LARGER  = 1;
	private static final int LARGEST = 2; 
	
	public static void saveFontPreference() {
		Log.d("Saving Font Prefs", "");
		prefs = Globals.mActivity.getPreferences(Activity.MODE_PRIVATE);
		// Any size other than LARGER or LARGEST, such as SMALLER, is saved as NORMAL.
		int size = getIntFromTextSize(webviewTextSize);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(FONT_SAVE_LOCATION, size);
		Log.d("Saving Font Prefs", "size " + size);
		editor.commit();
	}
	
	public static void loadFontPreference() {
		prefs = Globals.mActivity.getPreferences(Activity.MODE_PRIVATE);
		// When nothing is stored yet, NORMAL is written and applied, so later loads find the key.
		if (prefs.contains(FONT_SAVE_LOCATION)) {
			int size = prefs.getInt(FONT_SAVE_LOCATION, NORMAL);
			webviewTextSize = StoryPage.getTextSizeFromInt(size);
			Log.d("Loading Font Prefs", "size " + size);
		} else {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(FONT_SAVE_LOCATION, NORMAL);
			webviewTextSize = WebSettings.TextSize.NORMAL;
			editor.commit();
		}
	}
	
	private static WebSettings.TextSize getTextSizeFromInt(int size) {
		WebSettings.TextSize result;
		switch (size) {
		case LARGER:
			Log.d("FONT", "Larger");
			result = WebSettings.TextSize.LARGER;
			break;
		case LARGEST:
			Log.d("FONT", "Largest");
			result = WebSettings.TextSize.LARGEST;
			break;
		case NORMAL:
		// An unknown stored number falls back to NORMAL, so 7 gives TextSize.NORMAL.
		default:
			Log.d("FONT", "Normal");
			result = WebSettings.TextSize.NORMAL;
			break;
		}
		return result;
	}
	
	private static int getIntFromTextSize(WebSettings.TextSize size) {
		int result;
		if (size == WebSettings.TextSize.LARGER) {
			Log.d("FONT", "Larger");
			result = LARGER;
		} else if (size == WebSettings.TextSize.LARGEST) {
			Log.d("FONT", "Largest");
			result = LARGEST;
		} else {
			Log.d("FONT", "Normal");
			result = NORMAL;
		}
		return result;
	}

	// Generate Page Content
	public static String generatePageContent(int sdkVer) {
		
		// Content Parts
		String body = "";
		String title = "";
		String byline = "";
		String imageHTML = "";
		String publishTime = "";
		String dateline = "";
		
		// Write Publish Date and Time
		if (pageData.containsKey("publish_dttime")) {
			publishTime = (String) pageData.get("publish_dttime");
		}
		
		// Write Dateline
		if (pageData.containsKey("dateline")) {
			// Every % in the text fields is written as %25, so "50% off" becomes "50%25 off". The
			// dateline ends with a bold dash and is later placed in front of the body.
			dateline = "<b>" + ((String) pageData.get("dateline")).replace("%", "%25") + " - </b>";
		}
		
		if (pageData.containsKey("byline")) {
			byline = ((String) pageData.get("byline")).replace("%", "%25");
		}
		
		// Write Title
		if (pageData.get("title") != null) {
			title = "<p><big><big><b>" + ((String) pageData.get("title")).replaceAll("%", "%25") + "</b></big></big></p>";
		}

		body += title;
		// Byline and publish time share one paragraph, which is present even when both are empty.
		body += "<p>" + byline + "<br>" + publishTime + "</p>";
		
		// Write Story Image
		if(sdkVer >= Build.VERSION_CODES.HONEYCOMB){	
			// From Honeycomb on, the high-resolution image is shown directly and needs no tap
			// handler.
			if(pageData.get("media:hires") != null){
				imageHTML = "<div style=\"float:right;position:relative;\"><img src=\"" + pageData.get("media:hires") + "\" align=\"right\"/></div></a>";
			}
		} else {
			// Before Honeycomb, a separate high-resolution image makes the enclosure thumbnail
			// tappable and adds a plus badge. The onClick calls window.storypage, so the interface
			// must be registered under that name.
			if ((pageData.get("media:hires") != null) && (pageData.get("enclosure") != null) && !pageData.get("media:hires").equals(pageData.get("enclosure"))) {
				imageHTML = "<a onClick=\"window.storypage.onClickAndroid();\"><div style=\"float:right;position:relative;\"><img src=\"" + pageData.get("enclosure") + "\" align=\"right\"/><img class=\"photo\" src=\"http://img.example/imgdir/logo/iapp/plus-gray-20x20.png\"/></div></a>";
			} else if (pageData.get("enclosure") != null) {
				// Without a separate high-resolution image, the enclosure is shown with no tap
				// action.
				imageHTML = "<a><div style=\"float:right;position:relative;\"><img src=\"" + pageData.get("enclosure") + "\" align=\"right\"/></div></a>";
			}
		}
		body += imageHTML;
		
		// Write The Story Body
		if (pageData.get("body") != null) {
			body += "<p class=\"story\">" + dateline + ((String) pageData.get("body")).replaceAll("%", "%25") + "</p>";
		}

		// Wrap up with BODY Tags
		body = "<body>" + body + "</body>";
		
		// Write Style Override
		if (pageData.get("media:hires") != null) {
			// This style is added after the closing body tag and places the .photo badge at the
			// thumbnail's bottom-right corner. It is included whenever a high-resolution image
			// exists.
			body += indicatorScript;
		}
		Log.d("body", "" + body);		
		return "<html>" + body + "</html>";
	}

	public static final class StoryMediaJavaScriptInterface {
		Activity invokingActivity;

		public StoryMediaJavaScriptInterface(Activity activity) {
			Log.d("StoryMediaJavaScriptInterface", "instantiated!");
			invokingActivity = activity;
		}

		@JavascriptInterface
		public void onClickAndroid() {
			// The broadcast is queued on a Handler made on the calling thread instead of being
			// sent inside the JavaScript call. Receivers of SHOW_LARGER_IMAGE decide what to show.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					Log.d("clicked on the enclosure small image!", "clicky clicky");
					invokingActivity.sendBroadcast(new Intent("SHOW_LARGER_IMAGE"));
				}
			});
		}
	}

}
