/*
 * Shares a story by e-mail, Facebook, Twitter and SMS, and checks the buttons of the Report a
 * Story page. The Twitter and SMS pages are activities built from the intent the story page
 * starts. Their views are reached by a recursive walk of the window, so fields and buttons are
 * found by their order and label, not by id. Results are read back from what the stub server
 * logged, the Facebook class's last call, and the intents each tap starts. Telephony is switched
 * on before launch wherever SMS or calling must be offered.
 */
package com.galrevex.wwj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.android.Facebook;
import com.galrevex.common.network.SMSPostActivity;
import com.galrevex.common.network.TwitterPostActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

public class SharingTest extends AppTestBase {

	private void openStory() {
		launchWithStation("ch5");
		open("City council approves new park", R.layout.story);
	}

	// The views of a screen built in code, in the order they show
	private static <T extends View> List<T> views(View root, Class<T> type) {
		// Walks depth-first with the parent before its children, so the field indexes the tests
		// use follow layout order.
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	private static Button button(Activity screen, String text) {
		for (Button b : views(screen.getWindow().getDecorView(), Button.class)) {
			if (b.getText().toString().equals(text)) {
				return b;
			}
		}
		// Fails the test when no button has this text; findButton below returns null instead, so a
		// test can check that a button is absent.
		throw new AssertionError("no button " + text);
	}

	private static String text(Activity screen) {
		return screenText(screen.getWindow().getDecorView());
	}

	private String latestDialogTitle() {
		// A progress dialog can still be the latest while sending, so this waits past it before
		// casting to AlertDialog.
		waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString();
	}

	@Test
	public void shareByEmail() {
		openStory();
		pick("Email");
		// The story page starts a chooser, and the actual send intent travels inside it as
		// EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Local News: City council approves new park", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Read more: http://ch5.example/story/1"));
	}

	// After the sign-in, stream.publish gets an attachment built from the story, quotes kept
	@Test
	public void shareOnFacebook() throws Exception {
		openStory();
		pick("Facebook");
		// The Facebook class keeps its last action and parameters in static fields, which the test
		// reads directly.
		assertEquals("stream.publish", Facebook.lastAction);
		JSONObject attachment = new JSONObject(Facebook.lastParameters.getString("attachment"));
		assertEquals("City council approves new park", attachment.getString("name"));
		assertEquals("http://ch5.example/story/1", attachment.getString("href"));
		// The escaped quotes show that the description keeps the story's quotation marks, and that
		// title and summary are joined by " - ".
		assertEquals("City council approves new park - The council voted 6-1 to build a \"pocket park\" on the old rail yard.",
				attachment.getString("description"));
		assertEquals(StubServer.BASE + "/img/557799/40x40.png", attachment.getJSONArray("media").getJSONObject(0).getString("src"));
	}

	// A wrong login is refused; the right one tweets the story
	@Test
	public void shareOnTwitter() {
		openStory();
		pick("Twitter");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(TwitterPostActivity.class.getName(), intent.getComponent().getClassName());
		// The Twitter page is built from the started intent, so it receives whatever the story
		// page put into it.
		TwitterPostActivity twitter = Robolectric.buildActivity(TwitterPostActivity.class, intent).setup().get();
		List<EditText> fields = views(twitter.getWindow().getDecorView(), EditText.class);
		fields.get(0).setText("newsfan");
		fields.get(1).setText("wrong");
		// With the wrong password the page reports the failure and the stub logs no tweet; the
		// same fields are reused for the second try.
		button(twitter, "Tweet!").performClick();
		assertTrue(text(twitter).contains("Invalid Login!"));
		assertTrue(StubServer.tweets().isEmpty());

		fields.get(1).setText("secret");
		button(twitter, "Tweet!").performClick();
		// The tweet is the hashtag, the title and the link, each separated by one space.
		assertEquals("#LocalNews City council approves new park http://ch5.example/story/1", StubServer.tweets().get(0));
		assertEquals("Tweet Successful!", latestDialogTitle());
	}

	// Share > SMS, which a device with telephony offers
	private SMSPostActivity openSms() {
		// Set before the story opens, since SMS is expected to be offered only on a device with
		// telephony.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		openStory();
		pick("SMS");
		return Robolectric.buildActivity(SMSPostActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
	}

	// Both fields are required; a filled form is posted and reported sent
	@Test
	public void shareBySms() {
		SMSPostActivity sms = openSms();
		List<EditText> fields = views(sms.getWindow().getDecorView(), EditText.class);
		// The recipient is checked before the sender: the empty form names the recipient, and only
		// after field 1 gets a number does the sender message show.
		button(sms, "Send!").performClick();
		assertTrue(text(sms).contains("Enter a recipient!"));
		fields.get(1).setText("919-555-0000");
		button(sms, "Send!").performClick();
		assertTrue(text(sms).contains("Enter a sender!"));

		button(sms, "Contacts").performClick();
		assertEquals(Intent.ACTION_PICK, shadowOf(sms).getNextStartedActivity().getAction());

		fields.get(0).setText("Ann");
		button(sms, "Send!").performClick();
		// Pauses so the send can reach the stub before its log is read.
		idle(200);
		// Logged as the recipient, then the sender after "From", then the tag, the title and the
		// link.
		assertEquals("919-555-0000: From Ann: LocalNews: City council approves new park http://ch5.example/story/1", StubServer.messages().get(0));
		assertEquals("Message sent!", latestDialogTitle());
	}

	// A number the server refuses is reported not sent
	@Test
	public void smsToANumberWithoutDigitsIsNotSent() {
		SMSPostActivity sms = openSms();
		List<EditText> fields = views(sms.getWindow().getDecorView(), EditText.class);
		fields.get(0).setText("Ann");
		// The recipient has no digits, so the stub refuses it and logs nothing, and the page
		// reports the message as not sent.
		fields.get(1).setText("mom");
		button(sms, "Send!").performClick();
		idle(200);
		assertTrue(StubServer.messages().isEmpty());
		assertEquals("Message not sent.", latestDialogTitle());
	}

	// Each button starts its intent; a picked image and a taken photo are e-mailed
	@Test
	public void reportAStory() {
		launchWithStation("ch5");
		pick("Report a Story");
		assertEquals(R.layout.myreportpage, ScreenManager.mCurrentScreen);
		// Opening the page logs one stats request.
		assertEquals(1, StubServer.requests("GET /stats/report").size());
		Intent started;

		button(activity, "Record Video").performClick();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shadowOf(activity).getNextStartedActivity().getAction());
		button(activity, "Select a saved Video").performClick();
		assertEquals("video/*", shadowOf(activity).getNextStartedActivity().getType());
		button(activity, "Send Email").performClick();
		started = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("newsroom@ch5.example", started.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// Without telephony the page has no call button, so the search returns null rather than
		// failing.
		assertNull(findButton("Call Newsroom"));

		button(activity, "Select a saved Image").performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The picked image's URI comes back as result data and is attached as the EXTRA_STREAM of
		// a send intent inside a chooser.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(picked, send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("News tip", send.getStringExtra(Intent.EXTRA_SUBJECT));

		button(activity, "Take Photo").performClick();
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera result carries no data, so the attached photo must be the EXTRA_OUTPUT URI
		// the page chose before starting the camera.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
		send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(photo, send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	// With telephony the newsroom can be called
	@Test
	public void callTheNewsroom() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		launchWithStation("ch5");
		pick("Report a Story");
		button(activity, "Call Newsroom").performClick();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:9195551234", dial.getDataString());
	}

	private Button findButton(String text) {
		// Searches only the report page layout and returns null when nothing matches.
		for (Button b : views(((LinearLayout) activity.findViewById(R.id.myreportpagelayout)), Button.class)) {
			if (b.getText().toString().equals(text)) {
				return b;
			}
		}
		return null;
	}
}
