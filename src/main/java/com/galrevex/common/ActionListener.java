/*
 * Holds shared static listeners that turn taps on the weather bug, refresh button, menu list and
 * report buttons into network requests, activity launches or broadcasts. Navigation listeners
 * record the chosen item in NetworkHandler.selectedMenuItemHash and pass a request code, plus a
 * link where one is needed, to NetworkHandler.getInstance().makeRequest. Listeners that start
 * activities or send broadcasts go through the Activity stored by setActivity. That call must come
 * before any of them fires, or they dereference null.
 */
package com.galrevex.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.galrevex.common.network.NetworkHandler;
import com.galrevex.common.windows.AnimationPage;
import com.galrevex.common.windows.AudioPage;
import com.galrevex.common.windows.ImagePage;
import com.galrevex.common.windows.MenuPage;
import com.galrevex.common.windows.MyReportPage;
import com.galrevex.common.windows.PageManager;
import com.galrevex.common.windows.StoryPage;
import com.galrevex.common.windows.VideoPage;

import java.io.File;
import java.util.Hashtable;

public class ActionListener{
	
	private static Activity mActivity = null;
	
	static public void setActivity(Activity a){
		mActivity = a;
	}
	
	
	// for Weather bugs...
	static public View.OnClickListener WeatherBugClickListener = new View.OnClickListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {	
			
			try{
				// Only a present, non-blank link triggers a request. Any exception in the lookup
				// or the request is swallowed, so a failed tap does nothing.
				if(	
					NetworkHandler.weatherMenuItemHash != null
					&& NetworkHandler.weatherMenuItemHash.containsKey("link")
					&& NetworkHandler.weatherMenuItemHash.get("link")!=null
					&& !NetworkHandler.weatherMenuItemHash.get("link").toString().trim().isEmpty()
					){
						
						// Hashtable.clone makes a shallow copy, so adding or removing keys in the
						// selected table leaves the weather table unchanged.
						NetworkHandler.selectedMenuItemHash = (Hashtable<String,Object>) (NetworkHandler.weatherMenuItemHash.clone());
						NetworkHandler.getInstance().makeRequest(NetworkHandler.GET_MENU, (String)NetworkHandler.selectedMenuItemHash.get("link"));
					
					}
			} catch(Exception e) {}
		}
	};
	
	
	
	public static View.OnClickListener RefreshButtonClickListener = new View.OnClickListener() {
		public void onClick(View v) {	
			 // Assumes the current page is a MenuPage; any other page type throws
			 // ClassCastException here. The refresh repeats that page's own link with request code
			 // 4, the same code menu items use.
			 MenuPage currentPage = (MenuPage) PageManager.getCurrentPage();
			 Log.d("refreshing...",(String) currentPage.pageData.get("link"));
			 NetworkHandler.selectedMenuItemHash = (Hashtable<String,Object>) (currentPage.pageData.clone());
			 NetworkHandler.getInstance().makeRequest(NetworkHandler.GET_MENU, (String) currentPage.pageData.get("link"));
		}
	};
	
	public static AdapterView.OnItemClickListener MenuStoryClickListener = new AdapterView.OnItemClickListener() {
    	public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
    		 MenuPage currentPage = (MenuPage) PageManager.getCurrentPage();
    		 @SuppressWarnings("unchecked")
			 Hashtable<String, Object> selectedHash = currentPage.items.elementAt(position);
    		 String itemtype = (String) selectedHash.get("itemtype");
    		 
    		 // Recorded for every item type, including types that match no branch below and so
    		 // trigger nothing else. A null itemtype throws at the first equals.
    		 NetworkHandler.selectedMenuItemHash = (Hashtable<String,Object>) (selectedHash.clone());
    		 
    		 if (itemtype.equals("video")) {
    			 VideoPage.pageData = (Hashtable<String,Object>) selectedHash.clone();
    			 NetworkHandler.getInstance().makeRequest(NetworkHandler.GET_VIDEO, "");
    		 } else if (itemtype.equals("animation")) {
    			 AnimationPage.pageData = (Hashtable<String,Object>) selectedHash.clone();
    			 NetworkHandler.getInstance().makeRequest(NetworkHandler.GET_ANIMATION, "");
    		 } else if (itemtype.equals("image")) {
    			 ImagePage.pageData = (Hashtable<String,Object>) selectedHash.clone();
    			 NetworkHandler.getInstance().makeRequest(NetworkHandler.GET_IMAGE, "");
    		 } else if (itemtype.equals("story")) {
    			 // Set before the request is made, so StoryPage.currentStory already holds this
    			 // story's index when makeRequest runs.
    			 StoryPage.currentStory = currentPage.indexForStory(selectedHash);
    			 String URL = (String) selectedHash.get("link");
    			 NetworkHandler.getInstance().makeRequest(NetworkHandler.GET_STORY, URL);
    			 
    			 
    		 } else if (itemtype.equals("audio")) {
    			 // The old table is emptied before the field points at a fresh copy, so any other
    			 // holder of the old table sees it empty.
    			 AudioPage.pageData.clear();
    			 AudioPage.pageData = (Hashtable<String,Object>) selectedHash.clone();
    			 NetworkHandler.getInstance().makeRequest(NetworkHandler.GET_AUDIOIMAGE, "");
    			 // Sent as soon as makeRequest returns, whether or not that request has finished.
    			 mActivity.sendBroadcast(new Intent(Globals.START_AUDIO));
    		 } else if (itemtype.equals("menu")) {
				 String URL = (String) selectedHash.get("link");
				 NetworkHandler.getInstance().makeRequest(NetworkHandler.GET_MENU, URL);
    		 } else if (itemtype.equals("web")) {
    			 try{
		    		 Intent i = new Intent();
		    		 // A VIEW intent with the BROWSABLE category passes the link to whichever app
		    		 // handles it. A missing handler or a bad link is caught and only printed.
		    		 i.setAction("android.intent.action.VIEW");
		    		 i.addCategory("android.intent.category.BROWSABLE");
		    		 Uri uri = Uri.parse((String) selectedHash.get("link"));
		    		 i.setData(uri);
		    		 mActivity.startActivity(i);	
    			 } catch (Exception e) { 
    				 e.printStackTrace();
    			 }
    		 }
    		 
    	}
	};
	
 // for MyReportPage
		
	public static View.OnClickListener TakePhotoClickListener = new View.OnClickListener() {
		public void onClick (View v) {
			Intent camera = new Intent("android.media.action.IMAGE_CAPTURE");
			File outdir = new File(MyReportPage.getContentUriRoot());
			// mkdir creates only the last directory level and returns false if it already exists;
			// that result is ignored. The camera writes the photo to the generated file name.
			outdir.mkdir(); 
			camera.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(MyReportPage.generatePhotoFileName())));
			mActivity.startActivityForResult(camera, Globals.ACTIVITY_RESULT_FROMCAMERA_PHOTO);
		}
	};
	
	public static View.OnClickListener RecordVideoClickListener = new View.OnClickListener() {
		public void onClick (View v) {
			Intent camera = new Intent("android.media.action.VIDEO_CAPTURE");
			// No output location is given, so the camera app chooses where the video goes and
			// reports it in the result.
			mActivity.startActivityForResult(camera, Globals.ACTIVITY_RESULT_FROMCAMERA_VIDEO);
		}
	};
	
	public static View.OnClickListener SelectFromGalleryClickListener = new View.OnClickListener() {
		public void onClick (View v) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"video/*", "image/*"});
            // All three gallery pickers share one request code, so the result handler cannot tell
            // them apart by code.
            mActivity.startActivityForResult(intent, Globals.ACTIVITY_RESULT_SELECTFROMGALLERY);
		}
	};
	
	public static View.OnClickListener SelectImageFromGalleryClickListener = new View.OnClickListener() {
		public void onClick (View v) {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            mActivity.startActivityForResult(intent, Globals.ACTIVITY_RESULT_SELECTFROMGALLERY);
		}
	};
	
	public static View.OnClickListener SelectVideoFromGalleryClickListener = new View.OnClickListener() {
		public void onClick (View v) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("video/*");
            mActivity.startActivityForResult(intent, Globals.ACTIVITY_RESULT_SELECTFROMGALLERY);
		}
	};
	
	public static View.OnClickListener CallNewsroomClickListener = new View.OnClickListener() {
		public void onClick (View v) {
			// ACTION_DIAL only fills MyReportPage.contactPhone into the dialer; the user still
			// places the call.
			Intent dialer = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", MyReportPage.contactPhone, null));
			mActivity.startActivity(dialer);
		}
	};
	
	
	
}
