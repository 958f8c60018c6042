/*
 * Walks the ch5 station's news screens from a launch with the station saved: menu pages and the
 * Back stack, a story with its menu and font size, image, animation, video and web rows, the
 * options menu and its More sub-menu, Settings, About, Exit and network failures. Each check pairs
 * what the screen shows with the stub server's request log.
 */
package com.galrevex.wwj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.galrevex.common.windows.VideoPage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

public class NewsTest extends AppTestBase {

	private String storyData() {
		// The HTML most recently given to the story WebView through loadData.
		return shadowOf((WebView) activity.findViewById(R.id.story_webview)).getLastLoadData().data;
	}

	private Intent nextStarted() {
		// Takes the intent off Robolectric's queue of started activities, so each call returns the
		// next one.
		return shadowOf(activity).getNextStartedActivity();
	}

	// Banner, ad, weather bug, refresh, a sub-menu and Back up the page stack to the end
	@Test
	public void menuPagesAndBack() {
		launchWithStation("ch5");
		assertNotNull(((ImageView) activity.findViewById(R.id.station_logo)).getDrawable());
		assertNotNull(((ImageView) activity.findViewById(R.id.weather_icon)).getDrawable());
		assertEquals("72\u00b0F", ((TextView) activity.findViewById(R.id.weather_temp_f)).getText().toString());

		activity.findViewById(R.id.adbanner_imagebutton).performClick();
		// The ad banner opens the banner link in a browser intent.
		assertEquals(StubServer.BASE + "/site/home?from=app&slot=banner", nextStarted().getDataString());

		activity.findViewById(R.id.refresh_button).performClick();
		// A count of 2 means the launch request plus the one Refresh made.
		waitFor(() -> StubServer.requests("GET /station/ch5/menu/home").size() == 2);
		idle(300);
		// Refresh stays on the home menu.
		assertEquals(R.layout.menupage, ScreenManager.mCurrentScreen);

		open("Top Stories", R.layout.menupage);
		waitFor(() -> StubServer.requests("GET /station/ch5/menu/top").size() == 1);
		// The Top Stories menu has two rows.
		waitFor(() -> ((ListView) activity.findViewById(R.id.story_list)).getAdapter().getCount() == 2);
		assertEquals("School board meets tonight", rowText(R.id.story_list, 0, R.id.text_title));

		pressBack();
		// Back returns to the home menu with its 10 rows.
		assertEquals(10, ((ListView) activity.findViewById(R.id.story_list)).getAdapter().getCount());

		activity.findViewById(R.id.weatherbug_button).performClick();
		waitFor(() -> StubServer.requests("GET /station/ch5/menu/weather").size() == 1);
		waitFor(() -> ((ListView) activity.findViewById(R.id.story_list)).getAdapter().getCount() == 1);
		// On the weather menu the weather bug button is hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.weatherbug_button).getVisibility());

		// At most three Backs; the loop stops once the activity is finishing, so no key reaches it
		// afterwards.
		for (int i = 0; i < 3 && !activity.isFinishing(); i++) {
			pressBack();
		}
		assertTrue(activity.isFinishing());
	}

	// A story's text, Next, Previous, Refresh and a saved font size; its stats hit
	@Test
	public void storyNavigationAndFont() {
		launchWithStation("ch5");
		open("City council approves new park", R.layout.story);
		assertTrue(storyData(), storyData().contains("City council approves new park"));
		assertTrue(storyData().contains("By Ann Reporter"));
		assertTrue(storyData().contains("The council voted 6-1"));
		// Opening the story sends its stats hit once.
		waitFor(() -> StubServer.requests("GET /stats/story1").size() == 1);

		Menu menu = optionsMenu();
		// On the first story Previous is disabled and Next enabled.
		assertFalse(find(menu, "Previous").isEnabled());
		assertTrue(find(menu, "Next").isEnabled());
		pick("Next");
		waitFor(() -> storyData().contains("Storms expected tonight"));
		pick("Previous");
		waitFor(() -> storyData().contains("City council approves new park"));
		pick("Refresh");
		// The count covers every request for story 1 since launch, not only the one Refresh makes.
		waitFor(() -> StubServer.requests("GET /station/ch5/story/1").size() == 3);

		pick("Font");
		AlertDialog font = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 0 of the font dialog sets the largest text size and stores it as 2 under
		// StoryTextSize.
		shadowOf(font).clickOnItem(0);
		idle(200);
		WebView webView = (WebView) activity.findViewById(R.id.story_webview);
		assertEquals(WebSettings.TextSize.LARGEST, webView.getSettings().getTextSize());
		assertEquals(2, activity.getPreferences(Activity.MODE_PRIVATE).getInt("StoryTextSize", -1));
	}

