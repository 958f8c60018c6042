/*
 * Stand-in for the Maps v1 add-on's MapView, a renderer that can't be had here: it keeps a
 * center, a zoom level and the satellite flag, and draws its overlays; it draws no map tiles.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

	static final int MAX_ZOOM = 21;
	private static final int TILE_SIZE = 256;

	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;
	private boolean satellite;
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public MapView(Context context, String apiKey) {
		super(context);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return controller;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	// The latitude shown from top to bottom, in micro-degrees: the world is TILE_SIZE * 2^zoom
	// pixels high for 360 degrees
	public int getLatitudeSpan() {
		return (int) (getHeight() * 360e6 / (TILE_SIZE * Math.pow(2, zoom)));
	}

	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		boolean again = false;
		long when = SystemClock.uptimeMillis();
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			again |= overlay.draw(canvas, this, false, when);
		}
		if (again) {
			invalidate();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}
}
