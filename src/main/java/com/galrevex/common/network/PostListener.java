/*
 * Completion callback for the publish dialog; it ignores the returned values.
 */
package com.galrevex.common.network;

import android.os.Bundle;

class PostListener extends BaseDialogListener
{
	public void onComplete( Bundle values )
	{
	}
}