	@Test
	public void imageItem() {
		launchWithStation("ch5");
		open("Sunset over the lake", R.layout.imagepage);
		assertEquals("Sunset over the lake", ((TextView) activity.findViewById(R.id.image_title)).getText().toString());
		assertEquals("Sent in by a viewer", ((TextView) activity.findViewById(R.id.image_caption)).getText().toString());
		// The shown image's intrinsic width is 120.
		assertEquals(240, ((ImageView) activity.findViewById(R.id.image_imageview)).getDrawable().getIntrinsicWidth() * 2);
	}

	@Test
	public void animationItem() {
		launchWithStation("ch5");
		open("Storm loop", R.layout.animationpage);
		Button button = (Button) activity.findViewById(R.id.animation_button);
		View container = activity.findViewById(R.id.animation_container);
		assertEquals("Animate", button.getText().toString());
		// Before the first click the container has no animation background.
		assertFalse(container.getBackground() instanceof AnimationDrawable);
		button.performClick();
		assertEquals("Pause", button.getText().toString());
		AnimationDrawable movie = (AnimationDrawable) container.getBackground();
		// The loop has three frames and runs after the first click; the second click pauses it.
		assertEquals(3, movie.getNumberOfFrames());
		assertTrue(movie.isRunning());
		button.performClick();
		assertEquals("Animate", button.getText().toString());
		assertFalse(movie.isRunning());
	}

	@Test
	public void videoItem() {
		launchWithStation("ch5");
		tapRow(R.id.story_list, 5);
		// peekNextStartedActivity leaves the intent queued, so nextStarted can still take it.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = nextStarted();
		assertEquals(VideoPage.class.getName(), intent.getComponent().getClassName());
		// Robolectric records started activities without launching them, so the video page is
		// built from the recorded intent.
		VideoPage page = Robolectric.buildActivity(VideoPage.class, intent).setup().get();
		VideoView video = (VideoView) page.findViewById(R.id.video_view);
		assertEquals(StubServer.BASE + "/media/clip.mp4", shadowOf(video).getVideoPath());
		// The Back key alone finishes the video page; the event argument is null.
		page.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertTrue(page.isFinishing());
	}

	// A web row and a web entry of the options menu open the browser
	@Test
	public void webLinks() {
		launchWithStation("ch5");
		// Row 9 is a web link and opens a browser intent on its address.
		tapRow(R.id.story_list, 9);
		Intent intent = nextStarted();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://ch5.example/cams", intent.getDataString());
		// A web entry of the options menu opens the station's site.
		pick("Station Website");
		assertEquals("http://ch5.example/", nextStarted().getDataString());
	}

