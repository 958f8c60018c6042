/*
 * Callback that receives the old and new positions of a dropped list item.
 */
package com.prividex;

public interface DropListener {

	void onDrop(int from, int to);
	
}
