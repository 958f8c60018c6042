/*
 * Plain record of one story's text fields, all defaulting to empty strings, plus a thumbnail
 * bitmap that starts null. The full constructor copies each string argument straight into its
 * field.
 */
package com.galrevex.common;

import android.graphics.Bitmap;

public class StoryObject  {

	public String title = "";
	public String description = "";
	public String guid = "";
	public String itemtype = "";
	public String link = "";
	public String pubDate = "";
	public String publish_dttime = "";
	public String thumbnail_url = "";
	/**
	 * Both constructors leave this null, so it is only ever set from outside.
	 */
	public Bitmap thumbnail_bitmap = null;
	
	public StoryObject() {
		
	}
	
	public StoryObject(String atitle, String adescription, String aguid, String aitemtype, String alink, String apubDate, String apublish_dttime, String athumbnail_url) {
		title = atitle;
		description = adescription;
		guid  = aguid;
		itemtype = aitemtype;
		link = alink;
		pubDate = apubDate;
		publish_dttime = apublish_dttime;
		thumbnail_url = athumbnail_url;
		thumbnail_bitmap = null;
	}
}
