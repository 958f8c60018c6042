/*
 * Covers both launch paths. With no saved provider the first screen is the provider and city
 * choice, fetched with one market request. With a saved ch5 station the home menu is built from
 * its bootstrap and home menu requests. Each test then prints the screen's text and saves a PNG of
 * it through show.
 */
package com.galrevex.wwj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import stubs.StubServer;

/**
 * The app's start: run alone (mvn -B test -Dtest=LaunchTest) it launches WWJ against the
 * stub server, prints the text on the first screen and saves a screenshot under target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest extends AppTestBase {

	@Test
	public void firstRunShowsTheProviderSelection() throws Exception {
		launch();
		waitForScreen(R.layout.selectprovidercitypage);
		// One market request: the selection screen is built from a single fetch.
		assertEquals(1, StubServer.requests("GET /market").size());
		String text = screenText(activity.getWindow().getDecorView());
		assertTrue(text, text.contains(activity.getString(R.string.MNP_Help_Text)));
		show("first-run");
	}

	@Test
	public void savedProviderLoadsItsHomeMenu() throws Exception {
		launchWithStation("ch5");
		// Each of the two station requests is made once.
		assertEquals(1, StubServer.requests("GET /station/ch5/bootstrap").size());
		assertEquals(1, StubServer.requests("GET /station/ch5/menu/home").size());
		String text = screenText(activity.getWindow().getDecorView());
		assertTrue(text, text.contains("City council approves new park"));
		assertTrue(text, text.contains("Traffic Cams"));
		// The temperature from the weather part of the home menu, in Fahrenheit with a degree
		// sign.
		assertTrue(text, text.contains("72\u00b0F"));
		show("home-menu");
	}

	// Prints the screen's text and saves what it shows
	private void show(String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("=== " + name + " screen:\n" + screenText(root));
		// createBitmap rejects a zero width or height, which an unlaid-out view would have, so
		// each side is at least 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screenshots/" + name + ".png");
		// The path is relative to the working directory; mkdirs creates the folder when it is
		// missing.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getAbsolutePath());
	}
}
