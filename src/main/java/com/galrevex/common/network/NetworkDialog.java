/*
 * A non-cancelable alert reporting a network problem that shows itself as soon as it is
 * constructed. Its buttons retry the last request through NetworkHandler or cancel, which also
 * finishes the activity while Globals.atSplash is set. A third button, added only when
 * Globals.multipleProviders is set, broadcasts SELECT_NEWS_PROVIDER.
 */
package com.galrevex.common.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.galrevex.common.Globals;

public class NetworkDialog extends AlertDialog
{
	Activity mActivity = null;
	
	/**
	 * BUTTON1, BUTTON2 and BUTTON3 are the platform's positive, negative and neutral button ids;
	 * mActivity is read only at click time, after the constructor has set it.
	 */
	DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
	{
        public void onClick( DialogInterface dialog, int which )
        {
            switch (which)
            {
            	case DialogInterface.BUTTON1: //button1:Retry
            	{
            		 NetworkHandler.getInstance().retryLast();
            		 dismiss();                     		 	
            	}
            	break;
            	case DialogInterface.BUTTON2: //button2:Cancel
                {
            		dismiss();                     		 	
                	if( Globals.atSplash )
                	{	
                		mActivity.finish();
                	}
                	}
            	break;
            	case DialogInterface.BUTTON3: //button3:Select Provider
            	{
            		dismiss();                     		 	
            		mActivity.sendBroadcast( new Intent( "SELECT_NEWS_PROVIDER" ) );
            	}
            	break;
            }
        }
    };
	
	public NetworkDialog(Activity activity, String message)
	{
		super(activity);
		
		mActivity = activity;
		// With both flags off, the back key and outside touches cannot close it, so one of the
		// buttons must be pressed.
		setCancelable( false );
		setCanceledOnTouchOutside( false );
		setMessage(message);
		setButton( DialogInterface.BUTTON1, "Retry", clickListener );
		if( Globals.multipleProviders )
		{
			setButton( DialogInterface.BUTTON3, "Select Provider", clickListener );
		}		
		setButton( DialogInterface.BUTTON2, "Cancel", clickListener );
		show();
	}
	
	
}
