package com.galrevex.wwj;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galrevex.common.network.NetworkHandler;
import com.galrevex.common.windows.PageManager;

import java.lang.reflect.Field;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import stubs.StubServer;

/**
 * Launches WWJ as the launcher would, against the stub server, and waits for NetworkHandler's
 * thread by idling the main looper until what a person waits for is on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected ActivityController<WWJ> controller;
	protected WWJ activity;

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		StubServer.stop();
	}

	// A new process for each test: the app keeps its state in static fields
	@Before
	public void freshState() throws Exception {
		StubServer.start();
		StubServer.clearLog();
		PageManager.clearPageStack();
		WWJ.freshLaunch = true;
		ScreenManager.mCurrentScreen = 0;
		Field handler = NetworkHandler.class.getDeclaredField("mInstance");
		handler.setAccessible(true);
		handler.set(null, null);
	}

	protected WWJ launch() {
		controller = Robolectric.buildActivity(WWJ.class).setup();
		activity = controller.get();
		return activity;
	}

	// The device's network position
	protected void setLocation(double lat, double lon) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
	}

	// A launch after a provider was chosen, where the device was last time: the saved station's
	// bootstrap and home menu
	protected WWJ launchWithStation(String station) {
		Robolectric.buildActivity(WWJ.class).get().getPreferences(Activity.MODE_PRIVATE).edit()
				.putString("news_provider_bootstrap_url", StubServer.BASE + "/station/" + station + "/bootstrap")
				.putString("saved_latitude", "35.78").putString("saved_longitude", "-78.64").commit();
		setLocation(35.78, -78.64);
		launch();
		waitForScreen(R.layout.menupage);
		waitFor(() -> StubServer.requests("GET /img/aa6622/40x40.png").size() > 0 || ScreenManager.mCurrentScreen != R.layout.menupage);
		idle(300);
		return activity;
	}

	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			idle(20);
		}
	}

	protected void waitForScreen(int layout) {
		waitFor(() -> ScreenManager.mCurrentScreen == layout);
		idle(200);
	}

	// Lets NetworkHandler's thread run for a while, delivering what it broadcasts
	protected void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			}
			catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected void tapRow(int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		shadowOf(list).populateItems();
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		idle(100);
	}

	// The options menu as the Menu key shows it
	protected Menu optionsMenu() {
		Menu menu = new RoboMenu(activity);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	// Picks an entry of the options menu, or of its More sub-menu, by its title
	protected void pick(String title) {
		MenuItem item = find(optionsMenu(), title);
		if (item == null) {
			fail("no menu entry " + title);
		}
		activity.onOptionsItemSelected(item);
		idle(100);
	}

	protected static MenuItem find(Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.contentEquals(item.getTitle())) {
				return item;
			}
			if (item.hasSubMenu() && find(item.getSubMenu(), title) != null) {
				return find(item.getSubMenu(), title);
			}
		}
		return null;
	}

	protected void pressBack() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(100);
	}

	// Taps the home menu row with this title and waits for the screen it opens
	protected void open(String title, int layout) {
		ListView list = (ListView) activity.findViewById(R.id.story_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(list.getAdapter().getItem(i))) {
				tapRow(R.id.story_list, i);
				waitForScreen(layout);
				return;
			}
		}
		fail("no row " + title);
	}

	// A finger's tap on a view that reacts to touches rather than clicks
	protected void touch(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		idle(100);
	}

	protected String rowText(int listId, int position, int textId) {
		ListView list = (ListView) activity.findViewById(listId);
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(textId)).getText().toString();
	}

	// All text on the screen, for reading what it shows
	protected static String screenText(View view) {
		StringBuilder text = new StringBuilder();
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup && !(view instanceof ListView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text.append(screenText(((ViewGroup) view).getChildAt(i)));
			}
		}
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				text.append(screenText(list.getAdapter().getView(i, null, list)));
			}
		}
		return text.toString();
	}
}
