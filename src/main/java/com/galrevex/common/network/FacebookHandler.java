/*
 * Posts the current story to Facebook. postOnFacebook lazily creates the shared static session
 * objects, then either publishes at once or first runs the login dialog, whose LoginListener calls
 * actualPublish on success. actualPublish builds a JSON attachment from StoryPage.pageData and
 * opens the stream.publish dialog. The app id is read only when mFacebook is first created, so
 * setFBAppID must run before the first post.
 */
package com.galrevex.common.network;

import android.os.Bundle;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.galrevex.common.Globals;
import com.galrevex.common.windows.StoryPage;

import java.util.Hashtable;

import org.json.JSONObject;

public class FacebookHandler
{
	public static Facebook mFacebook = null;
	public static AsyncFacebookRunner mAsyncRunner = null;
	private static String kAppID = "<YOUR APP ID>";
	
	public static void postOnFacebook()
	{		
		try
		{
			if( mFacebook == null )
			{
		        mFacebook = new Facebook( kAppID );
			}
		    if( mAsyncRunner == null )
		    {
		    	mAsyncRunner = new AsyncFacebookRunner( mFacebook );
		    }
		    		    		    
	        if(!mFacebook.isSessionValid() )
	        {
	            mFacebook.authorize( Globals.mActivity, new String[] {}, -1, new LoginListener());
	        }
	        else
	        {
	            actualPublish();
	        }
		}
		catch( Throwable t )
		{
			// Any failure, including errors thrown while authorizing, is logged and reported with
			// a short toast instead of propagating.
			t.printStackTrace();
			Toast.makeText( Globals.mActivity, "Could not post to Facebook.", Toast.LENGTH_SHORT ).show();
		}
	}
	
    public static void actualPublish()
	{
		Hashtable<String, Object> pageData = StoryPage.pageData;
	    Bundle bundle = new Bundle();
	    String title = pageData.get( "title" ) != null ? (String)pageData.get( "title" ) : "";
	    String description = pageData.get( "description" ) != null ? (String)pageData.get( "description" ) : "";
	    String thumbnail = (String)pageData.get( "media:thumbnail" );
	    String share_link = (String)pageData.get( "share_link" );
	    String published = (String)pageData.get( "publish_dttime" );
	    
	    // Built by hand: JSONObject.quote escapes and wraps each value, and the caption entry,
	    // with its own trailing comma, appears only when a publish time exists, e.g.
	    // "caption":"Published: X",.
	    String attachmentJSON = "{\"name\":" + JSONObject.quote( title ) + "," +
	        "\"href\":" + JSONObject.quote( share_link ) + "," +
	        (published != null ? "\"caption\":" + JSONObject.quote( "Published: " + published ) + "," : "") +
	        "\"description\":" + JSONObject.quote( description ) + "," +
	        "\"media\":" +
	        "[" +
	        "{" +
	        "\"type\":\"image\"," +
	        "\"src\":" + JSONObject.quote( thumbnail ) + "," +
	        "\"href\":" + JSONObject.quote( share_link ) +
	        "}" +
	        "]" +
	        "}";
	    
	    bundle.putString( "attachment", attachmentJSON );
	    
	    mFacebook.dialog( Globals.mActivity, "stream.publish", bundle, new PostListener() );
	}
	
    public static void setFBAppID( String fbAppID )
    {
    	kAppID = fbAppID;
    }
}
