/*
 * Builds the app's about and text-size dialogs and tracks whether one is up through mDialogShown.
 * Each builder sets the flag to true when it creates its dialog, and cancelling or choosing a size
 * sets it back to false. Callers must therefore show the returned dialog for the flag to be
 * accurate.
 */
package com.galrevex.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebSettings;

import com.galrevex.common.windows.AboutPage;
import com.galrevex.common.windows.StoryPage;

import java.util.Hashtable;

public class PopupManager {

	private static final String[] SHARE_STRINGS = {
		"Email",
		"Facebook",
		"Twitter",
		"SMS"
	};
	
	private static final String[] FONT_STRINGS = {
		"Largest",
		"Large",
		"Normal"
	};
	/**
	 * The FONT values follow FONT_STRINGS order, so the tapped index maps directly to a size.
	 */
	private static final int SHARE_EMAIL = 0,		FONT_LARGEST = 0;
	private static final int SHARE_FACEBOOK = 1,	FONT_LARGE = 1;
	private static final int SHARE_TWITTER = 2,		FONT_NORMAL = 2;
	private static final int SHARE_SMS = 3;
	
	static Activity mContext;
	
	public static void setContext(Activity context) {
		mContext = context;
	}
	
	
	public static AlertDialog createAboutDialog(Activity context) {
		Log.d("createAboutDialog~!", "MAKE IT");
		AlertDialog.Builder builder = new AlertDialog.Builder(context);	
		 // The item is looked up by the section and label AboutPage last selected, and it must
		 // have both a label and a content string.
		 Hashtable<String,Object> item = AboutPage.getItemInSectionWithLabel(AboutPage.selectedSection,AboutPage.selectedLabel);
		 Log.d((String) item.get("label"),(String) item.get("content"));
		 
		builder.setOnCancelListener( new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mDialogShown = false;
			}
		});
		builder.setTitle( (String) item.get("label"));
		// Carriage returns become spaces, so text with CRLF line endings leaves only newlines in
		// the message.
		builder.setMessage( ((String) item.get("content")).replace('\r', ' ') );
		mDialogShown = true;
		return builder.create();
	}
	
	private static DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			mDialogShown = false;
		}
	};
	
	
	public static boolean mDialogShown = false;
 
	public static AlertDialog createFontSelector(final Activity context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Change text size...");
		builder.setOnCancelListener(cancelListener);
		builder.setItems(FONT_STRINGS, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {	
				switch (which) {
				case FONT_LARGEST:
					StoryPage.webviewTextSize = WebSettings.TextSize.LARGEST;
					break;
				case FONT_LARGE:
					// The Large choice maps to WebView's LARGER size.
					StoryPage.webviewTextSize = WebSettings.TextSize.LARGER;
					break;
				case FONT_NORMAL:
					StoryPage.webviewTextSize = WebSettings.TextSize.NORMAL;
					break;
				}
				// The preference is saved first; then RELOAD_STORY is broadcast so the story is
				// redrawn at the new size.
				StoryPage.saveFontPreference();
				dialog.dismiss();
				mDialogShown = false;
				context.sendBroadcast(new Intent(Globals.RELOAD_STORY));
			}
		});
		mDialogShown = true;
		return builder.create();
	}
}
