/*
 * Opens a station's radar and Futurecast pages and checks each against the stub server's inventory
 * and logged requests: the time label, the legend, tile requests sized to the map, layer switching
 * and ten-frame playback. Tiles are checked only after drawMap, because the drawing is what leads
 * to the tile requests. Layers are switched through the dialog that a touch on the info view
 * opens.
 */
package com.galrevex.wwj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.maps.MapView;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

public class RadarTest extends AppTestBase {

	private MapView map() {
		return (MapView) ((RelativeLayout) activity.findViewById(R.id.radarlayout)).getChildAt(0);
	}

	// Draws the map as the screen would, with its overlay
	private void drawMap() {
		MapView map = map();
		// Draws into an off-screen bitmap of the map's own size, so any size the drawing derives
		// matches the map on screen.
		map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
		idle(50);
	}

	private String time() {
		return ((TextView) activity.findViewById(R.id.radartime)).getText().toString();
	}

	// The stub's inventory time at this index (negative from the end), as the app shows it
	private String inventoryTime(String layer, int index) throws Exception {
		InputStream in = new URL(StubServer.BASE + "/map?layer=" + layer + "&type=inventory").openStream();
		List<String> times = new ArrayList<String>();
		Matcher m = Pattern.compile("<time>([^<]*)</time>").matcher(new Scanner(in).useDelimiter("\\A").next());
		while (m.find()) {
			times.add(m.group(1));
		}
		// A negative index counts from the end, so -1 picks the last time and 0 the first.
		String gmt = times.get(index < 0 ? times.size() + index : index);
		SimpleDateFormat parse = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		parse.setTimeZone(TimeZone.getTimeZone("GMT"));
		String shown = new SimpleDateFormat("MM/dd/yyyy hh:mm a z").format(parse.parse(gmt));
		// The inventory times are GMT and are shown in the device zone. A leading month zero, "/0"
		// before the day and " 0" before the hour are then removed, so month, day and hour lose a
		// leading zero while the minutes, after a colon, keep theirs.
		return (shown.startsWith("0") ? shown.substring(1) : shown).replace(" 0", " ").replace("/0", "/");
	}

	private void chooseLayer(int buttonId) {
		touch(activity.findViewById(R.id.radarinfo));
		// The layer buttons live in the latest dialog, which the touch above opens.
		ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
		idle(50);
	}

	// Map, time, legend, the radar image over the map; Satellite; Play steps through 10 frames
	@Test
	public void radar() throws Exception {
		launchWithStation("ch5");
		pick("Radar");
		waitForScreen(R.layout.radar);
		assertEquals(inventoryTime("radar", -1), time());
		assertNotNull(((ImageView) activity.findViewById(R.id.legend)).getBackground());
		assertTrue(StubServer.requests("GET /map/legend?layer=radar&fontsize=8&height=20&width=220").size() > 0);

		drawMap();
		MapView map = map();
		assertTrue(map.getWidth() > 0);
		// Exactly one tile request has time=now followed by latupper, and its height and width
		// match the map's.
		assertEquals(1, StubServer.requests("GET /map?layer=radar&type=tile&time=now&latupper=").size());
		assertTrue(StubServer.requests("GET /map?layer=radar&type=tile&time=now").get(0).contains("&height=" + map.getHeight() + "&width=" + map.getWidth()));
		assertEquals(map.getWidth(), ScreenManager.mScreenManager.radarimage.getWidth());

		chooseLayer(R.id.satelliteselect);
		drawMap();
		assertEquals(1, StubServer.requests("GET /map?layer=satellite&type=tile&time=now").size());
		assertEquals(1, StubServer.requests("GET /map/legend?layer=satellite").size());

		touch(activity.findViewById(R.id.radarplay));
		waitFor(() -> ScreenManager.mScreenManager.animated);
		// After Play, the stub has logged ten timestep requests for the satellite layer.
		assertEquals(10, StubServer.requests("GET /map?layer=satellite&type=tile&timesteps=now,").size());
		Set<String> shown = new HashSet<String>();
		for (int i = 0; i < 10; i++) {
			// Each 300 ms of main-looper time should show a new frame; ten distinct labels, one of
			// them the latest inventory time, prove all ten frames were shown.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			drawMap();
			shown.add(time());
		}
		assertEquals(10, shown.size());
		assertTrue(shown.contains(inventoryTime("satellite", -1)));
	}

	// Without the frame times the radar page still opens, with no time shown
	@Test
	public void radarWithoutTimes() throws Exception {
		launchWithStation("ch5");
		// Stopped after the station loads, so the radar page cannot fetch its inventory and must
		// show an empty time.
		StubServer.stop();
		pick("Radar");
		waitForScreen(R.layout.radar);
		assertEquals("", time());
	}

	// Futurecast starts at the first time; each of its seven types fetches its own layer
	@Test
	public void futurecast() throws Exception {
		launchWithStation("ch5");
		pick("Futurecast");
		waitForScreen(R.layout.radar);
		// Futurecast starts on the clouds layer at the first inventory time, while radar starts at
		// the last.
		assertEquals(inventoryTime("clouds", 0), time());
		drawMap();
		assertEquals(1, StubServer.requests("GET /map?layer=clouds&type=tile&time=now").size());

		int[] buttons = {R.id.temperatureselect, R.id.feelslikeselect, R.id.rainselect, R.id.snowselect, R.id.iceselect, R.id.windselect, R.id.cloudsandradarselect};
		// Paired with the buttons by index, so clouds and radar fetches the clouds layer; each
		// layer name is also its assertion's message.
		String[] layers = {"temperature", "feelslike", "rain", "snow", "ice", "wind", "clouds"};
		for (int i = 0; i < buttons.length; i++) {
			chooseLayer(buttons[i]);
			drawMap();
			assertTrue(layers[i], StubServer.requests("GET /map?layer=" + layers[i] + "&type=tile&time=now").size() > 0);
			assertTrue(layers[i], StubServer.requests("GET /map/legend?layer=" + layers[i]).size() > 0);
		}
	}
}
