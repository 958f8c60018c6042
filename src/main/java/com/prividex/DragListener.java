/*
 * Callbacks fired as a list item view is picked up, moved and released.
 */
package com.prividex;

import android.view.View;
import android.widget.ListView;

public interface DragListener {

	void onStartDrag(View itemView);
	
	void onDrag(int x, int y, ListView listView);
	
	void onStopDrag(View itemView);
	
}
