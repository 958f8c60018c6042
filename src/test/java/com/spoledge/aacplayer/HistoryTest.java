package com.spoledge.aacplayer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	// The URLs come back in a later run, a repeated one kept once
	@Test
	public void keepsUrlsAcrossRuns() {
		History history = new History(RuntimeEnvironment.getApplication());
		history.read();
		history.addUrl("http://localhost:18090/media/stream.mp3");
		history.addUrl("http://localhost:18090/media/aac.pls");
		history.addUrl("http://localhost:18090/media/stream.mp3");
		history.write();

		History later = new History(RuntimeEnvironment.getApplication());
		later.read();
		assertEquals(2, later.size());
		assertEquals("http://localhost:18090/media/aac.pls", later.getArrayAdapter().getItem(1));
	}
}
