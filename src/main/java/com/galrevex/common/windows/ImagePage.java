/*
 * Builds an HTML fragment for an image page from pageData: a centered thumbnail linked to a
 * high-resolution image, an optional caption, and a script that switches between the two sizes on
 * click. Each pageData value is HTML-encoded before insertion. The script receives the screen
 * width from Globals.mActivity, so that activity must be set before generatePageContent runs.
 */
package com.galrevex.common.windows;

import android.text.TextUtils;

import com.galrevex.common.Globals;

import java.util.Hashtable;

public class ImagePage {

	public static Hashtable<String, Object> pageData = new Hashtable<String, Object>();

	public static boolean thumb = true;

	/**
	 * For each link of class livethumbnail, this script records the small and large sources on its
	 * image and makes a click toggle between them. Returning false stops the link from being
	 * followed. DISPLAY.WIDTH is replaced with the screen width before use.
	 */
	private static String scalingScript = "<script type=\"text/javascript\">" + 
			"var links = document.getElementsByTagName('a');" + 
			"var largeImg = new Image();" + 
			"var smallImg = new Image();" + 
			"var displayWidth = DISPLAY.WIDTH;" + 

			"for (var i = 0; i < links.length; i++)" + 
			"if (links[i].className == 'livethumbnail')" + 
			"{" + 
				"var img = links[i].getElementsByTagName('img')[0];" + 
				"img.state = 'small';" + 
				"img.smallSrc = img.getAttribute('src');" + 
				"img.smallWidth = parseInt(img.getAttribute('width'));" + 
				"img.smallHeight = parseInt(img.getAttribute('height'));" + 
				"img.largeSrc = links[i].getAttribute('href');" + 
				"img.largeWidth = parseInt(img.getAttribute('largewidth'));" + 
				"img.largeHeight = parseInt(img.getAttribute('largeheight'));" + 
				"img.ratio = img.smallHeight / img.smallWidth;" + 
			     
				"smallImg.src = img.getAttribute('src');" + 
				"largeImg.src = links[i].getAttribute('href');" +
				"links[i].onclick = scale;" + 
			"}" + 

			"function scale()" + 
			"{" + 
			"var img = this.getElementsByTagName('img')[0];" +
			"if (img.state == 'small')" + 
			"{" + 
			"img.setAttribute('src', img.largeSrc);" +
				"img.state = 'large';" + 
				"if(largeImg.width > displayWidth)" +
					"img.setAttribute('align', 'center');" +
			"}" +
			"else" + 
			"{" + 
				"img.src = img.smallSrc;" + 
				"img.state = 'small';" + 
				"img.setAttribute('align', 'center');" +
			"}" + 
				"return false;" + 
			"}" +
		"</script>";	
	
	public static String generatePageContent()
	{
		// The link carries class livethumbnail, which is what the script matches; the href is the
		// large image and the img src is the thumbnail.
		String body = "<p class=\"livethumbnail\" align=\"center\"><a href=\"" + 
				attributeValue(pageData.get("media:hires")) + 
				"\" class=\"livethumbnail\"><img src=\"" + 
				attributeValue(pageData.get("enclosure")) + 
				"\" align=\"center\"/></a></p>";
		
		if (pageData.containsKey("image_caption"))
		{
			body += "<p style=\"text-align:center;\">" + 
					attributeValue(pageData.get("image_caption")) + 
					"</p>";
		}
		
		String script = scalingScript;
		
		// Substitute the display width into the script
		script = script.replaceAll("DISPLAY.WIDTH", Globals.mActivity.getWindowManager().getDefaultDisplay().getWidth() + "");
		body += script;
		
		return body;
	}
	
	private static String attributeValue(Object value)
	{
		// A missing key arrives as null and is encoded as the text "null" by String.valueOf.
		return TextUtils.htmlEncode(String.valueOf(value));
	}
	
}
