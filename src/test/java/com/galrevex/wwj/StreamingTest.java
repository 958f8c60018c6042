/*
 * Checks that PlsParser orders a playlist's URLs by entry number, and that StreamingMediaPlayer
 * dismisses the shared wait dialog and drops its player when a stream is missing.
 */
package com.galrevex.wwj;

import static org.junit.Assert.assertEquals;

import android.app.ProgressDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

// The rules the radio page rests on: playlist order, and a stream that fails
public class StreamingTest extends AppTestBase {

	@Test
	public void playlistEntriesComeInTheirNumberedOrder() throws Exception {
		File pls = File.createTempFile("radio", ".pls");
		// Entries are out of order and mix File and file keys with title and count lines, yet the
		// URLs come back as 1, 2, 10, a numeric order that string order would break.
		Files.write(pls.toPath(), Arrays.asList("[playlist]", "File2=http://b.example/two", "Title1=One",
				"File1=http://a.example/one", "NumberOfEntries=2", "file10=http://c.example/ten"));
		assertEquals(Arrays.asList("http://a.example/one", "http://b.example/two", "http://c.example/ten"),
				new PlsParser(pls.toURI().toString()).getUrls());
	}

	@Test
	public void aFailedStreamTakesTheWaitDialogDown() throws Exception {
		WWJ screen = Robolectric.buildActivity(WWJ.class).get();
		// The player is expected to take down this static dialog, so the dialog must exist before
		// streaming starts.
		ScreenManager.dialog = ProgressDialog.show(screen, "", "Please wait while audio is being prepared", true);
		StreamingMediaPlayer player = new StreamingMediaPlayer(RuntimeEnvironment.getApplication());
		player.startStreaming(StubServer.BASE + "/media/missing.mp3", 500, 1);
		waitFor(() -> !ScreenManager.dialog.isShowing());
		assertEquals(null, player.mediaPlayer);
	}
}
