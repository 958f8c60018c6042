/*
 * Posts a status update to a configured URL with HTTP Basic credentials and reports the result
 * through dialogs on TwitterPostActivity.mInstance. The URL, the message template and its prefix
 * are static settings that the three setters must fill before any request, because both request
 * paths build an HttpPost from TwitterURL and formatTweet reads TwitterFormat. checkTwitterLogin
 * probes the URL and, when the response lacks the word "authenticate", stores the credentials. The
 * no-argument performTweet then posts the current StoryPage headline and share link with those
 * stored credentials.
 */
package com.galrevex.common.network;

import android.util.Log;

import com.galrevex.common.windows.StoryPage;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

public class TwitterHandler {

	/**
	 * Credentials remembered after a successful checkTwitterLogin; once TwitterLogin is non-empty,
	 * later checks pass without a request.
	 */
	public static String TwitterLogin = "";
	public static String TwitterPassword = "";
	
	private static String TwitterURL;
	private static String TwitterFormat;
	private static String TwitterPrefix;
	
	public static void setTwitterURL(String URL) {
		TwitterURL = URL;
	}
	
	public static void setTwitterFormat(String format) {
		TwitterFormat = format;
	}
	
	public static void setTwitterPrefix(String prefix) {
		TwitterPrefix = prefix;
	}
	
	public static void performTweet(String login, String password, String tweet) {
		
		String encoded = BasicAuth.encodeLogin(login, password);

		Log.d("TWEET", login + "  " + tweet );
		Log.d("TWEET", tweet );
		
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// Turns off the Expect: 100-continue handshake, so the form body goes out with the headers
		// instead of waiting for an interim response.
		HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), false);

		HttpPost httpPost = new HttpPost(TwitterURL);
		
		// Add the header with the user's twitter credentials
		httpPost.setHeader("Authorization", "Basic " + encoded);
		
		// Put our tweet in
		try {
			
	         // Add your data
	         ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
	         nameValuePairs.add(new BasicNameValuePair("status", tweet));
	         // Form-encodes the single status field. The encoding constructor can throw; in that
	         // case the error is only logged and the request is sent without a body.
	         UrlEncodedFormEntity ent = new UrlEncodedFormEntity(nameValuePairs);
	         httpPost.setEntity(ent);
			
		} catch (Exception e) {
			Log.d("Exception Posting", "" + e.getMessage());
		}
		
		InputStream is = null;
		
		try {
			
			HttpResponse response = httpClient.execute(httpPost);			
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
			
			byte[] bytes = NetworkHandler.streamToBytes(is);
			
			JSONObject jObject = null;
			
			if (bytes != null)
				jObject = new JSONObject(new String(bytes));
			
			// A JSON reply with an "error" key counts as failure, and its text becomes the dialog
			// message. Any other JSON counts as success, and clearing errorStr leaves that dialog
			// with no message.
			if (jObject.has("error")) {
				TwitterPostActivity.errorStr = jObject.getString("error");
				TwitterPostActivity.mInstance.showDialog(TwitterPostActivity.DIALOG_TWEET_FAIL);
			} else {
				TwitterPostActivity.errorStr = "";
				TwitterPostActivity.mInstance.showDialog(TwitterPostActivity.DIALOG_TWEET_SUCCESS);

			}
			Log.d("performTweet TWEET RESPONSE", new String(bytes));
		} catch (Exception e) {
			// Network, read and JSON failures all end here and show the failure dialog; errorStr
			// is left as it was.
			TwitterPostActivity.mInstance.showDialog(TwitterPostActivity.DIALOG_TWEET_FAIL);
			Log.d("Exception!", "httpClient.excecute failed " + e.getMessage());
			
		}
		// Each call creates its own client, so its connections are released here after either
		// outcome.
		httpClient.getConnectionManager().shutdown();
			
		
	}
	
	// Tweets the current story with the cached credentials
	public static void performTweet() {

		String headline = (String) StoryPage.pageData.get("title");
		String shareLink = (String) StoryPage.pageData.get("share_link");
				
		// format tweet correctly
		String tweet = formatTweet(headline, shareLink);
		
		performTweet(TwitterLogin, TwitterPassword, tweet);
	}
	
	public static String formatTweet(String headline, String shareLink)
	{
		Vector<String> formatValues = new Vector<String>();
		formatValues.addElement(TwitterPrefix);
		formatValues.addElement(headline);
		formatValues.addElement(shareLink);
		
		// Each placeholder is replaced literally, and the prefix gains a leading "#". For example,
		// the format "[twitter prefix] [story headline] [share_link]" with prefix "news", headline
		// "Storm" and link "s1" gives "#news Storm s1". A null value becomes the text "null"
		// through concatenation.
		String tweet = TwitterFormat.replace("[twitter prefix]", "#" + formatValues.elementAt(0))
				.replace("[story headline]", "" + formatValues.elementAt(1)).replace("[share_link]", "" + formatValues.elementAt(2));
		
		return tweet;
	}
	
	public static boolean checkTwitterLogin(String login, String password) {

		boolean canLogin = false;
		
		// If we have previously logged in, skip the check
		if (TwitterLogin.length() > 0)
			canLogin = true;
		else {
		
			String encoded = BasicAuth.encodeLogin(login, password);
	
			Log.d("TWEET", login);
			
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), false);
	
			// The probe sends the credentials with no form body. Only the response text is
			// inspected, never the status code.
			HttpPost httpPost = new HttpPost(TwitterURL);
			
			// Add the header with the user's twitter credentials
			httpPost.setHeader("Authorization", "Basic " + encoded);
			
			InputStream is = null;
			
			try {
				
				HttpResponse response = httpClient.execute(httpPost);			
				HttpEntity entity = response.getEntity();
				is = entity.getContent();
				
				byte[] bytes = NetworkHandler.streamToBytes(is);
				
				String responseStr = new String( bytes );
				
				Log.d("checkTwitterLogin TWITTER RESPONSE", responseStr);
	
				// A failed login is detected by "authenticate" appearing in the response text
				if (responseStr.toLowerCase().indexOf("authenticate") == -1)
					canLogin = true;
				else
					canLogin = false;
				
				// Remember the credentials once they work
				if ( canLogin )
				{
					TwitterLogin = login;
					TwitterPassword = password;
				}
				
			} catch (Exception e) {
				// On failure canLogin stays false and no credentials are stored.
				Log.d("Exception!", "httpClient.excecute failed " + e.getMessage());
				
			}
			httpClient.getConnectionManager().shutdown();
		}
		
		return canLogin;
		
	}
	
}
