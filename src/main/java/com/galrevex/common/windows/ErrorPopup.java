/*
 * Alert dialog that shows itself as soon as it is constructed, with the given title and message
 * and one OK button that dismisses it.
 */
package com.galrevex.common.windows;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ErrorPopup extends AlertDialog implements DialogInterface.OnClickListener {

	String message;
	
	public ErrorPopup (Context context,
					   String title,
					   String message) {
		super (context);

		this.setTitle (title);
		this.message = message;
		this.setMessage (message);
		// BUTTON3 is the neutral button slot; its click goes to this class's onClick.
		this.setButton (DialogInterface.BUTTON3, "OK", this);

		this.show();		
	}

	public void onClick (DialogInterface dialog, int which) {
		this.dismiss();
	}
	
}
