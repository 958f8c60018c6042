/*
 * Continues the Facebook post by calling actualPublish once login completes.
 */
package com.galrevex.common.network;

import android.os.Bundle;

class LoginListener extends BaseDialogListener
{
  public void onComplete( Bundle values )
  {
	  FacebookHandler.actualPublish();
  }
}
