/*
 * Stand-in for the Maps v1 add-on's Overlay: something a MapView draws over itself.
 */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	// Returns true when the overlay wants to be drawn again (an animation)
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		return false;
	}

	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
