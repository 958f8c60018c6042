/*
 * Screen that previews the formatted post for the current story and sends it when the Tweet!
 * button is pressed. onCreate stores the activity in the static mInstance; TwitterHandler uses it
 * to open result dialogs, and those dialogs finish the activity when confirmed or cancelled. The
 * layout is built in code, and the username and password fields appear only while TwitterHandler
 * holds no stored credentials. Typed text is kept in static fields across onPause so that a
 * recreated screen refills the boxes, and it is cleared after a successful post.
 */
package com.galrevex.common.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galrevex.common.windows.StoryPage;

public class TwitterPostActivity extends Activity {

	/**
	 * Last created instance. onCreate sets it, and TwitterHandler and the dialog listeners read
	 * it.
	 */
	public static TwitterPostActivity mInstance;

	/**
	 * Dialog ids passed to showDialog. onCreateDialog titles any id other than 0 or 1 as
	 * "Authenticated!".
	 */
	public static final int DIALOG_TWEET_SUCCESS = 0;
	public static final int DIALOG_TWEET_FAIL = 1;
	public static final int DIALOG_TWEET_AUTHENTICATED = 2;
	
	/**
	 * Message for the next dialog built; TwitterHandler sets it before calling showDialog. An
	 * empty string means no message.
	 */
	public static String errorStr = "";
	
	EditText userField;
	EditText passwordField;
	
	static String userCached = "";
	static String passwordCached = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before any button press, because the post path reports its result through
		// mInstance.
		mInstance = this;

		ScrollView twitterView = createTwitterView(this);
		setContentView(twitterView);
		
		this.setTitle("Twitter");
		
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog retVal;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle( id == DIALOG_TWEET_SUCCESS ? "Tweet Successful!" : ( id == DIALOG_TWEET_FAIL ? "Tweet Failed." : "Authenticated!" ) );
		if ( errorStr.length() > 0 )
			builder.setMessage( errorStr );
		// Both cancelling and pressing Ok close the whole screen, not just the dialog.
		builder.setOnCancelListener( new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				TwitterPostActivity.mInstance.finish();
			}
		});
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TwitterPostActivity.mInstance.finish();
			}
		});
		// Managed dialogs are built once per id, so a dialog shown again keeps the title and
		// message it was first created with.
		retVal = builder.create();
		
		return retVal;
	}
	
	@Override
	protected void onPause() {

		// retain the typed user/pw if we back out
		userCached = userField.getText().toString();
		passwordCached = passwordField.getText().toString();
		
		super.onPause();
		
	}

	private ScrollView createTwitterView( final Activity context ) {
		ScrollView retObj;
		
		// Read once while the view is built, so the login fields stay hidden or shown for the life
		// of this screen, even if credentials are stored later.
		final boolean canLogin = TwitterHandler.TwitterLogin.length() > 0;

		LinearLayout.LayoutParams fill_parent_wrap_content = new LinearLayout.LayoutParams( 
				ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT );
		
		TextView tweetTextView = new TextView( context );
		// Uses the same formatTweet call as the post, so the preview matches the sent text as long
		// as StoryPage.pageData is unchanged.
		tweetTextView.setText( TwitterHandler.formatTweet( (String) StoryPage.pageData.get( "title" ), (String) StoryPage.pageData.get( "share_link" ) ) );

		TextView needsAuthenticationView = new TextView( context );
		needsAuthenticationView.setText( "Authentication Required.  Enter username/password below" );
		needsAuthenticationView.setGravity( Gravity.CENTER );
		
		final TextView resultView = new TextView( context );
		resultView.setText( "Press the Tweet button to send" );
		
		retObj = new ScrollView( context );
		
		LinearLayout containerLayout = new LinearLayout( context );
		containerLayout.setOrientation( LinearLayout.VERTICAL );
		
		LinearLayout loginInfoLayout = new LinearLayout( context );
		loginInfoLayout.setOrientation( LinearLayout.VERTICAL );
		
		userField = new EditText( context );
		passwordField = new EditText( context );
		
		userField.setHint( "User Name:" );
		passwordField.setHint( "Password:" );
		passwordField.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD );

		// Go ahead and set the cached value back so the boxes have the user/password in them
		userField.setText( userCached );
		passwordField.setText( passwordCached );
		
		loginInfoLayout.addView( userField, fill_parent_wrap_content );
		loginInfoLayout.addView( passwordField, fill_parent_wrap_content );
		
		LinearLayout buttonsLayout = new LinearLayout( context );
		buttonsLayout.setOrientation( LinearLayout.HORIZONTAL );
		
		Button tweetButton = new Button( context );
		tweetButton.setText( "Tweet!" );
		tweetButton.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// When credentials are already stored, the check returns true without reading the
				// hidden, empty fields. Both network requests run inside this click handler.
				if ( TwitterHandler.checkTwitterLogin(userField.getText().toString(), passwordField.getText().toString()) ) {
					
					TwitterHandler.performTweet();
					
					// Clears the cached and visible credentials after posting; the credentials
					// stored in the handler keep later posts working.
					userCached = "";
					passwordCached = "";
					userField.setText( "" );
					passwordField.setText( "" );
					
				} else {
					// Only a failed login check is reported here; post results arrive as dialogs.
					resultView.setText( "Invalid Login!" );
				}
				
			}
			
		});
		
		buttonsLayout.addView( tweetButton, fill_parent_wrap_content );
		
		// Column order: notice (when a login is needed), preview, login fields (when needed),
		// button row, result line.
		if (!canLogin)
			containerLayout.addView( needsAuthenticationView, fill_parent_wrap_content );
		
		containerLayout.addView( tweetTextView, fill_parent_wrap_content );
		
		if (!canLogin)
			containerLayout.addView( loginInfoLayout, fill_parent_wrap_content );
		containerLayout.addView( buttonsLayout, fill_parent_wrap_content );
		
		containerLayout.addView( resultView, fill_parent_wrap_content );
		
		retObj.addView( containerLayout, fill_parent_wrap_content );
		
		return retObj;
		
	}
	
	
}
