/*
 * Gives dialog listeners a default onCancel that ignores cancellation.
 */
package com.galrevex.common.network;

import com.facebook.android.Facebook.DialogListener;

abstract class BaseDialogListener implements DialogListener
{
	public void onCancel()
	{
	}
}
