/*
 * Callback that receives the list position of an item to remove.
 */
package com.prividex;

public interface RemoveListener {

	void onRemove(int position);
	
}