	// Five entries, then More with the rest (Sports has no icon); a menu entry opens its menu
	@Test
	public void optionsMenuEntriesAndMore() {
		launchWithStation("ch5");
		Menu menu = optionsMenu();
		StringBuilder top = new StringBuilder();
		Menu more = null;
		for (int i = 0; i < menu.size(); i++) {
			// The one entry with a sub-menu is More; every other entry is top level.
			if (menu.getItem(i).hasSubMenu()) {
				more = menu.getItem(i).getSubMenu();
			}
			else {
				top.append(menu.getItem(i).getTitle()).append(',');
			}
		}
		// Five entries sit above More, in the menu's order.
		assertEquals("Home,Weather,Report a Story,Station Website,Traffic,", top.toString());
		// Home carries an icon.
		assertNotNull(find(menu, "Home").getIcon());
		StringBuilder rest = new StringBuilder();
		for (int i = 0; i < more.size(); i++) {
			rest.append(more.getItem(i).getTitle()).append(',');
		}
		// Everything after the first five goes into More, down to Exit.
		assertEquals("Sports,Forecast,Radar,Futurecast,Settings,Select News Provider,About,Exit,", rest.toString());
		pick("Sports");
		waitFor(() -> StubServer.requests("GET /station/ch5/menu/sports").size() == 1);
		waitFor(() -> ((ListView) activity.findViewById(R.id.story_list)).getAdapter().getCount() == 2);
	}

	// The orientation choice is saved and applied
	@Test
	public void settings() {
		launchWithStation("ch5");
		pick("Settings");
		LinearLayout holder = (LinearLayout) activity.findViewById(R.id.settingspage_spinner_layout);
		// The orientation spinner is the first child of its holder.
		Spinner spinner = (Spinner) holder.getChildAt(0);
		assertEquals(2, spinner.getAdapter().getCount());
		// Choosing item 1 stores orientation 1 and requests portrait.
		spinner.setSelection(1);
		idle(100);
		assertEquals(1, activity.getPreferences(Activity.MODE_PRIVATE).getInt("orientation", -1));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
	}

	// Sections and items, version and provider; e-mail action and a text dialog
	@Test
	public void about() {
		launchWithStation("ch5");
		pick("About");
		waitForScreen(R.layout.aboutpage);
		String text = screenText(activity.findViewById(R.id.aboutpagecontent));
		// screenText ends each visible text with a newline, so the section heading, item title and
		// subtitle must appear one after another.
		assertTrue(text, text.contains("Contact Us\nEmail the newsroom\nSend an e-mail\n"));
		assertTrue(text, text.contains("Legal\nPrivacy Policy\n"));
		assertEquals("1.0", ((TextView) activity.findViewById(R.id.about_versionnumber)).getText().toString());
		assertEquals("Channel 5 News", ((TextView) activity.findViewById(R.id.about_currentProviderName)).getText().toString());

		LinearLayout content = (LinearLayout) activity.findViewById(R.id.aboutpagecontent);
		// Child 1 is the e-mail item; the started intent is a chooser whose EXTRA_INTENT holds the
		// ACTION_SEND with address and body.
		content.getChildAt(1).performClick();
		Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("newsroom@station.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Hello,\nI have feedback.", send.getStringExtra(Intent.EXTRA_TEXT));

		// Child 3 is the Privacy Policy item; its text opens in an alert dialog.
		content.getChildAt(3).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Privacy Policy", shadowOf(dialog).getTitle().toString());
		assertEquals("We keep no personal data. \nStats hits count page views only.", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void exit() {
		launchWithStation("ch5");
		pick("Exit");
		assertTrue(activity.isFinishing());
	}

	// A failed request shows the dialog; Retry repeats it; Cancel at the splash quits
	@Test
	public void networkErrorAndRetry() throws Exception {
		launchWithStation("ch5");
		// With the server stopped, the story request behind row 1 fails.
		StubServer.stop();
		tapRow(R.id.story_list, 1);
		// Waits for the error dialog itself, not just any dialog that is showing.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
				&& shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().startsWith("Network error"));
		AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
		// Besides Retry, the error dialog offers Select Provider on its neutral button.
		assertEquals("Select Provider", error.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		// The server is back before Retry, so the repeated request succeeds.
		StubServer.start();
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		waitForScreen(R.layout.story);
		// Row 1 is the story Storms expected tonight.
		assertTrue(storyData().contains("Storms expected tonight"));
	}

	@Test
	public void cancelAtTheSplashQuits() throws Exception {
		// With the server down before launch, the first request fails while the splash is showing.
		StubServer.stop();
		launch();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(100);
		// Cancel on the error dialog finishes the activity.
		assertTrue(activity.isFinishing());
	}
}
