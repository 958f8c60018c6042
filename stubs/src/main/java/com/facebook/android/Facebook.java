/*
 * Stand-in for the Facebook SDK's sign-in and dialog service, which is not rebuilt here: there is
 * no session until authorize() signs in at once; dialog() keeps the action and parameters it was
 * given and reports them complete.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onCancel();
	}

	public static String lastAction;
	public static Bundle lastParameters;

	private boolean sessionValid = false;

	public Facebook(String appId) {
	}

	public boolean isSessionValid() {
		return sessionValid;
	}

	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		sessionValid = true;
		listener.onComplete(new Bundle());
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		lastAction = action;
		lastParameters = parameters;
		listener.onComplete(new Bundle());
	}
}
