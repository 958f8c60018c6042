/*
 * Exercises the forecast pages and the city list against the stub's weather feeds and the app's
 * SQLite table CSZLL, which holds each stored city's name, zip, latitude, longitude and Position.
 * storeCities seeds that table before launch and storedCities reads it back in Position order, so
 * the tests set and check the same rows the app keeps. The pages sit in a ViewFlipper, one per
 * stored city, and a progress label shows which page is current. Swipes go straight to the
 * activity's onTouchEvent. With an empty table, the first forecast stores a default city.
 */
package com.galrevex.wwj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

public class WeatherTest extends AppTestBase {

	private void storeCities(String... rows) {
		DataBaseHelper helper = new DataBaseHelper(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = helper.getWritableDatabase();
		for (int i = 0; i < rows.length; i++) {
			// Each row is "city|zip|lat|lon"; the pipe is escaped because split takes a regex, and
			// city names keep their commas.
			String[] c = rows[i].split("\\|");
			// The row's index becomes its Position, so seeded cities come back in the order given.
			db.execSQL("INSERT INTO 'CSZLL' VALUES (?, ?, ?, ?, ?);", new Object[] {c[0], c[1], c[2], c[3], i});
		}
		db.close();
	}

	// The stored cities, city and zip, in Position order
	private String storedCities() {
		SQLiteDatabase db = new DataBaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
		Cursor c = db.rawQuery("SELECT * FROM 'CSZLL' ORDER BY Position;", null);
		StringBuilder out = new StringBuilder();
		while (c.moveToNext()) {
			// Columns 0 to 3 are joined by spaces and each row ends in a semicolon, for example
			// "Raleigh, NC 27606 35.773 -78.635;".
			out.append(c.getString(0)).append(' ').append(c.getString(1)).append(' ').append(c.getString(2)).append(' ').append(c.getString(3)).append(';');
		}
		c.close();
		db.close();
		return out.toString();
	}

	private View page() {
		return ((ViewFlipper) activity.findViewById(R.id.layoutswitchwx)).getCurrentView();
	}

	private String pageText(int id) {
		return ((TextView) page().findViewById(id)).getText().toString();
	}

	private String progress() {
		return ((TextView) activity.findViewById(R.id.forecastProgress)).getText().toString();
	}

	private void openForecast() {
		pick("Forecast");
		waitForScreen(R.layout.forecast);
	}

	private void swipeLeft() {
		long now = SystemClock.uptimeMillis();
		int width = activity.getWindow().getDecorView().getWidth();
		// Down 10 px inside the right edge, then a move and an up at x 20, all at one height
		// within 100 ms: a fast leftward drag across nearly the whole width.
		activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, width - 10, 200, 0));
		activity.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 20, 200, 0));
		activity.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 20, 200, 0));
		idle(100);
	}

	private int cityRows() {
		return ((ListView) activity.findViewById(R.id.InfoListViewMenu)).getAdapter().getCount();
	}

	// A zip is stored once: ForecastActivity relies on the constraint to skip a second Raleigh
	@Test(expected = SQLiteConstraintException.class)
	public void aZipIsStoredOnce() {
		// The second insert repeats zip 27606 with other coordinates and fails on the zip
		// constraint, which is the exception this test expects.
		storeCities("Raleigh, NC|27606|35.773|-78.635", "Raleigh, NC|27606|35.776|-78.638");
	}

	// Raleigh by default, read from the stub's feeds and stored; refresh reads them again
	@Test
	public void firstForecastShowsRaleigh() throws Exception {
		launchWithStation("ch5");
		openForecast();
		assertEquals("72\u00b0", pageText(R.id.currenttemp));
		assertEquals("Partly Cloudy", pageText(R.id.condition));
		assertEquals("Raleigh, NC", pageText(R.id.citystate));
		assertEquals("27606", pageText(R.id.zipcode));
		assertEquals("Mon", pageText(R.id.day1));
		assertEquals("78 / 66", pageText(R.id.hiloday7));
		assertEquals("1 of 1", progress());
		// The default city is stored, and its coordinates are the ones the conditions request
		// uses.
		assertEquals("Raleigh, NC 27606 35.773 -78.635;", storedCities());
		assertEquals(1, StubServer.requests("GET /weather/conditions?units=f&lat=35.773&lon=-78.635").size());

		touch(page().findViewById(R.id.refresh));
		// Refresh fetches both feeds again, so each count goes from one to two.
		assertEquals(2, StubServer.requests("GET /weather/conditions").size());
		assertEquals(2, StubServer.requests("GET /weather/forecast").size());
		assertEquals(feedTime(), pageText(R.id.timedate));
	}

	// The conditions feed's day and 24-hour GMT time, as the page shows them in the device's zone
	private String feedTime() throws Exception {
		InputStream in = new URL(StubServer.BASE + "/weather/conditions?units=f&lat=35.773&lon=-78.635").openStream();
		String xml = new Scanner(in).useDelimiter("\\A").next();
		Matcher m = Pattern.compile("<dateabbr>([^<]*)</dateabbr><time>([^<]*)</time>").matcher(xml);
		// The whole feed is the failure message, showing what the stub sent when the pattern finds
		// no match.
		assertTrue(xml, m.find());
		SimpleDateFormat gmt = new SimpleDateFormat("HH:mm z");
		gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		// The day abbreviation is kept as is; the time is read as GMT and shown in the default
		// zone in 12-hour form, so "14:05 GMT" in a GMT zone becomes "2:05 PM".
		return m.group(1) + " " + new SimpleDateFormat("h:mm a").format(gmt.parse(m.group(2)));
	}

	// A page per stored city, a swipe to the next, and rotation keeps them
	@Test
	public void swipeBetweenCitiesAndRotate() {
		storeCities("Raleigh, NC|27606|35.773|-78.635", "Charlotte, NC|28202|35.227|-80.843");
		launchWithStation("ch5");
		openForecast();
		assertEquals("1 of 2", progress());
		swipeLeft();
		assertEquals("2 of 2", progress());
		assertEquals("Charlotte, NC", pageText(R.id.citystate));
		assertEquals("Sunny", pageText(R.id.condition));

		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Rotation goes through the controller as a configuration change; the flipper must still
		// hold both pages and stay on the second.
		controller.configurationChange(landscape);
		idle(100);
		assertEquals(2, ((ViewFlipper) activity.findViewById(R.id.layoutswitchwx)).getChildCount());
		assertEquals("Charlotte, NC", pageText(R.id.citystate));
		assertEquals("2 of 2", progress());
	}

	// With four cities the third page is filled in the background
	@Test
	public void fourCities() {
		storeCities("Raleigh, NC|27606|35.773|-78.635", "Charlotte, NC|28202|35.227|-80.843", "Durham, NC|27701|35.994|-78.899",
				"Greensboro, NC|27401|36.073|-79.792");
		launchWithStation("ch5");
		openForecast();
		swipeLeft();
		swipeLeft();
		assertEquals("3 of 4", progress());
		// Page three's condition is filled some time after the swipe, so the test waits for it
		// rather than asserting at once.
		waitFor(() -> "Light Rain".equals(pageText(R.id.condition)));
	}

	// Each city with its zip; drag reorders and saves; delete asks, and one city stays
	@Test
	public void cityListDragAndDelete() {
		storeCities("Raleigh, NC|27606|35.773|-78.635", "Charlotte, NC|28202|35.227|-80.843", "Durham, NC|27701|35.994|-78.899");
		launchWithStation("ch5");
		openForecast();
		touch(page().findViewById(R.id.info));
		waitForScreen(R.layout.info);
		assertEquals("Raleigh, NC", rowText(R.id.InfoListViewMenu, 0, R.id.infoListItemCity));
		assertEquals("28202", rowText(R.id.InfoListViewMenu, 1, R.id.infoListItemZip));
		assertEquals("Durham, NC", rowText(R.id.InfoListViewMenu, 2, R.id.infoListItemCity));

		ListView list = (ListView) activity.findViewById(R.id.InfoListViewMenu);
		View first = list.getChildAt(0);
		View second = list.getChildAt(1);
		// The drag runs at mid-width, from 5 px inside the first row to 5 px inside the second,
		// which swaps the two rows and saves the new order.
		int x = list.getWidth() / 2;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, first.getTop() + 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, second.getTop() + 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, second.getTop() + 5, 0));
		idle(100);
		assertEquals("Charlotte, NC", rowText(R.id.InfoListViewMenu, 0, R.id.infoListItemCity));
		assertEquals("Raleigh, NC", rowText(R.id.InfoListViewMenu, 1, R.id.infoListItemCity));
		assertTrue(storedCities(), storedCities().startsWith("Charlotte, NC 28202"));

		for (int left = 3; left >= 1; left--) {
			// Always deletes row 0: first Charlotte, then Raleigh, leaving Durham, which the app
			// refuses to delete.
			touch(list.getAdapter().getView(0, null, list).findViewById(R.id.delete));
			android.app.AlertDialog ask = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle(100);
			// The list is looked up again after each delete, in case the screen has rebuilt it.
			list = (ListView) activity.findViewById(R.id.InfoListViewMenu);
			// For 3 rows left this expects 2, for 2 it expects 1, and at 1, max(1, 0) keeps one
			// row, with the toast checked below.
			assertEquals(Math.max(1, left - 1), cityRows());
		}
		assertEquals("Sorry. Atleast one city must be stored.", ShadowToast.getTextOfLatestToast());
		assertEquals("Durham, NC 27701 35.994 -78.899;", storedCities());

		activity.findViewById(R.id.backButton).performClick();
		waitForScreen(R.layout.forecast);
		assertEquals("Durham, NC", pageText(R.id.citystate));
	}

	// A stored zip gives a toast; a new city is looked up, stored, listed and gets a page
	@Test
	public void addCity() {
		launchWithStation("ch5");
		openForecast();
		touch(page().findViewById(R.id.info));
		waitForScreen(R.layout.info);
		activity.findViewById(R.id.addButton).performClick();
		assertEquals(R.layout.selectcitypage, ScreenManager.mCurrentScreen);
		((android.widget.EditText) activity.findViewById(R.id.search_edittext)).setText("Rale");
		// "Rale" lists two cities; row 0 is zip 27606, already stored as the default, so the pick
		// is refused with a toast and the city list stays open.
		waitFor(() -> ((ListView) activity.findViewById(R.id.citylist)).getAdapter().getCount() == 2);
		tapRow(R.id.citylist, 0);
		assertEquals("Zipcode 27606 is already stored", ShadowToast.getTextOfLatestToast());
		assertEquals(R.layout.info, ScreenManager.mCurrentScreen);

		activity.findViewById(R.id.addButton).performClick();
		((android.widget.EditText) activity.findViewById(R.id.search_edittext)).setText("Durh");
		waitFor(() -> ((ListView) activity.findViewById(R.id.citylist)).getAdapter().getCount() == 1);
		tapRow(R.id.citylist, 0);
		waitForScreen(R.layout.info);
		// A new zip is looked up once for its coordinates, then added after the stored city, both
		// in the list and in Position order.
		assertEquals(1, StubServer.requests("GET /ziplatlon?zipcode=27701").size());
		assertEquals("Durham, NC", rowText(R.id.InfoListViewMenu, 1, R.id.infoListItemCity));
		assertEquals("Raleigh, NC 27606 35.773 -78.635;Durham, NC 27701 35.994 -78.899;", storedCities());

		activity.findViewById(R.id.backButton).performClick();
		waitForScreen(R.layout.forecast);
		// The forecast now has one page for each of the two cities.
		assertEquals(2, ((ViewFlipper) activity.findViewById(R.id.layoutswitchwx)).getChildCount());
	}
}
