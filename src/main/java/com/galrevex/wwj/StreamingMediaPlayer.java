/*
 * startStreaming creates a temp file in the cache directory and starts a thread that copies the
 * stream into it. Once 16 KB are written, or the stream ends shorter than that, the thread creates
 * the MediaPlayer and posts to the main looper the call that prepares and starts it on the file.
 * The volatile interrupted flag, set by interrupt on the caller's thread, is shared with both: it
 * ends the copy loop and keeps an already posted start from running.
 */
package com.galrevex.wwj;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads an audio stream into a cache file on its own thread and plays that file with a
 * MediaPlayer once enough of it is buffered. The wait dialog that the caller shows
 * (ScreenManager.dialog) is dismissed when playback starts or the stream fails.
 */
public class StreamingMediaPlayer {

	/**
	 * Counted in whole kilobytes by integer division, so playback starts once 16384 bytes are on
	 * disk.
	 */
	private static final int INITIAL_KB_BUFFER = 16;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private File downloadingMediaFile;
	MediaPlayer mediaPlayer;
	private Thread downloadThread;
	private volatile boolean interrupted = false;
	private long totalKbRead = 0;

	public StreamingMediaPlayer(Context context) {
		this.context = context;
	}

	public void startStreaming(final String mediaUrl, long mediaLengthInKb, long mediaLengthInSeconds) throws IOException {
		// A failure to create the file throws here, before any thread starts.
		downloadingMediaFile = File.createTempFile("downloadingMedia", ".dat", context.getCacheDir());
		downloadThread = new Thread() {
			public void run() {
				try {
					downloadAudioIncrement(mediaUrl);
				}
				catch (IOException e) {
					Log.e(getClass().getName(), "Unable to buffer " + mediaUrl, e);
					// The dialog is dismissed on the main looper, not on the download thread.
					handler.post(new Runnable() {
						public void run() {
							dismissDialog();
						}
					});
				}
			}
		};
		downloadThread.start();
	}

	private void downloadAudioIncrement(String mediaUrl) throws IOException {
		URLConnection cn = new URL(mediaUrl).openConnection();
		cn.connect();
		InputStream stream = cn.getInputStream();
		FileOutputStream out = new FileOutputStream(downloadingMediaFile);
		byte[] buf = new byte[4096];
		long totalBytesRead = 0;
		try {
			int numread;
			// The flag is checked before each read, so an interrupt ends the copy at the next
			// chunk; a read returning -1 at end of stream also ends it.
			while (!interrupted && (numread = stream.read(buf)) > 0) {
				out.write(buf, 0, numread);
				out.flush();
				totalBytesRead += numread;
				totalKbRead = totalBytesRead / 1024;
				// postStart assigns mediaPlayer on this thread before posting, so later chunks see
				// it non-null and the start is posted once: at 4096-byte reads it fires on the
				// fourth chunk, when totalBytesRead reaches 16384.
				if (mediaPlayer == null && totalKbRead >= INITIAL_KB_BUFFER) {
					postStart();
				}
			}
		}
		finally {
			out.close();
			stream.close();
		}
		// A stream shorter than the buffer threshold is still played once it is fully written.
		if (!interrupted && mediaPlayer == null) {
			postStart();
		}
	}

	private void postStart() {
		mediaPlayer = new MediaPlayer();
		handler.post(new Runnable() {
			public void run() {
				startMediaPlayer();
			}
		});
	}

	private void startMediaPlayer() {
		// An interrupt that arrives after the start was posted leaves the player unprepared.
		if (interrupted) {
			return;
		}
		try {
			mediaPlayer.setDataSource(downloadingMediaFile.getAbsolutePath());
			mediaPlayer.prepare();
			mediaPlayer.start();
		}
		catch (Exception e) {
			Log.e(getClass().getName(), "Error initializing the MediaPlayer.", e);
		}
		// Runs after success and after failure alike, so the wait dialog never outlives the
		// attempt.
		dismissDialog();
	}

	private void dismissDialog() {
		if (ScreenManager.dialog != null && ScreenManager.dialog.isShowing()) {
			ScreenManager.dialog.dismiss();
		}
	}

	public void interrupt() {
		interrupted = true;
		if (downloadThread != null) {
			downloadThread.interrupt();
		}
		if (mediaPlayer != null) {
			try {
				// A player not yet prepared may reject stop; the exception is ignored so release
				// still runs.
				mediaPlayer.stop();
			}
			catch (IllegalStateException e) {
			}
			mediaPlayer.release();
		}
	}
}
