/*
 * Drives the news provider pages against the stub server: searching by city, the compass with and
 * without a location fix, the question asked at launch when the position has moved, and the menu
 * and network-error routes into the selection. Tests seed the activity's private preferences
 * before launch and read them afterwards. They count the requests the stub has logged to prove
 * which market or bootstrap URL was fetched. ScreenManager.mCurrentScreen is static, so a test
 * that waits for a screen may need to reset it first.
 */
package com.galrevex.wwj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

public class ProviderTest extends AppTestBase {

	private int rows(int listId) {
		ListView list = (ListView) activity.findViewById(listId);
		// A missing list, or one with no adapter, counts as zero rows, so waits can poll before
		// the page is built.
		return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	private void type(String text) {
		((EditText) activity.findViewById(R.id.search_edittext)).setText(text);
		// Pauses after each edit so the city list can follow the new text before the caller checks
		// it.
		idle(100);
	}

	private void waitForStations() {
		waitForScreen(R.layout.selectproviderstationpage);
		waitFor(() -> rows(R.id.station_list) > 0);
		ListView list = (ListView) activity.findViewById(R.id.station_list);
		// Rows alone are not enough: this also waits until the last row, rebuilt on each poll, has
		// a drawable in its icon, so the logos are loaded.
		waitFor(() -> ((ImageView) list.getAdapter().getView(rows(R.id.station_list) - 1, null, list).findViewById(R.id.icon)).getDrawable() != null);
	}

	private AlertDialog shownDialog() {
		// An earlier dialog, or one that is not an alert, can be the latest, so this waits for a
		// showing AlertDialog before casting.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	// Type a city, pick it, see the stations near it with logos, pick one: saved and loaded
	@Test
	public void chooseByCity() {
		launch();
		waitForScreen(R.layout.selectprovidercitypage);
		// "Rale" matches two cities and hides the hint; clearing the text swaps them back.
		type("Rale");
		waitFor(() -> rows(R.id.citylist) == 2);
		assertEquals("Raleigh, NC", rowText(R.id.citylist, 0, R.id.city_state));
		assertEquals("27606", rowText(R.id.citylist, 0, R.id.zipcode));
		assertEquals(View.GONE, activity.findViewById(R.id.hintview).getVisibility());
		type("");
		assertEquals(View.GONE, activity.findViewById(R.id.citylist).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.hintview).getVisibility());
		type("Durh");
		waitFor(() -> rows(R.id.citylist) == 1);

		tapRow(R.id.citylist, 0);
		waitForStations();
		// The market request carries the zip shown in the tapped Durham row, and it is made only
		// once.
		assertEquals(1, StubServer.requests("GET /market?zipcode=27701").size());
		assertEquals("Durham 11 Eyewitness News", rowText(R.id.station_list, 0, R.id.text_station));
		assertEquals("Durham, NC", rowText(R.id.station_list, 0, R.id.text_location));

		tapRow(R.id.station_list, 0);
		waitForScreen(R.layout.menupage);
		// Picking a station stores its bootstrap URL under this key, which
		// launchAwayFromSavedStation also writes.
		assertEquals(StubServer.BASE + "/station/ch11/bootstrap",
				activity.getPreferences(Activity.MODE_PRIVATE).getString("news_provider_bootstrap_url", ""));
		waitFor(() -> rows(R.id.story_list) == 10);
		pick("About");
		waitForScreen(R.layout.aboutpage);
		assertEquals("Durham 11 Eyewitness News", ((TextView) activity.findViewById(R.id.about_currentProviderName)).getText().toString());
	}

	// The compass without a fix shows the gps error and keeps the saved position, with one
	// lists the stations near it
	@Test
	public void compass() {
		// Written before launch so the app starts with a saved position that must survive a press
		// without a fix.
		activityPreferences().edit().putString("saved_latitude", "35.78").putString("saved_longitude", "-78.64").commit();
		launch();
		waitForScreen(R.layout.selectprovidercitypage);
		activity.findViewById(R.id.compass_button).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.gps_error).getVisibility());
		assertEquals("35.78", activityPreferences().getString("saved_latitude", ""));
		assertEquals("-78.64", activityPreferences().getString("saved_longitude", ""));

		setLocation(35.23, -80.84);
		activity.findViewById(R.id.compass_button).performClick();
		waitForStations();
		assertEquals(1, StubServer.requests("GET /market?lat=35.23&lng=-80.84").size());
		assertEquals("Charlotte 9 Action News", rowText(R.id.station_list, 0, R.id.text_station));
		assertEquals(5, rows(R.id.station_list));
	}

	/**
	 * Saves station ch5 and a position, then places the device elsewhere before launch, so the
	 * first thing shown is the question about the move.
	 */
	private void launchAwayFromSavedStation(double lat, double lon) {
		activityPreferences().edit().putString("news_provider_bootstrap_url", StubServer.BASE + "/station/ch5/bootstrap")
				.putString("saved_latitude", "35.78").putString("saved_longitude", "-78.64").commit();
		setLocation(lat, lon);
		launch();
	}

	private android.content.SharedPreferences activityPreferences() {
		// Activity.getPreferences names its file after the activity class, so a fresh, uncreated
		// WWJ reaches the same preferences as the running one, even before launch.
		return org.robolectric.Robolectric.buildActivity(WWJ.class).get().getPreferences(Activity.MODE_PRIVATE);
	}

	// A launch away from the saved position asks; No loads the saved station
	@Test
	public void locationChangedNoKeepsTheStation() {
		launchAwayFromSavedStation(33.75, -84.39);
		AlertDialog dialog = shownDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Your location has changed"));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitForScreen(R.layout.menupage);
		assertEquals(1, StubServer.requests("GET /station/ch5/bootstrap").size());
	}

	// A move along one axis alone asks too
	@Test
	public void aMoveNorthAsks() {
		// Only the latitude differs from the saved 35.78; the longitude matches, yet the dialog
		// still shows.
		launchAwayFromSavedStation(38.90, -78.64);
		assertTrue(shadowOf(shownDialog()).getMessage().toString().startsWith("Your location has changed"));
	}

	// Yes lists the stations near the new position
	@Test
	public void locationChangedYesOpensTheSelection() {
		launchAwayFromSavedStation(33.75, -84.39);
		shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForStations();
		assertEquals("Atlanta 2 Live", rowText(R.id.station_list, 0, R.id.text_station));
	}

	// More > Select News Provider, and Select Provider on the network error dialog
	@Test
	public void selectionFromTheMenuAndTheErrorDialog() throws Exception {
		launchWithStation("ch5");
		pick("Select News Provider");
		assertEquals(R.layout.selectprovidercitypage, ScreenManager.mCurrentScreen);
		assertNotNull(activity.findViewById(R.id.search_edittext));

		// With the stub stopped, the compass lookup fails and an error dialog appears; the stub is
		// back up before Select Provider is pressed.
		StubServer.stop();
		setLocation(35.23, -80.84);
		activity.findViewById(R.id.compass_button).performClick();
		AlertDialog error = shownDialog();
		StubServer.start();
		// Reset so the wait below passes only once the neutral button has opened the city page
		// again, not on the value left over from the menu route.
		ScreenManager.mCurrentScreen = 0;
		error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitForScreen(R.layout.selectprovidercitypage);
	}
}
