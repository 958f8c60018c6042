/*
 * Drives the ch5 station's radio page: the MP3 stream buffered by StreamingMediaPlayer, the AAC
 * stream behind a .pls playlist, a playlist row with no media type, the volume keys and an
 * incoming call. Each test waits on the stub server's request log or on the player's state, idling
 * the main looper so posted work runs.
 */
package com.galrevex.wwj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.StubServer;

public class AudioTest extends AppTestBase {

	@Before
	public void mediaInfo() {
		// ShadowMediaPlayer needs media info for a data source before it can prepare it; every
		// source here reports 2000 ms and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
	}

	private ImageButton playButton() {
		return (ImageButton) activity.findViewById(R.id.button_play);
	}

	private int shownImage() {
		// Compares by the drawable's resource id, so the play and stop images are told apart
		// without comparing pixels.
		return shadowOf(playButton().getDrawable()).getCreatedFromResId();
	}

	/**
	 * Rows 6 and 7 of the ch5 home menu open the radio page; the wait for a 160x120 image request
	 * lets the page's image load before any test checks it.
	 */
	private void openRadio(int row) {
		launchWithStation("ch5");
		tapRow(R.id.story_list, row);
		waitForScreen(R.layout.radiostream);
		waitFor(() -> StubServer.requests("GET /img/").stream().anyMatch(r -> r.contains("/160x120.png")));
		idle(200);
	}

	// The plain stream is buffered from the server and played; Stop ends it
	@Test
	public void playAndStopThePlainStream() {
		openRadio(6);
		assertNotNull(((ImageView) activity.findViewById(R.id.radio_image)).getDrawable());
		playButton().performClick();
		// The stop image shows as soon as Play is clicked, before any audio is buffered.
		assertEquals(R.drawable.stop, shownImage());
		// Kept in a local because the screen manager drops its reference on Stop, and the player
		// is checked after that.
		StreamingMediaPlayer player = ScreenManager.mScreenManager.buffPlayer;
		// Waits for the download thread to pass the buffer threshold and for the posted start to
		// run on the main looper.
		waitFor(() -> player.mediaPlayer != null && player.mediaPlayer.isPlaying());
		// startMediaPlayer dismisses the wait dialog once playback starts.
		assertFalse(ScreenManager.dialog.isShowing());
		// One request shows the stream was fetched once, not reopened.
		assertEquals(1, StubServer.requests("GET /media/stream.mp3").size());

		playButton().setClickable(true);
		playButton().performClick();
		assertNull(ScreenManager.mScreenManager.buffPlayer);
		// The player kept earlier is no longer playing after Stop.
		assertFalse(player.mediaPlayer.isPlaying());
		assertEquals(R.drawable.play, shownImage());
	}

	// The AAC stream behind a playlist is decoded into an AudioTrack; Exit stops it
	@Test
	public void playTheAacStreamAndExit() {
		AtomicInteger bytes = new AtomicInteger();
		// Adds up the bytes written to any AudioTrack, so the wait below sees decoded audio
		// arriving.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> bytes.addAndGet(data.length));
		openRadio(7);
		// The playlist is fetched when the page opens, before Play is clicked.
		assertEquals(1, StubServer.requests("GET /media/aac.pls").size());
		playButton().performClick();
		waitFor(() -> bytes.get() > 22050);
		// The stream named in the playlist is requested once.
		assertEquals(1, StubServer.requests("GET /media/stream.aac").size());
		assertNotNull(ScreenManager.aacPlayer);

		pick("Exit");
		// Exit clears the AAC player before the activity finishes.
		assertNull(ScreenManager.aacPlayer);
		assertTrue(activity.isFinishing());
	}

	// A playlist item that names no media type opens its radio page
	@Test
	public void aPlaylistWithoutAType() {
		launchWithStation("ch5");
		pick("Sports");
		waitFor(() -> StubServer.requests("GET /station/ch5/menu/sports").size() == 1);
		idle(300);
		// Row 1 of the Sports menu is the playlist item with no type.
		tapRow(R.id.story_list, 1);
		waitForScreen(R.layout.radiostream);
		assertEquals(1, StubServer.requests("GET /media/aac.pls").size());
		// Nothing plays until Play is clicked, so the page shows the play image.
		assertEquals(R.drawable.play, shownImage());
	}

	// The volume keys set the music volume and move the bar
	@Test
	public void volumeKeys() {
		openRadio(6);
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		SeekBar bar = (SeekBar) activity.findViewById(R.id.RadioStreamVolBar);
		// Checked relative to the starting volume, so any default level works.
		int before = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(before + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(before + 1, bar.getProgress());
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		// After the down key only the bar is checked, back at the starting level.
		assertEquals(before, bar.getProgress());
	}

	// A ringing call stops playback and shows the play image
	@Test
	public void aCallStopsPlayback() {
		openRadio(6);
		playButton().performClick();
		StreamingMediaPlayer player = ScreenManager.mScreenManager.buffPlayer;
		waitFor(() -> player.mediaPlayer != null && player.mediaPlayer.isPlaying());
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// Notifies the app's phone state listener of a ringing call.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
		idle(100);
		assertNull(ScreenManager.mScreenManager.buffPlayer);
		assertFalse(player.mediaPlayer.isPlaying());
		assertEquals(R.drawable.play, shownImage());
	}
}
