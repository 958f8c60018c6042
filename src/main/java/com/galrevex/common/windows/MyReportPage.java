/*
 * Builds timestamped paths for captured photos and videos under a configurable folder on /sdcard,
 * and keeps the most recently generated path in shared static state. A generate call must come
 * before getFilePath or getContentUri, because both read that stored path, which is empty until
 * then. Other static fields hold the capture mode, contact details and page data for other code to
 * read.
 */
package com.galrevex.common.windows;

import android.net.Uri;
import android.text.format.DateFormat;

import java.io.File;
import java.util.Date;
import java.util.Hashtable;

public class MyReportPage {

	public final static int CAPTURE_VIDEO = 0;
	public final static int CAPTURE_PHOTO = 1;
	
	public static int captureMode = -1;

	public static String contactPhone = "";
	public static String contactEmail = "";
	public static String emailSubjectLine = "";

	private static String contentUriRoot = "/sdcard/NOW_Media/";
	private static String contentPhotoExtension = ".jpg";
	private static String contentVideoExtension = ".3gp";
	private static String contentUri = "";
	private static String mediaPrefix = "";
	
	public static Hashtable<String,Object> pageData = new Hashtable<String,Object>();
	
	public static void setEmailSubjectLine(String subject) {
		MyReportPage.emailSubjectLine = subject;
	}
	
	public static void setStationContentFolder(String name) {
		// A folder name of News gives the root /sdcard/News/, and the new root only affects names
		// generated after this call.
		contentUriRoot = "/sdcard/" + name + "/";
	}
	
	public static void setMediaPrefix(String pref) {
		mediaPrefix = pref;
	}

	public static String generateVideoFileName() {
		// Build and return date-time string as file name
		Date now = new Date();
		// hh is a 12-hour hour, so the aa marker is what separates morning from afternoon, and two
		// calls within the same second yield the same name.
		String timestamp = DateFormat.format("yyyy-MM-dd-E_hh-mm-ss-aa", now)
				.toString();
		
		contentUri = contentUriRoot + mediaPrefix + "_" +  timestamp + contentVideoExtension;
		return contentUri;
	}

	public static String generatePhotoFileName() {
		// Build and return date-time string as file name
		Date now = new Date();
		String timestamp = DateFormat.format("yyyy-MM-dd-E_hh-mm-ss-aa", now)
				.toString();
		
		contentUri = contentUriRoot + mediaPrefix + "_" + timestamp + contentPhotoExtension;
		return contentUri;
	}
	
	public static String getContentUriRoot() {
		return contentUriRoot;
	}
	public static String getFilePath() {
		return contentUri;
	}
	
	public static Uri getContentUri() {
		// Build File Reference
		File file = new File(contentUri);
		// Return a File URI from the built file reference
		return Uri.fromFile(file);
	}

}
