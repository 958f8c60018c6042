/*
 * Sends the current story's title and share link to a phone number by posting them to the server
 * at HomePage.sms_share_url. The Send button broadcasts START_PROGRESSBAR, and the receiver
 * registered in onStart then shows a progress dialog and broadcasts PERFORM_SMS. That second
 * broadcast copies the two fields and runs performSMS on a new thread. performSMS posts the form,
 * hands the success or failure dialog to the UI thread through showResult, then broadcasts
 * STOP_PROGRESSBAR to remove the progress dialog. Static code reaches the screen through
 * mInstance, and the field texts survive in static caches between instances.
 */
package com.galrevex.common.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Contacts;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galrevex.common.Globals;
import com.galrevex.common.windows.HomePage;
import com.galrevex.common.windows.StoryPage;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpProtocolParams;

public class SMSPostActivity extends Activity
{
	/**
	 * Inserted between the sender and the story title in the message, so it should be set before
	 * performSMS runs.
	 */
	private static String SMSPrefix = "";
	public static void setSMSPrefix( String smsPrefix )
	{
		SMSPrefix = smsPrefix;
	}
	
	
	BroadcastReceiver mReceiver;
	
	private static final int DIALOG_SMS_SUCCESS = 0;
	private static final int DIALOG_SMS_FAIL = 1;
	private static final int DIALOG_SMS_PROGRESS = 2;
	/**
	 * Request code for the contact picker; it shares the value 1 with DIALOG_SMS_FAIL, but request
	 * codes and dialog ids are separate spaces.
	 */
	static final int PICK_CONTACT = 1;
	
	/**
	 * Set in onCreate to the latest instance; the receiver, the dialogs and the static send path
	 * all go through it.
	 */
	static SMSPostActivity mInstance = null;
	EditText senderField, recipientField;

	/**
	 * Written in onPause and read back when the view is built, so typed text survives leaving and
	 * recreating the screen.
	 */
	static String senderCached = "";
	static String recipientCached = "";
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		mInstance= this;
		
