/*
 * Opens the platform chooser with an ACTION_SEND intent, either for the current story built from
 * StoryPage.pageData or for a caller-supplied recipient list, subject and text, optionally with an
 * attachment. setEmailPrefix sets a shared static subject prefix that emailStory reads, so it
 * should be called before stories are sent.
 */
package com.galrevex.common.network;

import android.content.Intent;
import android.net.Uri;

import com.galrevex.common.Globals;
import com.galrevex.common.windows.StoryPage;

public class EmailHandler
{
	private static String emailSubjectPrefix = "";
	public static void setEmailPrefix( String email )
	{
		emailSubjectPrefix = email;
	}
	
	public static void emailStory()
	{
		String mailSubject = (emailSubjectPrefix + ": " + StoryPage.pageData.get( "title" ) ).trim() ;
		String mailText = "" ;

		// With a share link the mail is a short summary pointing to it; without one the whole body
		// is inlined, with each <p/> turned into a blank line and the byline, if present, placed
		// before it.
		if( StoryPage.pageData.get( "share_link" ) != null )
		{
			mailText = StoryPage.pageData.get( "title" ) + "\n\n" + 
				StoryPage.pageData.get( "description" ) + "\n\n" +
				"Read more: " + StoryPage.pageData.get( "share_link" ) + "\n\n" +
				"Sent from the " + Globals.AppName+" App." ;
		}
		else
		{
			String storyBody = ( (String)StoryPage.pageData.get( "body" ) ).replaceAll( "<p/>", "\n\n" );
				
			String byline = "";
			if( StoryPage.pageData.containsKey( "byline" ))
			{
				byline = StoryPage.pageData.get( "byline" ) + " ";
			}
			mailText = StoryPage.pageData.get( "title" ) + "\n"+
			StoryPage.pageData.get( "publish_dttime" ) +"\n\n"+
			byline +
			storyBody;
		}
			
		// Here is the pop-dialog part
		Intent emailIntent = new Intent( android.content.Intent.ACTION_SEND );
		// Every intent here is typed text/html, so the chooser offers apps that accept that type.
		emailIntent.setType( "text/html" );
		emailIntent.putExtra( android.content.Intent.EXTRA_SUBJECT, mailSubject );
		emailIntent.putExtra( android.content.Intent.EXTRA_TEXT, mailText );
		Globals.mActivity.startActivity( Intent.createChooser( emailIntent, "Send article via:" ) );
	}
	
	// e-mail generic Label, To, Subject and Message
	public static void email_Label_To_Subject_Text( String label, String[] to, String subject, String text )
	{
		Intent emailIntent = new Intent( android.content.Intent.ACTION_SEND );
		emailIntent.setType( "text/html" );
		// EXTRA_EMAIL receives the recipient address array exactly as passed in.
		emailIntent.putExtra( Intent.EXTRA_EMAIL, to );
		emailIntent.putExtra( android.content.Intent.EXTRA_SUBJECT, subject );
		emailIntent.putExtra( android.content.Intent.EXTRA_TEXT, text );

		// A non-empty label becomes the first line of the chooser title, above the fixed prompt.
		if( label != null && label.length() > 0 )
		{
			Globals.mActivity.startActivity( Intent.createChooser( emailIntent, label + "\nPick an Email App:" ) ) ;
			return ;
		}
		else
		{
			Globals.mActivity.startActivity( Intent.createChooser( emailIntent, "Pick an Email App:" ) ) ;	
		}
	}
	
	public static void email_Label_To_Subject_Text_AttachmentUri( String label, String[] to, String subject, String text, Uri contentUri )
	{
		// The attachment URI is passed both as the intent data and as EXTRA_STREAM.
		Intent emailIntent = new Intent( android.content.Intent.ACTION_SEND, contentUri );
		emailIntent.setType( "text/html" );
		emailIntent.putExtra( Intent.EXTRA_EMAIL, to );
		emailIntent.putExtra( android.content.Intent.EXTRA_SUBJECT, subject );
		emailIntent.putExtra( android.content.Intent.EXTRA_TEXT, text );

		// email attachment
		emailIntent.putExtra( Intent.EXTRA_STREAM, contentUri );

		if( label != null && label.length() > 0 )
		{
			Globals.mActivity.startActivity( Intent.createChooser( emailIntent, label+"\nPick an Email App:" ) ) ;
			return ;
		}
		else
		{
			Globals.mActivity.startActivity( Intent.createChooser( emailIntent, "Pick an Email App:" ) );	
		}
	}
}