		ScrollView view = createSMSPostView( this );
		setContentView( view );
		setTitle( "SMS" );
	}	
	
	protected void onStart()
	{
		super.onStart();

		// Filters
		IntentFilter filter = new IntentFilter();
		filter.addAction( "START_PROGRESSBAR" );
		filter.addAction( "STOP_PROGRESSBAR" );
		filter.addAction( "PERFORM_SMS" );

		mReceiver = new BroadcastReceiver()
		{
			@Override public void onReceive(Context context, Intent intent)
			{
				if( intent.getAction().compareTo( "START_PROGRESSBAR" ) == 0 )
				{
					// The progress dialog is requested first, and the send is started by a second
					// broadcast handled by this same receiver.
					SMSPostActivity.mInstance.showDialog( SMSPostActivity.DIALOG_SMS_PROGRESS );

					Intent i = new Intent( "PERFORM_SMS" );
					SMSPostActivity.mInstance.sendBroadcast( i );
				}
				else if( intent.getAction().compareTo( "STOP_PROGRESSBAR" ) == 0 )
				{
					SMSPostActivity.mInstance.removeDialog( SMSPostActivity.DIALOG_SMS_PROGRESS );
				}
				else if( intent.getAction().compareTo( "PERFORM_SMS" ) == 0 )
				{					
					// The field texts are read here on the main thread and handed to the worker as
					// final copies, so the worker never touches the views.
					final String sender = senderField.getText().toString();
					final String recipient = recipientField.getText().toString();
					new Thread()
					{
						public void run()
						{
							SMSPostActivity.performSMS( sender, recipient );
						}
					}.start();
				}
			}
		};

		// Registered in onStart and unregistered in onStop, so broadcasts sent while the activity
		// is stopped are not handled; each start makes a new receiver.
		registerReceiver( mReceiver, filter );
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();

		unregisterReceiver( mReceiver );
	}
	
	@Override
	protected Dialog onCreateDialog( final int id )
	{
		Dialog retDialog = null;
		if( id == DIALOG_SMS_PROGRESS )
		{
			// Recreated on each show because STOP_PROGRESSBAR removes it with removeDialog rather
			// than only dismissing it.
			ProgressDialog dlg = new ProgressDialog( mInstance );
			dlg.setMessage( "Sending your message..." );
			dlg.setIndeterminate( true );
			dlg.setCancelable( true );

			retDialog = dlg;
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder( this );
			// Ids other than the progress one get a result alert, and any id but
			// DIALOG_SMS_SUCCESS is titled as a failure.
			builder.setTitle( ( id == DIALOG_SMS_SUCCESS ) ? "Message sent!": "Message not sent." );

			builder.setOnCancelListener( new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel( DialogInterface dialog )
				{
					// Only success closes the activity; after a failure the alert just dismisses,
					// so the user can edit the fields and send again.
					if( id == DIALOG_SMS_SUCCESS )
					{
						dialog.dismiss();
						SMSPostActivity.mInstance.finish();
					}
					else
						dialog.dismiss();
				}
			});

			builder.setPositiveButton( "Ok", new DialogInterface.OnClickListener()
			{
				public void onClick( DialogInterface dialog, int which)
				{
					if( id == DIALOG_SMS_SUCCESS )
					{
						dialog.dismiss();
						SMSPostActivity.mInstance.finish();

					}
					else
						dialog.dismiss();
				}
			});
			
			retDialog = builder.create();
		}
		return retDialog;
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent intent )
	{
		super.onActivityResult( requestCode, resultCode, intent );
		
		switch(requestCode)
		{
			case (PICK_CONTACT):
			{
				if( resultCode == Activity.RESULT_OK )
				{
					Uri contactData = intent.getData();
					// managedQuery ties the cursor to this activity's lifecycle; only the first
					// row's number is copied into the To field.
					Cursor c =  managedQuery( contactData, null, null, null, null );
					if( c.moveToFirst() )
					{
						String mobileNumber = c.getString( c.getColumnIndexOrThrow( Contacts.Phones.NUMBER ) );
						Log.d( "picked", mobileNumber );
						recipientField.setText( mobileNumber );
					}
				}
			}
			break;
		}
	}
	
	@Override
	public void onPause()
	{
		senderCached = senderField.getText().toString();
		recipientCached  = recipientField.getText().toString();
		super.onPause();
	}
	

	private ScrollView createSMSPostView( final Activity context )
	{
		LayoutParams fill_wrap = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT );
		LayoutParams wrap_wrap = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );

		// ------------------------------------
		// Views in the layout.
		TextView SMSTextView = new TextView( context );
		
		TextView needsAuthenticationView = new TextView( context );
		needsAuthenticationView.setText( "Please fill out the \"To\" and \"From:\" fields." );
		needsAuthenticationView.setGravity( Gravity.CENTER );

		final TextView resultView = new TextView( context );
		resultView.setText( "Press Send when ready" );

		ScrollView retObj = new ScrollView( context );
		LinearLayout container = new LinearLayout( context );
		container.setOrientation( LinearLayout.VERTICAL );

		// Login info.
		LinearLayout loginInfoLayout = new LinearLayout( context );
		loginInfoLayout.setOrientation( LinearLayout.VERTICAL );

		senderField = new EditText( context );
		senderField.setHint( "From:" );

		recipientField = new EditText( context );
		recipientField.setHint( "To:" );

		senderField.setText( senderCached );
		recipientField.setText( recipientCached );

		loginInfoLayout.addView( senderField, fill_wrap );		
		loginInfoLayout.addView( recipientField, fill_wrap );

		LinearLayout buttonsLayout = new LinearLayout( context );
		buttonsLayout.setOrientation( LinearLayout.VERTICAL );

		Button contactsButton = new Button( context );
		contactsButton.setText( "Contacts" );
		contactsButton.setOnClickListener( new OnClickListener()
		{
			public void onClick( View view )
			{
				Intent contactsList = new Intent( Intent.ACTION_PICK, Contacts.Phones.CONTENT_URI );
				context.startActivityForResult( contactsList, PICK_CONTACT );
			}
		});
		
		Button SMSButton = new Button( context );
		SMSButton.setText( "Send!" );
		SMSButton.setOnClickListener( new OnClickListener()
		{
			public void onClick( View view )
			{
				// Sanity check
				if( recipientField.getText().toString().length() > 0 && 
					senderField.getText().toString().length() > 0 )
				{
					SMSPostActivity.mInstance.sendBroadcast( new Intent( "START_PROGRESSBAR" ) );
				}
				else
				{
					// When both fields are empty, the recipient message is the one shown.
					if( recipientField.getText().toString().length() == 0 )
					{
						resultView.setText( "Enter a recipient!" );
					}
					else
					{
						resultView.setText( "Enter a sender!" );
					}
				}
			}
		});
		buttonsLayout.addView( contactsButton, fill_wrap );
		buttonsLayout.addView( SMSButton, fill_wrap );

		container.addView( needsAuthenticationView, fill_wrap );
		container.addView( SMSTextView, fill_wrap );
		container.addView( loginInfoLayout, fill_wrap );
		container.addView( buttonsLayout, fill_wrap );
		container.addView( resultView, fill_wrap );

		retObj.addView( container, fill_wrap );
		return retObj;
	}
	
	// Shows the sent or not sent dialog from the sending thread
	private static void showResult( final int id )
	{
		// Posted with runOnUiThread because the caller is the worker thread started for
		// PERFORM_SMS.
		mInstance.runOnUiThread( new Runnable()
		{
			public void run()
			{
				mInstance.showDialog( id );
			}
		});
	}

	public static void performSMS( final String sender, final String recipient )
	{	
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// Turns off the Expect: 100-continue handshake, so the form body goes out with the request
		// headers.
		HttpProtocolParams.setUseExpectContinue( httpClient.getParams(), false );
		HttpPost httpPost = new HttpPost( HomePage.sms_share_url );
		httpPost.addHeader( "CLIENTID" , Globals.CLIENTID );			
		httpPost.addHeader( "X-BUNDLE-ID" , Globals.X_BUNDLE_ID );			

		try
		{
			Log.d( "num", recipient );
			// The logged text is assembled separately from the message actually posted below.
			Log.d( "msg", "From " + sender + ": GalreVex: "+StoryPage.pageData.get( "title" ) + " " + StoryPage.pageData.get( "share_link" ) ) ;			
			
			ArrayList<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
			
			dataList.add( new BasicNameValuePair( "num", recipient ) );
			// The message reads "From <sender>: <SMSPrefix>: <title> <share_link>"; e.g. sender
			// 555, prefix News and title Storm give "From 555: News: Storm " followed by the link.
			dataList.add( new BasicNameValuePair( "msg", "From " + sender + ": " + SMSPrefix + ": "+StoryPage.pageData.get( "title" ) + " " + StoryPage.pageData.get( "share_link" ) ) );

			UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity( dataList );
			httpPost.setEntity( postEntity );

		}
		catch( Exception e )
		{
			// If building the form fails, the error is only logged and the request below is still
			// executed.
			Log.d( "Exception Posting", "" + e.getMessage() );
		}

		try
		{
			HttpResponse response = httpClient.execute( httpPost );
			HttpEntity entity = response.getEntity();

			InputStream is = entity.getContent();
			byte[] byteArray = NetworkHandler.streamToBytes( is );		
			String dataString = new String(byteArray);
			// Success is judged only by the lowercased body containing "success":1; any other
			// body, or any exception while executing or reading, shows the failure alert.
			if( dataString.toLowerCase().indexOf( "\"success\":1" ) > -1 )
			{
				showResult( SMSPostActivity.DIALOG_SMS_SUCCESS );
			}
			else
			{
				showResult( SMSPostActivity.DIALOG_SMS_FAIL );
			}
		
			Log.d( "performTweet SMS RESPONSE", new String(byteArray) );	
		}
		catch( Exception e )
		{
			showResult( SMSPostActivity.DIALOG_SMS_FAIL );
			Log.d( "Exception!", "httpClient.excecute failed " + e.getMessage() ) ;
		}

		// Sent after either result has been queued, so the progress dialog is removed whether the
		// send worked or not.
		SMSPostActivity.mInstance.sendBroadcast( new Intent( "STOP_PROGRESSBAR" ) );
	}
}
